package com.zaltevik.on2dcamerameasure;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class CustomView extends View implements Serializable {
    private float WHratio, cal_length, lpp, cal_pixel;
    private ArrayList<PointF> areaPointList;
    private ArrayList<PointF> diameterMidPointList, diameterPointList_1, diameterPointList_2, diameterPointList_3;
    private ArrayList<Integer> diameterColorList;
    private Paint linePaint;
    private Paint calibrateLinePaint, calibrateSelectedLinePaint;
    private Paint thinLinePaint;
    private Paint lengthSelectedLinePaint, angleSelectedLinePaint, areaSelectedLinePaint, diameterSelectedLinePaint;
    private Paint unitTextPaint, rlTextPaint, dimensionTextPaint, calDimensionTextPaint, angleResultTextPaint,
            verticalityTextPaint, titleTextPaint, picResTextPaint;

    public int mode;
    public String title, calMode;
    private int lineWidthValue;
    private String lineWidth, unit;
    private boolean showLength, showCalibration, showPerimeter, showArea, showVerticality,
            showPointZoom, showTitle, showSendBtn, showMenuBtn, showExportInformation;

    private Context context;
    private ArrayList<Integer> angleColorList;
    private float calOneLength, calTwoWidth, calTwoHeight, calThreeDiameter;
    private ArrayList<PointF> anglePointList_1, anglePointList_2, anglePointList_3, lengthPointList_1, lengthPointList_2;
    private ArrayList<PointF> calibrateTwoPointList, calibrateThreePointList;
    private PointF calibrateTwoSelectedPoint, calThreeMidPoint, calOnePoint_1, calOnePoint_2;
    private String calTwoRefObject, calibrateTwoClicked;
    public void updateRefObject() {
        String newPref = pref.getString(ON2DMeasureActivity.REF_OBJECT_PREF, "Credit Card");
        // "Custom Object" is always reloaded even when the name is unchanged, because its width
        // and height come from separate preferences that may have changed while the name stayed
        // the same.
        if(!newPref.equals(calTwoRefObject)|| newPref.equals("Custom Object")) {
            calTwoRefObject = newPref;
            getCalibrateObjectDimensions();
            // The calibration length is the object's width, so cal_pixel must be the top edge
            // between corner 0 and corner 1. This measures the rectangle as it is before it is
            // rebuilt below.
            cal_length = calTwoWidth;
            cal_pixel = getPixelBetweenPoints(calibrateTwoPointList.get(0),  calibrateTwoPointList.get(1));
            lpp = cal_length / cal_pixel;
            // Reset the reference rectangle to the new aspect ratio, centered on screen
            float new_ref_obj_width, new_ref_obj_height;
            // Wider-than-tall objects are sized from the screen width and the rest from the screen
            // height, so the rectangle fits either way. On a 1080-wide screen a credit card gets
            // 1080 * 3 / 8 = 405 px wide and about 405 / 1.587 = 255 px tall. The width step is
            // integer division before it becomes a float.
            if (WHratio > 1) {
                new_ref_obj_width = screenWidth * 3 / 8;
                new_ref_obj_height = new_ref_obj_width / WHratio;
            } else {
                new_ref_obj_height = screenHeight / 2;
                new_ref_obj_width = new_ref_obj_height * WHratio;
            }
            // Corners are added clockwise from top-left: 0 top-left, 1 top-right, 2 bottom-right,
            // 3 bottom-left. finalizeCalibrateObject relies on corners 0 and 1 forming the width
            // edge. screenWidth / 2 is integer division, so an odd width such as 1081 centres at
            // 540.
            calibrateTwoPointList.clear();
            calibrateTwoPointList.add(new PointF(screenWidth/2 - new_ref_obj_width /2, screenHeight/2 - new_ref_obj_height /2));
            calibrateTwoPointList.add(new PointF(screenWidth/2 + new_ref_obj_width /2, screenHeight/2 - new_ref_obj_height /2));
            calibrateTwoPointList.add(new PointF(screenWidth/2 + new_ref_obj_width /2, screenHeight/2 + new_ref_obj_height /2));
            calibrateTwoPointList.add(new PointF(screenWidth/2 - new_ref_obj_width /2, screenHeight/2 + new_ref_obj_height /2));
            // After a reset, the top-left corner is the selected handle.
            calibrateTwoSelectedPoint = calibrateTwoPointList.get(0);
            calibrateTwoClicked = "Point";
        }
    }

    public void updateRefDiameter() {
        calThreeDiameter = pref.getFloat(ON2DMeasureActivity.REF_DIAMETER_PREF, 150);
        cal_length = calThreeDiameter;
        // Passing -1 to calculateDiameter is used here, and in finalizeCalibrateDiameter, to
        // measure the calibration circle's pixel diameter. The stored preference is in the user's
        // unit, and 150 is the fallback when none is saved.
        cal_pixel = calculateDiameter(-1);
        lpp = cal_length / cal_pixel;
    }

    /**
     * Each finalize method keeps the existing cal_length and only re-measures the pixel span. lpp
     * is length per pixel. With a length of 100 over 400 px, lpp is 0.25. Float division by a zero
     * span gives Infinity or NaN, not an exception.
     */
    public void finalizeCalibrateLength() {
        cal_pixel = getPixelBetweenPoints(calOnePoint_1, calOnePoint_2);
        lpp = cal_length / cal_pixel;
    }

    public void finalizeCalibrateObject() {
        cal_pixel = getPixelBetweenPoints(calibrateTwoPointList.get(0), calibrateTwoPointList.get(1));
        lpp = cal_length / cal_pixel;
    }

    public void finalizeCalibrateDiameter() {
        cal_pixel = calculateDiameter(-1);
        lpp = cal_length / cal_pixel;
    }

    /**
     * An unrecognised reference name leaves calTwoWidth and calTwoHeight as they were. The unit
     * conversion below still runs on those values. That is harmless only for the custom case,
     * which skips conversion.
     */
    public void getCalibrateObjectDimensions() {
        if (calTwoRefObject.equals("Credit Card")) {
            calTwoWidth = 85.2f;
            calTwoHeight = 53.7f;
        } else if (calTwoRefObject.equals("A4 Paper")) {
            calTwoWidth = 297;
            calTwoHeight = 210;
        } else if (calTwoRefObject.equals("CD/DVD")) {
            calTwoWidth = 120;
            calTwoHeight = 120;
        } else if (calTwoRefObject.equals("Paper (Letter Size)")) {
            calTwoWidth = 279.4f;
            calTwoHeight = 215.9f;
        } else if (calTwoRefObject.equals("Custom Object")) {
            calTwoWidth = pref.getFloat(ON2DMeasureActivity.CUSTOM_WIDTH_PREF, 80);
            calTwoHeight = pref.getFloat(ON2DMeasureActivity.CUSTOM_HEIGHT_PREF, 80);
        }
        // Built-in object sizes are in millimetres; convert to the current unit
        if (unit.equals("cm") && !calTwoRefObject.equals("Custom Object")) {
            calTwoWidth = calTwoWidth / 10;
            calTwoHeight = calTwoHeight / 10;
        } else if (unit.equals("m") && !calTwoRefObject.equals("Custom Object")) {
            calTwoWidth = calTwoWidth / 1000;
            calTwoHeight = calTwoHeight / 1000;
        } else if (unit.equals("yd") && !calTwoRefObject.equals("Custom Object")) {
            calTwoWidth = calTwoWidth / 914.4f;
            calTwoHeight = calTwoHeight / 914.4f;
        } else if (unit.equals("ft") && !calTwoRefObject.equals("Custom Object")) {
            calTwoWidth = calTwoWidth / 304.8f;
            calTwoHeight = calTwoHeight / 304.8f;
        } else if (unit.equals("in") && !calTwoRefObject.equals("Custom Object")) {
            calTwoWidth = calTwoWidth / 25.4f;
            calTwoHeight = calTwoHeight / 25.4f;
        }
        // Width divided by height sets the on-screen rectangle's shape. For a credit card 85.2 /
        // 53.7 gives about 1.587. Units cancel, so the ratio is the same whatever the unit. A zero
        // height gives Infinity or NaN, not an exception.
        WHratio = calTwoWidth / calTwoHeight;
    }

    private int screenWidth, screenHeight;
    private Bitmap bit_original, bit_screen;
    private String textSize;

    private int unitTextSize, dimensionTextSize, angleResultTextSize, titleTextSize;
    /**
     * Sizes scale with screen height. For a 1080 px height on "Normal", unit text is 1080 / 20 =
     * 54 and the title is 1080 / 16 = 67. Any other setting string keeps the previous sizes. Null
     * checks let this run before the paints exist. The sizes are stored and can be applied later.
     */
    public void setTextSize() {
        if (textSize.equals("Small")) {
            unitTextSize = screenHeight / 24;
            dimensionTextSize = screenHeight / 27;
            angleResultTextSize = screenHeight / 25;
            titleTextSize = screenHeight / 21;
        } else if (textSize.equals("Normal")) {
            unitTextSize = screenHeight / 20;
            dimensionTextSize = screenHeight / 22;
            angleResultTextSize = screenHeight / 20;
            titleTextSize = screenHeight / 16;
        } else if (textSize.equals("Large")) {
            unitTextSize = screenHeight / 17;
            dimensionTextSize = screenHeight / 18;
            angleResultTextSize = screenHeight / 17;
            titleTextSize = screenHeight / 14;
        }
        if (unitTextPaint != null) unitTextPaint.setTextSize(unitTextSize);
        if (rlTextPaint != null) rlTextPaint.setTextSize(unitTextSize);
        if (dimensionTextPaint != null) dimensionTextPaint.setTextSize(dimensionTextSize);
        if (calDimensionTextPaint != null) calDimensionTextPaint.setTextSize(dimensionTextSize);
        if (angleResultTextPaint != null) angleResultTextPaint.setTextSize(angleResultTextSize);
        if (verticalityTextPaint != null) verticalityTextPaint.setTextSize(unitTextSize);
        if (titleTextPaint != null) titleTextPaint.setTextSize(titleTextSize);
        if (picResTextPaint != null) picResTextPaint.setTextSize(unitTextSize);
    }

    /**
     * The line-width preference must be a plain integer string, or parseInt throws
     * NumberFormatException. Thin lines use half the width, so a width of 3 gives 1.5.
     */
    public void setLineWidth() {
        lineWidthValue = Integer.parseInt(lineWidth);
        if (linePaint != null) linePaint.setStrokeWidth(lineWidthValue);
        if (thinLinePaint != null) thinLinePaint.setStrokeWidth(lineWidthValue / 2f);
        if (calibrateLinePaint != null) calibrateLinePaint.setStrokeWidth(lineWidthValue);
        if (lengthSelectedLinePaint != null) lengthSelectedLinePaint.setStrokeWidth(lineWidthValue);
        if (angleSelectedLinePaint != null) angleSelectedLinePaint.setStrokeWidth(lineWidthValue);
        if (areaSelectedLinePaint != null) areaSelectedLinePaint.setStrokeWidth(lineWidthValue);
        if (diameterSelectedLinePaint != null) diameterSelectedLinePaint.setStrokeWidth(lineWidthValue);
        if (calibrateSelectedLinePaint != null) calibrateSelectedLinePaint.setStrokeWidth(lineWidthValue);
    }

    private SharedPreferences pref;
    private String pointSize;
    private int pointDiameter;

    /**
     * On a 1080 px height, "Normal" gives 1080 / 8 = 135 px. Any other setting string keeps the
     * previous diameter.
     */
    public void setPointSize() {
        if (pointSize.equals("Very Small")) pointDiameter = screenHeight / 14;
        else if (pointSize.equals("Small")) pointDiameter = screenHeight / 11;
        else if (pointSize.equals("Normal")) pointDiameter = screenHeight / 8;
        else if (pointSize.equals("Large")) pointDiameter = screenHeight / 6;
    }

    private SensorEventListener accelerateListener;
    private boolean onSensor;

    /**
     * The listener is registered only when verticality is shown and the camera is on. The onSensor
     * flag stops a second registration when renewData runs again. A device without an
     * accelerometer leaves onSensor false.
     */
    public void startSensor() {
        if (!onSensor && showVerticality && ((ON2DMeasureActivity) context).cameraOn) {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                sensorManager.registerListener(accelerateListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                onSensor = true;
            }
        }
    }

    /**
     * onSensor is cleared only once the listener is actually unregistered, so a later start is not
     * blocked.
     */
    public void stopSensor() {
        if (onSensor) {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                sensorManager.unregisterListener(accelerateListener, sensor);
                onSensor = false;
            }
        }
    }

    /**
     * Nothing changes when pref is null. The setters run before the sensor toggle and invalidate,
     * so the redraw uses the new sizes.
     */
    public void renewData() {
        if (pref != null) {
            showLength = pref.getBoolean("ShowLengthPref", true);
            showCalibration = pref.getBoolean("ShowCalibrationPref", true);
            showPerimeter = pref.getBoolean("ShowPerimeterPref", true);
            showArea = pref.getBoolean("ShowAreaPref", false);
            showVerticality = pref.getBoolean("ShowVerticalityPref", true);
            showPointZoom = pref.getBoolean("ShowPointZoomPref", true);
            showTitle = pref.getBoolean("ShowTitlePref", true);
            showSendBtn = pref.getBoolean("ShowSendPref", true);
            showMenuBtn = pref.getBoolean("ShowMenuPref", true);
            textSize = pref.getString("TextSizePref", "Normal");
            lineWidth = pref.getString("LineWidthPref", "3");
            pointSize = pref.getString("PointSizePref", "Normal");
            showExportInformation = pref.getBoolean("ShowExportInformationPref", true);
            setTextSize();
            setLineWidth();
            setPointSize();
            if (showVerticality)
                startSensor();
            else
                stopSensor();
            invalidate();
        }
    }

    /**
     * Saves each list as two files, x and y, in the same index order. A reader must pair entry i
     * of each file to rebuild the points. Everything goes into one folder per fileName under
     * external storage. Any exception, including a null bitmap or point, shows the error toast,
     * skips the success callback and leaves the modified flag unchanged. Files already written
     * before the failure stay on disk.
     */
    public void serializeCustomView(String fileName) {
        try {
            File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/ON-2D-CamMeasure/" + fileName);
            root.mkdirs();
            File calibrateTwoPointList_x = new File(root, "calibrateTwoPointList_x.txt");
            File calibrateTwoPointList_y = new File(root, "calibrateTwoPointList_y.txt");
            File calibrateThreePointList_x = new File(root, "calibrateThreePointList_x.txt");
            File calibrateThreePointList_y = new File(root, "calibrateThreePointList_y.txt");
            File lengthPointList_1_x = new File(root, "lengthPointList_1_x.txt");
            File lengthPointList_1_y = new File(root, "lengthPointList_1_y.txt");
            File lengthPointList_2_x = new File(root, "lengthPointList_2_x.txt");
            File lengthPointList_2_y = new File(root, "lengthPointList_2_y.txt");
            File anglePointList_1_x = new File(root, "anglePointList_1_x.txt");
            File anglePointList_1_y = new File(root, "anglePointList_1_y.txt");
            File anglePointList_2_x = new File(root, "anglePointList_2_x.txt");
            File anglePointList_2_y = new File(root, "anglePointList_2_y.txt");
            File anglePointList_3_x = new File(root, "anglePointList_3_x.txt");
            File anglePointList_3_y = new File(root, "anglePointList_3_y.txt");
            File areaPointList_x = new File(root, "areaPointList_x.txt");
            File areaPointList_y = new File(root, "areaPointList_y.txt");
            File diameterPointList_1_x = new File(root, "diameterPointList_1_x.txt");
            File diameterPointList_1_y = new File(root, "diameterPointList_1_y.txt");
            File diameterPointList_2_x = new File(root, "diameterPointList_2_x.txt");
            File diameterPointList_2_y = new File(root, "diameterPointList_2_y.txt");
            File diameterPointList_3_x = new File(root, "diameterPointList_3_x.txt");
            File diameterPointList_3_y = new File(root, "diameterPointList_3_y.txt");
            File diameterMidPointList_x = new File(root, "diameterMidPointList_x.txt");
            File diameterMidPointList_y = new File(root, "diameterMidPointList_y.txt");
            File angleColorList = new File(root, "angleColorList.txt");
            File diameterColorList = new File(root, "diameterColorList.txt");
            File mode = new File(root, "mode.txt");
            File unit = new File(root, "unit.txt");
            File bitFileName = new File(root, "bitFileName.txt");
            File title = new File(root, "title.txt");
            File calMode = new File(root, "calMode.txt");
            File lpp = new File(root, "lpp.txt");
            File WHratio = new File(root, "WHratio.txt");
            File cal_length = new File(root, "cal_length.txt");
            File cal_pixel = new File(root, "cal_pixel.txt");
            File calTwoRefObject = new File(root, "calTwoRefObject.txt");
            File calOneLength = new File(root, "calOneLength.txt");
            File calTwoWidth = new File(root, "calTwoWidth.txt");
            File calTwoHeight = new File(root, "calTwoHeight.txt");
            File calThreeDiameter = new File(root, "calThreeDiameter.txt");
            File calOnePoint_1_x = new File(root, "calOnePoint_1_x.txt");
            File calOnePoint_1_y = new File(root, "calOnePoint_1_y.txt");
            File calOnePoint_2_x = new File(root, "calOnePoint_2_x.txt");
            File calOnePoint_2_y = new File(root, "calOnePoint_2_y.txt");
            File calThreeMidPoint_x = new File(root, "calThreeMidPoint_x.txt");
            File calThreeMidPoint_y = new File(root, "calThreeMidPoint_y.txt");
            File lastModified = new File(root, "last_modified.txt");
            serializationProcess(calibrateTwoPointList_x, getSeparateListFromPointList(calibrateTwoPointList, 1));
            serializationProcess(calibrateTwoPointList_y, getSeparateListFromPointList(calibrateTwoPointList, 2));
            serializationProcess(calibrateThreePointList_x, getSeparateListFromPointList(calibrateThreePointList, 1));
            serializationProcess(calibrateThreePointList_y, getSeparateListFromPointList(calibrateThreePointList, 2));
            serializationProcess(lengthPointList_1_x, getSeparateListFromPointList(lengthPointList_1, 1));
            serializationProcess(lengthPointList_1_y, getSeparateListFromPointList(lengthPointList_1, 2));
            serializationProcess(lengthPointList_2_x, getSeparateListFromPointList(lengthPointList_2, 1));
            serializationProcess(lengthPointList_2_y, getSeparateListFromPointList(lengthPointList_2, 2));
            serializationProcess(anglePointList_1_x, getSeparateListFromPointList(anglePointList_1, 1));
            serializationProcess(anglePointList_1_y, getSeparateListFromPointList(anglePointList_1, 2));
            serializationProcess(anglePointList_2_x, getSeparateListFromPointList(anglePointList_2, 1));
            serializationProcess(anglePointList_2_y, getSeparateListFromPointList(anglePointList_2, 2));
            serializationProcess(anglePointList_3_x, getSeparateListFromPointList(anglePointList_3, 1));
            serializationProcess(anglePointList_3_y, getSeparateListFromPointList(anglePointList_3, 2));
            serializationProcess(areaPointList_x, getSeparateListFromPointList(areaPointList, 1));
            serializationProcess(areaPointList_y, getSeparateListFromPointList(areaPointList, 2));
            serializationProcess(diameterPointList_1_x, getSeparateListFromPointList(diameterPointList_1, 1));
            serializationProcess(diameterPointList_1_y, getSeparateListFromPointList(diameterPointList_1, 2));
            serializationProcess(diameterPointList_2_x, getSeparateListFromPointList(diameterPointList_2, 1));
            serializationProcess(diameterPointList_2_y, getSeparateListFromPointList(diameterPointList_2, 2));
            serializationProcess(diameterPointList_3_x, getSeparateListFromPointList(diameterPointList_3, 1));
            serializationProcess(diameterPointList_3_y, getSeparateListFromPointList(diameterPointList_3, 2));
            serializationProcess(diameterMidPointList_x, getSeparateListFromPointList(diameterMidPointList, 1));
            serializationProcess(diameterMidPointList_y, getSeparateListFromPointList(diameterMidPointList, 2));
            serializationProcess(angleColorList, this.angleColorList);
            serializationProcess(diameterColorList, this.diameterColorList);
            serializationProcess(mode, this.mode);
            serializationProcess(unit, this.unit);
            // The path is stored relative to the app folder, as fileName plus the image name, so
            // it must match the screen image name written below.
            serializationProcess(bitFileName, fileName + "/ScreenImage.jpg");
            serializationProcess(title, this.title);
            serializationProcess(calMode, this.calMode);
            serializationProcess(lpp, this.lpp);
            serializationProcess(WHratio, this.WHratio);
            serializationProcess(cal_length, this.cal_length);
            serializationProcess(cal_pixel, this.cal_pixel);
            serializationProcess(calTwoRefObject, this.calTwoRefObject);
            serializationProcess(calOneLength, this.calOneLength);
            serializationProcess(calTwoWidth, this.calTwoWidth);
            serializationProcess(calTwoHeight, this.calTwoHeight);
            serializationProcess(calThreeDiameter, this.calThreeDiameter);
            serializationProcess(calOnePoint_1_x, this.calOnePoint_1.x);
            serializationProcess(calOnePoint_1_y, this.calOnePoint_1.y);
            serializationProcess(calOnePoint_2_x, this.calOnePoint_2.x);
            serializationProcess(calOnePoint_2_y, this.calOnePoint_2.y);
            serializationProcess(calThreeMidPoint_x, this.calThreeMidPoint.x);
            serializationProcess(calThreeMidPoint_y, this.calThreeMidPoint.y);
            // Stores the save time as epoch milliseconds.
            serializationProcess(lastModified, System.currentTimeMillis());
            File screenImage = new File(root, "ScreenImage.jpg");
            FileOutputStream fos_screen = new FileOutputStream(screenImage);
            bit_screen.compress(Bitmap.CompressFormat.PNG, 100, fos_screen);
            fos_screen.flush();
            fos_screen.close();
            File originalImage = new File(root, "OriginalImage.jpg");
            FileOutputStream fos_original = new FileOutputStream(originalImage);
            bit_original.compress(Bitmap.CompressFormat.PNG, 100, fos_original);
            fos_original.flush();
            fos_original.close();
            // The thumbnail is a quarter of each screen dimension. A 1080 x 1920 capture becomes
            // 270 x 480. Integer division means a side under 4 px becomes 0, which
            // createScaledBitmap rejects.
            Bitmap resImage = Bitmap.createScaledBitmap(bit_screen, bit_screen.getWidth() / 4, bit_screen.getHeight() / 4, true);
            File thumbnailImage = new File(root, "ThumbnailImage.jpg");
            FileOutputStream fos_thumbnail = new FileOutputStream(thumbnailImage);
            resImage.compress(Bitmap.CompressFormat.PNG, 100, fos_thumbnail);
            fos_thumbnail.flush();
            fos_thumbnail.close();
            ((ON2DMeasureActivity) context).modified = false;
            Toast.makeText(context, context.getString(R.string.measurement_saved), Toast.LENGTH_SHORT).show();
            ((ON2DMeasureActivity) context).serializeSuccessful();
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.saving_error), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }
}
