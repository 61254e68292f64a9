package com.zaltevik.on2dcamerameasure;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.Button;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The measuring screen started as the launcher starts it, with its preview surface created as a
 * phone creates it, and driven as a user drives it.
 */
class MeasureScreen {
  final ActivityController<ON2DMeasureActivity> controller;
  final ON2DMeasureActivity activity;
  final CameraSurfaceView cameraView;
  final CustomView view;
  final Button liveButton;
  final Button modeButton;
  /** What the last draw painted, bitmaps by their resource names */
  String drawing;

  MeasureScreen() {
    // This is the intent the launcher uses to start the screen.
    controller = Robolectric.buildActivity(ON2DMeasureActivity.class,
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    activity = controller.get();
    // The children follow the order of ON2DMeasureActivity.onCreate: camera view, measuring view,
    // then pane. Reordering them there breaks these casts.
    ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    cameraView = (CameraSurfaceView) frame.getChildAt(0);
    view = (CustomView) frame.getChildAt(1);
    ViewGroup pane = (ViewGroup) frame.getChildAt(2);
    liveButton = (Button) pane.getChildAt(0);
    modeButton = (Button) pane.getChildAt(1);
    // Robolectric does not create the surface, so its callbacks are called here as a phone would
    // call them, and the camera starts.
    ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(cameraView).getFakeSurfaceHolder();
    for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
      callback.surfaceCreated(holder);
    }
  }

  /** Draws the measuring view as the screen does and returns the texts it shows. */
  List<String> draw() {
    // 800x480 matches the w800dp-h480dp-land screen of the tests.
    Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
    view.draw(canvas);
    drawing = shadowOf(canvas).getDescription();
    return texts(canvas);
  }

  /** The texts painted on a canvas, in their order. */
  static List<String> texts(Canvas canvas) {
    ShadowCanvas shadow = shadowOf(canvas);
    List<String> texts = new ArrayList<>();
    for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
      texts.add(shadow.getDrawnTextEvent(i).text);
    }
    return texts;
  }

  /** A press and release on the drawn box of the given CustomView field. */
  void tap(String rectField) {
    draw();
    Rect rect = field(rectField);
    tap(rect.centerX(), rect.centerY());
  }

  void tap(float x, float y) {
    drag(x, y, x, y);
  }

  void drag(float fromX, float fromY, float toX, float toY) {
    draw();
    // All events share one time, and the single move jumps straight to the end point.
    long t = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, toY, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, toY, 0));
  }

  /** Picks an item of the list that is open. */
  static List<CharSequence> choose(int item) {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    List<CharSequence> items = List.of(shadowOf(dialog).getItems());
    shadowOf(dialog).clickOnItem(item);
    // Idling runs the work posted by the click before the items are returned.
    shadowOf(Looper.getMainLooper()).idle();
    return items;
  }

  /** Chooses a mode with the Mode control: 0 calibration, 1 length, 2 angle, 3 area, 4 diameter. */
  void chooseMode(int mode) {
    modeButton.performClick();
    choose(mode);
  }

  /** Opens the editor that the screen started, lets the user work in it and hands its result back. */
  <A extends Activity> A answer(Class<A> type, Consumer<A> user) {
    IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
    // The test fails when the screen started a different editor.
    if (!asked.intent.getComponent().getClassName().equals(type.getName())) {
      throw new AssertionError("started " + asked.intent);
    }
    A editor = Robolectric.buildActivity(type, asked.intent).setup().get();
    user.accept(editor);
    // A cancelled editor returns RESULT_CANCELED with a null intent.
    shadowOf(activity).receiveResult(asked.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    return editor;
  }

  static byte[] photo() throws Exception {
    try (InputStream in = MeasureScreen.class.getResourceAsStream("photo.jpg")) {
      return in.readAllBytes();
    }
  }

  /** Takes a photo: the phone focuses, then hands the JPEG of test data to the camera's callback. */
  void capture() throws Exception {
    // The feature is declared so the capture runs as it would on a phone with autofocus.
    shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
    tap("captureRect");
    // The test calls the JPEG callback itself, in place of the camera.
    cameraView.jpegCallback.onPictureTaken(photo(), (Camera) fieldOf(cameraView, "mCamera"));
  }

  PointF point(String listField, int index) {
    List<PointF> list = field(listField);
    return list.get(index);
  }

  @SuppressWarnings("unchecked")
  <T> T field(String name) {
    return (T) fieldOf(view, name);
  }

  static Object fieldOf(Object owner, String name) {
    try {
      // getDeclaredField finds only fields declared by the object's own class, not by its
      // superclasses.
      Field field = owner.getClass().getDeclaredField(name);
      field.setAccessible(true);
      return field.get(owner);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }
}
