/*
 * Robolectric tests on an 800 by 480 landscape screen that drive calibration through
 * MeasureScreen. Each test drags or taps the overlay in mode 0 and edits a reference value in its
 * editor activity. It then switches to length mode and checks that the drawn reading scales with
 * the reference. Further tests check that the editors refuse unreadable numbers, that cancel keeps
 * the stored value, and that stored decimals survive a decimal-comma locale.
 */
package com.zaltevik.on2dcamerameasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PointF;
import android.preference.PreferenceManager;
import android.widget.EditText;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10, 11 and 12: calibration by a reference length, object or diameter. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class CalibrationJobsTest {

  /**
   * Types into one field of an editor and presses its OK button, which runs the editor's click
   * handler.
   */
  private static void enter(Activity editor, int field, String text, int ok) {
    ((EditText) editor.findViewById(field)).setText(text);
    editor.findViewById(ok).performClick();
  }

  @Test
  public void referenceLengthByDraggingAndItsEditor() {
    MeasureScreen screen = new MeasureScreen();
    screen.chooseMode(0);
    // The reference line runs from (200, 210) to (500, 210); its end is dragged to x 350.
    screen.drag(500, 210, 350, 210);
    screen.drag(275, 210, 275, 230);
    assertEquals(new PointF(200, 230), screen.field("calOnePoint_1"));
    assertEquals(new PointF(350, 230), screen.field("calOnePoint_2"));
    screen.chooseMode(1);
    // With 150 px standing for 150 mm, the reading of 300mm matches a 300 px measuring line.
    assertTrue(screen.draw().contains("300mm"));

    screen.chooseMode(0);
    screen.tap("refLengthRect");
    screen.answer(RefLengthActivity.class, editor -> {
      assertEquals("150", ((EditText) editor.findViewById(R.id.et_ref_value)).getText().toString());
      enter(editor, R.id.et_ref_value, "100", R.id.btn_ok_ref);
    });
    assertTrue(screen.draw().contains("Reference length: 100mm"));
    screen.chooseMode(1);
    // Setting the reference to 100 mm makes 150 px stand for 100 mm, so the same 300 px line reads
    // 300 × 100 / 150 = 200 mm.
    assertTrue(screen.draw().contains("200mm"));
  }

  @Test
  public void referenceObjectFromTheListOrACustomSize() {
    MeasureScreen screen = new MeasureScreen();
    screen.chooseMode(0);
    screen.tap("calModeObjectRect");
    assertTrue(screen.draw().containsAll(List.of("Reference object: Credit Card", "85.2mm", "53.7mm")));

    screen.tap("refObjectRect");
    // The fifth entry, "Custom Object", is the one that opens CustomObjectActivity instead of
    // updating the view at once.
    assertEquals(List.of("Credit Card", "A4 Paper", "CD/DVD", "Paper (Letter Size)", "Custom Object"), MeasureScreen.choose(1));
    assertTrue(screen.draw().containsAll(List.of("Reference object: A4 Paper", "297mm", "210mm")));

    screen.tap("refObjectRect");
    MeasureScreen.choose(4);
    screen.answer(CustomObjectActivity.class, editor -> {
      ((EditText) editor.findViewById(R.id.et_custom_width)).setText("100");
      enter(editor, R.id.et_custom_height, "50", R.id.btn_ok_custom_object);
    });
    assertTrue(screen.draw().containsAll(List.of("Reference object: Custom Object", "100mm", "50mm")));

    // The 100 mm wide frame spans 300 px from x 250 to 550; its right edge is dragged to 400,
    // then the whole frame is dragged by its bottom edge.
    screen.drag(550, 165, 400, 165);
    screen.drag(400, 315, 400, 335);
    assertEquals(new PointF(400, 185), screen.point("calibrateTwoPointList", 1));
    screen.chooseMode(1);
    // At 150 px per 100 mm, the 300 px line reads 200 mm.
    assertTrue(screen.draw().contains("200mm"));
  }

  @Test
  public void referenceDiameterByDraggingAndItsEditor() {
    MeasureScreen screen = new MeasureScreen();
    screen.chooseMode(0);
    screen.tap("calModeDiameterRect");
    assertTrue(screen.draw().contains("Reference diameter: 150mm"));
    screen.tap("refDiameterRect");
    screen.answer(RefDiameterActivity.class, editor -> enter(editor, R.id.et_ref_value, "100", R.id.btn_ok_ref));
    assertTrue(screen.draw().contains("Reference diameter: 100mm"));

    // Through (300, 180), (400, 80) and (500, 180) the circle is 200 px wide, centred at (400, 180).
    screen.drag(400, 120, 400, 80);
    screen.drag(400, 280, 400, 300);
    assertEquals(new PointF(400, 200), screen.field("calThreeMidPoint"));
    screen.chooseMode(1);
    // With 200 px standing for 100 mm, the 300 px line reads 150 mm.
    assertTrue(screen.draw().contains("150mm"));
  }

  @Test
  public void editorsRefuseAnUnreadableNumberAndCancelKeepsTheValue() {
    MeasureScreen screen = new MeasureScreen();
    screen.chooseMode(0);
    screen.tap("refLengthRect");
    screen.answer(RefLengthActivity.class, editor -> {
      // "12,5.3" makes Float.parseFloat throw, so the editor shows the toast and does not finish.
      enter(editor, R.id.et_ref_value, "12,5.3", R.id.btn_ok_ref);
      assertEquals("Please key in a valid number", ShadowToast.getTextOfLatestToast());
      assertFalse(editor.isFinishing());
      editor.findViewById(R.id.btn_cancel_ref).performClick();
    });
    // Cancel returns RESULT_CANCELED, which onActivityResult ignores, so the default of 150 mm is
    // still shown.
    assertTrue(screen.draw().contains("Reference length: 150mm"));

    CustomObjectActivity custom = Robolectric.setupActivity(CustomObjectActivity.class);
    enter(custom, R.id.et_custom_width, "", R.id.btn_ok_custom_object);
    assertEquals("Please key in a valid custom width and height", ShadowToast.getTextOfLatestToast());
    assertFalse(custom.isFinishing());
    // An empty width leaves the result at RESULT_CANCELED, because setResult is never reached.
    assertEquals(Activity.RESULT_CANCELED, shadowOf(custom).getResultCode());
  }

  @Test
  public void editorsKeepTheDecimalsOfStoredValuesUnderADecimalCommaLocale() {
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putFloat(ON2DMeasureActivity.CUSTOM_WIDTH_PREF, 85.6f).putFloat(ON2DMeasureActivity.REF_LENGTH_PREF, 12.5f).commit();
    // This changes the JVM default locale for the rest of the run; the editors format with their
    // own locale, so the decimal point must stay.
    Locale.setDefault(Locale.GERMANY);
    CustomObjectActivity custom = Robolectric.setupActivity(CustomObjectActivity.class);
    assertEquals("85.6", ((EditText) custom.findViewById(R.id.et_custom_width)).getText().toString());
    custom.findViewById(R.id.btn_ok_custom_object).performClick();
    // Pressing OK on the prefilled text parses "85.6" back to exactly 85.6f, so the value makes
    // the round trip without loss.
    assertEquals(85.6f, PreferenceManager.getDefaultSharedPreferences(custom).getFloat(ON2DMeasureActivity.CUSTOM_WIDTH_PREF, 0), 0);
    RefLengthActivity reference = Robolectric.setupActivity(RefLengthActivity.class);
    assertEquals("12.5", ((EditText) reference.findViewById(R.id.et_ref_value)).getText().toString());
  }
}
