package com.zaltevik.on2dcamerameasure;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: the measuring screen as the launcher opens it on a landscape phone, under
 * Robolectric, which stands in for the phone, its camera and its sensors. It writes a picture of
 * the screen to target/measuring-screen.png. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ON2DMeasureStart {
  /**
   * Native graphics make the decor view draw real pixels into the bitmap, so the PNG is a picture
   * of the screen.
   */
  @Test
  public void start() throws Exception {
    MeasureScreen screen = new MeasureScreen();
    View root = screen.activity.getWindow().getDecorView();
    Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(picture));
    // The target folder must exist, or FileOutputStream throws.
    try (FileOutputStream out = new FileOutputStream("target/measuring-screen.png")) {
      // PNG is lossless, so the quality of 100 is ignored.
      picture.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Measuring screen started, camera preview " + (screen.activity.cameraOn ? "running" : "stopped")
        + ", picture in target/measuring-screen.png");
  }
}
