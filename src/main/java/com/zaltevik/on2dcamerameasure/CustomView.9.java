package com.zaltevik.on2dcamerameasure;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Overlay view whose state (measurement points, calibration and display flags) is rendered into a
 * save or export image by drawCanvasForSave, layer by layer in paint order.
 */
public class CustomView extends View implements Serializable {

  private Paint rlTextPaint, dimensionTextPaint, angleResultTextPaint, titleTextPaint, unitTextPaint, unitFillPaint;

  private Paint calDimensionTextPaint, pointPaint, centerPointPaint, midPointPaint;

  private Paint lengthSelectedPointPaint, angleSelectedPointPaint, areaSelectedPointPaint, diameterSelectedPointPaint, calibrateSelectedPointPaint;

  private Paint areaFillPaint, linePaint, thinLinePaint, calibrateLinePaint;

  private Paint lengthSelectedLinePaint, angleSelectedLinePaint, areaSelectedLinePaint, calibrateSelectedLinePaint;

  private Bitmap bit_screen;

  public int mode;

  private int screenWidth, screenHeight;

  private int sideOffset, pointDiameter, lengthSelectedLine, angleSelectedLine, areaSelectedLine;

  private String unit;

  public String calMode;

  private float lpp, cal_length;

  private String calTwoRefObject;

  private float calTwoWidth, calTwoHeight;

  private String calibrateOneClicked, calibrateTwoClicked, calibrateThreeClicked, lengthClicked, angleClicked, areaClicked, diameterClicked;

  private int titleTextSize;

  private boolean showCalibration, showLength, showTitle, showExportInformation;

  private Context context;

  private NumberFormat numberFormat;

  private PointF calOnePoint_1, calOnePoint_2, calibrateOneSelectedPoint;

  private ArrayList<PointF> calibrateTwoPointList;
  private PointF calibrateTwoSelectedPoint;

  private ArrayList<PointF> calibrateThreePointList;
  private PointF calibrateThreeSelectedPoint;

  private ArrayList<PointF> lengthPointList_1, lengthPointList_2;
  private PointF lengthSelectedPoint;

  private ArrayList<PointF> anglePointList_1, anglePointList_2, anglePointList_3;
  private ArrayList<Integer> angleColorList;
  private PointF angleSelectedPoint;

  private ArrayList<PointF> areaPointList;
  private PointF areaSelectedPoint;

  private ArrayList<PointF> diameterPointList_1, diameterPointList_2, diameterPointList_3;
  private ArrayList<Integer> diameterColorList;
  private PointF diameterSelectedPoint;

  private Bitmap bit_calmode_length, bit_calmode_object, bit_calmode_diameter, bit_calmode_length_inactive, bit_calmode_object_inactive, bit_calmode_diameter_inactive;

  private Rect unitRect, refLengthRect, refObjectRect, refDiameterRect, titleRect, calModeLengthRect, calModeObjectRect, calModeDiameterRect;

  public String title;

  /**
   * Paints the whole export image onto the given canvas. The captured bitmap goes first, then the
   * overlays for the current mode, then the calibration overlay, the unit box, the title and the
   * export stamp. Each layer covers the ones before it, so reordering these blocks changes what
   * stays visible. calMode, unit, title-related state and the point lists of the active mode must
   * be non-null.
   */
  public void drawCanvasForSave(Canvas canvas) {

    // The captured frame is stretched to the view size, so every point list is in view pixel
    // coordinates, not bitmap coordinates.
    Rect rect = new Rect(0, 0, screenWidth, screenHeight);

    canvas.drawBitmap(bit_screen, null, rect, null);

    // mode picks the overlay: 0 calibration, 1 length, 2 angle, 3 area, 4 diameter. Any other
    // value draws no measurement overlay, but the unit box and the later layers are still drawn.
    if (mode == 0) {

      // All three calibration-mode icons are always drawn. Only the active one uses its active
      // bitmap; the other two use their inactive bitmaps.
      if (calMode.equals("Ref.Length")) canvas.drawBitmap(bit_calmode_length, null, calModeLengthRect, null);
      else canvas.drawBitmap(bit_calmode_length_inactive, null, calModeLengthRect, null);

      if (calMode.equals("Ref.Object")) canvas.drawBitmap(bit_calmode_object, null, calModeObjectRect, null);
      else canvas.drawBitmap(bit_calmode_object_inactive, null, calModeObjectRect, null);

      if (calMode.equals("Ref.Diameter")) canvas.drawBitmap(bit_calmode_diameter, null, calModeDiameterRect, null);
      else canvas.drawBitmap(bit_calmode_diameter_inactive, null, calModeDiameterRect, null);

      if (calMode.equals("Ref.Length")) {

        String myString = context.getString(R.string.ref_length_string) + numberFormat.format(cal_length) + unit;

        Rect bounds = new Rect();

        rlTextPaint.getTextBounds(myString, 0, myString.length(), bounds);

        int tw = bounds.width(), th = bounds.height();

        // The label box sits in the bottom-left corner with a two-offset margin and a two-offset
        // padding around the text. With sideOffset 10, text 200x30 and screen height 1920, the box
        // spans (20, 1830) to (260, 1900).
        refLengthRect = new Rect(sideOffset * 2, screenHeight - sideOffset * 6 - th, sideOffset * 6 + tw, screenHeight - sideOffset * 2);

        // The corner radius is a quarter of the box height, in integer division. The fill is drawn
        // before the outline so the border stays on top.
        canvas.drawRoundRect(new RectF(refLengthRect), refLengthRect.height() / 4, refLengthRect.height() / 4, unitFillPaint);

        canvas.drawRoundRect(new RectF(refLengthRect), refLengthRect.height() / 4, refLengthRect.height() / 4, linePaint);

        canvas.drawText(myString, sideOffset * 4, screenHeight - (int) (sideOffset * 4.5), rlTextPaint);

        // The point is highlighted only when it equals the selected point and the point, not the
        // line, is the clicked element. PointF equality compares coordinates, so any point at the
        // same position as the selection is highlighted too.
        if (calOnePoint_1.equals(calibrateOneSelectedPoint) && calibrateOneClicked.equals("Point")) {

          // A selected point gets a filled disc, a centre dot with a thin ring, and an outer ring.
          // An unselected point gets the same layers minus the outer ring.
          canvas.drawCircle(calOnePoint_1.x, calOnePoint_1.y, pointDiameter / 2, calibrateSelectedPointPaint);

          canvas.drawCircle(calOnePoint_1.x, calOnePoint_1.y, pointDiameter / 6, centerPointPaint);

          canvas.drawCircle(calOnePoint_1.x, calOnePoint_1.y, pointDiameter / 6, thinLinePaint);

          canvas.drawCircle(calOnePoint_1.x, calOnePoint_1.y, pointDiameter / 2, calibrateLinePaint);

        } else {

          canvas.drawCircle(calOnePoint_1.x, calOnePoint_1.y, pointDiameter / 2, pointPaint);

          canvas.drawCircle(calOnePoint_1.x, calOnePoint_1.y, pointDiameter / 6, centerPointPaint);

          canvas.drawCircle(calOnePoint_1.x, calOnePoint_1.y, pointDiameter / 6, thinLinePaint);

        }

        if (calOnePoint_2.equals(calibrateOneSelectedPoint) && calibrateOneClicked.equals("Point")) {

          canvas.drawCircle(calOnePoint_2.x, calOnePoint_2.y, pointDiameter / 2, calibrateSelectedPointPaint);

          canvas.drawCircle(calOnePoint_2.x, calOnePoint_2.y, pointDiameter / 6, centerPointPaint);

          canvas.drawCircle(calOnePoint_2.x, calOnePoint_2.y, pointDiameter / 6, thinLinePaint);

          canvas.drawCircle(calOnePoint_2.x, calOnePoint_2.y, pointDiameter / 2, calibrateLinePaint);

        } else {

          canvas.drawCircle(calOnePoint_2.x, calOnePoint_2.y, pointDiameter / 2, pointPaint);

          canvas.drawCircle(calOnePoint_2.x, calOnePoint_2.y, pointDiameter / 6, centerPointPaint);

          canvas.drawCircle(calOnePoint_2.x, calOnePoint_2.y, pointDiameter / 6, thinLinePaint);

        }

        // The calibration line uses the selected paint only when the line itself, not a point, is
        // the clicked element.
        if (calibrateOneClicked.equals("Point")) {

          canvas.drawLine(calOnePoint_1.x, calOnePoint_1.y, calOnePoint_2.x, calOnePoint_2.y, calibrateLinePaint);

        } else {

          canvas.drawLine(calOnePoint_1.x, calOnePoint_1.y, calOnePoint_2.x, calOnePoint_2.y, calibrateSelectedLinePaint);

        }

        // The label shows the entered reference length, not a measured value, because this segment
        // defines the scale.
        drawDimension(canvas, calDimensionTextPaint, calOnePoint_1, calOnePoint_2, cal_length);

      } else if (calMode.equals("Ref.Object")) {

        String myString = context.getString(R.string.ref_object_string) + calTwoRefObject;

        Rect bounds = new Rect();

        rlTextPaint.getTextBounds(myString, 0, myString.length(), bounds);

        int tw = bounds.width(), th = bounds.height();

        refObjectRect = new Rect(sideOffset * 2, screenHeight - sideOffset * 6 - th, sideOffset * 6 + tw, screenHeight - sideOffset * 2);

        canvas.drawRoundRect(new RectF(refObjectRect), refObjectRect.height() / 4, refObjectRect.height() / 4, unitFillPaint);

        canvas.drawRoundRect(new RectF(refObjectRect), refObjectRect.height() / 4, refObjectRect.height() / 4, linePaint);

        canvas.drawText(myString, sideOffset * 4, screenHeight - (int) (sideOffset * 4.5), rlTextPaint);

        // The points form a closed outline: each point connects to the next, and the last connects
        // back to index 0. With a single point this draws a zero-length line from the point to
        // itself.
        for (int i = 0; i < calibrateTwoPointList.size(); i++) {
          if (calibrateTwoPointList.get(i).equals(calibrateTwoSelectedPoint) && calibrateTwoClicked.equals("Point")) {
            canvas.drawCircle(calibrateTwoPointList.get(i).x, calibrateTwoPointList.get(i).y, pointDiameter / 2, calibrateSelectedPointPaint);
            canvas.drawCircle(calibrateTwoPointList.get(i).x, calibrateTwoPointList.get(i).y, pointDiameter / 6, centerPointPaint);
            canvas.drawCircle(calibrateTwoPointList.get(i).x, calibrateTwoPointList.get(i).y, pointDiameter / 6, thinLinePaint);
            canvas.drawCircle(calibrateTwoPointList.get(i).x, calibrateTwoPointList.get(i).y, pointDiameter / 2, linePaint);
          } else {
            canvas.drawCircle(calibrateTwoPointList.get(i).x, calibrateTwoPointList.get(i).y, pointDiameter / 2, pointPaint);
            canvas.drawCircle(calibrateTwoPointList.get(i).x, calibrateTwoPointList.get(i).y, pointDiameter / 6, centerPointPaint);
            canvas.drawCircle(calibrateTwoPointList.get(i).x, calibrateTwoPointList.get(i).y, pointDiameter / 6, thinLinePaint);
          }

          if (i + 1 == calibrateTwoPointList.size()) {
            if (calibrateTwoClicked.equals("Point")) {
              canvas.drawLine(calibrateTwoPointList.get(i).x, calibrateTwoPointList.get(i).y, calibrateTwoPointList.get(0).x, calibrateTwoPointList.get(0).y, calibrateLinePaint);
            } else {
              canvas.drawLine(calibrateTwoPointList.get(i).x, calibrateTwoPointList.get(i).y, calibrateTwoPointList.get(0).x, calibrateTwoPointList.get(0).y, calibrateSelectedLinePaint);
            }
          } else {
            if (calibrateTwoClicked.equals("Point")) {
              canvas.drawLine(calibrateTwoPointList.get(i).x, calibrateTwoPointList.get(i).y, calibrateTwoPointList.get(i + 1).x, calibrateTwoPointList.get(i + 1).y, calibrateLinePaint);
            } else {
              canvas.drawLine(calibrateTwoPointList.get(i).x, calibrateTwoPointList.get(i).y, calibrateTwoPointList.get(i + 1).x, calibrateTwoPointList.get(i + 1).y,
                  calibrateSelectedLinePaint);
            }

          }

          // Only the first two edges carry labels. Edge 0 shows calTwoWidth and edge 1 shows
          // calTwoHeight. Any further edges are drawn without a dimension.
          if (i == 0) {
            if (i + 1 == calibrateTwoPointList.size()) {
              drawDimension(canvas, calDimensionTextPaint, calibrateTwoPointList.get(i), calibrateTwoPointList.get(0), calTwoWidth);
            } else {
              drawDimension(canvas, calDimensionTextPaint, calibrateTwoPointList.get(i), calibrateTwoPointList.get(i + 1), calTwoWidth);
            }
          } else if (i == 1) {
            if (i + 1 == calibrateTwoPointList.size()) {
              drawDimension(canvas, calDimensionTextPaint, calibrateTwoPointList.get(i), calibrateTwoPointList.get(0), calTwoHeight);
            } else {
              drawDimension(canvas, calDimensionTextPaint, calibrateTwoPointList.get(i), calibrateTwoPointList.get(i + 1), calTwoHeight);
            }
          }
        }

      } else if (calMode.equals("Ref.Diameter")) {

        String myString = context.getString(R.string.ref_diameter_string) + numberFormat.format(cal_length) + unit;

        Rect bounds = new Rect();

        rlTextPaint.getTextBounds(myString, 0, myString.length(), bounds);

        int tw = bounds.width(), th = bounds.height();

        // This box is half an offset taller than the other two reference boxes. Its text baseline
        // is the same, so the extra height goes above the text.
        refDiameterRect = new Rect(sideOffset * 2, screenHeight - (int) (sideOffset * 6.5) - th, sideOffset * 6 + tw, screenHeight - sideOffset * 2);

        canvas.drawRoundRect(new RectF(refDiameterRect), refDiameterRect.height() / 4, refDiameterRect.height() / 4, unitFillPaint);

        canvas.drawRoundRect(new RectF(refDiameterRect), refDiameterRect.height() / 4, refDiameterRect.height() / 4, linePaint);

        canvas.drawText(myString, sideOffset * 4, screenHeight - (int) (sideOffset * 4.5), rlTextPaint);

        // The reference circle is drawn before the points so the point markers sit on top of it. A
        // null paint and index -1 select the calibration circle rather than one from the diameter
        // lists.
        calculateDiameterAndDraw(canvas, null, -1);

        for (int i = 0; i < calibrateThreePointList.size(); i++) {
          if (calibrateThreePointList.get(i).equals(calibrateThreeSelectedPoint) && calibrateThreeClicked.equals("Point")) {
            canvas.drawCircle(calibrateThreePointList.get(i).x, calibrateThreePointList.get(i).y, pointDiameter / 2, calibrateSelectedPointPaint);
            canvas.drawCircle(calibrateThreePointList.get(i).x, calibrateThreePointList.get(i).y, pointDiameter / 6, centerPointPaint);
            canvas.drawCircle(calibrateThreePointList.get(i).x, calibrateThreePointList.get(i).y, pointDiameter / 6, thinLinePaint);
            canvas.drawCircle(calibrateThreePointList.get(i).x, calibrateThreePointList.get(i).y, pointDiameter / 2, linePaint);
          } else {
            canvas.drawCircle(calibrateThreePointList.get(i).x, calibrateThreePointList.get(i).y, pointDiameter / 2, pointPaint);
            canvas.drawCircle(calibrateThreePointList.get(i).x, calibrateThreePointList.get(i).y, pointDiameter / 6, centerPointPaint);
            canvas.drawCircle(calibrateThreePointList.get(i).x, calibrateThreePointList.get(i).y, pointDiameter / 6, thinLinePaint);
          }
        }

      }

    } else if (mode == 1) {

      // lengthPointList_1 and lengthPointList_2 are parallel: entry i of each is one end of
      // segment i. The second list must be at least as long as the first.
      for (int i = 0; i < lengthPointList_1.size(); i++) {

        if (lengthPointList_1.get(i).equals(lengthSelectedPoint) && lengthClicked.equals("Point")) {

          canvas.drawCircle(lengthPointList_1.get(i).x, lengthPointList_1.get(i).y, pointDiameter / 2, lengthSelectedPointPaint);

          canvas.drawCircle(lengthPointList_1.get(i).x, lengthPointList_1.get(i).y, pointDiameter / 6, centerPointPaint);

          canvas.drawCircle(lengthPointList_1.get(i).x, lengthPointList_1.get(i).y, pointDiameter / 6, thinLinePaint);

          canvas.drawCircle(lengthPointList_1.get(i).x, lengthPointList_1.get(i).y, pointDiameter / 2, linePaint);

        } else {

          canvas.drawCircle(lengthPointList_1.get(i).x, lengthPointList_1.get(i).y, pointDiameter / 2, pointPaint);

          canvas.drawCircle(lengthPointList_1.get(i).x, lengthPointList_1.get(i).y, pointDiameter / 6, centerPointPaint);

          canvas.drawCircle(lengthPointList_1.get(i).x, lengthPointList_1.get(i).y, pointDiameter / 6, thinLinePaint);

        }

        if (lengthPointList_2.get(i).equals(lengthSelectedPoint) && lengthClicked.equals("Point")) {

          canvas.drawCircle(lengthPointList_2.get(i).x, lengthPointList_2.get(i).y, pointDiameter / 2, lengthSelectedPointPaint);

          canvas.drawCircle(lengthPointList_2.get(i).x, lengthPointList_2.get(i).y, pointDiameter / 6, centerPointPaint);

          canvas.drawCircle(lengthPointList_2.get(i).x, lengthPointList_2.get(i).y, pointDiameter / 6, thinLinePaint);

          canvas.drawCircle(lengthPointList_2.get(i).x, lengthPointList_2.get(i).y, pointDiameter / 2, linePaint);

        } else {

          canvas.drawCircle(lengthPointList_2.get(i).x, lengthPointList_2.get(i).y, pointDiameter / 2, pointPaint);

          canvas.drawCircle(lengthPointList_2.get(i).x, lengthPointList_2.get(i).y, pointDiameter / 6, centerPointPaint);

          canvas.drawCircle(lengthPointList_2.get(i).x, lengthPointList_2.get(i).y, pointDiameter / 6, thinLinePaint);

        }

        // The line highlight is keyed by index and applies only when the clicked element is not a
        // point.
        if (i == lengthSelectedLine && !lengthClicked.equals("Point")) {

          canvas.drawLine(lengthPointList_1.get(i).x, lengthPointList_1.get(i).y, lengthPointList_2.get(i).x, lengthPointList_2.get(i).y, lengthSelectedLinePaint);

        } else {
          canvas.drawLine(lengthPointList_1.get(i).x, lengthPointList_1.get(i).y, lengthPointList_2.get(i).x, lengthPointList_2.get(i).y, linePaint);
        }

        // Pixel distance times lpp gives real units. For example, 200 px at an lpp of 0.05 shows
        // 10 in the current unit.
        float length = getPixelBetweenPoints(lengthPointList_1.get(i), lengthPointList_2.get(i));
        length = length * lpp;
        drawDimension(canvas, dimensionTextPaint, lengthPointList_1.get(i), lengthPointList_2.get(i), length);

      }

    } else if (mode == 2) {

      // The three angle lists and angleColorList are parallel by index. Point 2 is the vertex
      // joining the two arms.
      for (int i = 0; i < anglePointList_1.size(); i++) {

        if (anglePointList_1.get(i).equals(angleSelectedPoint) && angleClicked.equals("Point")) {

          canvas.drawCircle(anglePointList_1.get(i).x, anglePointList_1.get(i).y, pointDiameter / 2, angleSelectedPointPaint);

          canvas.drawCircle(anglePointList_1.get(i).x, anglePointList_1.get(i).y, pointDiameter / 6, centerPointPaint);

          canvas.drawCircle(anglePointList_1.get(i).x, anglePointList_1.get(i).y, pointDiameter / 6, thinLinePaint);

          canvas.drawCircle(anglePointList_1.get(i).x, anglePointList_1.get(i).y, pointDiameter / 2, linePaint);

        } else {

          canvas.drawCircle(anglePointList_1.get(i).x, anglePointList_1.get(i).y, pointDiameter / 2, pointPaint);

          canvas.drawCircle(anglePointList_1.get(i).x, anglePointList_1.get(i).y, pointDiameter / 6, centerPointPaint);

          canvas.drawCircle(anglePointList_1.get(i).x, anglePointList_1.get(i).y, pointDiameter / 6, thinLinePaint);

        }

        if (anglePointList_2.get(i).equals(angleSelectedPoint) && angleClicked.equals("Point")) {

          canvas.drawCircle(anglePointList_2.get(i).x, anglePointList_2.get(i).y, pointDiameter / 2, angleSelectedPointPaint);

          canvas.drawCircle(anglePointList_2.get(i).x, anglePointList_2.get(i).y, pointDiameter / 6, centerPointPaint);

          canvas.drawCircle(anglePointList_2.get(i).x, anglePointList_2.get(i).y, pointDiameter / 6, thinLinePaint);

          canvas.drawCircle(anglePointList_2.get(i).x, anglePointList_2.get(i).y, pointDiameter / 2, linePaint);

        } else {

          canvas.drawCircle(anglePointList_2.get(i).x, anglePointList_2.get(i).y, pointDiameter / 2, pointPaint);

          canvas.drawCircle(anglePointList_2.get(i).x, anglePointList_2.get(i).y, pointDiameter / 6, centerPointPaint);

          canvas.drawCircle(anglePointList_2.get(i).x, anglePointList_2.get(i).y, pointDiameter / 6, thinLinePaint);

        }

        if (anglePointList_3.get(i).equals(angleSelectedPoint) && angleClicked.equals("Point")) {

          canvas.drawCircle(anglePointList_3.get(i).x, anglePointList_3.get(i).y, pointDiameter / 2, angleSelectedPointPaint);
          canvas.drawCircle(anglePointList_3.get(i).x, anglePointList_3.get(i).y, pointDiameter / 6, centerPointPaint);
          canvas.drawCircle(anglePointList_3.get(i).x, anglePointList_3.get(i).y, pointDiameter / 6, thinLinePaint);

          canvas.drawCircle(anglePointList_3.get(i).x, anglePointList_3.get(i).y, pointDiameter / 2, linePaint);

        } else {

          canvas.drawCircle(anglePointList_3.get(i).x, anglePointList_3.get(i).y, pointDiameter / 2, pointPaint);
          canvas.drawCircle(anglePointList_3.get(i).x, anglePointList_3.get(i).y, pointDiameter / 6, centerPointPaint);
          canvas.drawCircle(anglePointList_3.get(i).x, anglePointList_3.get(i).y, pointDiameter / 6, thinLinePaint);
        }

        if (i == angleSelectedLine && !angleClicked.equals("Point")) {

          canvas.drawLine(anglePointList_1.get(i).x, anglePointList_1.get(i).y, anglePointList_2.get(i).x, anglePointList_2.get(i).y, angleSelectedLinePaint);

          canvas.drawLine(anglePointList_2.get(i).x, anglePointList_2.get(i).y, anglePointList_3.get(i).x, anglePointList_3.get(i).y, angleSelectedLinePaint);

        } else {

          canvas.drawLine(anglePointList_1.get(i).x, anglePointList_1.get(i).y, anglePointList_2.get(i).x, anglePointList_2.get(i).y, linePaint);

          canvas.drawLine(anglePointList_2.get(i).x, anglePointList_2.get(i).y, anglePointList_3.get(i).x, anglePointList_3.get(i).y, linePaint);

        }

        // The arc and angle value go after the arms, and before the optional arm lengths.
        calculateAngleAndDraw(canvas, anglePointList_1.get(i), anglePointList_2.get(i), anglePointList_3.get(i), getUsedArcPaint(angleColorList.get(i)), i);

        if (showLength) {

          float length = getPixelBetweenPoints(anglePointList_1.get(i), anglePointList_2.get(i));
          length = length * lpp;
          drawDimension(canvas, dimensionTextPaint, anglePointList_1.get(i), anglePointList_2.get(i), length);

          length = getPixelBetweenPoints(anglePointList_2.get(i), anglePointList_3.get(i));
          length = length * lpp;
          drawDimension(canvas, dimensionTextPaint, anglePointList_2.get(i), anglePointList_3.get(i), length);

        }

      }

    } else if (mode == 3) {

      // The area points form a closed polygon. Edge i runs from point i to point i+1, and the last
      // edge wraps back to point 0.
      for (int i = 0; i < areaPointList.size(); i++) {

        if (areaPointList.get(i).equals(areaSelectedPoint) && areaClicked.equals("Point")) {

          canvas.drawCircle(areaPointList.get(i).x, areaPointList.get(i).y, pointDiameter / 2, areaSelectedPointPaint);

          canvas.drawCircle(areaPointList.get(i).x, areaPointList.get(i).y, pointDiameter / 6, centerPointPaint);

          canvas.drawCircle(areaPointList.get(i).x, areaPointList.get(i).y, pointDiameter / 6, thinLinePaint);

          canvas.drawCircle(areaPointList.get(i).x, areaPointList.get(i).y, pointDiameter / 2, linePaint);

        } else {

          canvas.drawCircle(areaPointList.get(i).x, areaPointList.get(i).y, pointDiameter / 2, pointPaint);

          canvas.drawCircle(areaPointList.get(i).x, areaPointList.get(i).y, pointDiameter / 6, centerPointPaint);

          canvas.drawCircle(areaPointList.get(i).x, areaPointList.get(i).y, pointDiameter / 6, thinLinePaint);

        }

        if (i + 1 == areaPointList.size()) {

          if (i == areaSelectedLine && !areaClicked.equals("Point")) {

            canvas.drawLine(areaPointList.get(i).x, areaPointList.get(i).y, areaPointList.get(0).x, areaPointList.get(0).y, areaSelectedLinePaint);

            // A selected edge gets a marker at its midpoint. For example, ends at (100, 200) and
            // (300, 400) put the marker at (200, 300).
            float midX = (areaPointList.get(i).x + areaPointList.get(0).x) / 2;
            float midY = (areaPointList.get(i).y + areaPointList.get(0).y) / 2;

            canvas.drawCircle(midX, midY, pointDiameter / 3, midPointPaint);

            canvas.drawCircle(midX, midY, pointDiameter / 6, pointPaint);
            canvas.drawCircle(midX, midY, pointDiameter / 6, pointPaint);
            canvas.drawCircle(midX, midY, pointDiameter / 6, pointPaint);

            canvas.drawCircle(midX, midY, pointDiameter / 3, linePaint);

          } else {

            canvas.drawLine(areaPointList.get(i).x, areaPointList.get(i).y, areaPointList.get(0).x, areaPointList.get(0).y, linePaint);

          }

        } else {

          if (i == areaSelectedLine && !areaClicked.equals("Point")) {

            canvas.drawLine(areaPointList.get(i).x, areaPointList.get(i).y, areaPointList.get(i + 1).x, areaPointList.get(i + 1).y, areaSelectedLinePaint);

            float midX = (areaPointList.get(i).x + areaPointList.get(i + 1).x) / 2;
            float midY = (areaPointList.get(i).y + areaPointList.get(i + 1).y) / 2;

            canvas.drawCircle(midX, midY, pointDiameter / 3, midPointPaint);

            canvas.drawCircle(midX, midY, pointDiameter / 6, pointPaint);
            canvas.drawCircle(midX, midY, pointDiameter / 6, pointPaint);
            canvas.drawCircle(midX, midY, pointDiameter / 6, pointPaint);

            canvas.drawCircle(midX, midY, pointDiameter / 3, linePaint);

          } else {

            canvas.drawLine(areaPointList.get(i).x, areaPointList.get(i).y, areaPointList.get(i + 1).x, areaPointList.get(i + 1).y, linePaint);

          }

        }

      }

      // The path is left open, but filling a path closes it implicitly, so the fill covers the
      // same polygon as the outline. With no points the path is empty and nothing is filled.
      Path path = new Path();

      for (int i = 0; i < areaPointList.size(); i++) {
        if (i == 0) path.moveTo(areaPointList.get(i).x, areaPointList.get(i).y);
        else path.lineTo(areaPointList.get(i).x, areaPointList.get(i).y);
      }

      // The fill is painted after the outline and the point markers, so it lies over them.
      canvas.drawPath(path, areaFillPaint);

      calculateAreaAndDraw(canvas, areaFillPaint);

      if (showLength) {

        for (int i = 0; i < areaPointList.size(); i++) {

          if (i + 1 == areaPointList.size()) {

            float length = getPixelBetweenPoints(areaPointList.get(i), areaPointList.get(0));

            length = length * lpp;

            drawDimension(canvas, dimensionTextPaint, areaPointList.get(i), areaPointList.get(0), length);

          } else {

            float length = getPixelBetweenPoints(areaPointList.get(i), areaPointList.get(i + 1));

            length = length * lpp;

            drawDimension(canvas, dimensionTextPaint, areaPointList.get(i), areaPointList.get(i + 1), length);

          }

        }

      }

    } else if (mode == 4) {

      for (int i = 0; i < diameterPointList_1.size(); i++) {

        // The circle for entry i is drawn before its three points so the point markers sit above
        // it. diameterColorList must have an entry for every index.
        calculateDiameterAndDraw(canvas, getUsedDiameterPaint(diameterColorList.get(i)), i);

        if (diameterPointList_1.get(i).equals(diameterSelectedPoint) && diameterClicked.equals("Point")) {

          canvas.drawCircle(diameterPointList_1.get(i).x, diameterPointList_1.get(i).y, pointDiameter / 2, diameterSelectedPointPaint);
          canvas.drawCircle(diameterPointList_1.get(i).x, diameterPointList_1.get(i).y, pointDiameter / 6, centerPointPaint);
          canvas.drawCircle(diameterPointList_1.get(i).x, diameterPointList_1.get(i).y, pointDiameter / 6, thinLinePaint);
          canvas.drawCircle(diameterPointList_1.get(i).x, diameterPointList_1.get(i).y, pointDiameter / 2, linePaint);

        } else {

          canvas.drawCircle(diameterPointList_1.get(i).x, diameterPointList_1.get(i).y, pointDiameter / 2, pointPaint);
          canvas.drawCircle(diameterPointList_1.get(i).x, diameterPointList_1.get(i).y, pointDiameter / 6, centerPointPaint);
          canvas.drawCircle(diameterPointList_1.get(i).x, diameterPointList_1.get(i).y, pointDiameter / 6, thinLinePaint);

        }

        if (diameterPointList_2.get(i).equals(diameterSelectedPoint) && diameterClicked.equals("Point")) {

          canvas.drawCircle(diameterPointList_2.get(i).x, diameterPointList_2.get(i).y, pointDiameter / 2, diameterSelectedPointPaint);
          canvas.drawCircle(diameterPointList_2.get(i).x, diameterPointList_2.get(i).y, pointDiameter / 6, centerPointPaint);
          canvas.drawCircle(diameterPointList_2.get(i).x, diameterPointList_2.get(i).y, pointDiameter / 6, thinLinePaint);
          canvas.drawCircle(diameterPointList_2.get(i).x, diameterPointList_2.get(i).y, pointDiameter / 2, linePaint);

        } else {

          canvas.drawCircle(diameterPointList_2.get(i).x, diameterPointList_2.get(i).y, pointDiameter / 2, pointPaint);
          canvas.drawCircle(diameterPointList_2.get(i).x, diameterPointList_2.get(i).y, pointDiameter / 6, centerPointPaint);
          canvas.drawCircle(diameterPointList_2.get(i).x, diameterPointList_2.get(i).y, pointDiameter / 6, thinLinePaint);

        }

        if (diameterPointList_3.get(i).equals(diameterSelectedPoint) && diameterClicked.equals("Point")) {

          canvas.drawCircle(diameterPointList_3.get(i).x, diameterPointList_3.get(i).y, pointDiameter / 2, diameterSelectedPointPaint);
          canvas.drawCircle(diameterPointList_3.get(i).x, diameterPointList_3.get(i).y, pointDiameter / 6, centerPointPaint);
          canvas.drawCircle(diameterPointList_3.get(i).x, diameterPointList_3.get(i).y, pointDiameter / 6, thinLinePaint);
          canvas.drawCircle(diameterPointList_3.get(i).x, diameterPointList_3.get(i).y, pointDiameter / 2, linePaint);

        } else {

          canvas.drawCircle(diameterPointList_3.get(i).x, diameterPointList_3.get(i).y, pointDiameter / 2, pointPaint);
          canvas.drawCircle(diameterPointList_3.get(i).x, diameterPointList_3.get(i).y, pointDiameter / 6, centerPointPaint);
          canvas.drawCircle(diameterPointList_3.get(i).x, diameterPointList_3.get(i).y, pointDiameter / 6, thinLinePaint);

        }

      }

    }

    // The calibration reference can be overlaid on any mode. It shows only centre dots and the
    // lines, so it stays lighter than the full calibration view.
    if (showCalibration) {

      if (calMode.equals("Ref.Length")) {

        canvas.drawCircle(calOnePoint_1.x, calOnePoint_1.y, pointDiameter / 6, centerPointPaint);
        canvas.drawCircle(calOnePoint_1.x, calOnePoint_1.y, pointDiameter / 6, thinLinePaint);

        canvas.drawCircle(calOnePoint_2.x, calOnePoint_2.y, pointDiameter / 6, centerPointPaint);
        canvas.drawCircle(calOnePoint_2.x, calOnePoint_2.y, pointDiameter / 6, thinLinePaint);

        canvas.drawLine(calOnePoint_1.x, calOnePoint_1.y, calOnePoint_2.x, calOnePoint_2.y, calibrateLinePaint);

      } else if (calMode.equals("Ref.Object")) {

        for (int i = 0; i < calibrateTwoPointList.size(); i++) {

          canvas.drawCircle(calibrateTwoPointList.get(i).x, calibrateTwoPointList.get(i).y, pointDiameter / 6, centerPointPaint);
          canvas.drawCircle(calibrateTwoPointList.get(i).x, calibrateTwoPointList.get(i).y, pointDiameter / 6, thinLinePaint);

          if (i + 1 == calibrateTwoPointList.size()) {
            canvas.drawLine(calibrateTwoPointList.get(i).x, calibrateTwoPointList.get(i).y, calibrateTwoPointList.get(0).x, calibrateTwoPointList.get(0).y, calibrateLinePaint);
          } else {
            canvas.drawLine(calibrateTwoPointList.get(i).x, calibrateTwoPointList.get(i).y, calibrateTwoPointList.get(i + 1).x, calibrateTwoPointList.get(i + 1).y, calibrateLinePaint);
          }

        }

      } else if (calMode.equals("Ref.Diameter")) {

        calculateDiameterAndDraw(canvas, null, -1);

        for (int i = 0; i < calibrateThreePointList.size(); i++) {

          canvas.drawCircle(calibrateThreePointList.get(i).x, calibrateThreePointList.get(i).y, pointDiameter / 6, centerPointPaint);
          canvas.drawCircle(calibrateThreePointList.get(i).x, calibrateThreePointList.get(i).y, pointDiameter / 6, thinLinePaint);

        }

      }

    }

    String unitString = context.getString(R.string.unit_string) + unit;

    Rect bounds = new Rect();
    unitTextPaint.getTextBounds(unitString, 0, unitString.length(), bounds);

    int tw = bounds.width(), th = bounds.height();

    // The unit box is anchored to the top-right corner with the same margins as the bottom-left
    // label. With sideOffset 10, text 100x30 and width 1080, it spans (920, 20) to (1060, 90). The
    // box is kept in a field so its latest bounds stay available after drawing.
    unitRect = new Rect(screenWidth - sideOffset * 6 - tw, sideOffset * 2, screenWidth - sideOffset * 2, sideOffset * 6 + th);

    canvas.drawRoundRect(new RectF(unitRect), unitRect.height() / 4, unitRect.height() / 4, unitFillPaint);

    canvas.drawRoundRect(new RectF(unitRect), unitRect.height() / 4, unitRect.height() / 4, linePaint);

    canvas.drawText(unitString, screenWidth - sideOffset * 4 - tw, sideOffset * 4 + th, unitTextPaint);

    // The context must be an ON2DMeasureActivity or this cast throws. The title is shown only
    // while its adAppear flag is false.
    if (showTitle && ((ON2DMeasureActivity) context).adAppear == false) {

      // The title may use the width left after the unit box and fourteen offsets of margin.
      int mw = screenWidth - unitRect.width() - sideOffset * 14;

      // Concatenating with "" turns a null title into the text "null" instead of throwing.
      String myString = "" + title;

      // The size starts two above titleTextSize because the loop subtracts 2 before its first
      // measurement, so the first try uses titleTextSize itself.
      int mts = titleTextSize + 2;

      Rect bounds1 = new Rect();
      int mtw = 0, mth = 0;

      // shrink the title text until it fits beside the unit box
      do {

        mts = mts - 2;

        titleTextPaint.setTextSize(mts);

        titleTextPaint.getTextBounds(myString, 0, myString.length(), bounds1);

        mtw = bounds1.width();
        mth = bounds1.height();

      } while (mtw > mw && mts > 2);

      titleRect = new Rect(sideOffset * 2, sideOffset * 2, sideOffset * 6 + mtw, sideOffset * 6 + mth);

      canvas.drawRoundRect(new RectF(titleRect), titleRect.height() / 4, titleRect.height() / 4, unitFillPaint);

      canvas.drawRoundRect(new RectF(titleRect), titleRect.height() / 4, titleRect.height() / 4, linePaint);

      canvas.drawText(myString, 4 * sideOffset, 4 * sideOffset + mth, titleTextPaint);

    }

    if (showExportInformation) {

      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(System.currentTimeMillis());

      int myYear = calendar.get(Calendar.YEAR);
      // Calendar months are zero-based, so 0 maps to JAN and 11 to DEC.
      int monInt = calendar.get(Calendar.MONTH);
      int myDate = calendar.get(Calendar.DATE);

      String month = "";

      switch (monInt) {
        case 0:
          month = "JAN";
          break;
        case 1:
          month = "FEB";
          break;
        case 2:
          month = "MAR";
          break;
        case 3:
          month = "APR";
          break;
        case 4:
          month = "MAY";
          break;
        case 5:
          month = "JUN";
          break;
        case 6:
          month = "JUL";
          break;
        case 7:
          month = "AUG";
          break;
        case 8:
          month = "SEP";
          break;
        case 9:
          month = "OCT";
          break;
        case 10:
          month = "NOV";
          break;
        case 11:
          month = "DEC";
          break;
      }

      String modeString = "";

      if (mode == 0) modeString = context.getString(R.string.calibration_title_string);
      else if (mode == 1) modeString = context.getString(R.string.length_title_string);
      else if (mode == 2) modeString = context.getString(R.string.angle_title_string);
      else if (mode == 3) modeString = context.getString(R.string.area_title_string);
      else if (mode == 4) modeString = context.getString(R.string.diameter_title_string);

      String dateString = context.getString(R.string.date_string) + myYear + "-" + month + "-";

      // The day is padded to two digits. The year is printed as is.
      if (myDate < 10) {

        dateString += "0";

      }

      dateString += myDate;

      String sizeString = context.getString(R.string.size_string) + screenWidth + "x" + screenHeight;
      String currentModeString = context.getString(R.string.mode_string) + modeString;

      Rect bounds1 = new Rect();

      angleResultTextPaint.getTextBounds(dateString, 0, dateString.length(), bounds1);

      int tw1 = bounds1.width();
      int th1 = bounds1.height();

      Rect bounds2 = new Rect();

      angleResultTextPaint.getTextBounds(sizeString, 0, sizeString.length(), bounds2);

      int tw2 = bounds2.width();
      int th2 = bounds2.height();

      Rect bounds3 = new Rect();

      angleResultTextPaint.getTextBounds(currentModeString, 0, currentModeString.length(), bounds3);

      int tw3 = bounds3.width();
      int th3 = bounds3.height();

      // The stamp box is sized to its widest line so all three lines share one left edge.
      int maxTW = Math.max(Math.max(tw1, tw2), tw3);

      // The skew is applied only while this stamp is drawn and is reset to 0 afterwards. The paint
      // is shared with other text, which is drawn upright.
      angleResultTextPaint.setTextSkewX(-0.2f);

      // The box sits in the bottom-right corner and is tall enough for all three line heights plus
      // ten offsets. Its lines are laid out bottom-up from the mode line.
      Rect exportRect = new Rect(screenWidth - maxTW - sideOffset * 7, screenHeight - sideOffset * 10 - th1 - th2 - th3, screenWidth - sideOffset * 3, screenHeight - sideOffset * 3);

      canvas.drawRoundRect(new RectF(exportRect), exportRect.height() / 8, exportRect.height() / 8, unitFillPaint);

      canvas.drawText(dateString, screenWidth - sideOffset * 5 - maxTW, screenHeight - sideOffset * 8 - th3 - th2, angleResultTextPaint);
      canvas.drawText(sizeString, screenWidth - sideOffset * 5 - maxTW, screenHeight - (int) (sideOffset * 6.5) - th3, angleResultTextPaint);
      canvas.drawText(currentModeString, screenWidth - sideOffset * 5 - maxTW, screenHeight - sideOffset * 5, angleResultTextPaint);

      angleResultTextPaint.setTextSkewX(0f);

    }

  }

  /**
   * Returns true as soon as any network reports connected or connecting. It returns false when
   * there are no networks or none is in either state.
   */
  public boolean checkNetworkAvailability() {
    ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
    NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
    if (networkInfo != null) {
      for (int i = 0; i < networkInfo.length; i++) {
        if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED || networkInfo[i].getState() == NetworkInfo.State.CONNECTING) {
          return true;
        }
      }
    }
    return false;
  }

  public void setTitle(String t) {

    title = t;

  }

}
