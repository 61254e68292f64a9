package com.zaltevik.on2dcamerameasure;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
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

  MeasureScreen() {
    controller = Robolectric.buildActivity(ON2DMeasureActivity.class,
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    activity = controller.get();
    ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    cameraView = (CameraSurfaceView) frame.getChildAt(0);
    view = (CustomView) frame.getChildAt(1);
    ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(cameraView).getFakeSurfaceHolder();
    for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
      callback.surfaceCreated(holder);
    }
  }

  /** Draws the measuring view as the screen does and returns the texts it shows. */
  List<String> draw() {
    Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
    view.draw(canvas);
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
    long t = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, toY, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, toY, 0));
  }

  /** Takes a photo: the phone focuses, then hands the JPEG of test data to the camera's callback. */
  void capture() throws Exception {
    shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
    tap("captureRect");
    try (InputStream in = getClass().getResourceAsStream("photo.jpg")) {
      cameraView.jpegCallback.onPictureTaken(in.readAllBytes(), (Camera) fieldOf(cameraView, "mCamera"));
    }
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
      Field field = owner.getClass().getDeclaredField(name);
      field.setAccessible(true);
      return field.get(owner);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }
}
