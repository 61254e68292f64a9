package com.zaltevik.on2dcamerameasure;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.Toast;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;

public class CustomView extends View implements Serializable {

    public int mode;

    private int pointDiameter;
    public String calMode; // Ref Length / Object / Diameter
    private String lengthClicked;
    private String angleClicked;
    private String areaClicked;
    private String diameterClicked;
    private int sideOffset;
    private Context context;
    private Rect captureRect;
    private Rect flashRect;
    private Rect focusRect;
    private Rect deleteRect;
    private Rect addRect;
    private Rect scrollRect;
    private Rect unitRect;
    private Rect refLengthRect;
    private Rect refObjectRect;
    private Rect refDiameterRect;
    private Rect titleRect;
    private Rect picResRect;
    private Rect sendRect;
    private Rect menuRect;
    private Rect calModeLengthRect;
    private Rect calModeObjectRect;
    private Rect calModeDiameterRect;
    private ArrayList<PointF> calibrateTwoPointList;
    private PointF calibrateTwoSelectedPoint;
    private ArrayList<PointF> calibrateThreePointList;
    private PointF calThreeMidPoint;
    private PointF calibrateThreeSelectedPoint;
    private boolean showPointZoom;
    private boolean showTitle;
    private boolean showSendBtn;
    private boolean showMenuBtn;

    private Bitmap bit_screen;
    private PointF lengthSelectedPoint;
    private ArrayList<PointF> lengthPointList_1; // Start
    private ArrayList<PointF> lengthPointList_2; // End
    private int lengthSelectedLine;
    private PointF angleSelectedPoint;
    private int angleSelectedLine;
    private ArrayList<PointF> anglePointList_1;
    private ArrayList<PointF> anglePointList_2;
    private ArrayList<PointF> anglePointList_3;
    private ArrayList<Integer> angleColorList;
    private PointF areaSelectedPoint;
    private int areaSelectedLine;
    private ArrayList<PointF> areaPointList;
    private PointF diameterSelectedPoint;
    private int diameterSelectedLine;
    private ArrayList<PointF> diameterPointList_1;
    private ArrayList<PointF> diameterPointList_2;
    private ArrayList<PointF> diameterPointList_3;
    private ArrayList<PointF> diameterMidPointList;
    private ArrayList<Integer> diameterColorList;
    private Paint angleResultTextPaint;
    private Paint firstAngleArcPaint;
    private Paint secondAngleArcPaint;
    private Paint thirdAngleArcPaint;
    private Paint forthAngleArcPaint;
    private Paint firstDiameterPaint;
    private Paint secondDiameterPaint;
    private Paint thirdDiameterPaint;
    private Paint forthDiameterPaint;
    private NumberFormat numberFormat;
    private PointF calOnePoint_1;
    private PointF calOnePoint_2;
    private PointF calibrateOneSelectedPoint;

    /**
     * Tests run in priority order and the first match wins. Unit, reference-object and menu taps
     * are checked even while a mode, unit or object picker is open, and every other target is
     * checked only when none is open. The point and line branches also record the hit in the
     * matching selected field as a side effect.
     */
    public String getPressKey(int x, int y) {
        if (unitRect.contains(x, y)) {
            return "Change Unit";
        } else if (refObjectRect.contains(x, y) && mode == 0 && calMode.equals("Ref.Object")) {
            return "Change Ref Object";
        } else if (menuRect.contains(x, y) && showMenuBtn) {
            return "Open Menu";
        } else if (!((ON2DMeasureActivity) context).modeSelecting && !((ON2DMeasureActivity) context).unitSelecting && !((ON2DMeasureActivity) context).objectSelecting) {
            if (((ON2DMeasureActivity) context).cameraOn) {
                if (captureRect.contains(x, y)) {
                    return "Camera Capture";
                } else if (flashRect.contains(x, y)) {
                    return "Camera Flash";
                } else if (focusRect.contains(x, y)) {
                    return "Camera Focus";
                } else if (picResRect.contains(x, y)) {
                    return "Change Picture Resolution";
                }
            } else {
                if (scrollRect.contains(x, y) && (bit_screen != null) && showPointZoom) {
                    return "Scroll Box";
                } else if (sendRect.contains(x, y) && showSendBtn) {
                    return "Send Snapshot";
                }
            }

            if (titleRect.contains(x, y) && showTitle) {
                return "Change Title";
            }
            if (mode == 0) {
                if (calModeLengthRect.contains(x, y)) {
                    return "Cal Mode Length";
                } else if (calModeObjectRect.contains(x, y)) {
                    return "Cal Mode Object";
                } else if (calModeDiameterRect.contains(x, y)) {
                    return "Cal Mode Diameter";
                }
                if (calMode.equals("Ref.Length")) {
                    if (refLengthRect.contains(x, y)) {
                        return "Change Ref Length";
                    } else if (isPointClicked(calOnePoint_1, x, y, pointDiameter / 2)) {
                        calibrateOneSelectedPoint = calOnePoint_1;
                        return "Calibrate One Point Clicked";
                    } else if (isPointClicked(calOnePoint_2, x, y, pointDiameter / 2)) {
                        calibrateOneSelectedPoint = calOnePoint_2;
                        return "Calibrate One Point Clicked";
                    } else if (isLineClicked(calOnePoint_1, calOnePoint_2, x, y)) {
                        return "Calibrate One Line Clicked";
                    }
                } else if (calMode.equals("Ref.Object")) {
                    for (int i = 0; i < calibrateTwoPointList.size(); i++) {
                        if (isPointClicked(calibrateTwoPointList.get(i), x, y, pointDiameter / 2)) {
                            calibrateTwoSelectedPoint = calibrateTwoPointList.get(i);
                            return "Calibrate Two Point Clicked";
                        }
                    }
                    // Edges are closed: the last point pairs with index 0, so the reference object
                    // is a polygon.
                    for (int i = 0; i < calibrateTwoPointList.size(); i++) {
                        int tmpInt = i + 1;
                        if (tmpInt == calibrateTwoPointList.size()) tmpInt = 0;
                        if (isLineClicked(calibrateTwoPointList.get(i), calibrateTwoPointList.get(tmpInt), x, y)) {
                            return "Calibrate Two Line Clicked";
                        }
                    }
                } else if (calMode.equals("Ref.Diameter")) {
                    if (refDiameterRect.contains(x, y)) {
                        return "Change Ref Diameter";
                    }
                    for (int i = 0; i < calibrateThreePointList.size(); i++) {
                        if (isPointClicked(calibrateThreePointList.get(i), x, y, pointDiameter / 2)) {
                            calibrateThreeSelectedPoint = calibrateThreePointList.get(i);
                            return "Calibrate Three Point Clicked";
                        }
                    }
                    if (isCircleClicked(-1, x, y)) {
                        return "Calibrate Three Line Clicked";
                    }
                }
            } else if (mode == 1) {
                if (addRect.contains(x, y)) {
                    return "Add Length Line";
                } else if (deleteRect.contains(x, y) && lengthPointList_1.size() > 1 && lengthClicked.equals("Line")) {
                    return "Delete Length Line";
                }
                // Endpoints are tested before lines so that a tap on a handle selects the point
                // rather than the line through it.
                for (int i = 0; i < lengthPointList_1.size(); i++) {
                    if (isPointClicked(lengthPointList_1.get(i), x, y, pointDiameter / 2)) {
                        lengthSelectedPoint = lengthPointList_1.get(i);
                        return "Length Point Clicked";
                    }
                }
                for (int i = 0; i < lengthPointList_2.size(); i++) {
                    if (isPointClicked(lengthPointList_2.get(i), x, y, pointDiameter / 2)) {
                        lengthSelectedPoint = lengthPointList_2.get(i);
                        return "Length Point Clicked";
                    }
                }
                for (int i = 0; i < lengthPointList_1.size(); i++) {
                    // lengthPointList_2 is indexed in step with lengthPointList_1, so both lists
                    // must stay the same size.
                    if (isLineClicked(lengthPointList_1.get(i), lengthPointList_2.get(i), x, y)) {
                        lengthSelectedLine = i;
                        return "Length Line Clicked";
                    }
                }
            } else if (mode == 2) {
                // At most 4 angle arcs are allowed, matching the 4 colour ids and paints.
                if (addRect.contains(x, y) && anglePointList_1.size() < 4) {
                    return "Add Angle Lines";
                } else if (deleteRect.contains(x, y) && anglePointList_1.size() > 1 && angleClicked.equals("Line")) {
                    return "Delete Angle Lines";
                } else if (addRect.contains(x, y) && anglePointList_1.size() == 4) {
                    Toast.makeText(context, context.getString(R.string.reach_maximum_angle_arc), Toast.LENGTH_SHORT).show();
                }
                for (int i = 0; i < anglePointList_1.size(); i++) {
                    if (isPointClicked(anglePointList_1.get(i), x, y, pointDiameter / 2)) {
                        angleSelectedPoint = anglePointList_1.get(i);
                        return "Angle Point Clicked";
                    }
                }
                for (int i = 0; i < anglePointList_2.size(); i++) {
                    if (isPointClicked(anglePointList_2.get(i), x, y, pointDiameter / 2)) {
                        angleSelectedPoint = anglePointList_2.get(i);
                        return "Angle Point Clicked";
                    }
                }
                for (int i = 0; i < anglePointList_3.size(); i++) {
                    if (isPointClicked(anglePointList_3.get(i), x, y, pointDiameter / 2)) {
                        angleSelectedPoint = anglePointList_3.get(i);
                        return "Angle Point Clicked";
                    }
                }
                for (int i = 0; i < anglePointList_1.size(); i++) {
                    // The three angle lists are parallel: index i is ray end, vertex and other ray
                    // end of arc i. A hit on either ray selects that arc.
                    if (isLineClicked(anglePointList_1.get(i), anglePointList_2.get(i), x, y) || isLineClicked(anglePointList_2.get(i), anglePointList_3.get(i), x, y)) {
                        angleSelectedLine = i;
                        return "Angle Line Clicked";
                    }
                }
            } else if (mode == 3) {
                // Requires more than 3 points so the area never drops below a triangle.
                if (deleteRect.contains(x, y) && areaClicked.equals("Point") && areaPointList.size() > 3) {
                    return "Delete Area Point";
                }
                // The midpoint handle of the currently selected edge is checked before vertices.
                // It uses a smaller radius (pointDiameter/3) so that nearby vertex taps still
                // reach the vertex loop.
                if (areaClicked.equals("Line")) {
                    int selectedLineFrom = areaSelectedLine;
                    int selectedLineTo = selectedLineFrom + 1;
                    if (selectedLineTo == areaPointList.size()) selectedLineTo = 0;
                    if (isPointClicked(getMidPoint(areaPointList.get(selectedLineFrom), areaPointList.get(selectedLineTo)), x, y, pointDiameter / 3)) {
                        return "Area Mid Point Clicked";
                    }
                }
                for (int i = 0; i < areaPointList.size(); i++) {
                    if (isPointClicked(areaPointList.get(i), x, y, pointDiameter / 2)) {
                        areaSelectedPoint = areaPointList.get(i);
                        return "Area Point Clicked";
                    }
                }
                // The closing edge from the last point back to point 0 is also checked, matching
                // the polygon outline.
                for (int i = 0; i < areaPointList.size(); i++) {
                    int tmpInt = i + 1;
                    if (tmpInt == areaPointList.size()) tmpInt = 0;
                    if (isLineClicked(areaPointList.get(i), areaPointList.get(tmpInt), x, y)) {
                        areaSelectedLine = i;
                        return "Area Line Clicked";
                    }
                }
            } else if (mode == 4) {
                if (addRect.contains(x, y) && diameterPointList_1.size() < 4) {
                    return "Add Diameter Circle";
                } else if (deleteRect.contains(x, y) && diameterClicked.equals("Line") && diameterPointList_1.size() > 1) {
                    return "Delete Diameter Circle";
                } else if (addRect.contains(x, y) && diameterPointList_1.size() == 4) {
                    Toast.makeText(context, context.getString(R.string.reach_maximum_diameter_circle), Toast.LENGTH_SHORT).show();
                }
                for (int i = 0; i < diameterPointList_1.size(); i++) {
                    if (isPointClicked(diameterPointList_1.get(i), x, y, pointDiameter / 2)) {
                        diameterSelectedPoint = diameterPointList_1.get(i);
                        return "Diameter Point Clicked";
                    }
                }
                for (int i = 0; i < diameterPointList_2.size(); i++) {
                    if (isPointClicked(diameterPointList_2.get(i), x, y, pointDiameter / 2)) {
                        diameterSelectedPoint = diameterPointList_2.get(i);
                        return "Diameter Point Clicked";
                    }
                }
                for (int i = 0; i < diameterPointList_3.size(); i++) {
                    if (isPointClicked(diameterPointList_3.get(i), x, y, pointDiameter / 2)) {
                        diameterSelectedPoint = diameterPointList_3.get(i);
                        return "Diameter Point Clicked";
                    }
                }
                // Circles are matched by outline ring, so a tap inside a circle but away from its
                // edge hits nothing.
                for (int i = 0; i < diameterPointList_1.size(); i++) {
                    if (isCircleClicked(i, x, y)) {
                        diameterSelectedLine = i;
                        return "Diameter Line Clicked";
                    }
                }
            }
        }
        return "Nothing";
    }

    public PointF getMidPoint(PointF A, PointF B) {
        float x = (A.x + B.x) / 2;
        float y = (A.y + B.y) / 2;
        return new PointF(x, y);
    }

    public boolean isPointClicked(PointF point, int x, int y, int range) {
        float distance = (float) Math.sqrt(Math.pow((point.x - x), 2) + Math.pow((point.y - y), 2));
        return distance < range;
    }

    // i == -1 checks the calibration circle, otherwise the diameter circle at index i
    public boolean isCircleClicked(int i, int x, int y) {
        float tmpPointX = 0;
        float tmpPointY = 0;
        if (i != -1) {
            tmpPointX = diameterMidPointList.get(i).x;
            tmpPointY = diameterMidPointList.get(i).y;
        } else if (i == -1) {
            tmpPointX = calThreeMidPoint.x;
            tmpPointY = calThreeMidPoint.y;
        }
        float distance = (float) Math.sqrt(Math.pow((x - tmpPointX), 2) + Math.pow((y - tmpPointY), 2));
        // A tap counts as a hit only within ±25 px of the circle's outline, not anywhere inside
        // it. Example: with diameter 200 the hit ring spans radii 75 to 125.
        return distance > calculateDiameter(i) / 2 - 25 && distance < calculateDiameter(i) / 2 + 25;
    }

    /**
     * Returns the lowest id in 1..4 not yet in use, or 0 when all four are taken. getUsedArcPaint
     * maps 0 back to the first paint.
     */
    public int getNextColorIdForAngle() {
        for (int i = 1; i <= 4; i++) {
            if (!angleColorList.contains(i)) {
                return i;
            }
        }
        return 0;
    }

    public int getNextColorIdForDiameter() {
        for (int i = 1; i <= 4; i++) {
            if (!diameterColorList.contains(i)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Any id outside 1..4 falls back to the first paint.
     */
    public Paint getUsedArcPaint(int arcColor) {
        if (arcColor == 1) {
            return firstAngleArcPaint;
        } else if (arcColor == 2) {
            return secondAngleArcPaint;
        } else if (arcColor == 3) {
            return thirdAngleArcPaint;
        } else if (arcColor == 4) {
            return forthAngleArcPaint;
        }
        return firstAngleArcPaint;
    }

    /**
     * Any id outside 1..4 falls back to the first paint.
     */
    public Paint getUsedDiameterPaint(int diameterColor) {
        if (diameterColor == 1) {
            return firstDiameterPaint;
        } else if (diameterColor == 2) {
            return secondDiameterPaint;
        } else if (diameterColor == 3) {
            return thirdDiameterPaint;
        } else if (diameterColor == 4) {
            return forthDiameterPaint;
        }
        return firstDiameterPaint;
    }

    public float getPixelBetweenPoints(PointF start, PointF end) {
        float x = Math.abs(start.x - end.x);
        float y = Math.abs(start.y - end.y);
        return (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
    }

    public void calculateAngleAndDraw(Canvas canvas, PointF A, PointF focus, PointF C, Paint paint, int row) {
        float xA = A.x;
        float yA = A.y;
        float xCenter = focus.x;
        float yCenter = focus.y;
        float xC = C.x;
        float yC = C.y;
        double lineA = Math.sqrt(Math.pow((xA - xCenter), 2) + Math.pow((yA - yCenter), 2));
        double lineB = Math.sqrt(Math.pow((xC - xCenter), 2) + Math.pow((yC - yCenter), 2));
        int radius = (int) Math.min(lineA, lineB);
        // acos yields 0..π, so a point above the centre (screen y smaller) is mapped to 2π −
        // angle. This keeps angles in 0..2π, clockwise from the +x axis, as Canvas.drawArc
        // expects. If both rays share an angle, or a ray has zero length (division by zero), no
        // branch below matches and nothing is drawn.
        double cosValueA = (xA - xCenter) / lineA;
        double radianA = Math.acos(cosValueA);
        if (yA - yCenter <= 0) {
            radianA = Math.PI * 2 - radianA;
        } else if (!(yA - yCenter > 0)) {
            radianA = 0;
        }
        double cosValueB = (xC - xCenter) / lineB;
        double radianB = Math.acos(cosValueB);
        if (yC - yCenter <= 0) {
            radianB = Math.PI * 2 - radianB;
        } else if (!(yC - yCenter > 0)) {
            radianB = 0;
        }
        // Each branch passes drawArcAndMeasure the smaller of the two arcs between the rays, so
        // the swept angle never exceeds 180°. Example: with A at 300° and B at 30°, A−B = 270° >
        // 180°, so the sweep starts at A and runs 360−300+30 = 90°.
        if (radianA >= Math.PI && radianB <= Math.PI) {
            if ((radianA - radianB) <= Math.PI) {
                drawArcAndMeasure(canvas, xCenter, yCenter, radianB, radianA - radianB, paint, radius, row);
            } else {
                drawArcAndMeasure(canvas, xCenter, yCenter, radianA, Math.PI * 2 - radianA + radianB, paint, radius, row);
            }
        } else if (radianB >= Math.PI && radianA <= Math.PI) {
            if ((radianB - radianA) <= Math.PI) {
                drawArcAndMeasure(canvas, xCenter, yCenter, radianA, radianB - radianA, paint, radius, row);
            } else {
                drawArcAndMeasure(canvas, xCenter, yCenter, radianB, Math.PI * 2 - radianB + radianA, paint, radius, row);
            }
        } else if (radianA > Math.PI && radianB > Math.PI || radianA < Math.PI && radianB < Math.PI) {
            if (radianB > radianA) {
                drawArcAndMeasure(canvas, xCenter, yCenter, radianA, radianB - radianA, paint, radius, row);
            } else {
                drawArcAndMeasure(canvas, xCenter, yCenter, radianB, radianA - radianB, paint, radius, row);
            }
        }
    }

    public void drawArcAndMeasure(Canvas canvas, float xCenter, float yCenter, double radianStart, double radianLength, Paint paint, int radius, int row) {
        // The arc is drawn at 5/8 of the shorter ray's length so that it sits inside both rays.
        // Example: with rays of 80 and 120 px, the arc radius is 50.
        int arcR = radius * 5 / 8;
        RectF r = new RectF(xCenter - arcR, yCenter - arcR, xCenter + arcR, yCenter + arcR);
        double deGreeStart = radianStart * 180 / Math.PI;
        double deGreeLength = radianLength * 180 / Math.PI;
        canvas.drawArc(r, (float) deGreeStart, (float) deGreeLength, true, paint);
        String angleString = "θ: " + numberFormat.format(deGreeLength) + "°";
        int heightOffset = sideOffset * 2;
        Rect angleTextSize = new Rect();
        angleResultTextPaint.getTextBounds(angleString, 0, angleString.length(), angleTextSize);
        int textWidth = angleTextSize.width();
        int textHeight = angleTextSize.height();
        // Each result box is placed in its own row slot, stacked 7·sideOffset + textHeight apart.
        // Row 0 starts at 2·sideOffset from the top, and the box pads the text by 2·sideOffset on
        // each side.
        Rect tmpRect = new Rect(sideOffset * 2, heightOffset + row * (sideOffset * 7 + textHeight), sideOffset * 2 + textWidth + sideOffset * 4, heightOffset + row * (sideOffset * 7 + textHeight) + textHeight + sideOffset * 4);
        // The box is filled with the arc's paint, so each label matches its arc's colour.
        canvas.drawRoundRect(new RectF(tmpRect), tmpRect.height() / 4, tmpRect.height() / 4, paint);
        canvas.drawText(angleString, sideOffset * 4, heightOffset + sideOffset * 2 + textHeight + row * (sideOffset * 7 + textHeight), angleResultTextPaint);
    }
}
