package com.zaltevik.on2dcamerameasure;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Full-screen measuring view. It lays out buttons, reference shapes and default measuring points
 * from the display size, and derives a length-per-pixel scale from the active calibration mode.
 */
public class CustomView extends View implements Serializable {

	/** Inital mode */
	public int mode = 1;
	
	/** Temporary mode */
	public int tempMode = 1;
	
	/** File name of the saved bitmap */
	public String bitFileName = "TempImage.jpg";
	
	/** Title of the measurement */
	public String title = "";
	
	/** Screen width and height */
	private int screenWidth = 0;
	/**
	 * Filled from the default display in the constructor. Every layout value below is derived from
	 * these two.
	 */
	private int screenHeight = 0;
	
	/** Size of a bottom icon in pixel */
	private int btnWidth = 0;
	private int btnHeight = 0;
	
	/** the pane size in pixel */
	private int paneWidth = 0;
	private int paneHeight = 0;
	
	/** The offset from the rim of the screen */
	private int sideOffset = 0;
	
	/** Diameter of a single point */
	private int pointDiameter = 0;
	
	/** ImageWidth / screenHeight */
	private float bitOriginalScreenRatio = 0;
	
	/** Length selected line ID */
	private int lengthSelectedLine = -1;
	
	/** Angle selected line ID */
	private int angleSelectedLine = -1;
	
	/** Area selected line ID */
	private int areaSelectedLine = -1;
	
	/** Diameter selected line ID */
	private int diameterSelectedLine = -1;
	
	/** The unit of this master image */
	private String unit = "mm";
	
	/** Calibration mode (Ref.Length or Ref.Object or Ref.Diameter) */
	public String calMode = "Ref.Length";
	
	/** Length per pixel */
	private float lpp = 200;
	
	/** Reference length and its pixel count */
	private float cal_length = 0;
	private float cal_pixel = 0;
	
	/** Reference object name */
	private String calTwoRefObject = "Credit Card";
	
	/** Calibration reference length, object width and height, diameter */
	private float calOneLength = 150;										/** loaded later on */
	private float calTwoWidth = 85.2f;
	private float calTwoHeight = 53.7f;
	/**
	 * The constructor replaces this from preferences with the same 150 fallback.
	 */
	private float calThreeDiameter = 150;									/** loaded later on */
	
	/** Width / height ratio of calibrate objects */
	private float WHratio = 0;
	
	private int tempx  = 0;
	private int tempy = 0;
	
	/** Flags */
	private boolean pointerScrolling = false;
	private boolean pointerMoving = false;
	private boolean lineMoving = false;
	
	/** Calibration */
	private String calibrateOneClicked = "Point";
	private String calibrateTwoClicked = "Point";
	private String calibrateThreeClicked = "Point";
	
	/** Measuremet point */
	private String lengthClicked = "Point";
	private String angleClicked = "Point";
	private String areaClicked = "Point";
	private String diameterClicked = "Point";
	
	/** Text size */
	private int unitTextSize = 10;
	private int dimensionTextSize = 10;
	private int angleResultTextSize = 10;
	private int titleTextSize = 10;
	
	/** Objects flags */
	private boolean showLength = true;
	private boolean showCalibration = true;
	private boolean showPerimeter = true;
	private boolean showArea = false;
	private boolean showVerticality = true;
	private boolean showPointZoom = true;
	private boolean showTitle = true;
	private boolean showSendBtn = true;
	private boolean showMenuBtn = true;
	
	/** Setting flags from the preference */
	private boolean showExportInformation = true;
	private String textSize = "Normal";
	private String lineWidth = "3";
	private String pointSize = "Normal";
	
	/** Width of line */
	private int lineWidthValue = 2;
		
	/** Levelness (0 to 90) */
	private boolean onSensor = false;
	private float acc_inclination = 0;				/** inclination of device */
	private float real_inclination = 0;				/** inclination out of 90 */
	private float sensorUpdateCounter = 0;
	
	/** Reference to the SmartPhone */
	private Context context;
	
	/** System Resources */
	private Resources res;
	
	/** Managers for persistent data */
	private SharedPreferences pref;
	private SharedPreferences.Editor pref_editor;
	
	/** Number formatter */
	private NumberFormat numberFormat;
	
	/** Bitmaps of buttons */
	private Bitmap bit_capture;
	private Bitmap bit_flash;
	private Bitmap bit_flash_selected;
	private Bitmap bit_focus;
	private Bitmap bit_add;
	private Bitmap bit_add_inactive;
	private Bitmap bit_delete;
	private Bitmap bit_delete_inactive;
	private Bitmap bit_calmode_length;
	private Bitmap bit_send;
	
	/** Sensor listener */
	private float[] accelerometerValues;
	private android.hardware.SensorEventListener accelerateListener = new android.hardware.SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			// This array belongs to the event, so it is not kept past this call. The normalised
			// copy below is used for the angle.
			accelerometerValues = event.values;

			float valueX = accelerometerValues[0];
			float valueY = accelerometerValues[1];
			float valueZ = accelerometerValues[2];

			// Clone so the normalisation below does not overwrite the event's own values.
			float[] values = event.values.clone();
			float norm;
			// Magnitude of the acceleration vector. Dividing by it turns each axis into a
			// direction cosine, so z becomes the cosine of the tilt from the z axis.
			norm = (float) Math.sqrt(values[0] * values[0] + values[1]
					* values[1] + values[2] * values[2]);
			values[0] = values[0] / norm;
			values[1] = values[1] / norm;
			values[2] = values[2] / norm;

			// acos of the normalised z gives the tilt between the device z axis and the
			// acceleration vector, 0 to 180, rounded to whole degrees. For example, z/norm = 0.5
			// gives 60.
			acc_inclination = Math.round(Math.toDegrees((Math
					.acos(values[2]))));
			
			// Turns the tilt from the z axis into a tilt from the screen plane. For example, acos
			// 60 gives 30, and a device lying flat (acos 0) gives 90.
			real_inclination = 90-acc_inclination;
			
			// Each sensor event requests a redraw so the levelness text follows the device.
			sensorUpdateCounter++;
			if(sensorUpdateCounter%1 == 0){
				invalidate();
			}
		}		
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	 
	 /** Points for measuring */
	private PointF calOnePoint_1, calOnePoint_2;
	private PointF calibrateOneSelectedPoint;
	private ArrayList<PointF> calibrateTwoPointList;
	private PointF calibrateTwoSelectedPoint;
	private ArrayList<PointF> calibrateThreePointList;
	private PointF calThreeMidPoint;
	private PointF calibrateThreeSelectedPoint;
	private ArrayList<PointF> lengthPointList_1, lengthPointList_2;
	private PointF lengthSelectedPoint;
	private ArrayList<PointF> anglePointList_1, anglePointList_2, anglePointList_3;
	private ArrayList<Integer> angleColorList;
	private PointF angleSelectedPoint;
	private ArrayList<PointF> areaPointList;
	private PointF areaSelectedPoint;
	private ArrayList<PointF> diameterPointList_1, diameterPointList_2, diameterPointList_3;
	private ArrayList<PointF> diameterMidPointList;
	private ArrayList<Integer> diameterColorList;
	private PointF diameterSelectedPoint;
	
	/** Paint for lines, frames, texts and fills */
	private Paint unitTextPaint;
	private Paint rlTextPaint;
	private Paint dimensionTextPaint;
	private Paint calDimensionTextPaint;
	private Paint angleResultTextPaint;
	private Paint verticalityTextPaint;
	private Paint titleTextPaint;
	private Paint picResTextPaint;
	
	private Paint unitFillPaint;
	
	private Paint scrollBorderPaint;
	
	private Paint pointPaint;
	private Paint centerPointPaint;
	private Paint midPointPaint;
	private Paint lengthSelectedPointPaint;
	private Paint angleSelectedPointPaint;
	private Paint areaSelectedPointPaint;
	private Paint diameterSelectedPointPaint;
	private Paint calibrateSelectedPointPaint;
	
	private Paint firstAngleArcPaint;
	private Paint secondAngleArcPaint;
	private Paint thirdAngleArcPaint;
	private Paint forthAngleArcPaint;
	
	private Paint firstDiameterPaint;
	private Paint secondDiameterPaint;
	private Paint thirdDiameterPaint;
	private Paint forthDiameterPaint;
	
	private Paint areaFillPaint;
	
	private Paint linePaint;
	private Paint thinLinePaint;
	
	private Paint calibrateLinePaint;
	private Paint lengthSelectedLinePaint;
	private Paint angleSelectedLinePaint;
	private Paint areaSelectedLinePaint;
	private Paint diameterSelectedLinePaint;
	private Paint calibrateSelectedLinePaint;
	
	/** Paint used when smoothing image */
	private Paint smoothPaint;
	
	
  /** Constructor */  
	public CustomView(Context context){
		super(context);
		
		this.context = context;
		// The context must be the measuring activity. These casts throw ClassCastException for any
		// other context.
		this.title = "2D-Measurement " + ((ON2DMeasureActivity)this.context).count;
		
		// Get the size
		Display disp = ((ON2DMeasureActivity)this.context).getWindowManager().getDefaultDisplay();
		screenWidth = disp.getWidth(); 
		screenHeight = disp.getHeight();
    // Buttons are square, one fifth of the screen height on a side. For example, a height of 720
    // gives 144 by 144.
    btnWidth = screenHeight/5; 
    btnHeight = btnWidth;
    // The side pane is one button wide and spans the full height. The capture, flash and focus
    // rectangles are placed left of it.
    paneWidth = btnWidth;
    paneHeight = screenHeight;
    // The margin scales with the screen. For example, a height of 720 gives a 10 px offset.
    sideOffset = screenHeight/72;
    
    // Get preferences
		pref = PreferenceManager.getDefaultSharedPreferences(this.context);
		// The editor is kept so later code can write preferences without reopening it.
		pref_editor = pref.edit();
		
		// These keys and defaults must match the settings screen, or a user's choice is silently
		// replaced by the default here.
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
          
		// Apply text size, line width and point size from the preferences
		setTextSize();
		setLineWidth();
		setPointSize();		
		
		// Set number format just 2 decimal places
    numberFormat = DecimalFormat.getInstance();
    numberFormat.setMaximumFractionDigits(2);
		
		// Get unit and other general setting
		accelerometerValues = new float[]{0f, 0f, 0f};
		// The unit is read from preferences, so a saved choice overrides the "mm" field default.
		unit = pref.getString(ON2DMeasureActivity.UNIT_PREF, "mm");
					
		// Get saved value of 3 reference objects use for calibration
		calOneLength = pref.getFloat(ON2DMeasureActivity.REF_LENGTH_PREF, 150);
		calTwoRefObject = pref.getString(ON2DMeasureActivity.REF_OBJECT_PREF, "Credit Card");
		// Must run before the object box below, whose proportions come from WHratio.
		getCalibrateObjectDimensions();
		calThreeDiameter = pref.getFloat(ON2DMeasureActivity.REF_DIAMETER_PREF, 150);
		
		// the point of calibrate mode 1
		calOnePoint_1 = new PointF(screenWidth/4, (screenHeight*7)/16);
		calOnePoint_2 = new PointF((screenWidth*5)/8, (screenHeight*7)/16);
		calibrateOneSelectedPoint = calOnePoint_1;
		
    // the point of calibrate mode 2
		calibrateTwoPointList = new ArrayList<PointF>(5);
		// define default ratio of reference object
		float objectWidth;
		float objectHeight;
		// Wide objects take 3/8 of the screen width, with height derived from it. Others take half
		// the screen height, with width derived from it. The box then keeps the object's real
		// proportions on screen.
		if(WHratio > 1){
			objectWidth = (screenWidth*3)/8;
			objectHeight = objectWidth/WHratio;
		}else{
			objectHeight = screenHeight/2;
			objectWidth = WHratio*objectHeight;			
		}
		// Corners are added clockwise from the upper left. Index 0 to index 1 is the top edge,
		// which the Ref.Object scale measures as the object's width.
		calibrateTwoPointList.add( new PointF(screenWidth/2-objectWidth/2, screenHeight/2-objectHeight/2) );							// upper left
		calibrateTwoPointList.add( new PointF(screenWidth/2+objectWidth/2,  screenHeight/2-objectHeight/2) );							// upper right
		calibrateTwoPointList.add( new PointF(screenWidth/2+objectWidth/2,  screenHeight/2+objectHeight/2) );							// bottom right
		calibrateTwoPointList.add( new PointF(screenWidth/2-objectWidth/2,  screenHeight/2+objectHeight/2) );							// bottom left                      
	  // The selected point is the same PointF instance as the list entry, so dragging it moves the
	  // corner itself.
	  calibrateTwoSelectedPoint = calibrateTwoPointList.get(0);
	  
		// the point of calibrate mode 3
	  calibrateThreePointList = new ArrayList<PointF>(5);
	  // Three points on one arc above the centre. The circle through them gives the reference
	  // diameter.
	  calibrateThreePointList.add( new PointF(screenWidth*3/8, (screenHeight*3)/8) );
	  calibrateThreePointList.add( new PointF(screenWidth/2, screenHeight/4) );
	  calibrateThreePointList.add( new PointF((screenWidth*5)/8, (screenHeight*3)/8) );
  	// An argument of -1 selects the calibration point list instead of a measuring list. The
  	// midpoint needs all three points added first.
  	calThreeMidPoint = calculateCircleMidPoint(-1);
	  calibrateThreeSelectedPoint = calibrateThreePointList.get(0);
	  
	  // Get cal_pixel. Through calibration 3 modes (Length, Object, Diameter), get length per unit.
	  if(calMode.equals("Ref.Length")){
	  	cal_pixel = getPixelBetweenPoints( calOnePoint_1, calOnePoint_2 );
	  	cal_length = calOneLength;
	  }else if(calMode.equals("Ref.Object")){
	  	cal_pixel = getPixelBetweenPoints( calibrateTwoPointList.get(0), calibrateTwoPointList.get(1) );
	  	cal_length = calTwoWidth;
	  }else if(calMode.equals("Ref.Diameter")){
	  	cal_pixel = calculateDiameter(-1);
	  	cal_length = calThreeDiameter;
	  }
	  // Length per pixel. For example, a 150 mm reference spanning 480 px gives 0.3125 mm per
	  // pixel.
	  lpp = cal_length/cal_pixel;	
	  
	  // the default points for measuring
		lengthPointList_1 = new ArrayList<PointF>(5);
		lengthPointList_2 = new ArrayList<PointF>(5);
		lengthPointList_1.add( new PointF(screenWidth/4, (screenHeight*9)/16) );
		lengthPointList_2.add( new PointF((screenWidth*5)/8, (screenHeight*9)/16) );
		lengthSelectedPoint = lengthPointList_1.get(0);
		
		// Angle points 
		anglePointList_1 = new ArrayList<PointF>(5);
		anglePointList_2 = new ArrayList<PointF>(5);
		anglePointList_3 = new ArrayList<PointF>(5);
		angleColorList = new ArrayList<Integer>(5);
		anglePointList_1.add( new PointF((screenWidth*5)/8, screenHeight/4) );
		anglePointList_2.add( new PointF(screenWidth/4, (screenHeight*5)/8) );
		anglePointList_3.add( new PointF((screenWidth*5)/8, (screenHeight*5)/8) );
		// Each angle measurement has a colour index at the same position as its three points.
		angleColorList.add(1);
		angleSelectedPoint = anglePointList_1.get(0);
		
		// Area points 
		areaPointList = new ArrayList<PointF>(5);
		// The area starts as a triangle. Points are taken in list order as the polygon outline.
		areaPointList.add( new PointF(screenWidth/2, screenHeight/4) );
		areaPointList.add( new PointF(screenWidth/4, (screenHeight*5)/8) );
		areaPointList.add( new PointF((screenWidth*3)/4, (screenHeight*5)/8) );
		areaSelectedPoint = areaPointList.get(0);
				
		// Diameter points
		diameterPointList_1 = new ArrayList<PointF>(5);
		diameterPointList_2 = new ArrayList<PointF>(5);
		diameterPointList_3 = new ArrayList<PointF>(5);
		diameterMidPointList = new ArrayList<PointF>(5);
		diameterColorList = new ArrayList<Integer>(5);
		diameterPointList_1.add( new PointF((screenWidth*3)/8, (screenHeight*3)/8) );
		diameterPointList_2.add( new PointF(screenWidth/2, screenHeight/4) );
		diameterPointList_3.add( new PointF((screenWidth*5)/8, (screenHeight*3)/8) );
	  // An argument of 0 computes the circle through the three diameter points at index 0. This is
	  // why the points are added before this call.
	  diameterMidPointList.add( calculateCircleMidPoint(0) );
		diameterColorList.add(1);
		diameterSelectedPoint = diameterPointList_1.get(0);

		// Text paints copy the sizes set by setTextSize above. Changing the size later requires
		// calling setTextSize on the paints again.
		unitTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG); 
		unitTextPaint.setTextSize(unitTextSize);
		unitTextPaint.setColor(Color.WHITE);
		unitTextPaint.setShadowLayer(3f, 1f, 1f, Color.BLACK);
		
		rlTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG); 
		rlTextPaint.setTextSize(unitTextSize);
		rlTextPaint.setColor(0xFFFBC5FE);
		rlTextPaint.setShadowLayer(3f, 1f, 1f, Color.BLACK);
		
		dimensionTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG); 
		dimensionTextPaint.setTextSize(dimensionTextSize);
		dimensionTextPaint.setColor(Color.WHITE);
		dimensionTextPaint.setShadowLayer(3f, 1f, 1f, Color.BLACK);
		
		calDimensionTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG); 
		calDimensionTextPaint.setTextSize(dimensionTextSize);
		calDimensionTextPaint.setColor(0xFFFBC5FE);
		calDimensionTextPaint.setShadowLayer(3f, 1f, 1f, Color.BLACK);
		
		angleResultTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG); 
		angleResultTextPaint.setTextSize(angleResultTextSize);
		angleResultTextPaint.setColor(Color.WHITE);
		angleResultTextPaint.setShadowLayer(3f, 1f, 1f, Color.BLACK);
		
		verticalityTextPaint =  new Paint(Paint.ANTI_ALIAS_FLAG);
		verticalityTextPaint.setTextSize(unitTextSize);
		// The family name is passed as a string, and style 1 is bold.
		verticalityTextPaint.setTypeface(Typeface.create("null", 1));
		verticalityTextPaint.setTextSkewX(-0.25f);
		verticalityTextPaint.setColor(Color.GREEN);
		verticalityTextPaint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
		
		titleTextPaint =  new Paint(Paint.ANTI_ALIAS_FLAG); 
		titleTextPaint.setTextSize(titleTextSize);
		titleTextPaint.setTypeface(Typeface.create("null", 1));
		titleTextPaint.setColor(Color.WHITE);
		titleTextPaint.setShadowLayer(3f, 1f, 1f, Color.BLACK);
		
		picResTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG); 
		picResTextPaint.setTextSize(unitTextSize);
		picResTextPaint.setColor(0xFFCAEFFF);
		picResTextPaint.setShadowLayer(3f, 1f, 1f, Color.BLACK);
		
		unitFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG); 
		unitFillPaint.setStyle(Paint.Style.FILL);
		unitFillPaint.setColor(0x66000000);
		
		scrollBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		scrollBorderPaint.setStyle(Paint.Style.STROKE);
		scrollBorderPaint.setStrokeWidth(2);
		scrollBorderPaint.setColor(Color.WHITE);

		pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pointPaint.setStyle(Paint.Style.FILL );
		pointPaint.setColor(0x66FFFFFF);
		
		centerPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerPointPaint.setStyle(Paint.Style.FILL );
		centerPointPaint.setColor(0x55000000);
		
		midPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		midPointPaint.setStyle(Paint.Style.FILL );
		midPointPaint.setColor(0x668CF254);
		
		lengthSelectedPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		lengthSelectedPointPaint.setStyle(Paint.Style.FILL );
		lengthSelectedPointPaint.setColor(0x668CF254);
		
		angleSelectedPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		angleSelectedPointPaint.setStyle(Paint.Style.FILL );
		angleSelectedPointPaint.setColor(0x666CC6F9);
		
		areaSelectedPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		areaSelectedPointPaint.setStyle(Paint.Style.FILL );
		areaSelectedPointPaint.setColor(0x66922727);
		
		diameterSelectedPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		diameterSelectedPointPaint.setStyle(Paint.Style.FILL );
		diameterSelectedPointPaint.setColor(0x66FFA030);
		
		calibrateSelectedPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		calibrateSelectedPointPaint.setStyle(Paint.Style.FILL );
		calibrateSelectedPointPaint.setColor(0x66E88FEE);
		
		firstAngleArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		firstAngleArcPaint.setStyle(Paint.Style.FILL );
		firstAngleArcPaint.setColor(0x66C22020);
		
		secondAngleArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		secondAngleArcPaint.setStyle(Paint.Style.FILL );
		secondAngleArcPaint.setColor(0x6637AF26);
		
		thirdAngleArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		thirdAngleArcPaint.setStyle(Paint.Style.FILL );
		thirdAngleArcPaint.setColor(0x661D56CA);
		
		forthAngleArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		forthAngleArcPaint.setStyle(Paint.Style.FILL );
		forthAngleArcPaint.setColor(0x66D7B515);
		
		firstDiameterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		firstDiameterPaint.setStyle(Paint.Style.FILL );
		firstDiameterPaint.setColor(0x66FFFE95);
		
		secondDiameterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		secondDiameterPaint.setStyle(Paint.Style.FILL );
		secondDiameterPaint.setColor(0x6637AF26);
		
		thirdDiameterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		thirdDiameterPaint.setStyle(Paint.Style.FILL );
		thirdDiameterPaint.setColor(0x661D56CA);
		
		forthDiameterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		forthDiameterPaint.setStyle(Paint.Style.FILL );
		forthDiameterPaint.setColor(0x66C22020);
		
		areaFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		areaFillPaint.setStyle(Paint.Style.FILL );
		areaFillPaint.setColor(0x66C22020);
		
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(lineWidthValue);
		linePaint.setColor(Color.WHITE);  
		
		thinLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		thinLinePaint.setStyle(Paint.Style.STROKE);
		// Half the main stroke width, kept as a float so that, for example, a width of 3 gives 1.5
		// instead of 1.
		thinLinePaint.setStrokeWidth(lineWidthValue/2f);
		thinLinePaint.setColor(Color.WHITE); 
		
		calibrateLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		calibrateLinePaint.setStyle(Paint.Style.STROKE);
		calibrateLinePaint.setStrokeWidth(lineWidthValue);
		calibrateLinePaint.setColor(0xFFFBC5FE); 
		
		lengthSelectedLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		lengthSelectedLinePaint.setStyle(Paint.Style.STROKE);
		lengthSelectedLinePaint.setStrokeWidth(lineWidthValue);
		lengthSelectedLinePaint.setColor(0xFF8CF254);  
		
		angleSelectedLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		angleSelectedLinePaint.setStyle(Paint.Style.STROKE);
		angleSelectedLinePaint.setStrokeWidth(lineWidthValue);
		angleSelectedLinePaint.setColor(0xFF70CFF7);  

		areaSelectedLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		areaSelectedLinePaint.setStyle(Paint.Style.STROKE);
		areaSelectedLinePaint.setStrokeWidth(lineWidthValue);
		areaSelectedLinePaint.setColor(0xFFEF3030);  

		diameterSelectedLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		diameterSelectedLinePaint.setStyle(Paint.Style.STROKE);
		diameterSelectedLinePaint.setStrokeWidth(lineWidthValue);
		diameterSelectedLinePaint.setColor(0xFFFFDF30);  
		
		calibrateSelectedLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		calibrateSelectedLinePaint.setStyle(Paint.Style.STROKE);
		calibrateSelectedLinePaint.setStrokeWidth(lineWidthValue);
		calibrateSelectedLinePaint.setColor(0xFFE54DEF);  
		
		// Used when scaling bitmaps for drawing. Filtering and dither reduce jagged edges.
		smoothPaint = new Paint();
		smoothPaint.setAntiAlias(true);
		smoothPaint.setFilterBitmap(true);
		smoothPaint.setDither(true);
		
		// Initialize images
		res = ((ON2DMeasureActivity)this.context).getResources();
		// Each icon is decoded once and rescaled to the button size. The unscaled decode is
		// dropped, so only the scaled bitmaps stay in memory.
		bit_capture = BitmapFactory.decodeResource(res, R.drawable.btn_capture);
		bit_capture = Bitmap.createScaledBitmap(bit_capture, btnWidth, btnHeight, true);
		
		bit_flash = BitmapFactory.decodeResource(res, R.drawable.btn_flash);
		bit_flash = Bitmap.createScaledBitmap(bit_flash, btnWidth, btnHeight, true);
		
		bit_flash_selected = BitmapFactory.decodeResource(res, R.drawable.btn_flash_selected);
		bit_flash_selected = Bitmap.createScaledBitmap(bit_flash_selected, btnWidth, btnHeight, true);
		
		bit_focus = BitmapFactory.decodeResource(res, R.drawable.btn_focus);
		bit_focus = Bitmap.createScaledBitmap(bit_focus, btnWidth, btnHeight, true);

		bit_add = BitmapFactory.decodeResource(res, R.drawable.btn_add);
		bit_add = Bitmap.createScaledBitmap(bit_add, btnWidth, btnHeight, true);
		
		bit_add_inactive = BitmapFactory.decodeResource(res, R.drawable.btn_add_inactive);
		bit_add_inactive = Bitmap.createScaledBitmap(bit_add_inactive, btnWidth, btnHeight, true);
		
		bit_delete = BitmapFactory.decodeResource(res, R.drawable.btn_delete);
		bit_delete = Bitmap.createScaledBitmap(bit_delete, btnWidth, btnHeight, true);
		
		bit_delete_inactive = BitmapFactory.decodeResource(res, R.drawable.btn_delete_inactive);
		bit_delete_inactive = Bitmap.createScaledBitmap(bit_delete_inactive, btnWidth, btnHeight, true);
		
		bit_calmode_length = BitmapFactory.decodeResource(res, R.drawable.btn_cal_mode_length);
		bit_calmode_length = Bitmap.createScaledBitmap(bit_calmode_length, btnWidth, btnHeight, true);
		
		bit_calmode_object = BitmapFactory.decodeResource(res, R.drawable.btn_cal_mode_object);
		bit_calmode_object = Bitmap.createScaledBitmap(bit_calmode_object, btnWidth, btnHeight, true);
		
		bit_calmode_diameter = BitmapFactory.decodeResource(res, R.drawable.btn_cal_mode_diameter);
		bit_calmode_diameter = Bitmap.createScaledBitmap(bit_calmode_diameter, btnWidth, btnHeight, true);
		
		bit_calmode_length_inactive = BitmapFactory.decodeResource(res, R.drawable.btn_cal_mode_length_inactive);
		bit_calmode_length_inactive = Bitmap.createScaledBitmap(bit_calmode_length_inactive, btnWidth, btnHeight, true);
		
		bit_calmode_object_inactive = BitmapFactory.decodeResource(res, R.drawable.btn_cal_mode_object_inactive);
		bit_calmode_object_inactive = Bitmap.createScaledBitmap(bit_calmode_object_inactive, btnWidth, btnHeight, true);
		
		bit_calmode_diameter_inactive = BitmapFactory.decodeResource(res, R.drawable.btn_cal_mode_diameter_inactive);
		bit_calmode_diameter_inactive = Bitmap.createScaledBitmap(bit_calmode_diameter_inactive, btnWidth, btnHeight, true);
		
		bit_send = BitmapFactory.decodeResource(res, R.drawable.btn_send);
		// The send and menu icons are 4/5 of a button. For example, 144 px becomes 115 px.
		bit_send = Bitmap.createScaledBitmap(bit_send, (btnWidth*4)/5, (btnHeight*4)/5, true);
		
		bit_scroll_bound  = BitmapFactory.decodeResource(res, R.drawable.round_bound);
		// The scroll boundary is 5/3 of a button. For example, 144 px becomes 240 px, matching
		// scrollRect below.
		bit_scroll_bound = Bitmap.createScaledBitmap(bit_scroll_bound, (btnWidth*5)/3, (btnHeight*5)/3, true);
		
		bit_menu = BitmapFactory.decodeResource(res, R.drawable.btn_menu);
		bit_menu = Bitmap.createScaledBitmap(bit_menu, (btnWidth*4)/5, (btnHeight*4)/5, true);
		
		// The title bitmap is built only when ads are shown with a non-zero offset. Otherwise it
		// stays unset.
		if(((ON2DMeasureActivity)this.context).adAppear){
			if(((ON2DMeasureActivity)this.context).adOffset != 0){
				bit_apptitle = BitmapFactory.decodeResource(res, R.drawable.title);
				// The title keeps a 500:90 aspect ratio and uses the ad offset as its height. For
				// example, an offset of 90 gives 500x90.
				bit_apptitle = Bitmap.createScaledBitmap(bit_apptitle, ((ON2DMeasureActivity)this.context).adOffset*500/90, ((ON2DMeasureActivity)this.context).adOffset, true);
			}
		}
		
		// define rectangles for bitmaps
		captureRect = new Rect(screenWidth - paneWidth - sideOffset - btnWidth, screenHeight - sideOffset - btnHeight, screenWidth - paneWidth - sideOffset, screenHeight - sideOffset);
		flashRect = new Rect(screenWidth - paneWidth - sideOffset*2 - btnWidth*2, screenHeight - sideOffset - btnHeight, screenWidth - paneWidth - sideOffset*2 - btnWidth, screenHeight - sideOffset);
		focusRect = new Rect(screenWidth - paneWidth - sideOffset*3 - btnWidth*3, screenHeight - sideOffset - btnHeight, screenWidth - paneWidth - sideOffset*3 - btnWidth*2, screenHeight - sideOffset);
		// Delete and add sit in the bottom-left corner, delete first.
		deleteRect = new Rect(sideOffset, screenHeight - sideOffset - btnHeight, btnWidth + sideOffset, screenHeight - sideOffset);
		addRect = new Rect(sideOffset*2 + btnWidth, screenHeight - sideOffset - btnHeight, sideOffset*2 + btnWidth*2, screenHeight - sideOffset);
		// This 5/3-button square sits inside the capture corner, inset by two offsets from the
		// right and bottom.
		scrollRect = new Rect(screenWidth - paneWidth - sideOffset - btnWidth*5/3, screenHeight - sideOffset - btnHeight*5/3, screenWidth - paneWidth - sideOffset*2, screenHeight - sideOffset*2);
		
		// define rectangles for texts
		unitRect = new Rect();
		refLengthRect = new Rect();
		refObjectRect = new Rect();
		refDiameterRect = new Rect();
		titleRect = new Rect();
		picResRect = new Rect();
		sendRect = new Rect();
		menuRect = new Rect();
		// Same 500:90 box as the title bitmap. It is zero-sized when adOffset is 0.
		appTitleRect = new Rect(0, 0, ((ON2DMeasureActivity)this.context).adOffset*500/90, ((ON2DMeasureActivity)this.context).adOffset);
		
		// Rect of camera calibration mode buttons
		calModeLengthRect = new Rect(sideOffset*2, btnHeight, sideOffset*2 + btnWidth, btnHeight*2);
		calModeObjectRect = new Rect(sideOffset*2, btnHeight*2, sideOffset*2 + btnWidth, btnHeight*3);
		calModeDiameterRect = new Rect(sideOffset*2, btnHeight*3, sideOffset*2 + btnWidth, btnHeight*4);		
	}
}
