package com.zaltevik.on2dcamerameasure;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;

public class CustomView extends View implements Serializable {
    private Bitmap bit_original;
    private Bitmap bit_screen;
    private Rect srcRect;
    public int mode; // 0: calibrate, 1: length, 2: angle, 3: area, 4: diameter
    public String calMode;
    private String unit;
    private float cal_length; // calibration length; Ref.Length and Ref.Diameter modes
    private float calTwoWidth, calTwoHeight; // Ref.Object mode
    private String calTwoRefObject;
    private float lpp; // length per pixel
    private float bitOriginalScreenRatio;
    private int screenWidth, screenHeight, btnWidth, btnHeight, paneWidth;
    private int pointDiameter, sideOffset, titleTextSize;
    private String calibrateOneClicked;
    private String calibrateTwoClicked;
    private String calibrateThreeClicked;
    private String lengthClicked;
    private String angleClicked;
    private String areaClicked;
    private String diameterClicked;
    public String title;
    private int lengthSelectedLine, angleSelectedLine, areaSelectedLine;
    private boolean showCalibration, showLength, showVerticality, showPointZoom, showTitle, showSendBtn, showMenuBtn;
    private float real_inclination;
    private Context context;
    private NumberFormat numberFormat;

    // points tracking user interaction
    private PointF calOnePoint_1, calOnePoint_2;
    private PointF calibrateOneSelectedPoint;
    private ArrayList<PointF> calibrateTwoPointList, calibrateThreePointList;
    private PointF calibrateTwoSelectedPoint, calibrateThreeSelectedPoint;
    private ArrayList<PointF> lengthPointList_1, lengthPointList_2;
    private PointF lengthSelectedPoint;
    private ArrayList<PointF> anglePointList_1, anglePointList_2, anglePointList_3;
    private ArrayList<Integer> angleColorList; // arc color of each angle
    private PointF angleSelectedPoint;
    private ArrayList<PointF> areaPointList;
    private PointF areaSelectedPoint;
    private ArrayList<PointF> diameterPointList_1, diameterPointList_2, diameterPointList_3;
    private ArrayList<Integer> diameterColorList;
    private PointF diameterSelectedPoint;

    // paint
    private Paint unitTextPaint, rlTextPaint, dimensionTextPaint, calDimensionTextPaint, verticalityTextPaint, titleTextPaint, picResTextPaint,
            unitFillPaint, pointPaint, centerPointPaint, midPointPaint, lengthSelectedPointPaint, angleSelectedPointPaint, areaSelectedPointPaint,
            diameterSelectedPointPaint, calibrateSelectedPointPaint, areaFillPaint, linePaint, thinLinePaint, calibrateLinePaint, lengthSelectedLinePaint,
            angleSelectedLinePaint, areaSelectedLinePaint, calibrateSelectedLinePaint, smoothPaint;
    private Bitmap bit_capture, bit_flash, bit_flash_selected, bit_focus, bit_add, bit_add_inactive, bit_delete, bit_delete_inactive,
            bit_calmode_length, bit_calmode_object, bit_calmode_diameter, bit_calmode_length_inactive, bit_calmode_object_inactive,
            bit_calmode_diameter_inactive, bit_send, bit_scroll_bound, bit_menu;
    private Rect captureRect, flashRect, focusRect, deleteRect, addRect, scrollRect, unitRect, refLengthRect, refObjectRect, refDiameterRect,
            titleRect, picResRect, sendRect, menuRect, calModeLengthRect, calModeObjectRect, calModeDiameterRect;

    @Override
    public void onDraw(Canvas canvas) {
        // draw menu and feature buttons (png)
        if (mode == 0) { // calibrate view


            // 1. draw pane icons
            if (calMode.equals("Ref.Length")) canvas.drawBitmap(bit_calmode_length, null, calModeLengthRect, null);
            else canvas.drawBitmap(bit_calmode_length_inactive, null, calModeLengthRect, null);
            if (calMode.equals("Ref.Object")) canvas.drawBitmap(bit_calmode_object, null, calModeObjectRect, null);
            else canvas.drawBitmap(bit_calmode_object_inactive, null, calModeObjectRect, null);
            if (calMode.equals("Ref.Diameter")) canvas.drawBitmap(bit_calmode_diameter, null, calModeDiameterRect, null);
            else canvas.drawBitmap(bit_calmode_diameter_inactive, null, calModeDiameterRect, null);

            if (calMode.equals("Ref.Length")) {
                // 2. draw rectangle message box
                String rlString = context.getString(R.string.ref_length_string) + numberFormat.format(cal_length) + unit;
                Rect rlRect = new Rect();
                rlTextPaint.getTextBounds(rlString, 0, rlString.length(), rlRect);
                int rlStringWidth = rlRect.width();
                int rlStringHeight = rlRect.height();
                // The box is anchored to the bottom-left with a margin of 2 offsets, and padding
                // of 2 offsets is added on each side of the measured text. For example, with
                // sideOffset 10 and text 200 by 30, the box runs from x 20 to 260, and its top is
                // screenHeight minus 90.
                refLengthRect = new Rect(sideOffset * 2, screenHeight - sideOffset * 2 - sideOffset * 4 - rlStringHeight,
                        sideOffset * 2 + sideOffset * 4 + rlStringWidth, screenHeight - sideOffset * 2);
                // Fill and outline are drawn as two passes with the same corner radius of a
                // quarter of the height, so the outline sits exactly on the fill.
                canvas.drawRoundRect(new RectF(refLengthRect), refLengthRect.height()/4, refLengthRect.height()/4, unitFillPaint);
                canvas.drawRoundRect(new RectF(refLengthRect), refLengthRect.height()/4, refLengthRect.height()/4, linePaint);
                // draw the message inside
                canvas.drawText(rlString, sideOffset * 4, screenHeight - (int)(sideOffset * 4.5), rlTextPaint);

                // 3. draw calibration points and line
                if (calOnePoint_1.equals(calibrateOneSelectedPoint) && calibrateOneClicked.equals("Point")) {
                    canvas.drawCircle(calOnePoint_1.x, calOnePoint_1.y, pointDiameter / 2, calibrateSelectedPointPaint);
                    canvas.drawCircle(calOnePoint_1.x, calOnePoint_1.y, pointDiameter / 6, centerPointPaint);
                    canvas.drawCircle(calOnePoint_1.x, calOnePoint_1.y, pointDiameter / 6, thinLinePaint);
                    canvas.drawCircle(calOnePoint_1.x, calOnePoint_1.y, pointDiameter/2, calibrateLinePaint);
                } else {
                    canvas.drawCircle(calOnePoint_1.x, calOnePoint_1.y, pointDiameter / 2, pointPaint);
                    canvas.drawCircle(calOnePoint_1.x, calOnePoint_1.y, pointDiameter / 6, centerPointPaint);
                    canvas.drawCircle(calOnePoint_1.x, calOnePoint_1.y, pointDiameter / 6, thinLinePaint);
                }
                if (calOnePoint_2.equals(calibrateOneSelectedPoint) && calibrateOneClicked.equals("Point")) {
                    canvas.drawCircle(calOnePoint_2.x, calOnePoint_2.y, pointDiameter / 2, calibrateSelectedPointPaint);
                    canvas.drawCircle(calOnePoint_2.x, calOnePoint_2.y, pointDiameter / 6, centerPointPaint);
                    canvas.drawCircle(calOnePoint_2.x, calOnePoint_2.y, pointDiameter / 6, thinLinePaint);
                    canvas.drawCircle(calOnePoint_2.x, calOnePoint_2.y, pointDiameter/2, calibrateLinePaint);
                } else {
                    canvas.drawCircle(calOnePoint_2.x, calOnePoint_2.y, pointDiameter / 2, pointPaint);
                    canvas.drawCircle(calOnePoint_2.x, calOnePoint_2.y, pointDiameter / 6, centerPointPaint);
                    canvas.drawCircle(calOnePoint_2.x, calOnePoint_2.y, pointDiameter / 6, thinLinePaint);
                }
                // The whole calibration line is highlighted whenever the selection kind is
                // anything other than "Point".
                if (calibrateOneClicked.equals("Point")) canvas.drawLine(calOnePoint_1.x, calOnePoint_1.y, calOnePoint_2.x, calOnePoint_2.y, calibrateLinePaint);
                else canvas.drawLine(calOnePoint_1.x, calOnePoint_1.y, calOnePoint_2.x, calOnePoint_2.y, calibrateSelectedLinePaint);

                // 4. draw dimension
                drawDimension(canvas, calDimensionTextPaint, calOnePoint_1, calOnePoint_2, cal_length);

            } else if (calMode.equals("Ref.Object")) {
                // 2. draw rectangle message box
                String roString = context.getString(R.string.ref_object_string) + calTwoRefObject;
                Rect roRect = new Rect();
                rlTextPaint.getTextBounds(roString, 0, roString.length(), roRect);
                int roStringWidth = roRect.width();
                int roStringHeight = roRect.height();
                refObjectRect = new Rect(sideOffset * 2, screenHeight - sideOffset * 2 - sideOffset * 4 - roStringHeight,
                        sideOffset * 2 + sideOffset * 4 + roStringWidth, screenHeight - sideOffset * 2);
                canvas.drawRoundRect(new RectF(refObjectRect), refObjectRect.height()/4, refObjectRect.height()/4, unitFillPaint);
                canvas.drawRoundRect(new RectF(refObjectRect), refObjectRect.height()/4, refObjectRect.height()/4, linePaint);
                // draw the message inside
                canvas.drawText(roString, sideOffset * 4, screenHeight - (int)(sideOffset * 4.5), rlTextPaint);

                // 3. draw calibration points and line
                for (int pointIndex=0; pointIndex < calibrateTwoPointList.size(); pointIndex++) {
                    if (calibrateTwoPointList.get(pointIndex).equals(calibrateTwoSelectedPoint) && calibrateTwoClicked.equals("Point")) {
                        canvas.drawCircle(calibrateTwoPointList.get(pointIndex).x, calibrateTwoPointList.get(pointIndex).y, pointDiameter / 2, calibrateSelectedPointPaint);
                        canvas.drawCircle(calibrateTwoPointList.get(pointIndex).x, calibrateTwoPointList.get(pointIndex).y, pointDiameter / 6, centerPointPaint);
                        canvas.drawCircle(calibrateTwoPointList.get(pointIndex).x, calibrateTwoPointList.get(pointIndex).y, pointDiameter / 6, thinLinePaint);
                        canvas.drawCircle(calibrateTwoPointList.get(pointIndex).x, calibrateTwoPointList.get(pointIndex).y, pointDiameter/2, linePaint);
                    } else {
                        canvas.drawCircle(calibrateTwoPointList.get(pointIndex).x, calibrateTwoPointList.get(pointIndex).y, pointDiameter / 2, pointPaint);
                        canvas.drawCircle(calibrateTwoPointList.get(pointIndex).x, calibrateTwoPointList.get(pointIndex).y, pointDiameter / 6, centerPointPaint);
                        canvas.drawCircle(calibrateTwoPointList.get(pointIndex).x, calibrateTwoPointList.get(pointIndex).y, pointDiameter / 6, thinLinePaint);
                    }
                    // The points are joined in a closed loop, with the last point joined back to
                    // the first. Edge 0 is labelled with the reference width and edge 1 with the
                    // reference height. The other edges get no label, which suits a four-point
                    // rectangle.
                    int nextIndex = pointIndex == calibrateTwoPointList.size() -1 ? 0 : pointIndex + 1;
                    if (calibrateTwoClicked.equals("Point")) canvas.drawLine(calibrateTwoPointList.get(pointIndex).x, calibrateTwoPointList.get(pointIndex).y,
                            calibrateTwoPointList.get(nextIndex).x, calibrateTwoPointList.get(nextIndex).y, calibrateLinePaint);
                    else canvas.drawLine(calibrateTwoPointList.get(pointIndex).x, calibrateTwoPointList.get(pointIndex).y,
                            calibrateTwoPointList.get(nextIndex).x, calibrateTwoPointList.get(nextIndex).y, calibrateSelectedLinePaint);

                    // 4. draw dimension
                    if (pointIndex == 0) {
                        // The label shows the entered real width, not a measured value, because
                        // this edge defines the scale.
                        drawDimension(canvas, calDimensionTextPaint, calibrateTwoPointList.get(pointIndex), calibrateTwoPointList.get(nextIndex), calTwoWidth);
                    } else if (pointIndex == 1) {
                        drawDimension(canvas, calDimensionTextPaint, calibrateTwoPointList.get(pointIndex), calibrateTwoPointList.get(nextIndex), calTwoHeight);
                    }
                }

            } else if (calMode.equals("Ref.Diameter")) {
                // 2. draw rectangle message box
                String rdString = context.getString(R.string.ref_diameter_string) + numberFormat.format(cal_length) + unit;
                Rect rdRect = new Rect();
                rlTextPaint.getTextBounds(rdString, 0, rdString.length(), rdRect);
                int rdStringWidth = rdRect.width();
                int rdStringHeight = rdRect.height();
                // This box is 0.5 sideOffset taller than the length and object boxes. Its bottom
                // edge is the same, so the extra height goes upward.
                refDiameterRect = new Rect(sideOffset * 2, screenHeight - (int)(sideOffset * 2 + sideOffset * 4.5) - rdStringHeight,
                        sideOffset * 2 + sideOffset * 4 + rdStringWidth, screenHeight - sideOffset * 2);
                canvas.drawRoundRect(new RectF(refDiameterRect), refDiameterRect.height()/4, refDiameterRect.height()/4, unitFillPaint);
                canvas.drawRoundRect(new RectF(refDiameterRect), refDiameterRect.height()/4, refDiameterRect.height()/4, linePaint);
                // draw the message inside
                canvas.drawText(rdString, sideOffset * 4, screenHeight - (int)(sideOffset * 4.5), rlTextPaint);

                // 3. draw calibration points and line: diameter
                calculateDiameterAndDraw(canvas, null, -1);
                // 4. draw diameter points
                for (int pointIndex=0; pointIndex < calibrateThreePointList.size(); pointIndex++) {
                    if (calibrateThreePointList.get(pointIndex).equals(calibrateThreeSelectedPoint) && calibrateThreeClicked.equals("Point")) {
                        canvas.drawCircle(calibrateThreePointList.get(pointIndex).x, calibrateThreePointList.get(pointIndex).y, pointDiameter / 2, calibrateSelectedPointPaint);
                        canvas.drawCircle(calibrateThreePointList.get(pointIndex).x, calibrateThreePointList.get(pointIndex).y, pointDiameter / 6, centerPointPaint);
                        canvas.drawCircle(calibrateThreePointList.get(pointIndex).x, calibrateThreePointList.get(pointIndex).y, pointDiameter / 6, thinLinePaint);
                        canvas.drawCircle(calibrateThreePointList.get(pointIndex).x, calibrateThreePointList.get(pointIndex).y, pointDiameter/2, linePaint);
                    } else {
                        canvas.drawCircle(calibrateThreePointList.get(pointIndex).x, calibrateThreePointList.get(pointIndex).y, pointDiameter / 2, pointPaint);
                        canvas.drawCircle(calibrateThreePointList.get(pointIndex).x, calibrateThreePointList.get(pointIndex).y, pointDiameter / 6, centerPointPaint);
                        canvas.drawCircle(calibrateThreePointList.get(pointIndex).x, calibrateThreePointList.get(pointIndex).y, pointDiameter / 6, thinLinePaint);
                    }
                }
            }

        } else if (mode == 1) { // length view
            // 1. draw buttons
            canvas.drawBitmap(bit_add, null, addRect, null);
            // Delete is active only for a selected line while more than one line exists, because
            // deleting must always leave one line.
            if (lengthPointList_1.size() > 1 && lengthClicked.equals("Line")) // at least one line must be retained
                canvas.drawBitmap(bit_delete, null, deleteRect, null);
            else
                canvas.drawBitmap(bit_delete_inactive, null, deleteRect, null);

            // 2. draw lines and points
            for (int pointIndex=0; pointIndex < lengthPointList_1.size(); pointIndex++) {
                // draw the first point
                if (lengthPointList_1.get(pointIndex).equals(lengthSelectedPoint) && lengthClicked.equals("Point")) {
                    canvas.drawCircle(lengthPointList_1.get(pointIndex).x, lengthPointList_1.get(pointIndex).y, pointDiameter / 2, lengthSelectedPointPaint);
                    canvas.drawCircle(lengthPointList_1.get(pointIndex).x, lengthPointList_1.get(pointIndex).y, pointDiameter / 6, centerPointPaint);
                    canvas.drawCircle(lengthPointList_1.get(pointIndex).x, lengthPointList_1.get(pointIndex).y, pointDiameter / 6, thinLinePaint);
                    canvas.drawCircle(lengthPointList_1.get(pointIndex).x, lengthPointList_1.get(pointIndex).y, pointDiameter/2, linePaint);
                } else {
                    canvas.drawCircle(lengthPointList_1.get(pointIndex).x, lengthPointList_1.get(pointIndex).y, pointDiameter/2, pointPaint);
                    canvas.drawCircle(lengthPointList_1.get(pointIndex).x, lengthPointList_1.get(pointIndex).y, pointDiameter/6, centerPointPaint);
                    canvas.drawCircle(lengthPointList_1.get(pointIndex).x, lengthPointList_1.get(pointIndex).y, pointDiameter/6, thinLinePaint);
                }

                // draw the second point
                if (lengthPointList_2.get(pointIndex).equals(lengthSelectedPoint) && lengthClicked.equals("Point")) {
                    canvas.drawCircle(lengthPointList_2.get(pointIndex).x, lengthPointList_2.get(pointIndex).y, pointDiameter / 2, lengthSelectedPointPaint);
                    canvas.drawCircle(lengthPointList_2.get(pointIndex).x, lengthPointList_2.get(pointIndex).y, pointDiameter / 6, centerPointPaint);
                    canvas.drawCircle(lengthPointList_2.get(pointIndex).x, lengthPointList_2.get(pointIndex).y, pointDiameter / 6, thinLinePaint);
                    canvas.drawCircle(lengthPointList_2.get(pointIndex).x, lengthPointList_2.get(pointIndex).y, pointDiameter/2, linePaint);
                } else {
                    canvas.drawCircle(lengthPointList_2.get(pointIndex).x, lengthPointList_2.get(pointIndex).y, pointDiameter/2, pointPaint);
                    canvas.drawCircle(lengthPointList_2.get(pointIndex).x, lengthPointList_2.get(pointIndex).y, pointDiameter/6, centerPointPaint);
                    canvas.drawCircle(lengthPointList_2.get(pointIndex).x, lengthPointList_2.get(pointIndex).y, pointDiameter/6, thinLinePaint);
                }

                // draw line
                if (pointIndex==lengthSelectedLine && !lengthClicked.equals("Point")) {
                    canvas.drawLine(lengthPointList_1.get(pointIndex).x, lengthPointList_1.get(pointIndex).y,
                            lengthPointList_2.get(pointIndex).x, lengthPointList_2.get(pointIndex).y, lengthSelectedLinePaint);
                } else {
                    canvas.drawLine(lengthPointList_1.get(pointIndex).x, lengthPointList_1.get(pointIndex).y,
                            lengthPointList_2.get(pointIndex).x, lengthPointList_2.get(pointIndex).y, linePaint);
                }

                // draw dimension
                float distance = getPixelBetweenPoints(lengthPointList_1.get(pointIndex), lengthPointList_2.get(pointIndex)) * lpp;
                drawDimension(canvas, dimensionTextPaint, lengthPointList_1.get(pointIndex), lengthPointList_2.get(pointIndex), distance);
            }

        } else if (mode == 2) { // angle view
            // 1. button
            if (anglePointList_1.size() < 4) canvas.drawBitmap(bit_add, null, addRect, null);
            else canvas.drawBitmap(bit_add_inactive, null, addRect, null);
            if (anglePointList_1.size() > 1 && angleClicked.equals("Line")) // at least one angle must be retained
                canvas.drawBitmap(bit_delete, null, deleteRect, null);
            else
                canvas.drawBitmap(bit_delete_inactive, null, deleteRect, null);
            // 2. draw points and lines
            for (int pointIndex=0; pointIndex < anglePointList_1.size(); pointIndex++) {
                // draw the first point
                if (anglePointList_1.get(pointIndex).equals(angleSelectedPoint) && angleClicked.equals("Point")) {
                    canvas.drawCircle(anglePointList_1.get(pointIndex).x, anglePointList_1.get(pointIndex).y, pointDiameter / 2, angleSelectedPointPaint);
                    canvas.drawCircle(anglePointList_1.get(pointIndex).x, anglePointList_1.get(pointIndex).y, pointDiameter / 6, centerPointPaint);
                    canvas.drawCircle(anglePointList_1.get(pointIndex).x, anglePointList_1.get(pointIndex).y, pointDiameter / 6, thinLinePaint);
                    canvas.drawCircle(anglePointList_1.get(pointIndex).x, anglePointList_1.get(pointIndex).y, pointDiameter/2, linePaint);
                } else {
                    canvas.drawCircle(anglePointList_1.get(pointIndex).x, anglePointList_1.get(pointIndex).y, pointDiameter/2, pointPaint);
                    canvas.drawCircle(anglePointList_1.get(pointIndex).x, anglePointList_1.get(pointIndex).y, pointDiameter/6, centerPointPaint);
                    canvas.drawCircle(anglePointList_1.get(pointIndex).x, anglePointList_1.get(pointIndex).y, pointDiameter/6, thinLinePaint);
                }
                // draw the second point
                if (anglePointList_2.get(pointIndex).equals(angleSelectedPoint) && angleClicked.equals("Point")) {
                    canvas.drawCircle(anglePointList_2.get(pointIndex).x, anglePointList_2.get(pointIndex).y, pointDiameter / 2, angleSelectedPointPaint);
                    canvas.drawCircle(anglePointList_2.get(pointIndex).x, anglePointList_2.get(pointIndex).y, pointDiameter / 6, centerPointPaint);
                    canvas.drawCircle(anglePointList_2.get(pointIndex).x, anglePointList_2.get(pointIndex).y, pointDiameter / 6, thinLinePaint);
                    canvas.drawCircle(anglePointList_2.get(pointIndex).x, anglePointList_2.get(pointIndex).y, pointDiameter/2, linePaint);
                } else {
                    canvas.drawCircle(anglePointList_2.get(pointIndex).x, anglePointList_2.get(pointIndex).y, pointDiameter/2, pointPaint);
                    canvas.drawCircle(anglePointList_2.get(pointIndex).x, anglePointList_2.get(pointIndex).y, pointDiameter/6, centerPointPaint);
                    canvas.drawCircle(anglePointList_2.get(pointIndex).x, anglePointList_2.get(pointIndex).y, pointDiameter/6, thinLinePaint);
                }
                // draw the third point
                if (anglePointList_3.get(pointIndex).equals(angleSelectedPoint) && angleClicked.equals("Point")) {
                    canvas.drawCircle(anglePointList_3.get(pointIndex).x, anglePointList_3.get(pointIndex).y, pointDiameter / 2, angleSelectedPointPaint);
                    canvas.drawCircle(anglePointList_3.get(pointIndex).x, anglePointList_3.get(pointIndex).y, pointDiameter / 6, centerPointPaint);
                    canvas.drawCircle(anglePointList_3.get(pointIndex).x, anglePointList_3.get(pointIndex).y, pointDiameter / 6, thinLinePaint);
                    canvas.drawCircle(anglePointList_3.get(pointIndex).x, anglePointList_3.get(pointIndex).y, pointDiameter/2, linePaint);
                } else {
                    canvas.drawCircle(anglePointList_3.get(pointIndex).x, anglePointList_3.get(pointIndex).y, pointDiameter/2, pointPaint);
                    canvas.drawCircle(anglePointList_3.get(pointIndex).x, anglePointList_3.get(pointIndex).y, pointDiameter/6, centerPointPaint);
                    canvas.drawCircle(anglePointList_3.get(pointIndex).x, anglePointList_3.get(pointIndex).y, pointDiameter/6, thinLinePaint);
                }
                // draw lines
                if (pointIndex == angleSelectedLine && !angleClicked.equals("Point")) {
                    canvas.drawLine(anglePointList_1.get(pointIndex).x, anglePointList_1.get(pointIndex).y,
                            anglePointList_2.get(pointIndex).x, anglePointList_2.get(pointIndex).y, angleSelectedLinePaint);
                    canvas.drawLine(anglePointList_2.get(pointIndex).x, anglePointList_2.get(pointIndex).y,
                            anglePointList_3.get(pointIndex).x, anglePointList_3.get(pointIndex).y, angleSelectedLinePaint);
                } else {
                    canvas.drawLine(anglePointList_1.get(pointIndex).x, anglePointList_1.get(pointIndex).y,
                            anglePointList_2.get(pointIndex).x, anglePointList_2.get(pointIndex).y, linePaint);
                    canvas.drawLine(anglePointList_2.get(pointIndex).x, anglePointList_2.get(pointIndex).y,
                            anglePointList_3.get(pointIndex).x, anglePointList_3.get(pointIndex).y, linePaint);
                }
                // arc between lines
                calculateAngleAndDraw(canvas, anglePointList_1.get(pointIndex), anglePointList_2.get(pointIndex), anglePointList_3.get(pointIndex),
                        getUsedArcPaint(angleColorList.get(pointIndex)), pointIndex);
                // draw dimensions at each axis
                if (showLength) {
                    float distance_1 = getPixelBetweenPoints(anglePointList_1.get(pointIndex), anglePointList_2.get(pointIndex)) * lpp;
                    float distance_2 = getPixelBetweenPoints(anglePointList_2.get(pointIndex), anglePointList_3.get(pointIndex)) * lpp;
                    drawDimension(canvas, dimensionTextPaint, anglePointList_1.get(pointIndex), anglePointList_2.get(pointIndex), distance_1);
                    drawDimension(canvas, dimensionTextPaint, anglePointList_2.get(pointIndex), anglePointList_3.get(pointIndex), distance_2);
                }
            }

        } else if (mode == 3) { // area view
            // 1. button
            if (areaClicked.equals("Point") && areaPointList.size() > 3)
                canvas.drawBitmap(bit_delete, null, deleteRect, null);
            else
                canvas.drawBitmap(bit_delete_inactive, null, deleteRect, null);
            // 2. draw points and lines
            for (int pointIndex=0; pointIndex < areaPointList.size(); pointIndex++) {
                // draw point
                if (areaPointList.get(pointIndex).equals(areaSelectedPoint) && areaClicked.equals("Point")) {
                    canvas.drawCircle(areaPointList.get(pointIndex).x, areaPointList.get(pointIndex).y, pointDiameter / 2, areaSelectedPointPaint);
                    canvas.drawCircle(areaPointList.get(pointIndex).x, areaPointList.get(pointIndex).y, pointDiameter / 6, centerPointPaint);
                    canvas.drawCircle(areaPointList.get(pointIndex).x, areaPointList.get(pointIndex).y, pointDiameter / 6, thinLinePaint);
                    canvas.drawCircle(areaPointList.get(pointIndex).x, areaPointList.get(pointIndex).y, pointDiameter/2, linePaint);
                } else {
                    canvas.drawCircle(areaPointList.get(pointIndex).x, areaPointList.get(pointIndex).y, pointDiameter/2, pointPaint);
                    canvas.drawCircle(areaPointList.get(pointIndex).x, areaPointList.get(pointIndex).y, pointDiameter/6, centerPointPaint);
                    canvas.drawCircle(areaPointList.get(pointIndex).x, areaPointList.get(pointIndex).y, pointDiameter/6, thinLinePaint);
                }
                // draw line
                int nextIndex = pointIndex == areaPointList.size() -1 ? 0 : pointIndex + 1;
                if (pointIndex==areaSelectedLine && !areaClicked.equals("Point")) {
                    canvas.drawLine(areaPointList.get(pointIndex).x, areaPointList.get(pointIndex).y,
                            areaPointList.get(nextIndex).x, areaPointList.get(nextIndex).y, areaSelectedLinePaint);

                    // draw point at the center of line
                    float lineCenter_x = (areaPointList.get(pointIndex).x + areaPointList.get(nextIndex).x) / 2;
                    float lineCenter_y = (areaPointList.get(pointIndex).y + areaPointList.get(nextIndex).y) / 2;

                    canvas.drawCircle(lineCenter_x, lineCenter_y, pointDiameter / 3, midPointPaint);
                    canvas.drawCircle(lineCenter_x, lineCenter_y, pointDiameter / 6, pointPaint);
                    canvas.drawCircle(lineCenter_x, lineCenter_y, pointDiameter / 6, pointPaint);
                    canvas.drawCircle(lineCenter_x, lineCenter_y, pointDiameter / 6, pointPaint);
                    canvas.drawCircle(lineCenter_x, lineCenter_y, pointDiameter/3, linePaint);
                } else {
                    canvas.drawLine(areaPointList.get(pointIndex).x, areaPointList.get(pointIndex).y,
                            areaPointList.get(nextIndex).x, areaPointList.get(nextIndex).y, linePaint);
                }
            }
            // draw area
            // build the polygon path
            Path areaPath = new Path();
            // The path is left unclosed, but drawing it with a fill closes it for the fill. The
            // outline edges were already drawn separately.
            for (int i=0; i < areaPointList.size(); i++) {
                if (i == 0) areaPath.moveTo(areaPointList.get(i).x, areaPointList.get(i).y);
                else areaPath.lineTo(areaPointList.get(i).x, areaPointList.get(i).y);
            }
            canvas.drawPath(areaPath, areaFillPaint);

            // 3. calculate area of the region
            calculateAreaAndDraw(canvas, areaFillPaint);

            // 4. draw dimensions at each axis
            if (showLength) {
                for (int pointIndex=0; pointIndex < areaPointList.size(); pointIndex++) {
                    int nextIndex = pointIndex == areaPointList.size() -1 ? 0 : pointIndex + 1;
                    float length = getPixelBetweenPoints(areaPointList.get(pointIndex), areaPointList.get(nextIndex)) * lpp;
                    drawDimension(canvas, dimensionTextPaint, areaPointList.get(pointIndex), areaPointList.get(nextIndex), length);
                }
            }

        } else if (mode == 4) { // diameter view
            // 1. button
            if (diameterPointList_1.size() < 4) canvas.drawBitmap(bit_add, null, addRect, null);
            else canvas.drawBitmap(bit_add_inactive, null, addRect, null);
            if (diameterClicked.equals("Line") && diameterPointList_1.size() > 1) // at least one circle must be retained
                canvas.drawBitmap(bit_delete, null, deleteRect, null);
            else
                canvas.drawBitmap(bit_delete_inactive, null, deleteRect, null);

            // 2. calculate diameter, draw its point and axes
            for (int pointIndex=0; pointIndex < diameterPointList_1.size(); pointIndex++) {
                // The circle and its axes are drawn before the three points so the point markers
                // stay on top. The colour list needs one entry per circle.
                calculateDiameterAndDraw(canvas, getUsedDiameterPaint(diameterColorList.get(pointIndex)), pointIndex);
                // draw the first point
                if (diameterPointList_1.get(pointIndex).equals(diameterSelectedPoint) && diameterClicked.equals("Point")) {
                    canvas.drawCircle(diameterPointList_1.get(pointIndex).x, diameterPointList_1.get(pointIndex).y, pointDiameter / 2, diameterSelectedPointPaint);
                    canvas.drawCircle(diameterPointList_1.get(pointIndex).x, diameterPointList_1.get(pointIndex).y, pointDiameter / 6, centerPointPaint);
                    canvas.drawCircle(diameterPointList_1.get(pointIndex).x, diameterPointList_1.get(pointIndex).y, pointDiameter / 6, thinLinePaint);
                    canvas.drawCircle(diameterPointList_1.get(pointIndex).x, diameterPointList_1.get(pointIndex).y, pointDiameter/2, linePaint);
                } else {
                    canvas.drawCircle(diameterPointList_1.get(pointIndex).x, diameterPointList_1.get(pointIndex).y, pointDiameter/2, pointPaint);
                    canvas.drawCircle(diameterPointList_1.get(pointIndex).x, diameterPointList_1.get(pointIndex).y, pointDiameter/6, centerPointPaint);
                    canvas.drawCircle(diameterPointList_1.get(pointIndex).x, diameterPointList_1.get(pointIndex).y, pointDiameter/6, thinLinePaint);
                }
                // draw the second point
                if (diameterPointList_2.get(pointIndex).equals(diameterSelectedPoint) && diameterClicked.equals("Point")) {
                    canvas.drawCircle(diameterPointList_2.get(pointIndex).x, diameterPointList_2.get(pointIndex).y, pointDiameter / 2, diameterSelectedPointPaint);
                    canvas.drawCircle(diameterPointList_2.get(pointIndex).x, diameterPointList_2.get(pointIndex).y, pointDiameter / 6, centerPointPaint);
                    canvas.drawCircle(diameterPointList_2.get(pointIndex).x, diameterPointList_2.get(pointIndex).y, pointDiameter / 6, thinLinePaint);
                    canvas.drawCircle(diameterPointList_2.get(pointIndex).x, diameterPointList_2.get(pointIndex).y, pointDiameter/2, linePaint);
                } else {
                    canvas.drawCircle(diameterPointList_2.get(pointIndex).x, diameterPointList_2.get(pointIndex).y, pointDiameter / 2, pointPaint);
                    canvas.drawCircle(diameterPointList_2.get(pointIndex).x, diameterPointList_2.get(pointIndex).y, pointDiameter / 6, centerPointPaint);
                    canvas.drawCircle(diameterPointList_2.get(pointIndex).x, diameterPointList_2.get(pointIndex).y, pointDiameter / 6, thinLinePaint);
                }
                // draw the third point
                if (diameterPointList_3.get(pointIndex).equals(diameterSelectedPoint) && diameterClicked.equals("Point")) {
                    canvas.drawCircle(diameterPointList_3.get(pointIndex).x, diameterPointList_3.get(pointIndex).y, pointDiameter / 2, diameterSelectedPointPaint);
                    canvas.drawCircle(diameterPointList_3.get(pointIndex).x, diameterPointList_3.get(pointIndex).y, pointDiameter / 6, centerPointPaint);
                    canvas.drawCircle(diameterPointList_3.get(pointIndex).x, diameterPointList_3.get(pointIndex).y, pointDiameter / 6, thinLinePaint);
                    canvas.drawCircle(diameterPointList_3.get(pointIndex).x, diameterPointList_3.get(pointIndex).y, pointDiameter/2, linePaint);
                } else {
                    canvas.drawCircle(diameterPointList_3.get(pointIndex).x, diameterPointList_3.get(pointIndex).y, pointDiameter/2, pointPaint);
                    canvas.drawCircle(diameterPointList_3.get(pointIndex).x, diameterPointList_3.get(pointIndex).y, pointDiameter/6, centerPointPaint);
                    canvas.drawCircle(diameterPointList_3.get(pointIndex).x, diameterPointList_3.get(pointIndex).y, pointDiameter/6, thinLinePaint);
                }
            }
        }

        // draw calibration reference
        if (showCalibration) {
            if (calMode.equals("Ref.Length")) {
                canvas.drawCircle(calOnePoint_1.x, calOnePoint_1.y, pointDiameter / 6, centerPointPaint);
                canvas.drawCircle(calOnePoint_1.x, calOnePoint_1.y, pointDiameter / 6, thinLinePaint);
                canvas.drawCircle(calOnePoint_2.x, calOnePoint_2.y, pointDiameter / 6, centerPointPaint);
                canvas.drawCircle(calOnePoint_2.x, calOnePoint_2.y, pointDiameter / 6, thinLinePaint);
                canvas.drawLine(calOnePoint_1.x, calOnePoint_1.y, calOnePoint_2.x, calOnePoint_2.y, calibrateLinePaint);

            } else if (calMode.equals("Ref.Object")) {
                for (int pointIndex=0; pointIndex < calibrateTwoPointList.size(); pointIndex++) {
                    canvas.drawCircle(calibrateTwoPointList.get(pointIndex).x, calibrateTwoPointList.get(pointIndex).y, pointDiameter / 6, centerPointPaint);
                    canvas.drawCircle(calibrateTwoPointList.get(pointIndex).x, calibrateTwoPointList.get(pointIndex).y, pointDiameter / 6, thinLinePaint);
                    int nextIndex = pointIndex == calibrateTwoPointList.size() -1 ? 0 : pointIndex + 1;
                    canvas.drawLine(calibrateTwoPointList.get(pointIndex).x, calibrateTwoPointList.get(pointIndex).y,
                            calibrateTwoPointList.get(nextIndex).x, calibrateTwoPointList.get(nextIndex).y, calibrateLinePaint);
                }

            } else if (calMode.equals("Ref.Diameter")) {
                // diameter calculation and drawing, then points
                calculateDiameterAndDraw(canvas, null, -1);
                for (int pointIndex=0; pointIndex < calibrateThreePointList.size(); pointIndex++) {
                    canvas.drawCircle(calibrateThreePointList.get(pointIndex).x, calibrateThreePointList.get(pointIndex).y, pointDiameter / 6, centerPointPaint);
                    canvas.drawCircle(calibrateThreePointList.get(pointIndex).x, calibrateThreePointList.get(pointIndex).y, pointDiameter / 6, thinLinePaint);
                }
            }
        }

        // draw unit text rectangle
        String unitString = context.getString(R.string.unit_string) + unit;
        Rect unitRect = new Rect();
        unitTextPaint.getTextBounds(unitString, 0, unitString.length(), unitRect);
        int unitStringWidth = unitRect.width();
        int unitStringHeight = unitRect.height();
        int right_end;
        // move off screen when it would overlap the ad
        if (screenWidth - sideOffset * 6 - unitStringWidth - paneWidth < ((ON2DMeasureActivity) context).adWidth * 1.1) {
            right_end = screenWidth*2;
        } else
            right_end = screenWidth - sideOffset * 6 - unitStringWidth - paneWidth;

        // startX and startY are reused later for the menu and send buttons.
        int startX = right_end, startY = sideOffset * 2;
        this.unitRect = new Rect(startX, startY, startX + sideOffset * 4 + unitStringWidth, startY + sideOffset * 4 + unitStringHeight);
        canvas.drawRoundRect(new RectF(this.unitRect), this.unitRect.height()/4, this.unitRect.height()/4, unitFillPaint);
        canvas.drawRoundRect(new RectF(this.unitRect), this.unitRect.height()/4, this.unitRect.height()/4, linePaint);
        // draw the message inside
        canvas.drawText(unitString, startX + sideOffset * 2, startY + sideOffset * 2 + unitStringHeight, unitTextPaint);

        // draw title text rectangle
        if (showTitle && !((ON2DMeasureActivity) context).adAppear) {
            // The title may use only the width left after the side pane, the unit box and fourteen
            // side offsets. Because of this, this.unitRect must already be set for the current
            // frame, so the unit box has to be drawn before the title.
            int left_limit_width = screenWidth - paneWidth - this.unitRect.width() - sideOffset * 14;
            String titleString = "" + title;
            // title text size auto-adjustment
            Rect titleRect = new Rect();
            int titleStringWidth, titleStringHeight;
            // The size starts two above titleTextSize because the loop subtracts two before its
            // first measure, so the first try is exactly titleTextSize. The size then drops in
            // steps of two until the text fits or reaches 2. A title that never fits still stops
            // at size 2 and may overflow its width limit.
            int tempTextSize = titleTextSize + 2;
            do {
                tempTextSize -= 2;
                titleTextPaint.setTextSize(tempTextSize);
                titleTextPaint.getTextBounds(titleString, 0, titleString.length(), titleRect);
                titleStringWidth = titleRect.width();
                titleStringHeight = titleRect.height();
            } while (titleStringWidth > left_limit_width && tempTextSize > 2);

            this.titleRect = new Rect(sideOffset * 2, sideOffset * 2, sideOffset * 2 + sideOffset * 4 + titleStringWidth,
                    sideOffset * 2 + sideOffset * 4 + titleStringHeight);
            canvas.drawRoundRect(new RectF(this.titleRect), this.titleRect.height()/4, this.titleRect.height()/4, unitFillPaint);
            canvas.drawRoundRect(new RectF(this.titleRect), this.titleRect.height()/4, this.titleRect.height()/4, linePaint);
            // draw the message inside
            canvas.drawText(titleString, sideOffset * 4, sideOffset * 2 + sideOffset * 2 + titleStringHeight, titleTextPaint);
        }

        // draw camera controls or zoomed view, menu and send buttons
        if (((ON2DMeasureActivity) context).cameraOn) { // during camera on
            // draw capture button
            canvas.drawBitmap(bit_capture, null, captureRect, null);
            // draw flash button
            if (!((ON2DMeasureActivity) context).cameraFlashOn)
                canvas.drawBitmap(bit_flash, null, flashRect, null);
            else
                canvas.drawBitmap(bit_flash_selected, null, flashRect, null);
            // draw focus button
            canvas.drawBitmap(bit_focus, null, focusRect, null);

            // draw verticality
            if (showVerticality) {
                // Verticality maps the absolute inclination in degrees to a value from 1 to 0. An
                // inclination of 0 gives 1.0, 45 gives 0.5 and 90 gives 0.0. An inclination above
                // 90 degrees would give a negative value.
                double verticality = (90 - Math.abs(real_inclination)) / 90.0;
                String vString = context.getString(R.string.verticality_string) + numberFormat.format(verticality);
                // The box is sized from a fixed sample string rather than the live value. This
                // keeps its width, and so the text position, steady while the reading changes from
                // frame to frame.
                String vStringMax = context.getString(R.string.verticality_string) + "0.00";
                // verticality rectangle
                Rect vRect = new Rect();
                verticalityTextPaint.getTextBounds(vStringMax, 0, vStringMax.length(), vRect);
                int vStringWidth = vRect.width();
                int vStringHeight = vRect.height();
                // draw verticality text colored by value
                float v_x = screenWidth - paneWidth - (int)(sideOffset * 3.5) - vStringWidth;
                float v_y = sideOffset * 4 + this.unitRect.height() + vStringHeight;
                // As with the unit box, the text is moved off screen when its left edge would fall
                // within the ad width plus ten percent.
                if (v_x < ((ON2DMeasureActivity) context).adWidth * 1.1) v_x = screenWidth*2;
                // Values below 0.35 are drawn red and values below 0.8 yellow. The paint is then
                // set back to green, which is the colour the final branch relies on without
                // setting it itself.
                if (verticality < 0.35) {
                    verticalityTextPaint.setColor(0xFFFF2929);
                    canvas.drawText(vString, v_x, v_y, verticalityTextPaint);
                    verticalityTextPaint.setColor(0xFF00FF00);
                } else if (verticality < 0.8) {
                    verticalityTextPaint.setColor(0xFFFFFF00);
                    canvas.drawText(vString, v_x, v_y, verticalityTextPaint);
                    verticalityTextPaint.setColor(0xFF00FF00);
                } else {
                    canvas.drawText(vString, v_x, v_y, verticalityTextPaint);
                }

                if (showMenuBtn) {
                    // menu rect
                    startX = screenWidth - paneWidth - sideOffset * 2 - btnWidth * 4 / 5;
                    // With the verticality readout shown, the menu is pushed down below the
                    // readout height. Otherwise it sits directly under the unit box.
                    startY = sideOffset * 5 + this.unitRect.height() + vStringHeight;
                    menuRect = new Rect(startX, startY + sideOffset * 3,
                            screenWidth - paneWidth - sideOffset * 2,
                            sideOffset * 5 + this.unitRect.height() + vStringHeight + sideOffset * 3 + btnHeight * 4/5);

                    // draw menu button icon
                    canvas.drawBitmap(bit_menu, null, menuRect, smoothPaint);
                }
            } else {
                if (showMenuBtn) {
                    // menu rect
                    startX = screenWidth - paneWidth - sideOffset * 2 - btnWidth * 4 / 5;
                    startY = this.unitRect.bottom;
                    menuRect = new Rect(startX, startY + sideOffset * 2,
                            screenWidth - paneWidth - sideOffset * 2,
                            this.unitRect.bottom + sideOffset * 2 + btnHeight * 4/5);

                    // draw menu button icon
                    canvas.drawBitmap(bit_menu, null, menuRect, smoothPaint);
                }
            }

            // draw picture resolution
            String pictureResString = context.getString(R.string.pic_res_string) + ((ON2DMeasureActivity) context).pictureSizeWidth + "x"
                                    + ((ON2DMeasureActivity) context).pictureSizeHeight;
            Rect picResRect = new Rect();
            picResTextPaint.getTextBounds(pictureResString, 0, pictureResString.length(), picResRect);
            int picResStringWidth = picResRect.width();
            int picResStringHeight = picResRect.height();
            // The resolution box sits just below the title box, using the title rectangle stored
            // as a field. When the title is hidden, that field keeps whatever rectangle it last
            // held. Math.max keeps the top edge from going above the top of the canvas.
            int vertical_end = sideOffset * 2 + titleRect.height();
            startX = sideOffset * 2;
            this.picResRect = new Rect(startX, Math.max(vertical_end, 0), startX + sideOffset * 4 + picResStringWidth, Math.max(vertical_end, 0) + sideOffset * 4 + picResStringHeight);
            canvas.drawRoundRect(new RectF(this.picResRect), this.picResRect.height()/4, this.picResRect.height()/4, unitFillPaint);
            canvas.drawRoundRect(new RectF(this.picResRect), this.picResRect.height()/4, this.picResRect.height()/4, linePaint);
            // draw picture resolution
            canvas.drawText(pictureResString, sideOffset * 4, Math.max(vertical_end, 0) + sideOffset * 2 + picResStringHeight, picResTextPaint);

        } else { // during camera off
            // draw zoomed point
            if (bit_screen != null && showPointZoom) {
                // A selected point is read in every mode, so the selected-point field for the
                // current mode and calMode must not be null when the zoom is shown.
                if (mode == 0) {
                    if (calMode.equals("Ref.Length")) {
                        // The zoom source is a square of btnWidth/5 screen pixels centred on the
                        // selected point, scaled into bitmap coordinates by
                        // bitOriginalScreenRatio. For example, with a ratio of 2 and btnWidth 100,
                        // a point at (300, 400) takes bitmap pixels 280 to 320 in x and 380 to 420
                        // in y. Near an image edge the square can extend past the bitmap bounds.
                        srcRect = new Rect((int)(bitOriginalScreenRatio*calibrateOneSelectedPoint.x) - (int)(bitOriginalScreenRatio*btnWidth/10),
                                (int) (bitOriginalScreenRatio * calibrateOneSelectedPoint.y) - (int) (bitOriginalScreenRatio * btnWidth / 10),
                                (int) (bitOriginalScreenRatio * calibrateOneSelectedPoint.x) + (int) (bitOriginalScreenRatio * btnWidth / 10),
                                (int) (bitOriginalScreenRatio * calibrateOneSelectedPoint.y) + (int) (bitOriginalScreenRatio * btnWidth / 10));
                    } else if (calMode.equals("Ref.Object")) {
                        srcRect = new Rect((int)(bitOriginalScreenRatio*calibrateTwoSelectedPoint.x) - (int)(bitOriginalScreenRatio*btnWidth/10),
                                (int) (bitOriginalScreenRatio * calibrateTwoSelectedPoint.y) - (int) (bitOriginalScreenRatio * btnWidth / 10),
                                (int) (bitOriginalScreenRatio * calibrateTwoSelectedPoint.x) + (int) (bitOriginalScreenRatio * btnWidth / 10),
                                (int) (bitOriginalScreenRatio * calibrateTwoSelectedPoint.y) + (int) (bitOriginalScreenRatio * btnWidth / 10));
                    } else if (calMode.equals("Ref.Diameter")) {
                        srcRect = new Rect((int)(bitOriginalScreenRatio*calibrateThreeSelectedPoint.x) - (int)(bitOriginalScreenRatio*btnWidth/10),
                                (int) (bitOriginalScreenRatio * calibrateThreeSelectedPoint.y) - (int) (bitOriginalScreenRatio * btnWidth / 10),
                                (int) (bitOriginalScreenRatio * calibrateThreeSelectedPoint.x) + (int) (bitOriginalScreenRatio * btnWidth / 10),
                                (int) (bitOriginalScreenRatio * calibrateThreeSelectedPoint.y) + (int) (bitOriginalScreenRatio * btnWidth / 10));
                    }

                } else if (mode == 1) {
                    srcRect = new Rect((int)(bitOriginalScreenRatio*lengthSelectedPoint.x) - (int)(bitOriginalScreenRatio*btnWidth/10),
                            (int)(bitOriginalScreenRatio*lengthSelectedPoint.y) - (int)(bitOriginalScreenRatio*btnWidth/10),
                            (int)(bitOriginalScreenRatio*lengthSelectedPoint.x) + (int)(bitOriginalScreenRatio*btnWidth/10),
                            (int)(bitOriginalScreenRatio*lengthSelectedPoint.y) + (int)(bitOriginalScreenRatio*btnWidth/10));

                } else if (mode == 2) {
                    srcRect = new Rect((int)(bitOriginalScreenRatio*angleSelectedPoint.x) - (int)(bitOriginalScreenRatio*btnWidth/10),
                            (int)(bitOriginalScreenRatio*angleSelectedPoint.y) - (int)(bitOriginalScreenRatio*btnWidth/10),
                            (int)(bitOriginalScreenRatio*angleSelectedPoint.x) + (int)(bitOriginalScreenRatio*btnWidth/10),
                            (int)(bitOriginalScreenRatio*angleSelectedPoint.y) + (int)(bitOriginalScreenRatio*btnWidth/10));

                } else if (mode == 3) {
                    srcRect = new Rect((int)(bitOriginalScreenRatio*areaSelectedPoint.x) - (int)(bitOriginalScreenRatio*btnWidth/10),
                            (int)(bitOriginalScreenRatio*areaSelectedPoint.y) - (int)(bitOriginalScreenRatio*btnWidth/10),
                            (int)(bitOriginalScreenRatio*areaSelectedPoint.x) + (int)(bitOriginalScreenRatio*btnWidth/10),
                            (int)(bitOriginalScreenRatio*areaSelectedPoint.y) + (int)(bitOriginalScreenRatio*btnWidth/10));

                } else if (mode == 4) {
                    srcRect = new Rect((int)(bitOriginalScreenRatio*diameterSelectedPoint.x) - (int)(bitOriginalScreenRatio*btnWidth/10),
                            (int)(bitOriginalScreenRatio*diameterSelectedPoint.y) - (int)(bitOriginalScreenRatio*btnWidth/10),
                            (int)(bitOriginalScreenRatio*diameterSelectedPoint.x) + (int)(bitOriginalScreenRatio*btnWidth/10),
                            (int)(bitOriginalScreenRatio*diameterSelectedPoint.y) + (int)(bitOriginalScreenRatio*btnWidth/10));
                }
                // The zoom is built off screen. An opaque circle is drawn first, and the bitmap is
                // then drawn with SRC_IN, so only the pixels inside the circle keep the photo.
                // This gives a round magnifier with transparent corners. The circle must be drawn
                // before the Xfermode is set.
                Bitmap outputBit = Bitmap.createBitmap(scrollRect.width(), scrollRect.height(), Bitmap.Config.ARGB_8888);
                Canvas pCanvas = new Canvas(outputBit);
                Rect destRect = new Rect(0, 0, scrollRect.width(), scrollRect.width());
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(0xFF424242);
                pCanvas.drawARGB(0, 0, 0, 0);
                // The circle radius is 96 percent of half the width, which leaves a thin margin
                // for the boundary image drawn on top.
                pCanvas.drawCircle(scrollRect.width()/2, scrollRect.height()/2, (int)(scrollRect.width()*0.96/2), paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                pCanvas.drawBitmap(bit_original, srcRect, destRect, paint);

                // draw scroll view
                canvas.drawBitmap(outputBit, null, scrollRect, null); // draw zoomed view
                // The boundary and the cross lines are drawn after the zoomed bitmap so they stay
                // on top of it.
                canvas.drawBitmap(bit_scroll_bound, null, scrollRect, smoothPaint); // draw zoomed view's boundary
                // draw zoomed view's cross line on the center
                canvas.drawLine(scrollRect.centerX() - scrollRect.width()/3, scrollRect.centerY(),
                        scrollRect.centerX() + scrollRect.width()/3, scrollRect.centerY(), thinLinePaint);
                canvas.drawLine(scrollRect.centerX(), scrollRect.centerY() - scrollRect.height()/3,
                        scrollRect.centerX(), scrollRect.centerY() + scrollRect.height()/3, thinLinePaint);
            }

            if (showMenuBtn) {
                // menu rect
                startX = screenWidth - paneWidth - sideOffset * 2 - btnWidth * 4 / 5;
                startY = this.unitRect.bottom;
                menuRect = new Rect(startX, startY + sideOffset * 2,
                        screenWidth - paneWidth - sideOffset * 2,
                        this.unitRect.bottom + sideOffset * 2 + btnHeight * 4/5);

                // draw menu button icon
                canvas.drawBitmap(bit_menu, null, menuRect, smoothPaint);
            }

            if (showSendBtn) {
                // send rect
                if (showMenuBtn) {
                    startX = screenWidth - paneWidth - sideOffset * 2 - btnWidth * 4 / 5;
                    // The send button stacks under the menu button only when the menu is shown,
                    // because menuRect is assigned in that branch during this same draw. Otherwise
                    // it goes directly under the unit box.
                    startY = menuRect.bottom;
                    sendRect = new Rect(startX, startY + sideOffset,
                            screenWidth - paneWidth - sideOffset * 2,
                            menuRect.bottom + sideOffset + btnHeight * 4 / 5);
                } else {
                    startX = screenWidth - paneWidth - sideOffset * 2 - btnWidth * 4 / 5;
                    startY = this.unitRect.bottom;
                    sendRect = new Rect(startX, startY + sideOffset * 2,
                            screenWidth - paneWidth - sideOffset * 2,
                            this.unitRect.bottom + sideOffset * 2 + btnHeight * 4 / 5);
                }

                // draw send button icon
                canvas.drawBitmap(bit_send, null, sendRect, smoothPaint);
            }
        }

        // The parent draw call comes last, so anything it paints appears over this overlay.
        super.onDraw(canvas);
    }

}
