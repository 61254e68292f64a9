/*
 * Checks sending, saving, opening and leaving a measurement against real files in the app folder
 * on Robolectric's external storage, plus the toast for each failure. A save without a captured
 * photo fails. An open lists the folders in the app folder and loads the one chosen, replacing the
 * camera preview with the saved photo. Several tests save from one MeasureScreen and open from a
 * second, so the loaded state comes from the files.
 */
package com.zaltevik.on2dcamerameasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 18, 19 and 20: send, save and open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class StorageJobsTest {
  /** The app's folder on the external storage, which is a new one for each test */
  private static File folder(String name) {
    // name may be a nested path, such as a title folder plus a file.
    return new File(Environment.getExternalStorageDirectory(), "ON-2D-CamMeasure/" + name);
  }

  @Test
  public void sendSharesAStampedPicture() throws Exception {
    MeasureScreen screen = new MeasureScreen();
    screen.capture();
    screen.tap("sendRect");

    // The share goes out as the next started activity with a PNG type, and the picture file is
    // written first.
    Intent share = shadowOf(screen.activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertEquals("image/png", share.getType());
    assertTrue(folder("SendImage.png").length() > 0);

    Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
    screen.view.drawCanvasForSave(canvas);
    List<String> texts = MeasureScreen.texts(canvas);
    // The stamp uses English month abbreviations in upper case, so the test builds the same string
    // for today with yyyy-MMM-dd.
    String today = new SimpleDateFormat("yyyy-MMM-dd", Locale.ENGLISH).format(new Date()).toUpperCase();
    assertTrue(texts.toString(), texts.containsAll(List.of("Date: " + today, "Size: 800x480", "Mode: Length")));
  }

  @Test
  public void sendWithoutANetworkSaysSo() throws Exception {
    MeasureScreen screen = new MeasureScreen();
    screen.capture();
    // With no active default network the send stops with a toast and starts nothing.
    shadowOf((ConnectivityManager) screen.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
    screen.tap("sendRect");
    assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(screen.activity).getNextStartedActivity());
  }

  @Test
  public void saveWritesTheMeasurementUnderItsTitle() throws Exception {
    MeasureScreen screen = new MeasureScreen();
    screen.capture();
    shadowOf(screen.activity).clickMenuItem(R.id.save_menu);

    File saved = folder("2D-Measurement 1");
    // The save folder holds a text file per value and per coordinate list, plus the screen and
    // original pictures.
    for (String file : new String[] {"title.txt", "lengthPointList_1_x.txt", "lpp.txt", "ScreenImage.jpg", "OriginalImage.jpg"}) {
      assertTrue(file, new File(saved, file).length() > 0);
    }
    assertEquals("Measurement saved", ShadowToast.getTextOfLatestToast());
    // Saving clears the modified flag, and the next fresh screen numbers its title 2 because
    // folder 1 now exists.
    assertFalse(screen.activity.modified);
    assertTrue(new MeasureScreen().draw().contains("2D-Measurement 2"));
  }

  @Test
  public void openLoadsPointsCalibrationUnitAndPhotoBack() throws Exception {
    MeasureScreen saving = new MeasureScreen();
    saving.capture();
    // The line's right end moves to 560, making it 360 px, and the unit is switched to cm before
    // saving.
    saving.drag(500, 270, 560, 270);
    saving.tap("unitRect");
    MeasureScreen.choose(1);
    shadowOf(saving.activity).clickMenuItem(R.id.save_menu);

    MeasureScreen screen = new MeasureScreen();
    screen.tap("unitRect");
    // The second screen is set back to mm, so the cm seen after opening must come from the save.
    MeasureScreen.choose(0);
    shadowOf(screen.activity).clickMenuItem(R.id.open_menu);
    assertEquals(List.of("2D-Measurement 1"), MeasureScreen.choose(0));

    // (560, 270) is the dragged end, read back from file.
    assertEquals(new PointF(560, 270), screen.point("lengthPointList_2", 0));
    assertTrue(screen.draw().containsAll(List.of("Unit: cm", "18cm")));
    // The opened photo replaces the camera: the preview is off, the image is ready and the
    // background is 800 px wide.
    assertFalse(screen.activity.cameraOn);
    assertTrue(screen.activity.imageReady);
    assertEquals(800, ((BitmapDrawable) screen.view.getBackground()).getBitmap().getWidth());
  }

  @Test
  public void backAfterAChangeAsksToSaveFirst() throws Exception {
    MeasureScreen screen = new MeasureScreen();
    screen.capture();
    // Back after a capture counts as a change, so it asks instead of finishing.
    screen.activity.onBackPressed();
    assertFalse(screen.activity.isFinishing());
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The main looper is idled so the work queued by the positive button, the save and the finish,
    // can run.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(folder("2D-Measurement 1/title.txt").exists());
    assertTrue(screen.activity.isFinishing());
  }

  @Test
  public void openingAnEmptySaveIsReported() throws Exception {
    folder("Empty").mkdirs();
    new File(folder("Empty"), "title.txt").createNewFile();
    MeasureScreen screen = new MeasureScreen();
    shadowOf(screen.activity).clickMenuItem(R.id.open_menu);
    assertEquals(List.of("Empty"), MeasureScreen.choose(0));
    // The save's only file is an empty title.txt, so loading fails and no photo is marked ready.
    assertEquals("The measurement could not be loaded", ShadowToast.getTextOfLatestToast());
    assertFalse(screen.activity.imageReady);
  }

  @Test
  public void savingWithoutAPhotoIsReported() {
    MeasureScreen screen = new MeasureScreen();
    // No capture took place, so there is no photo and the save fails.
    shadowOf(screen.activity).clickMenuItem(R.id.save_menu);
    assertEquals("The measurement could not be saved", ShadowToast.getTextOfLatestToast());
  }
}
