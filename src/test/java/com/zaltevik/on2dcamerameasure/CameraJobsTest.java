/*
 * Robolectric tests on an 800 by 480 landscape screen for the camera controls. Each test starts a
 * MeasureScreen, which opens the shadow camera, and then taps the overlay's boxes or the Live
 * button. The checks cover the shadow camera's state, the drawn texts and bitmaps, the stored JPEG
 * and the saved preferences. A shadow of Camera.open that throws covers a camera held by another
 * app.
 */
package com.zaltevik.on2dcamerameasure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 6: start, capture, flash, focus, picture resolution and live. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class CameraJobsTest {

  private static Camera camera(MeasureScreen screen) {
    // Reads the private camera field of the preview view by reflection, so it sees the same Camera
    // object that the view uses.
    return (Camera) MeasureScreen.fieldOf(screen.cameraView, "mCamera");
  }

  @Test
  public void startShowsPreviewBoxesButtonsAndVerticality() {
    SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    // The accelerometer is registered before the screen starts, so the overlay's sensor listener
    // can find it.
    Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    shadowOf(sensors).addSensor(accelerometer);
    MeasureScreen screen = new MeasureScreen();
    // The phone leans back 30 degrees from upright.
    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
        .setSensor(accelerometer).setValues(new float[] {0f, 8.5f, 4.9f}).setTimestamp(1).build());

    List<String> texts = screen.draw();
    assertTrue(screen.activity.cameraOn);
    assertTrue(shadowOf(camera(screen)).isPreviewing());
    // "2D-Measurement 1" uses the default count of 1, because no measurement has been saved in
    // this test.
    assertTrue(texts.containsAll(List.of("Unit: mm", "2D-Measurement 1", "Picture resolution: 320x240", "Verticality: 0.67")));
    for (String button : new String[] {"btn_capture", "btn_flash", "btn_focus", "btn_menu"}) {
      assertTrue(button, screen.drawing.contains("drawable/" + button + " scaled"));
    }
    assertEquals("Live: on", screen.liveButton.getText().toString());
  }

  @Test
  public void captureStoresThePhotoStopsThePreviewAndShowsIt() throws Exception {
    MeasureScreen screen = new MeasureScreen();
    Camera camera = camera(screen);
    screen.capture();

    File stored = new File(Environment.getExternalStorageDirectory(), "ON-2D-CamMeasure/TempImage.jpg");
    // The stored file has to match the test photo byte for byte, at the fixed path TempImage.jpg
    // under ON-2D-CamMeasure.
    assertArrayEquals(MeasureScreen.photo(), Files.readAllBytes(stored.toPath()));
    assertFalse(screen.activity.cameraOn);
    assertTrue(shadowOf(camera).isReleased());
    // The photo becomes the overlay background at the 800 px width of the screen.
    assertEquals(800, ((BitmapDrawable) screen.view.getBackground()).getBitmap().getWidth());
    screen.draw();
    assertTrue(screen.drawing.contains("drawable/round_bound scaled"));
    assertEquals("Live: off", screen.liveButton.getText().toString());
  }

  @Test
  public void flashButtonTurnsTheTorchOnAndOff() {
    MeasureScreen screen = new MeasureScreen();
    // Both the camera's flash mode and the drawn button bitmap are checked after each tap, so the
    // torch and the icon must change together.
    screen.tap("flashRect");
    assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(screen).getParameters().getFlashMode());
    screen.draw();
    assertTrue(screen.drawing.contains("drawable/btn_flash_selected scaled"));

    screen.tap("flashRect");
    assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(screen).getParameters().getFlashMode());
    screen.draw();
    assertTrue(screen.drawing.contains("drawable/btn_flash scaled"));
  }

  @Test
  public void focusButtonAsksTheCameraToFocus() {
    MeasureScreen screen = new MeasureScreen();
    screen.tap("focusRect");
    assertTrue(shadowOf(camera(screen)).hasRequestedAutoFocus());
  }

  @Test
  public void resolutionBoxAppliesAndRemembersTheChosenPictureSize() {
    MeasureScreen screen = new MeasureScreen();
    screen.tap("picResRect");
    // Picking index 2 selects 800x600 from the three sizes that the shadow camera lists.
    assertEquals(List.of("320x240", "640x480", "800x600"), MeasureScreen.choose(2));

    assertEquals(800, camera(screen).getParameters().getPictureSize().width);
    assertTrue(screen.draw().contains("Picture resolution: 800x600"));
    // A second screen reads the saved height of 600 in its onCreate, which shows the choice
    // outlives the activity.
    assertEquals(600, new MeasureScreen().activity.pictureSizeHeight);
  }

  @Test
  public void liveControlStartsTheCameraAgainAfterACaptureAndStopsIt() throws Exception {
    MeasureScreen screen = new MeasureScreen();
    screen.capture();

    // After a capture, Live restarts the preview, clears imageReady and removes the photo
    // background.
    screen.liveButton.performClick();
    assertTrue(screen.activity.cameraOn);
    assertFalse(screen.activity.imageReady);
    assertTrue(shadowOf(camera(screen)).isPreviewing());
    assertFalse(screen.view.getBackground() instanceof BitmapDrawable);

    screen.liveButton.performClick();
    assertFalse(screen.activity.cameraOn);
    assertEquals("Live: off", screen.liveButton.getText().toString());
  }

  /** A camera that another app holds. */
  @Implements(Camera.class)
  public static class BusyCamera {
    /**
     * Replaces Camera.open for this one test, so every open attempt throws.
     */
    @Implementation
    protected static Camera open() {
      throw new RuntimeException("Fail to connect to camera service");
    }
  }

  @Test
  @Config(shadows = BusyCamera.class)
  public void aCameraThatFailsToOpenIsReported() {
    MeasureScreen screen = new MeasureScreen();
    assertFalse(screen.activity.cameraOn);
    assertEquals("Failed to connect to the camera", ShadowToast.getTextOfLatestToast());
    // Beyond the toast and cameraOn staying false, a failed open also stores the flag that turns
    // the rating prompt off.
    assertTrue(PreferenceManager.getDefaultSharedPreferences(screen.activity).getBoolean("DisableRatingPopupPref", false));
  }
}
