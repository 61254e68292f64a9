/*
 * Works through the unit box, title editor, mode control and settings screen as a user would,
 * checking drawn texts, stored preferences and saved files. Dialog choices go through
 * MeasureScreen.choose, which returns the offered entries. The title and settings screens are
 * driven inside screen.answer, and the measuring screen is drawn afterwards to see the result.
 */
package com.zaltevik.on2dcamerameasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import java.io.File;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 7, 8, 9 and 21: unit, title, mode and settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class SetupJobsTest {

  @Test
  public void unitBoxConvertsReferenceLengthsAndResults() {
    MeasureScreen screen = new MeasureScreen();
    screen.tap("unitRect");
    // The six units are offered in this order; index 1 picks cm.
    assertEquals(List.of("mm", "cm", "m", "in", "ft", "yd"), MeasureScreen.choose(1));

    assertTrue(screen.draw().containsAll(List.of("Unit: cm", "15cm")));
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(screen.activity);
    // The reference length is stored converted as well: 150 mm is 15 cm.
    assertEquals(15f, pref.getFloat(ON2DMeasureActivity.REF_LENGTH_PREF, 0), 0.001f);
    // Choosing a unit closes the unit selection.
    assertFalse(screen.activity.unitSelecting);
  }

  @Test
  public void titleEditorChangesTheShownAndSavedTitle() throws Exception {
    MeasureScreen screen = new MeasureScreen();
    screen.capture();
    screen.tap("titleRect");
    screen.answer(TitleActivity.class, editor -> {
      EditText field = editor.findViewById(R.id.et_title);
      // With no save yet, the default title is numbered 1.
      assertEquals("2D-Measurement 1", field.getText().toString());
      field.setText("Shelf");
      editor.findViewById(R.id.btn_ok_title).performClick();
    });

    assertTrue(screen.draw().contains("Shelf"));
    shadowOf(screen.activity).clickMenuItem(R.id.save_menu);
    // Saving names the folder after the title.
    assertTrue(new File(Environment.getExternalStorageDirectory(), "ON-2D-CamMeasure/Shelf/title.txt").exists());
  }

  @Test
  public void modeControlChoosesEachMode() {
    MeasureScreen screen = new MeasureScreen();
    // Mode 0 is calibration, which shows the reference length; modes 1 to 4 show length, angle,
    // area and diameter.
    String[] shows = {"Reference length: 150mm", "150mm", "θ: 30.96°", "Area: 9,000mm²", "Diameter: 113.33mm"};
    for (int mode = 0; mode < shows.length; mode++) {
      screen.chooseMode(mode);
      assertEquals(mode, screen.view.mode);
      assertTrue(shows[mode], screen.draw().contains(shows[mode]));
    }
  }

  @Test
  public void settingsAreShownAndAppliedOnReturn() {
    MeasureScreen screen = new MeasureScreen();
    shadowOf(screen.activity).clickMenuItem(R.id.settings_menu);
    screen.answer(ON2DPreferenceActivity.class, settings -> {
      assertEquals("Normal", settings.findPreference("TextSizePref").getSummary());
      assertEquals("3", settings.findPreference("LineWidthPref").getSummary());
      // commit writes at once, and the summary below follows the stored value.
      PreferenceManager.getDefaultSharedPreferences(settings).edit()
          .putString("TextSizePref", "Large").putBoolean("ShowTitlePref", false).commit();
      assertEquals("Large", settings.findPreference("TextSizePref").getSummary());

      Preference privacy = settings.findPreference("PrivacyPolicyPref");
      // The privacy entry starts a VIEW intent.
      privacy.getOnPreferenceClickListener().onPreferenceClick(privacy);
      assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());
    });

    List<String> texts = screen.draw();
    assertFalse(texts.contains("2D-Measurement 1"));
    // With Large text the unit paint's size is the 480 px screen height over 17, truncated to 28;
    // the hidden title is no longer drawn.
    assertEquals(480 / 17, (int) ((android.graphics.Paint) screen.field("unitTextPaint")).getTextSize());
  }
}
