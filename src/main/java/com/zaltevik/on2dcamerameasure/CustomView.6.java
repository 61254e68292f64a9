package com.zaltevik.on2dcamerameasure;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;

// An extended class of View class that draws measurements over a background image.
public class CustomView extends View implements Serializable {
    private Bitmap bit_original;
    private Bitmap bit_screen;
    public String bitFileName;
    private int screenWidth;
    private int screenHeight;
    private int sideOffset;
    private float bitOriginalScreenRatio;
    private int diameterSelectedLine;
    private String unit;
    public String calMode;
    private float lpp;
    private float cal_length;
    private float cal_pixel;
    private String calTwoRefObject;
    private float calOneLength;
    private float calTwoWidth;
    private float calTwoHeight;
    private float calThreeDiameter;
    private String calibrateThreeClicked;
    private boolean showLength;
    private boolean showPerimeter;
    private boolean showArea;
    private Context context;
    private SharedPreferences pref;
    private SharedPreferences.Editor pref_editor;
    private NumberFormat numberFormat;
    private PointF calOnePoint_1;
    private PointF calOnePoint_2;
    private ArrayList<PointF> calibrateTwoPointList;
    private ArrayList<PointF> calibrateThreePointList;
    private PointF calThreeMidPoint;
    private ArrayList<PointF> areaPointList;
    private ArrayList<PointF> diameterPointList_1;
    private ArrayList<PointF> diameterPointList_2;
    private ArrayList<PointF> diameterPointList_3;
    private ArrayList<PointF> diameterMidPointList;
    private Paint dimensionTextPaint;
    private Paint calDimensionTextPaint;
    private Paint angleResultTextPaint;
    private Paint unitFillPaint;
    private Paint linePaint;
    private Paint calibrateLinePaint;
    private Paint diameterSelectedLinePaint;
    private Paint calibrateSelectedLinePaint;
    private Resources res;

    /*------------------------------------------------------------------------------------------FUNCTIONAL METHODS------------------------------------------------------------------------------------------*/

    //CALCULATE AREA FORMULA
    public void calculateAreaAndDraw(Canvas canvas, Paint paint) {
        // With no points, the centroid becomes 0/0 = NaN. With one point, every side has zero
        // length.
        int numPoints = areaPointList.size();

        //line equation of each side as in "Ax+By+C=0"
        float A, B, C;
        float xSum = 0, ySum = 0;

        //calculate sum of x and y to find centroid of all
        for (int i = 0; i < numPoints; i++) {
            xSum += areaPointList.get(i).x;
            ySum += areaPointList.get(i).y;
        }

        //calculate centroid x and y
        float xC = xSum / (float) numPoints;
        float yC = ySum / (float) numPoints;

        //intermediate data
        float xA, yA, xB, yB, d, a, area = 0;

        //divide a polygon into triangles and sum areas
        for (int i = 0; i < numPoints; i++) {
            int k = i + 1;
            if (k == numPoints) {
                k = 0;
            }
            xA = areaPointList.get(i).x;
            yA = areaPointList.get(i).y;
            xB = areaPointList.get(k).x;
            yB = areaPointList.get(k).y;

            //get line equation through P (xA, yA) and Q (xB, yB)
            if (xA == xB) {
                //a vertical line
                A = 1;
                B = 0;
                C = -xA;
            } else if (yA == yB) {
                //a horizontal line
                A = 0;
                B = -1;
                C = yA;
            } else {
                A = (yA - yB) / (xA - xB);
                B = -1;
                C = yA - xA * A;
            }

            //calculate distance of triangle's 3rd vertex (centroid) from PQ
            d = Math.abs((A * xC + B * yC + C) / (float) Math.sqrt(Math.pow(A, 2) + Math.pow(B, 2)));

            //calculate length of PQ
            a = (float) Math.sqrt(Math.pow(xA - xB, 2) + Math.pow(yA - yB, 2));

            //sum up the area to area variable
            area += d * lpp * a * lpp / 2;
        }

        //show area inside rounded rect
        String text = context.getString(R.string.area_string) + numberFormat.format(area) + unit + "²";
        int angT = 2 * sideOffset;
        Rect bounds = new Rect();
        angleResultTextPaint.getTextBounds(text, 0, text.length(), bounds);
        int boundWidth = bounds.width();
        int boundHeight = bounds.height();
        Rect background = new Rect(2 * sideOffset, angT, 2 * sideOffset + boundWidth + 4 * sideOffset, angT + boundHeight + 4 * sideOffset);
        RectF rectF = new RectF(background);
        canvas.drawRoundRect(rectF, background.height() / 4, background.height() / 4, paint);
        canvas.drawText(text, 2 * 2 * sideOffset, angT + boundHeight + 2 * sideOffset, angleResultTextPaint);

        //show perimeter
        if (showPerimeter) {
            float perimeter = 0;
            for (int i = 0; i < areaPointList.size(); i++) {
                int k = i + 1;
                if (k == areaPointList.size()) {
                    k = 0;
                }
                // The loop wraps k back to 0, so the closing side from the last point to the first
                // is included.
                perimeter += getPixelBetweenPoints(areaPointList.get(i), areaPointList.get(k));
            }

            text = context.getString(R.string.perimeter_string) + numberFormat.format(perimeter * lpp) + unit;
            bounds = new Rect();
            angleResultTextPaint.getTextBounds(text, 0, text.length(), bounds);
            boundWidth = bounds.width();
            boundHeight = bounds.height();
            // The perimeter box sits directly below the area box, separated by a gap of
            // 3*sideOffset. Its text baseline is offset in the same way as the area text.
            background = new Rect(2 * sideOffset, angT + boundHeight + 7 * sideOffset, 2 * sideOffset + boundWidth + 4 * sideOffset, angT + 2 * boundHeight + 11 * sideOffset);
            rectF = new RectF(background);
            canvas.drawRoundRect(rectF, background.height() / 4, background.height() / 4, unitFillPaint);
            canvas.drawText(text, 2 * 2 * sideOffset, angT + 2 * boundHeight + 9 * sideOffset, angleResultTextPaint);
        }
    }

    //CALCULATE X, Y OF CIRCLE MIDPOINT
    public PointF calculateCircleMidPoint(int i) {
        float x1 = 0, y1 = 0, x2 = 0, y2 = 0, x3 = 0, y3 = 0;
        // An index of -1 selects the three reference-diameter calibration points; any other index
        // selects the i-th measured circle.
        if (i != -1) {
            x1 = diameterPointList_1.get(i).x;
            y1 = diameterPointList_1.get(i).y;
            x2 = diameterPointList_2.get(i).x;
            y2 = diameterPointList_2.get(i).y;
            x3 = diameterPointList_3.get(i).x;
            y3 = diameterPointList_3.get(i).y;
        } else if (i == -1) {
            x1 = calibrateThreePointList.get(0).x;
            y1 = calibrateThreePointList.get(0).y;
            x2 = calibrateThreePointList.get(1).x;
            y2 = calibrateThreePointList.get(1).y;
            x3 = calibrateThreePointList.get(2).x;
            y3 = calibrateThreePointList.get(2).y;
        }

        //nudge points to avoid zero or infinite slopes
        if (y1 == y2) {
            y1 += 0.1;
        }
        if (x2 == x3) {
            x2 += 0.1;
        }

        double m1 = 1.0d * (y2 - y1) / (x2 - x1);
        double m2 = 1.0d * (y3 - y2) / (x3 - x2);

        // Solves the intersection of the perpendicular bisectors of P1P2 and P2P3, which is the
        // centre of the circle through all three points. If the three points are collinear, m1
        // equals m2 and the denominator is zero.
        float cx = (float) ((m1 * m2 * (y1 - y3) + m2 * (x1 + x2) - m1 * (x2 + x3)) / (2 * (m2 - m1)));
        double cy = -1.0d * (cx - (x1 + x2) / 2.0d) / m1 + (y1 + y2) / 2.0d;

        return new PointF(cx, (float) cy);
    }

    //CALCULATE DIAMETER
    public float calculateDiameter(int i) {
        float x1 = 0, y1 = 0, midX = 0, midY = 0;
        if (i != -1) {
            x1 = diameterPointList_1.get(i).x;
            y1 = diameterPointList_1.get(i).y;
            midX = diameterMidPointList.get(i).x;
            midY = diameterMidPointList.get(i).y;
        } else if (i == -1) {
            x1 = calibrateThreePointList.get(0).x;
            y1 = calibrateThreePointList.get(0).y;
            midX = calThreeMidPoint.x;
            midY = calThreeMidPoint.y;
        }

        // The radius is the distance from the first point to the centre; doubling it gives the
        // diameter in screen pixels.
        return 2 * (float) Math.sqrt(Math.pow(x1 - midX, 2) + Math.pow((y1 - midY), 2));
    }

    //CALCULATE DIAMETER FORMULA
    public void calculateDiameterAndDraw(Canvas canvas, Paint paint, int i) {
        if (i != -1) {
            // Get midPoint X, Y and radius
            float x = diameterMidPointList.get(i).x;
            float y = diameterMidPointList.get(i).y;
            float radius = 0.5f * calculateDiameter(i);

            //DRAW ACTUAL SHAPE
            //Draw circle shape
            canvas.drawCircle(x, y, radius, paint);

            //Draw circle outline
            if (diameterSelectedLine == i) {
                canvas.drawCircle(x, y, radius, diameterSelectedLinePaint);
            } else {
                canvas.drawCircle(x, y, radius, linePaint);
            }

            //Draw length when show length is set
            if (showLength) {
                // The arrowheads are sized from the screen width: each is w = screenWidth/40 long
                // and 2*h = w/2 wide. They sit at 95% of the radius so they stay inside the
                // outline.
                int w = screenWidth / 40;
                int h = w / 4;
                Path path1 = new Path();
                float a = 0.95f * radius;
                path1.moveTo(x - a, y);
                path1.lineTo(x - a + w, y-h);
                path1.lineTo(x - a + w, y+h);
                Path path2 = new Path();
                path2.moveTo(x + a, y);
                path2.lineTo(x + a - w, y-h);
                path2.lineTo(x + a - w, y+h);
                canvas.save();
                // A rotation of 330 degrees, that is -30, tilts the diameter line, arrows and
                // label together. The save/restore pair keeps this tilt from affecting later
                // drawing.
                canvas.rotate(330, x, y);
                canvas.drawLine(x - 0.95f * radius, y, x + 0.95f * radius, y, linePaint);
                // The style is switched to FILL only to draw solid arrowheads, then set back to
                // STROKE, which the label and other callers use afterwards.
                dimensionTextPaint.setStyle(Paint.Style.FILL);
                canvas.drawPath(path1, dimensionTextPaint);
                canvas.drawPath(path2, dimensionTextPaint);
                dimensionTextPaint.setStyle(Paint.Style.STROKE);
                drawDimension(canvas, dimensionTextPaint, new PointF(x - radius * 0.9f, y), new PointF(x + radius * 0.9f, y), radius * 2 * lpp);
                canvas.restore();
            }

            //when show area is set calculate area, else keep blank
            String secondStr = "";
            if (showArea) {
                double area = Math.pow(radius * lpp, 2) * Math.PI;
                secondStr = ", " + context.getString(R.string.area_string) + numberFormat.format(area) + unit + "²";
            }

            //show diameter inside rounded rect
            String text = context.getString(R.string.diameter_string) + numberFormat.format(radius * 2 * lpp) + unit + secondStr;
            int angT = 2 * sideOffset;
            Rect bounds = new Rect();
            angleResultTextPaint.getTextBounds(text, 0, text.length(), bounds);
            int boundWidth = bounds.width();
            int boundHeight = bounds.height();
            // Each circle's label is stacked one row lower per index, with a row height of
            // boundHeight + 7*sideOffset, so labels for different circles do not overlap.
            Rect background = new Rect(2 * sideOffset, angT + i * (boundHeight + 7 * sideOffset), 2 * sideOffset + boundWidth + 4 * sideOffset, angT + (boundHeight + 4 * sideOffset) + i * (boundHeight + 7 * sideOffset));
            RectF rectF = new RectF(background);
            canvas.drawRoundRect(rectF, background.height() / 4, background.height() / 4, paint);
            canvas.drawText(text, 2 * 2 * sideOffset, angT + boundHeight + 2 * sideOffset + i * (boundHeight + 7 * sideOffset), angleResultTextPaint);
        } else if (i == -1) {
            // Get midPoint X, Y and radius
            float x = calThreeMidPoint.x;
            float y = calThreeMidPoint.y;
            float radius = 0.5f * calculateDiameter(i);

            //Draw circle outline
            if (calibrateThreeClicked.equals("Line")) {
                canvas.drawCircle(x, y, radius, calibrateSelectedLinePaint);
            } else {
                canvas.drawCircle(x, y, radius, calibrateLinePaint);
            }

            //Draw length when show length is set
            if (showLength) {
                int w = screenWidth / 40;
                int h = w / 4;
                Path path1 = new Path();
                float a = 0.95f * radius;
                path1.moveTo(x - a, y);
                path1.lineTo(x - a + w, y-h);
                path1.lineTo(x - a + w, y+h);
                Path path2 = new Path();
                path2.moveTo(x + a, y);
                path2.lineTo(x + a - w, y-h);
                path2.lineTo(x + a - w, y+h);
                canvas.save();
                canvas.rotate(330, x, y);
                canvas.drawLine(x - 0.95f * radius, y, x + 0.95f * radius, y, calibrateLinePaint);
                calibrateLinePaint.setStyle(Paint.Style.FILL);
                canvas.drawPath(path1, calibrateLinePaint);
                canvas.drawPath(path2, calibrateLinePaint);
                calibrateLinePaint.setStyle(Paint.Style.STROKE);
                // In calibration mode, the label shows the entered reference length rather than a
                // value computed from lpp.
                drawDimension(canvas, calDimensionTextPaint, new PointF(x - radius * 0.9f, y), new PointF(x + radius * 0.9f, y), cal_length);
                canvas.restore();
            }
        }
    }

    //SHOW BACKGROUND IMAGE
    public void setBackground() {
        try {
            File imageFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/ON-2D-CamMeasure");
            imageFile.mkdirs();
            bit_original = BitmapFactory.decodeFile(new File(imageFile, bitFileName).getAbsolutePath());

            //crop image to match the screen's aspect ratio
            int bitWidth = bit_original.getWidth();
            int bitHeight = bit_original.getHeight();
            float bitRatio = bitWidth / (bitHeight * 1.0f);
            float winRatio = screenWidth / (screenHeight * 1.0f);
            // Integer cross-multiplication tests for equal aspect ratios without float rounding.
            // For a 4000x3000 image on a 1080x1920 screen, winRatio is 0.5625 and bitRatio is
            // 1.333, so newWidth = 0.5625*3000 = 1687. The crop starts at x = (4000-1687)/2 = 1156
            // and keeps the centre.
            if (bitHeight * screenWidth != bitWidth * screenHeight) {
                if (bitRatio < winRatio) {
                    int newHeight = (int) (bitWidth / winRatio);
                    bit_original = Bitmap.createBitmap(bit_original, 0, (bitHeight - newHeight) / 2, bitWidth, newHeight);
                } else {
                    int newWidth = (int) (winRatio * bitHeight);
                    bit_original = Bitmap.createBitmap(bit_original, (bitWidth - newWidth) / 2, 0, newWidth, bitHeight);
                }
            }

            //show background image
            bit_screen = Bitmap.createScaledBitmap(bit_original, screenWidth, screenHeight, true);
            // This is the number of original-image pixels per screen pixel after scaling, taken
            // from the widths alone because the crop already matched the aspect ratios.
            bitOriginalScreenRatio = bit_original.getWidth() / (bit_screen.getWidth() * 1.0f);
            setBackgroundDrawable(new BitmapDrawable(res, bit_screen));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //REMOVE BACKGROUND IMAGE
    public void clearBackground() {
        // The alpha byte of 0xFFFFFF is zero, so this colour is fully transparent, not opaque
        // white.
        setBackgroundColor(0xFFFFFF);
    }

    //SET LENGTH UNIT
    public void setUnit(String unit) {
        // Stored lengths are converted while this.unit still holds the old unit; this.unit is only
        // replaced at the end.
        calOneLength = convertUnit(this.unit, unit, calOneLength);
        calTwoWidth = convertUnit(this.unit, unit, calTwoWidth);
        calTwoHeight = convertUnit(this.unit, unit, calTwoHeight);
        calThreeDiameter = convertUnit(this.unit, unit, calThreeDiameter);

        pref_editor.putFloat(ON2DMeasureActivity.REF_LENGTH_PREF, calOneLength);
        pref_editor.putFloat(ON2DMeasureActivity.REF_DIAMETER_PREF, calThreeDiameter);
        pref_editor.commit();

        // Custom width and height are converted even when another reference object is active, so
        // the stored custom size stays in the current unit. Their default is 80 when nothing has
        // been stored.
        if (calTwoRefObject.equals("Custom Object")) {
            pref_editor.putFloat(ON2DMeasureActivity.CUSTOM_WIDTH_PREF, calTwoWidth);
            pref_editor.putFloat(ON2DMeasureActivity.CUSTOM_HEIGHT_PREF, calTwoHeight);
            pref_editor.commit();
        } else {
            float width = pref.getFloat(ON2DMeasureActivity.CUSTOM_WIDTH_PREF, 80);
            float height = pref.getFloat(ON2DMeasureActivity.CUSTOM_HEIGHT_PREF, 80);
            width = convertUnit(this.unit, unit, width);
            height = convertUnit(this.unit, unit, height);
            pref_editor.putFloat(ON2DMeasureActivity.CUSTOM_WIDTH_PREF, width);
            pref_editor.putFloat(ON2DMeasureActivity.CUSTOM_HEIGHT_PREF, height);
            pref_editor.commit();
        }

        // cal_length is now in the new unit, so lpp (cal_length divided by cal_pixel) is
        // recomputed to keep results in that unit. The pixel distance itself does not change.
        if (calMode.equals("Ref.Length")) {
            cal_length = calOneLength;
            cal_pixel = getPixelBetweenPoints(calOnePoint_1, calOnePoint_2);
            lpp = cal_length / cal_pixel;
        } else if (calMode.equals("Ref.Object")) {
            cal_length = calTwoWidth;
            cal_pixel = getPixelBetweenPoints(calibrateTwoPointList.get(0), calibrateTwoPointList.get(1));
            lpp = cal_length / cal_pixel;
        } else if (calMode.equals("Ref.Diameter")) {
            cal_length = calThreeDiameter;
            cal_pixel = calculateDiameter(-1);
            lpp = cal_length / cal_pixel;
        }

        this.unit = unit;
        pref_editor.putString(ON2DMeasureActivity.UNIT_PREF, this.unit);
        pref_editor.commit();
    }

    //METHOD FOR CONVERT UNITS
    public float convertUnit(String from, String to, float length) {
        //convert from other units to mm
        if (from.equals("cm")) {
            length = length * 10;
        } else if (from.equals("m")) {
            length = length * 1000;
        } else if (from.equals("yd")) {
            length = length * 914.4f;
        } else if (from.equals("ft")) {
            length = length * 304.8f;
        } else if (from.equals("in")) {
            length = length * 25.4f;
        }

        //convert from mm to other units
        if (to.equals("cm")) {
            length /= 10;
        } else if (to.equals("m")) {
            length /= 1000;
        } else if (to.equals("yd")) {
            length /= 914.4f;
        } else if (to.equals("ft")) {
            length /= 304.8f;
        } else if (to.equals("in")) {
            length /= 25.4f;
        }
        return length;
    }

    //CHECK IF LINE IS CLICKED OR NOT
    public boolean isLineClicked(PointF pointA, PointF pointB, int xClick, int yClick) {
        // The end points are truncated to whole pixels before the line equation is built.
        int xA = (int) pointA.x;
        int yA = (int) pointA.y;
        int xB = (int) pointB.x;
        int yB = (int) pointB.y;

        //get line equation through P (xA, yA) and Q (xB, yB), and the foot D (dx, dy) of the click on it
        float A, B, C, d, dx, dy;
        double a, b, PC, QC;
        //a vertical line
        if (xA == xB) {
            A = 1;
            B = 0;
            C = -xA;
            dx = xA;
            dy = yClick;
        }
        //a horizontal line
        else if (yA == yB) {
            A = 0;
            B = -1;
            C = yA;
            dx = xClick;
            dy = C;
        } else { // a normal line
            A = (float) (yA - yB) / (xA - xB);
            B = -1;
            C = yA - xA * A;
            // For a sloped line, D is where the perpendicular through the click meets PQ. This is
            // found by intersecting y = A·x + C with the line through the click whose slope is
            // -1/A.
            float A2 = 1 / A;
            float C2 = yClick + A2 * xClick;
            dx = (C2 - C) / (A2 + A);
            dy = A * dx + C;
        }

        //calculate distance of the click from PQ
        d = Math.abs((A * xClick + B * yClick + C) / (float) Math.sqrt(Math.pow(A, 2) + Math.pow(B, 2)));

        //calculate length of P to D + Q to D
        a = Math.sqrt(Math.pow(dx - xA, 2) + Math.pow(dy - yA, 2));
        b = Math.sqrt(Math.pow(xB - dx, 2) + Math.pow(yB - dy, 2));
        PC = a + b;

        //calculate distance between P Q
        QC = Math.sqrt(Math.pow(xB - xA, 2) + Math.pow(yB - yA, 2));

        //clicked if close to the line and D lies between P and Q (PD + DQ == PQ)
        boolean isClicked = d < 30.0f && ((PC > QC - 9.0) && (PC < QC + 9.0));
        return isClicked;
    }

    //DRAW LENGTH TEXT ALONG A LINE
    public void drawDimension(Canvas canvas, Paint paint, PointF point1, PointF point2, float length) {
        float x1 = point1.x;
        float y1 = point1.y;
        float x2 = point2.x;
        float y2 = point2.y;

        float cx = (x1 + x2) / 2;
        float cy = (y1 + y2) / 2;
        float m;
        float angle;
        // Math.atan returns -90..90 degrees, so the rotated label is never drawn upside down.
        // Equal x values are set to 90 directly to avoid dividing by zero.
        if (x1 == x2) {
            angle = 90;
        } else if (y1 == y2) {
            angle = 0;
        } else {
            m = (y1 - y2) / (x1 - x2);
            angle = (float) (Math.atan(m) * 180 / Math.PI);
        }

        String text = numberFormat.format(length) + unit;
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        int boundWidth = bounds.width();
        int boundHeight = bounds.height();
        canvas.save();
        canvas.rotate(angle, cx, cy);
        // The text is centred horizontally on the midpoint and raised by sideOffset, so it sits
        // above the line rather than across it.
        canvas.drawText(text, cx - boundWidth / 2, cy - sideOffset, paint);
        canvas.restore();
    }

    //UPDATE LPP VALUE
    public void updateRefLength() {
        calOneLength = pref.getFloat(ON2DMeasureActivity.REF_LENGTH_PREF, 150);
        cal_length = calOneLength;
        // This reads the stored reference length, defaulting to 150 when nothing is stored. It
        // then recomputes lpp from the current two calibration points. Coincident points give a
        // zero pixel distance and an infinite lpp.
        cal_pixel = getPixelBetweenPoints(calOnePoint_1, calOnePoint_2);
        lpp = cal_length / cal_pixel;
    }
}
