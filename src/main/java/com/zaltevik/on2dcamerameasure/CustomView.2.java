package com.zaltevik.on2dcamerameasure;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.AttributeSet;
import android.view.View;
import java.io.Serializable;

// Holds the state fields, the shared default values set in each constructor, and the
// accelerometer listener that tracks the device tilt and requests redraws.
public class CustomView extends View implements Serializable
{
    // Menu style
    public int mode = 1; // Default Mode: 1
    public int tempMode = 1; // For switching mode
    public String bitFileName = "TempImage.jpg";
    public String title = ""; // title of image

    // Screen Info.
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int btnWidth = 0;
    private int btnHeight = 0;
    private int paneWidth = 0;
    private int paneHeight = 0;
    private int sideOffset = 0;        // Left and Right sides offset
    private int pointDiameter = 0;    // Point size displayed on board

    // General
    private float bitOriginalScreenRatio = 0f;
    /**
     * Any value of 0 or more selects that line index. -1 selects nothing.
     */
    private int lengthSelectedLine = -1; // No line is automatically selected, -1 means none will be selected
    private int angleSelectedLine = -1; // No line is automatically selected, -1 means none will be selected
    private int areaSelectedLine = -1; // No line is automatically selected, -1 means none will be selected
    private int diameterSelectedLine = -1; // No line is automatically selected, -1 means none will be selected
    private String unit = "mm"; // Default Unit: mm
    public String calMode = "Ref.Length";   // Default Mode: One Reference Length

    // Calibration Mode: One Ref.Length
    private float lpp = 200.0f;   // length per pixel, default: 200
    private float cal_length = 0.0f;     // reference
    private float cal_pixel = 0.0f;      // reference
    private String calTwoRefObject = "Credit Card";      // Default reference object: Credit Card
    private float calOneLength = 150.0f;      // Default: 150 mm
    private float calTwoWidth = 85.2f;       // Default: 85.2 mm
    private float calTwoHeight = 53.7f;      // Default: 53.7 mm
    private float calThreeDiameter = 150.0f;    // Default: 150 mm

    private float WHratio = 0.0f;

    private int tempx = 0;
    private int tempy = 0;
    private boolean pointerScrolling = false;
    private boolean pointerMoving = false;
    private boolean lineMoving = false;

    // Calibrating & Measuring
    private String calibrateOneClicked = "Point";     // Default: Point
    private String calibrateTwoClicked = "Point";     // Default: Point
    private String calibrateThreeClicked = "Point";     // Default: Point
    private String lengthClicked = "Point";     // Default: Point
    private String angleClicked = "Point";      // Default: Point
    private String areaClicked = "Point";      // Default: Point
    private String diameterClicked = "Point";      // Default: Point
    private int unitTextSize = 10;
    private int dimensionTextSize = 10;
    private int angleResultTextSize = 10;
    private int titleTextSize = 10;

    // settings
    private boolean showLength = true;       // Default: YES
    private boolean showCalibration = true;   // Default: YES
    private boolean showPerimeter = true;     // Default: YES
    private boolean showArea = false;        // Default: NO
    private boolean showVerticality = true;
    private boolean showPointZoom = true; // Default: YES
    private boolean showTitle = true;        // Default: YES
    private boolean showSendBtn = true;
    private boolean showMenuBtn = true;
    private boolean showExportInformation = true;
    private String textSize = "Normal";
    private String lineWidth = "3";         // Default: 3px
    private String pointSize = "Normal";    // Default: Normal
    private int lineWidthValue = 2;         // Default: 2px

    // Acceleration Sensors
    private boolean onSensor = false;
    private float acc_inclination = 0.0f;  // rounded to whole degrees
    private float real_inclination = 0.0f;
    private float sensorUpdateCounter = 0.0f;
    private Context context;
    private float [] accelerometerValues;

    private SensorEventListener accelerateListener = new SensorEventListener()
    {
        public void onSensorChanged(SensorEvent sensorEvent)
        {
            // This keeps a reference to the event's array rather than a copy. Its later contents
            // depend on the sensor framework.
            accelerometerValues = sensorEvent.values;
            // x, y and z are read but never used in the pitch calculation. Roll is ignored.
            float x = accelerometerValues[0];
            float y = accelerometerValues[1];
            float z = accelerometerValues[2];

            // Calculate the pitch angle. // ignore roll
            float[] newGvrecs = sensorEvent.values.clone(); // new gravity recoder

            // Normalize the gravity recoder
            float norm_of_g = (float)Math.sqrt(newGvrecs[0] * newGvrecs[0] + newGvrecs[1] * newGvrecs[1] + newGvrecs[2] * newGvrecs[2]);
            // Normalize the accelerometer vector
            newGvrecs[0] = newGvrecs[0] / norm_of_g;
            newGvrecs[1] = newGvrecs[1] / norm_of_g;
            newGvrecs[2] = newGvrecs[2] / norm_of_g;

            // pitch
            acc_inclination = (float)Math.round(Math.toDegrees(Math.acos(newGvrecs[2])));
            // This is the tilt away from the upright pose, measured toward flat. For example, an
            // acc_inclination of 30 gives 60.
            real_inclination = (float)90.0 - acc_inclination;

            sensorUpdateCounter++;
            // Any whole-number count modulo 1.0 is 0, so this branch runs on every event. Once the
            // float counter passes 2^24, adding 1 no longer changes its value, but the test still
            // passes.
            if(sensorUpdateCounter % 1.0 == 0)  // redraw on every update
            {
                // The view redraws from the UI thread's draw pass, so it reads the inclination
                // fields written just above.
                invalidate();
            }
        }
        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {
        }
    };

    /**
     * Both constructors keep the context for later use. All other state comes from the field
     * initializers.
     */
    public CustomView (Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context=context;
    }
    public CustomView (Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context=context;
    }

}
