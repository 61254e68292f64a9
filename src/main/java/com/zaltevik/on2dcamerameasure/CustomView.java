/*
 * Draws editable measurement overlays on top of a camera preview or a captured photo, and handles
 * touch editing for five modes held in `mode`: calibration, length, angle, area and diameter. The
 * main constructor reads shared preferences, derives every size from the display height, loads
 * scaled button bitmaps and places default points; it casts the context to ON2DMeasureActivity, so
 * it needs that activity. On each touch, onTouchEvent asks getPressKey what lies under the finger,
 * which also records the selected point or line, then arms a drag flag that later MOVE events
 * apply to the shared point lists. onDraw and drawCanvasForSave render the same state, turning
 * pixel distances into real units through lpp, the reference length divided by its pixel span.
 * serializeCustomView and deserializeCustomView store and restore a measurement as one
 * Java-serialized file per field in a folder under external storage.
 */
package com.zaltevik.on2dcamerameasure;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * State is persisted by serializeCustomView, which writes chosen fields one per file, rather than
 * by serializing this view object as a whole.
 */
public class CustomView extends View implements Serializable {

	/** Inital mode */
	// 0: calibrate, 1: length, 2: angle, 3: area, 4: diameter
	public int mode = 1;
	
	/** Temporary mode */
	// For switching mode
	public int tempMode = 1;
	
	/** File name of the saved bitmap */
	public String bitFileName = "TempImage.jpg";
	
	/** Title of the measurement */
	public String title = "";
	
	/** Screen width and height */
	private int screenWidth = 0;
	/**
	 * Both come from the default display at construction. Nearly all layout is derived from them:
	 * button size, offsets, text sizes and point size are fractions of screenHeight, and default
	 * point positions are fractions of both.
	 */
	private int screenHeight = 0;
	
	/** Size of a bottom icon in pixel */
	private int btnWidth = 0;
	/**
	 * btnWidth is a fifth of screenHeight and btnHeight equals it, so every button is square. The
	 * zoom box is 5/3 of a button, and the send and menu icons are 4/5. E.g. a 1080-pixel-high
	 * screen gives 216-pixel buttons.
	 */
	private int btnHeight = 0;
	
	/** the pane size in pixel */
	private int paneWidth = 0;
	/**
	 * A strip one button wide and the full screen height; rectangles on the right side subtract
	 * paneWidth so they sit to the left of this strip.
	 */
	private int paneHeight = 0;
	
	/** The offset from the rim of the screen */
	private int sideOffset = 0;
	
	/** Diameter of a single point */
	private int pointDiameter = 0;
	
	/** ImageWidth / screenHeight */
	private float bitOriginalScreenRatio = 0;
	
	/** Length selected line ID */
	// Any value of 0 or more selects that line index. -1 selects nothing.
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
	/**
	 * lpp is cal_length / cal_pixel, the real length of one screen pixel. E.g. a 150 mm reference
	 * spanning 300 pixels gives 0.5 mm per pixel, so a 200-pixel line shows 100 mm. A cal_pixel of
	 * zero, with both reference points on one spot, makes lpp infinite.
	 */
	private float cal_pixel = 0;
	
	/** Reference object name */
	private String calTwoRefObject = "Credit Card";
	
	/** Calibration reference length, object width and height, diameter */
	private float calOneLength = 150;										/** loaded later on */
	/**
	 * The constructor replaces these object sizes through getCalibrateObjectDimensions, which sets
	 * them in millimetres for the chosen built-in object and then converts them to the current
	 * unit.
	 */
	private float calTwoWidth = 85.2f;
	private float calTwoHeight = 53.7f;
	private float calThreeDiameter = 150;									/** loaded later on */
	
	/** Width / height ratio of calibrate objects */
	private float WHratio = 0;
	
	/**
	 * Last finger position seen during a drag. Each MOVE adds the difference from it to the
	 * dragged points and then stores the new position, so each movement is applied exactly once.
	 */
	private int tempx  = 0;
	private int tempy = 0;
	
	/** Flags */
	private boolean pointerScrolling = false;
	/**
	 * Armed on DOWN according to what was hit, read on MOVE and all cleared on UP.
	 * pointerScrolling moves the selected point at 1/15 speed inside the zoom box, pointerMoving
	 * moves one point with the finger, and lineMoving moves a whole shape.
	 */
	private boolean pointerMoving = false;
	private boolean lineMoving = false;
	
	/** Calibration */
	private String calibrateOneClicked = "Point";
	/**
	 * Each *Clicked value is either "Point" or "Line" and records whether the last hit in that
	 * mode was a point or a whole shape; it picks the highlight paints and gates the delete
	 * buttons and zoom-box dragging.
	 */
	private String calibrateTwoClicked = "Point";
	private String calibrateThreeClicked = "Point";
	
	/** Measuremet point */
	private String lengthClicked = "Point";
	/**
	 * In length, angle and diameter modes the delete button needs "Line", because it removes a
	 * whole shape; in area mode it needs "Point", because it removes one vertex.
	 */
	private String angleClicked = "Point";
	private String areaClicked = "Point";
	private String diameterClicked = "Point";
	
	/** Text size */
	private int unitTextSize = 10;
	/**
	 * Placeholder sizes only. setTextSize replaces them with fractions of screenHeight before the
	 * Paints are created, and the Paints are then built with the computed values.
	 */
	private int dimensionTextSize = 10;
	private int angleResultTextSize = 10;
	private int titleTextSize = 10;
	
	/** Objects flags */
	private boolean showLength = true;
	/**
	 * Display toggles read from the default shared preferences in the constructor and again in
	 * renewData, with the same keys and defaults in both places.
	 */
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
	/**
	 * Kept as the raw preference strings; setTextSize, setLineWidth and setPointSize map them to
	 * pixel values. lineWidth must parse as a whole number.
	 */
	private String textSize = "Normal";
	private String lineWidth = "3";
	private String pointSize = "Normal";
	
	/** Width of line */
	private int lineWidthValue = 2;
		
	/** Levelness (0 to 90) */
	private boolean onSensor = false;
	private float acc_inclination = 0;				/** inclination of device */
	private float real_inclination = 0;				/** inclination out of 90 */
	/**
	 * Incremented on every accelerometer event, just before the redraw request.
	 */
	private float sensorUpdateCounter = 0;
	
	/** Reference to the SmartPhone */
	private Context context;
	
	/** System Resources */
	private Resources res;
	
	/** Managers for persistent data */
	private SharedPreferences pref;
	/**
	 * One editor is created in the constructor and reused; setUnit and deserializeCustomView write
	 * through it and commit.
	 */
	private SharedPreferences.Editor pref_editor;
	
	/** Number formatter */
	private NumberFormat numberFormat;
	
	/** Bitmaps of buttons */
	private Bitmap bit_capture;
	/**
	 * Every button bitmap is decoded from a drawable resource and replaced in the constructor by a
	 * copy scaled to its final size, so onDraw only has to copy it into its Rect.
	 */
	private Bitmap bit_flash;
	private Bitmap bit_flash_selected;
	private Bitmap bit_focus;
	private Bitmap bit_add;
	private Bitmap bit_add_inactive;
	private Bitmap bit_delete;
	private Bitmap bit_delete_inactive;
	private Bitmap bit_calmode_length;
	private Bitmap bit_send;
	private Bitmap bit_calmode_object;
	private Bitmap bit_calmode_diameter;
	private Bitmap bit_calmode_length_inactive;
	private Bitmap bit_calmode_object_inactive;
	private Bitmap bit_calmode_diameter_inactive;
	private Bitmap bit_scroll_bound;
	private Bitmap bit_menu;
	private Bitmap bit_apptitle;

	/** Captured image and its screen-sized copy */
	private Bitmap bit_original;
	/**
	 * bit_original is the decoded photo centre-cropped to the screen aspect ratio; bit_screen is
	 * that crop scaled to exactly screenWidth by screenHeight and is used as the view background.
	 * bitOriginalScreenRatio maps screen coordinates into bit_original pixels for the zoom box.
	 */
	private Bitmap bit_screen;
	/** Source square of the zoom box */
	private Rect srcRect;

	/** Rectangles of buttons and text boxes */
	private Rect captureRect;
	/**
	 * Camera buttons sit in a row along the bottom edge, right to left starting from the pane:
	 * capture, then flash one button plus sideOffset further left, then focus.
	 */
	private Rect flashRect;
	private Rect focusRect;
	private Rect deleteRect;
	private Rect addRect;
	private Rect scrollRect;
	/**
	 * These text-box rectangles start empty and are rebuilt in onDraw from measured text bounds,
	 * so getPressKey tests whatever was drawn last. An empty Rect contains no point, so a box
	 * never drawn can't be hit.
	 */
	private Rect unitRect;
	private Rect refLengthRect;
	private Rect refObjectRect;
	private Rect refDiameterRect;
	private Rect titleRect;
	private Rect picResRect;
	private Rect sendRect;
	private Rect menuRect;
	/**
	 * Calibration mode buttons stack down the left edge, each one button high, starting one button
	 * below the top of the screen.
	 */
	private Rect calModeLengthRect;
	private Rect calModeObjectRect;
	private Rect calModeDiameterRect;
	private Rect appTitleRect;
	
	/** Sensor listener */
	private SensorEventListener accelerateListener = new SensorEventListener() {
		// Normalises the gravity vector so its z part is the cosine of the tilt between the screen
		// normal and gravity. acos gives 0 degrees lying flat and 90 degrees upright, and
		// real_inclination is 90 minus that. E.g. z equal to the whole magnitude gives 0 and real
		// 90; z of 0 gives 90 and real 0.
		@Override
		public void onSensorChanged(SensorEvent event) {
			// The division below works in place, so it runs on a copy rather than on event.values
			// itself.
			float[] values = event.values.clone();
			float norm;
			// norm is zero only if all three readings are zero, in which case the divisions give
			// NaN.
			norm = (float) Math.sqrt(values[0] * values[0] + values[1]
					* values[1] + values[2] * values[2]);
			values[0] = values[0] / norm;
			values[1] = values[1] / norm;
			values[2] = values[2] / norm;

			// Rounded to whole degrees, so the verticality display changes in steps of one degree.
			acc_inclination = Math.round(Math.toDegrees((Math
					.acos(values[2]))));
			
			real_inclination = 90-acc_inclination;
			
			sensorUpdateCounter++;
			if(sensorUpdateCounter%1 == 0){
				invalidate();
			}
		}		
		
		// Accuracy changes are ignored.
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	 
	 /** Points for measuring */
	private PointF calOnePoint_1, calOnePoint_2;
	/**
	 * calibrateOneSelectedPoint always refers to one of the two calOnePoint objects rather than a
	 * copy, so moving it moves that endpoint of the reference line.
	 */
	private PointF calibrateOneSelectedPoint;
	/**
	 * Four corners in the order upper left, upper right, bottom right, bottom left. The edge from
	 * corner 0 to corner 1 is the width used for calibration, and the edge from 1 to 2 carries the
	 * height label.
	 */
	private ArrayList<PointF> calibrateTwoPointList;
	private PointF calibrateTwoSelectedPoint;
	private ArrayList<PointF> calibrateThreePointList;
	/**
	 * Centre of the circle through the three calibration points; recomputed whenever one of them
	 * is dragged, and shifted with them when the whole circle is dragged.
	 */
	private PointF calThreeMidPoint;
	private PointF calibrateThreeSelectedPoint;
	/**
	 * Parallel lists: index i in both holds the two ends of one line, so adds and deletes always
	 * change both at the same index.
	 */
	private ArrayList<PointF> lengthPointList_1, lengthPointList_2;
	private PointF lengthSelectedPoint;
	/**
	 * Parallel lists: index i gives one angle, with its vertex in anglePointList_2 and its two
	 * arms running to the points in lists 1 and 3.
	 */
	private ArrayList<PointF> anglePointList_1, anglePointList_2, anglePointList_3;
	// arc color of each angle
	private ArrayList<Integer> angleColorList;
	private PointF angleSelectedPoint;
	/**
	 * Polygon vertices in drawing order; the outline is closed by joining the last vertex back to
	 * the first.
	 */
	private ArrayList<PointF> areaPointList;
	private PointF areaSelectedPoint;
	/**
	 * Parallel lists of three points per circle; diameterMidPointList holds each circle's centre
	 * and diameterColorList its colour id 1 to 4, all kept index-aligned.
	 */
	private ArrayList<PointF> diameterPointList_1, diameterPointList_2, diameterPointList_3;
	private ArrayList<PointF> diameterMidPointList;
	private ArrayList<Integer> diameterColorList;
	private PointF diameterSelectedPoint;
	
	/** Paint for lines, frames, texts and fills */
	private Paint unitTextPaint;
	/**
	 * rl and calDimension paints share the pink used by calibrateLinePaint, marking calibration
	 * text; setTextSize reapplies their sizes when the preference changes.
	 */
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
	
	/**
	 * Four translucent fills chosen by colour id in getUsedArcPaint; the same paint also fills the
	 * background of that angle's result box.
	 */
	private Paint firstAngleArcPaint;
	private Paint secondAngleArcPaint;
	private Paint thirdAngleArcPaint;
	private Paint fourthAngleArcPaint;
	
	/**
	 * Four translucent circle fills chosen by colour id in getUsedDiameterPaint; each also backs
	 * that circle's result box.
	 */
	private Paint firstDiameterPaint;
	private Paint secondDiameterPaint;
	private Paint thirdDiameterPaint;
	private Paint fourthDiameterPaint;
	
	private Paint areaFillPaint;
	
	/**
	 * Stroke widths follow lineWidthValue, and thinLinePaint uses half of it; setLineWidth updates
	 * all of them in place.
	 */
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
		// Only this constructor builds preferences, points, Paints and bitmaps; every access to
		// the activity's fields goes through a cast of the context to ON2DMeasureActivity.
		super(context);
		
		this.context = context;
		// Default title is a fixed prefix plus the activity's count field.
		this.title = "2D-Measurement " + ((ON2DMeasureActivity)this.context).count;
		
		// Get the size
		Display disp = ((ON2DMeasureActivity)this.context).getWindowManager().getDefaultDisplay();
		// getWidth and getHeight of the default display give its size in pixels; all layout below
		// is derived from these two numbers.
		screenWidth = disp.getWidth(); 
		screenHeight = disp.getHeight();
    // E.g. a 1920x1080 screen gives 216-pixel buttons, a pane 216 wide and a sideOffset of 1080/72
    // = 15.
    btnWidth = screenHeight/5; 
    btnHeight = btnWidth;
    paneWidth = btnWidth;
    paneHeight = screenHeight;
    sideOffset = screenHeight/72;
    
    // Get preferences
		pref = PreferenceManager.getDefaultSharedPreferences(this.context);
		// Same keys and defaults as renewData, which rereads them when preferences change.
		pref_editor = pref.edit();
		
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
		// setTextSize above and these two calls run before any Paint exists; their null checks
		// skip the missing Paints, and the Paints created below pick up the sizes and widths they
		// computed.
		setLineWidth();
		setPointSize();		
		
		// Set number format just 2 decimal places
    numberFormat = DecimalFormat.getInstance();
    // At most two fraction digits; grouping and the decimal mark follow the default locale.
    numberFormat.setMaximumFractionDigits(2);
		
		// Get unit and other general setting
		// The unit is read from preferences, so a saved choice overrides the "mm" field default.
		unit = pref.getString(ON2DMeasureActivity.UNIT_PREF, "mm");
					
		// Get saved value of 3 reference objects use for calibration
		calOneLength = pref.getFloat(ON2DMeasureActivity.REF_LENGTH_PREF, 150);
		// Must follow the unit lookup, because getCalibrateObjectDimensions converts the built-in
		// object's millimetre size into that unit.
		calTwoRefObject = pref.getString(ON2DMeasureActivity.REF_OBJECT_PREF, "Credit Card");
		// Sets calTwoWidth, calTwoHeight and WHratio for the chosen object; WHratio shapes the
		// default rectangle built below.
		getCalibrateObjectDimensions();
		calThreeDiameter = pref.getFloat(ON2DMeasureActivity.REF_DIAMETER_PREF, 150);
		
		// the point of calibrate mode 1
		calOnePoint_1 = new PointF(screenWidth/4, (screenHeight*7)/16);
		// The reference line runs from a quarter to 5/8 of the width, 7/16 of the way down.
		calOnePoint_2 = new PointF((screenWidth*5)/8, (screenHeight*7)/16);
		// The first endpoint starts selected so the zoom box has a point to show.
		calibrateOneSelectedPoint = calOnePoint_1;
		
    // the point of calibrate mode 2
		calibrateTwoPointList = new ArrayList<PointF>(5);
		// define default ratio of reference object
		float objectWidth;
		// objectWidth and objectHeight describe the default reference rectangle on screen, centred
		// and with the object's aspect ratio.
		float objectHeight;
		// A landscape object gets 3/8 of the screen width and a height from the ratio; otherwise
		// it gets half the screen height. E.g. a credit card, 85.2 by 53.7 with ratio about 1.59,
		// on a 1920 x 1080 screen is 720 wide and about 454 high.
		if(WHratio > 1){
			objectWidth = (screenWidth*3)/8;
			objectHeight = objectWidth/WHratio;
		}else{
			objectHeight = screenHeight/2;
			objectWidth = WHratio*objectHeight;			
		}
		// Corners go clockwise on screen around the centre; drawing and hit tests join each corner
		// to the next and the last one back to the first.
		calibrateTwoPointList.add( new PointF(screenWidth/2-objectWidth/2, screenHeight/2-objectHeight/2) );							// upper left
		calibrateTwoPointList.add( new PointF(screenWidth/2+objectWidth/2,  screenHeight/2-objectHeight/2) );							// upper right
		calibrateTwoPointList.add( new PointF(screenWidth/2+objectWidth/2,  screenHeight/2+objectHeight/2) );							// bottom right
		calibrateTwoPointList.add( new PointF(screenWidth/2-objectWidth/2,  screenHeight/2+objectHeight/2) );							// bottom left                      
	  // The first corner starts selected.
	  calibrateTwoSelectedPoint = calibrateTwoPointList.get(0);
	  
		// the point of calibrate mode 3
	  calibrateThreePointList = new ArrayList<PointF>(5);
	  // Three points on an arc: the top one at half width and a quarter height, flanked lower down
	  // at 3/8 and 5/8 of the width.
	  calibrateThreePointList.add( new PointF(screenWidth*3/8, (screenHeight*3)/8) );
	  calibrateThreePointList.add( new PointF(screenWidth/2, screenHeight/4) );
	  calibrateThreePointList.add( new PointF((screenWidth*5)/8, (screenHeight*3)/8) );
  	// Must run after the three points exist, because index -1 makes calculateCircleMidPoint read
  	// calibrateThreePointList.
  	calThreeMidPoint = calculateCircleMidPoint(-1);
	  calibrateThreeSelectedPoint = calibrateThreePointList.get(0);
	  
	  // Get cal_pixel. Through calibration 3 modes (Length, Object, Diameter), get length per unit.
	  if(calMode.equals("Ref.Length")){
	  	// calMode still holds its field default here, so in the constructor this first branch is
	  	// the one taken.
	  	cal_pixel = getPixelBetweenPoints( calOnePoint_1, calOnePoint_2 );
	  	cal_length = calOneLength;
	  }else if(calMode.equals("Ref.Object")){
	  	// For the object reference the pixel span is the top edge, from corner 0 to corner 1,
	  	// matched with the object width.
	  	cal_pixel = getPixelBetweenPoints( calibrateTwoPointList.get(0), calibrateTwoPointList.get(1) );
	  	cal_length = calTwoWidth;
	  }else if(calMode.equals("Ref.Diameter")){
	  	// For the circle reference the pixel span is the fitted diameter, computed from the centre
	  	// found above.
	  	cal_pixel = calculateDiameter(-1);
	  	cal_length = calThreeDiameter;
	  }
	  // Every displayed length is a pixel distance times lpp. E.g. 150 mm over 675 pixels gives
	  // about 0.222 mm per pixel.
	  lpp = cal_length/cal_pixel;	
	  
	  // the default points for measuring
		lengthPointList_1 = new ArrayList<PointF>(5);
		lengthPointList_2 = new ArrayList<PointF>(5);
		lengthPointList_1.add( new PointF(screenWidth/4, (screenHeight*9)/16) );
		lengthPointList_2.add( new PointF((screenWidth*5)/8, (screenHeight*9)/16) );
		// The first endpoint of the first line starts selected.
		lengthSelectedPoint = lengthPointList_1.get(0);
		
		// Angle points 
		anglePointList_1 = new ArrayList<PointF>(5);
		anglePointList_2 = new ArrayList<PointF>(5);
		anglePointList_3 = new ArrayList<PointF>(5);
		// Colour ids start at 1; getNextColorIdForAngle later picks the lowest id from 1 to 4 not
		// yet used.
		angleColorList = new ArrayList<Integer>(5);
		anglePointList_1.add( new PointF((screenWidth*5)/8, screenHeight/4) );
		anglePointList_2.add( new PointF(screenWidth/4, (screenHeight*5)/8) );
		anglePointList_3.add( new PointF((screenWidth*5)/8, (screenHeight*5)/8) );
		angleColorList.add(1);
		// The outer point of the first arm starts selected.
		angleSelectedPoint = anglePointList_1.get(0);
		
		// Area points 
		areaPointList = new ArrayList<PointF>(5);
		// The default area is a triangle; the delete rule only removes a vertex when more than
		// three remain, so at least three are always kept.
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
	  // Index 0 matches the circle just added to the three point lists; the centre list must stay
	  // aligned with them.
	  diameterMidPointList.add( calculateCircleMidPoint(0) );
		diameterColorList.add(1);
		diameterSelectedPoint = diameterPointList_1.get(0);

		// Text paints use a dark shadow layer so light text stays readable over any photo.
		unitTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG); 
		unitTextPaint.setTextSize(unitTextSize);
		unitTextPaint.setColor(Color.WHITE);
		unitTextPaint.setShadowLayer(3f, 1f, 1f, Color.BLACK);
		
		rlTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG); 
		rlTextPaint.setTextSize(unitTextSize);
		// Pink text marks calibration values, the same colour as calibrateLinePaint.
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
		// The family name is passed as a string.
		verticalityTextPaint.setTypeface(Typeface.create("null", Typeface.BOLD));
		// A negative skew slants the verticality text forward, setting it apart from the other
		// labels.
		verticalityTextPaint.setTextSkewX(-0.25f);
		verticalityTextPaint.setColor(Color.GREEN);
		verticalityTextPaint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
		
		titleTextPaint =  new Paint(Paint.ANTI_ALIAS_FLAG); 
		titleTextPaint.setTextSize(titleTextSize);
		titleTextPaint.setTypeface(Typeface.create("null", Typeface.BOLD));
		titleTextPaint.setColor(Color.WHITE);
		titleTextPaint.setShadowLayer(3f, 1f, 1f, Color.BLACK);
		
		picResTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG); 
		picResTextPaint.setTextSize(unitTextSize);
		picResTextPaint.setColor(0xFFCAEFFF);
		picResTextPaint.setShadowLayer(3f, 1f, 1f, Color.BLACK);
		
		unitFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG); 
		unitFillPaint.setStyle(Paint.Style.FILL);
		// Translucent black fill drawn behind every text box before its white outline.
		unitFillPaint.setColor(0x66000000);
		
		scrollBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		scrollBorderPaint.setStyle(Paint.Style.STROKE);
		scrollBorderPaint.setStrokeWidth(2);
		scrollBorderPaint.setColor(Color.WHITE);

		pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pointPaint.setStyle(Paint.Style.FILL );
		// Translucent white fill for unselected points; the selected point uses its mode's colour
		// and gets an outline.
		pointPaint.setColor(0x66FFFFFF);
		
		centerPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerPointPaint.setStyle(Paint.Style.FILL );
		// The small centre dot drawn on every point marks its exact position under the finger.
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
		// Fill for the selected calibration point, matching the pink calibration colour.
		calibrateSelectedPointPaint.setColor(0x66E88FEE);
		
		firstAngleArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		firstAngleArcPaint.setStyle(Paint.Style.FILL );
		// Angle colour id 1; the arc and its result box share this fill.
		firstAngleArcPaint.setColor(0x66C22020);
		
		secondAngleArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		secondAngleArcPaint.setStyle(Paint.Style.FILL );
		secondAngleArcPaint.setColor(0x6637AF26);
		
		thirdAngleArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		thirdAngleArcPaint.setStyle(Paint.Style.FILL );
		thirdAngleArcPaint.setColor(0x661D56CA);
		
		fourthAngleArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fourthAngleArcPaint.setStyle(Paint.Style.FILL );
		fourthAngleArcPaint.setColor(0x66D7B515);
		
		firstDiameterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		firstDiameterPaint.setStyle(Paint.Style.FILL );
		// Diameter colour id 1; the circle and its result box share this fill.
		firstDiameterPaint.setColor(0x66FFFE95);
		
		secondDiameterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		secondDiameterPaint.setStyle(Paint.Style.FILL );
		secondDiameterPaint.setColor(0x6637AF26);
		
		thirdDiameterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		thirdDiameterPaint.setStyle(Paint.Style.FILL );
		thirdDiameterPaint.setColor(0x661D56CA);
		
		fourthDiameterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fourthDiameterPaint.setStyle(Paint.Style.FILL );
		fourthDiameterPaint.setColor(0x66C22020);
		
		areaFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		areaFillPaint.setStyle(Paint.Style.FILL );
		// Fill for the whole area polygon and for the area result box.
		areaFillPaint.setColor(0x66C22020);
		
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.STROKE);
		// Stroke width comes from lineWidthValue, set by setLineWidth above.
		linePaint.setStrokeWidth(lineWidthValue);
		linePaint.setColor(Color.WHITE);  
		
		thinLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		thinLinePaint.setStyle(Paint.Style.STROKE);
		// Half the line width, used for point rings and the zoom crosshair.
		thinLinePaint.setStrokeWidth(lineWidthValue/2f);
		thinLinePaint.setColor(Color.WHITE); 
		
		calibrateLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		calibrateLinePaint.setStyle(Paint.Style.STROKE);
		calibrateLinePaint.setStrokeWidth(lineWidthValue);
		// Pink stroke for the calibration reference shape in every mode.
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
		
		// Filtering and dithering smooth the scaled icons when they are drawn into Rects of a
		// different size.
		smoothPaint = new Paint();
		smoothPaint.setAntiAlias(true);
		smoothPaint.setFilterBitmap(true);
		smoothPaint.setDither(true);
		
		// Initialize images
		res = this.context.getResources();
		// Each icon is decoded at resource size and then replaced by a copy scaled to its button
		// size.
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
		// Send and menu icons are 4/5 of a button on each side.
		bit_send = Bitmap.createScaledBitmap(bit_send, (btnWidth*4)/5, (btnHeight*4)/5, true);
		
		bit_scroll_bound  = BitmapFactory.decodeResource(res, R.drawable.round_bound);
		// The round frame drawn over the zoom box is 5/3 of a button, the same size as scrollRect.
		bit_scroll_bound = Bitmap.createScaledBitmap(bit_scroll_bound, (btnWidth*5)/3, (btnHeight*5)/3, true);
		
		bit_menu = BitmapFactory.decodeResource(res, R.drawable.btn_menu);
		bit_menu = Bitmap.createScaledBitmap(bit_menu, (btnWidth*4)/5, (btnHeight*4)/5, true);
		
		// The title image is loaded only when the activity reports adAppear with a non-zero
		// adOffset; it is adOffset high and 500/90 of that wide.
		if(((ON2DMeasureActivity)this.context).adAppear){
			if(((ON2DMeasureActivity)this.context).adOffset != 0){
				bit_apptitle = BitmapFactory.decodeResource(res, R.drawable.title);
				bit_apptitle = Bitmap.createScaledBitmap(bit_apptitle, ((ON2DMeasureActivity)this.context).adOffset*500/90, ((ON2DMeasureActivity)this.context).adOffset, true);
			}
		}
		
		// define rectangles for bitmaps
		captureRect = new Rect(screenWidth - paneWidth - sideOffset - btnWidth, screenHeight - sideOffset - btnHeight, screenWidth - paneWidth - sideOffset, screenHeight - sideOffset);
		// E.g. on 1920 x 1080 with buttons of 216, offset 15 and pane 216, capture spans x 1473 to
		// 1689 and y 849 to 1065, and flash sits one button plus one offset to its left.
		flashRect = new Rect(screenWidth - paneWidth - sideOffset*2 - btnWidth*2, screenHeight - sideOffset - btnHeight, screenWidth - paneWidth - sideOffset*2 - btnWidth, screenHeight - sideOffset);
		focusRect = new Rect(screenWidth - paneWidth - sideOffset*3 - btnWidth*3, screenHeight - sideOffset - btnHeight, screenWidth - paneWidth - sideOffset*3 - btnWidth*2, screenHeight - sideOffset);
		// Delete and add sit at the bottom left, delete first, each one button plus sideOffset
		// apart.
		deleteRect = new Rect(sideOffset, screenHeight - sideOffset - btnHeight, btnWidth + sideOffset, screenHeight - sideOffset);
		addRect = new Rect(sideOffset*2 + btnWidth, screenHeight - sideOffset - btnHeight, sideOffset*2 + btnWidth*2, screenHeight - sideOffset);
		// The zoom box sits just left of the pane above the bottom edge, 5/3 of a button square;
		// it shares screen space with the camera buttons, but getPressKey only reports it with the
		// camera off.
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
		// Same size as the app title bitmap loaded above.
		appTitleRect = new Rect(0, 0, ((ON2DMeasureActivity)this.context).adOffset*500/90, ((ON2DMeasureActivity)this.context).adOffset);
		
		// Rect of camera calibration mode buttons
		calModeLengthRect = new Rect(sideOffset*2, btnHeight, sideOffset*2 + btnWidth, btnHeight*2);
		// Object and diameter reference buttons follow the length button, one button lower each.
		calModeObjectRect = new Rect(sideOffset*2, btnHeight*2, sideOffset*2 + btnWidth, btnHeight*3);
		calModeDiameterRect = new Rect(sideOffset*2, btnHeight*3, sideOffset*2 + btnWidth, btnHeight*4);		
	}

    /**
     * Only stores the context; preferences, point lists, Paints and bitmaps stay unset with this
     * constructor.
     */
    public CustomView (Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context=context;
    }

    /**
     * Only stores the context, like the two-argument form.
     */
    public CustomView (Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context=context;
    }

    /**
     * Draws in layers: the current mode's controls and shapes, then the calibration reference if
     * showCalibration, then the unit and title boxes, then either camera controls or, with the
     * camera off, the zoom box and the menu and send icons. Several hit rectangles are rebuilt
     * here, so getPressKey always tests the layout of the last draw.
     */
    @Override
    public void onDraw(Canvas canvas) {
        // draw menu and feature buttons (png)
        if (mode == 0) { // calibrate view


            // 1. draw pane icons
            if (calMode.equals("Ref.Length")) canvas.drawBitmap(bit_calmode_length, null, calModeLengthRect, null);
            else canvas.drawBitmap(bit_calmode_length_inactive, null, calModeLengthRect, null);
            // The icon matching calMode is drawn active and the other two inactive.
            if (calMode.equals("Ref.Object")) canvas.drawBitmap(bit_calmode_object, null, calModeObjectRect, null);
            else canvas.drawBitmap(bit_calmode_object_inactive, null, calModeObjectRect, null);
            if (calMode.equals("Ref.Diameter")) canvas.drawBitmap(bit_calmode_diameter, null, calModeDiameterRect, null);
            else canvas.drawBitmap(bit_calmode_diameter_inactive, null, calModeDiameterRect, null);

            if (calMode.equals("Ref.Length")) {
                // 2. draw rectangle message box
                String rlString = context.getString(R.string.ref_length_string) + numberFormat.format(cal_length) + unit;
                // The box is sized from the text bounds plus 4*sideOffset of padding and anchored
                // 2*sideOffset above the bottom; refLengthRect is also the touch area that opens
                // the reference-length screen.
                Rect rlRect = new Rect();
                rlTextPaint.getTextBounds(rlString, 0, rlString.length(), rlRect);
                int rlStringWidth = rlRect.width();
                int rlStringHeight = rlRect.height();
                // E.g. with sideOffset 15 and text 30 high, the box runs from 30 pixels above the
                // bottom up to 120 above it.
                refLengthRect = new Rect(sideOffset * 2, screenHeight - sideOffset * 2 - sideOffset * 4 - rlStringHeight,
                        sideOffset * 2 + sideOffset * 4 + rlStringWidth, screenHeight - sideOffset * 2);
                // Corner radius is a quarter of the box height; the fill goes first, then the
                // outline.
                canvas.drawRoundRect(new RectF(refLengthRect), refLengthRect.height()/4, refLengthRect.height()/4, unitFillPaint);
                canvas.drawRoundRect(new RectF(refLengthRect), refLengthRect.height()/4, refLengthRect.height()/4, linePaint);
                // draw the message inside
                canvas.drawText(rlString, sideOffset * 4, screenHeight - (int)(sideOffset * 4.5), rlTextPaint);

                // 3. draw calibration points and line
                if (calOnePoint_1.equals(calibrateOneSelectedPoint) && calibrateOneClicked.equals("Point")) {
                    // The selected endpoint, when a point rather than the line was last hit, gets
                    // the pink disc and a pink ring; other points get the plain translucent disc.
                    canvas.drawCircle(calOnePoint_1.x, calOnePoint_1.y, pointDiameter / 2, calibrateSelectedPointPaint);
                    canvas.drawCircle(calOnePoint_1.x, calOnePoint_1.y, pointDiameter / 6, centerPointPaint);
                    canvas.drawCircle(calOnePoint_1.x, calOnePoint_1.y, pointDiameter / 6, thinLinePaint);
                    canvas.drawCircle(calOnePoint_1.x, calOnePoint_1.y, pointDiameter/2, calibrateLinePaint);
                } else {
                    canvas.drawCircle(calOnePoint_1.x, calOnePoint_1.y, pointDiameter / 2, pointPaint);
                    canvas.drawCircle(calOnePoint_1.x, calOnePoint_1.y, pointDiameter / 6, centerPointPaint);
                    canvas.drawCircle(calOnePoint_1.x, calOnePoint_1.y, pointDiameter / 6, thinLinePaint);
                }
                // The second endpoint uses the same test against calibrateOneSelectedPoint.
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
                // The line turns darker pink while the whole line is grabbed.
                if (calibrateOneClicked.equals("Point")) canvas.drawLine(calOnePoint_1.x, calOnePoint_1.y, calOnePoint_2.x, calOnePoint_2.y, calibrateLinePaint);
                else canvas.drawLine(calOnePoint_1.x, calOnePoint_1.y, calOnePoint_2.x, calOnePoint_2.y, calibrateSelectedLinePaint);

                // 4. draw dimension
                drawDimension(canvas, calDimensionTextPaint, calOnePoint_1, calOnePoint_2, cal_length);

            } else if (calMode.equals("Ref.Object")) {
                // 2. draw rectangle message box
                String roString = context.getString(R.string.ref_object_string) + calTwoRefObject;
                // Same box layout as the length reference, with the object's name instead of a
                // length.
                Rect roRect = new Rect();
                rlTextPaint.getTextBounds(roString, 0, roString.length(), roRect);
                int roStringWidth = roRect.width();
                int roStringHeight = roRect.height();
                // refObjectRect is also the touch area that opens object selection.
                refObjectRect = new Rect(sideOffset * 2, screenHeight - sideOffset * 2 - sideOffset * 4 - roStringHeight,
                        sideOffset * 2 + sideOffset * 4 + roStringWidth, screenHeight - sideOffset * 2);
                canvas.drawRoundRect(new RectF(refObjectRect), refObjectRect.height()/4, refObjectRect.height()/4, unitFillPaint);
                canvas.drawRoundRect(new RectF(refObjectRect), refObjectRect.height()/4, refObjectRect.height()/4, linePaint);
                // draw the message inside
                canvas.drawText(roString, sideOffset * 4, screenHeight - (int)(sideOffset * 4.5), rlTextPaint);

                // 3. draw calibration points and line
                for (int pointIndex=0; pointIndex < calibrateTwoPointList.size(); pointIndex++) {
                    // The corner matching calibrateTwoSelectedPoint is highlighted only while a
                    // point, not the rectangle, was last grabbed.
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
                    // Wraps the last corner to the first so the fourth edge closes the rectangle.
                    int nextIndex = pointIndex == calibrateTwoPointList.size() -1 ? 0 : pointIndex + 1;
                    // All four edges use the darker pink while the rectangle is grabbed.
                    if (calibrateTwoClicked.equals("Point")) canvas.drawLine(calibrateTwoPointList.get(pointIndex).x, calibrateTwoPointList.get(pointIndex).y,
                            calibrateTwoPointList.get(nextIndex).x, calibrateTwoPointList.get(nextIndex).y, calibrateLinePaint);
                    else canvas.drawLine(calibrateTwoPointList.get(pointIndex).x, calibrateTwoPointList.get(pointIndex).y,
                            calibrateTwoPointList.get(nextIndex).x, calibrateTwoPointList.get(nextIndex).y, calibrateSelectedLinePaint);

                    // 4. draw dimension
                    if (pointIndex == 0) {
                        // Only the top edge gets the object width and the right edge the object
                        // height; these labels show the known object size, not a measured value.
                        drawDimension(canvas, calDimensionTextPaint, calibrateTwoPointList.get(pointIndex), calibrateTwoPointList.get(nextIndex), calTwoWidth);
                    } else if (pointIndex == 1) {
                        drawDimension(canvas, calDimensionTextPaint, calibrateTwoPointList.get(pointIndex), calibrateTwoPointList.get(nextIndex), calTwoHeight);
                    }
                }

            } else if (calMode.equals("Ref.Diameter")) {
                // 2. draw rectangle message box
                String rdString = context.getString(R.string.ref_diameter_string) + numberFormat.format(cal_length) + unit;
                // Same layout as the length box, showing the reference diameter.
                Rect rdRect = new Rect();
                rlTextPaint.getTextBounds(rdString, 0, rdString.length(), rdRect);
                int rdStringWidth = rdRect.width();
                int rdStringHeight = rdRect.height();
                // This box starts half a sideOffset higher than the other two reference boxes.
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
                    // The points are drawn after the circle so they stay on top of it.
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
            // Active only with more than one line and a line grabbed, the same conditions
            // getPressKey requires before it returns the delete key.
            if (lengthPointList_1.size() > 1 && lengthClicked.equals("Line")) // at least one line must be retained
                canvas.drawBitmap(bit_delete, null, deleteRect, null);
            else
                canvas.drawBitmap(bit_delete_inactive, null, deleteRect, null);

            // 2. draw lines and points
            for (int pointIndex=0; pointIndex < lengthPointList_1.size(); pointIndex++) {
                // draw the first point
                if (lengthPointList_1.get(pointIndex).equals(lengthSelectedPoint) && lengthClicked.equals("Point")) {
                    // The selected endpoint gets the green disc and a white ring while a point is
                    // grabbed.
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
                    // The second endpoint uses the same test against lengthSelectedPoint.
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
                    // -1 in lengthSelectedLine matches no index, so no line is highlighted then.
                    canvas.drawLine(lengthPointList_1.get(pointIndex).x, lengthPointList_1.get(pointIndex).y,
                            lengthPointList_2.get(pointIndex).x, lengthPointList_2.get(pointIndex).y, lengthSelectedLinePaint);
                } else {
                    canvas.drawLine(lengthPointList_1.get(pointIndex).x, lengthPointList_1.get(pointIndex).y,
                            lengthPointList_2.get(pointIndex).x, lengthPointList_2.get(pointIndex).y, linePaint);
                }

                // draw dimension
                float distance = getPixelBetweenPoints(lengthPointList_1.get(pointIndex), lengthPointList_2.get(pointIndex)) * lpp;
                // The label is written along the line at its midpoint.
                drawDimension(canvas, dimensionTextPaint, lengthPointList_1.get(pointIndex), lengthPointList_2.get(pointIndex), distance);
            }

        } else if (mode == 2) { // angle view
            // 1. button
            if (anglePointList_1.size() < 4) canvas.drawBitmap(bit_add, null, addRect, null);
            else canvas.drawBitmap(bit_add_inactive, null, addRect, null);
            // Add is active while fewer than four angles exist, the same limit getPressKey
            // applies; the colour ids run from 1 to 4.
            if (anglePointList_1.size() > 1 && angleClicked.equals("Line")) // at least one angle must be retained
                canvas.drawBitmap(bit_delete, null, deleteRect, null);
            else
                canvas.drawBitmap(bit_delete_inactive, null, deleteRect, null);
            // 2. draw points and lines
            for (int pointIndex=0; pointIndex < anglePointList_1.size(); pointIndex++) {
                // draw the first point
                if (anglePointList_1.get(pointIndex).equals(angleSelectedPoint) && angleClicked.equals("Point")) {
                    // Highlighting follows the same rule as in length mode, in the angle mode's
                    // blue.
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
                    // A grabbed angle highlights both of its arms.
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
                    // Arm lengths run from each outer point to the vertex and are shown only with
                    // showLength.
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
                    // The selected vertex gets the red disc while a vertex, not an edge, is
                    // grabbed.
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
                // A grabbed edge is drawn highlighted and gets a green handle at its midpoint;
                // touching that handle inserts a new vertex there.
                if (pointIndex==areaSelectedLine && !areaClicked.equals("Point")) {
                    canvas.drawLine(areaPointList.get(pointIndex).x, areaPointList.get(pointIndex).y,
                            areaPointList.get(nextIndex).x, areaPointList.get(nextIndex).y, areaSelectedLinePaint);

                    // draw point at the center of line
                    float lineCenter_x = (areaPointList.get(pointIndex).x + areaPointList.get(nextIndex).x) / 2;
                    // The handle's radius of pointDiameter/3 is the same radius getPressKey tests
                    // for the midpoint hit.
                    float lineCenter_y = (areaPointList.get(pointIndex).y + areaPointList.get(nextIndex).y) / 2;

                    canvas.drawCircle(lineCenter_x, lineCenter_y, pointDiameter / 3, midPointPaint);
                    canvas.drawCircle(lineCenter_x, lineCenter_y, pointDiameter / 6, pointPaint);
                    canvas.drawCircle(lineCenter_x, lineCenter_y, pointDiameter / 6, pointPaint);
                    canvas.drawCircle(lineCenter_x, lineCenter_y, pointDiameter / 6, pointPaint);
                    canvas.drawCircle(lineCenter_x, lineCenter_y, pointDiameter/3, linePaint);
                } else {
                    // Unselected edges use the plain white stroke.
                    canvas.drawLine(areaPointList.get(pointIndex).x, areaPointList.get(pointIndex).y,
                            areaPointList.get(nextIndex).x, areaPointList.get(nextIndex).y, linePaint);
                }
            }
            // draw area
            // build the polygon path
            Path areaPath = new Path();
            // The path isn't closed explicitly; filling a path closes each contour on its own.
            for (int i=0; i < areaPointList.size(); i++) {
                if (i == 0) areaPath.moveTo(areaPointList.get(i).x, areaPointList.get(i).y);
                else areaPath.lineTo(areaPointList.get(i).x, areaPointList.get(i).y);
            }
            // The fill is drawn over the edges and points with the translucent area paint.
            canvas.drawPath(areaPath, areaFillPaint);

            // 3. calculate area of the region
            calculateAreaAndDraw(canvas, areaFillPaint);

            // 4. draw dimensions at each axis
            if (showLength) {
                // Edge lengths use the same wrap-around as the outline, so the closing edge is
                // labelled too.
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
            // Delete needs a grabbed circle and more than one circle, matching getPressKey.
            if (diameterClicked.equals("Line") && diameterPointList_1.size() > 1) // at least one circle must be retained
                canvas.drawBitmap(bit_delete, null, deleteRect, null);
            else
                canvas.drawBitmap(bit_delete_inactive, null, deleteRect, null);

            // 2. calculate diameter, draw its point and axes
            for (int pointIndex=0; pointIndex < diameterPointList_1.size(); pointIndex++) {
                // Each circle is drawn before its three defining points so the points stay on top
                // of its fill.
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
            // With showCalibration the reference shape is drawn in every mode as small dots and
            // the pink line, so it stays visible while measuring; in calibration mode this draws
            // over what was just drawn.
            if (calMode.equals("Ref.Length")) {
                // Only the centre dots are drawn here, smaller than the editable points.
                canvas.drawCircle(calOnePoint_1.x, calOnePoint_1.y, pointDiameter / 6, centerPointPaint);
                canvas.drawCircle(calOnePoint_1.x, calOnePoint_1.y, pointDiameter / 6, thinLinePaint);
                canvas.drawCircle(calOnePoint_2.x, calOnePoint_2.y, pointDiameter / 6, centerPointPaint);
                canvas.drawCircle(calOnePoint_2.x, calOnePoint_2.y, pointDiameter / 6, thinLinePaint);
                canvas.drawLine(calOnePoint_1.x, calOnePoint_1.y, calOnePoint_2.x, calOnePoint_2.y, calibrateLinePaint);

            } else if (calMode.equals("Ref.Object")) {
                // The reference rectangle is outlined with the same wrap-around as in calibration
                // mode.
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
                // Centre dots of the three circle points, drawn after the circle.
                for (int pointIndex=0; pointIndex < calibrateThreePointList.size(); pointIndex++) {
                    canvas.drawCircle(calibrateThreePointList.get(pointIndex).x, calibrateThreePointList.get(pointIndex).y, pointDiameter / 6, centerPointPaint);
                    canvas.drawCircle(calibrateThreePointList.get(pointIndex).x, calibrateThreePointList.get(pointIndex).y, pointDiameter / 6, thinLinePaint);
                }
            }
        }

        // draw unit text rectangle
        String unitString = context.getString(R.string.unit_string) + unit;
        // This local shadows the field; the field this.unitRect, set below, is what getPressKey
        // and the menu, send and verticality placement use.
        Rect unitRect = new Rect();
        unitTextPaint.getTextBounds(unitString, 0, unitString.length(), unitRect);
        int unitStringWidth = unitRect.width();
        int unitStringHeight = unitRect.height();
        int right_end;
        // move off screen when it would overlap the ad
        if (screenWidth - sideOffset * 6 - unitStringWidth - paneWidth < ((ON2DMeasureActivity) context).adWidth * 1.1) {
            // Placing the box at twice the screen width draws it off screen while keeping its size
            // for the items stacked below it; its touch area then lies off screen as well.
            right_end = screenWidth*2;
        } else
            right_end = screenWidth - sideOffset * 6 - unitStringWidth - paneWidth;

        // The box sits 2*sideOffset from the top, left of the pane by the text width plus padding.
        int startX = right_end, startY = sideOffset * 2;
        // E.g. with sideOffset 15 and text 200 by 40, the box is 260 wide and 100 high.
        this.unitRect = new Rect(startX, startY, startX + sideOffset * 4 + unitStringWidth, startY + sideOffset * 4 + unitStringHeight);
        canvas.drawRoundRect(new RectF(this.unitRect), this.unitRect.height()/4, this.unitRect.height()/4, unitFillPaint);
        canvas.drawRoundRect(new RectF(this.unitRect), this.unitRect.height()/4, this.unitRect.height()/4, linePaint);
        // draw the message inside
        canvas.drawText(unitString, startX + sideOffset * 2, startY + sideOffset * 2 + unitStringHeight, unitTextPaint);

        // draw title text rectangle
        if (showTitle && !((ON2DMeasureActivity) context).adAppear) {
            // The title may use the width left after the pane, the unit box and 14 sideOffsets of
            // margin.
            int left_limit_width = screenWidth - paneWidth - this.unitRect.width() - sideOffset * 14;
            String titleString = "" + title;
            // title text size auto-adjustment
            Rect titleRect = new Rect();
            int titleStringWidth, titleStringHeight;
            // Starts 2 above titleTextSize so the first pass tries the full size, then shrinks by
            // 2 until the text fits or the size reaches 2. E.g. a size of 67 that is too wide
            // tries 65, then 63, and so on; the paint keeps the last size tried.
            int tempTextSize = titleTextSize + 2;
            do {
                tempTextSize -= 2;
                titleTextPaint.setTextSize(tempTextSize);
                titleTextPaint.getTextBounds(titleString, 0, titleString.length(), titleRect);
                titleStringWidth = titleRect.width();
                titleStringHeight = titleRect.height();
            } while (titleStringWidth > left_limit_width && tempTextSize > 2);

            // The box wraps the measured text with 4*sideOffset of padding; titleRect also becomes
            // the touch area for renaming.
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
                // Maps tilt to 0..1: upright, real_inclination 0, gives 1.00; 45 degrees gives
                // 0.50; flat gives 0.00.
                double verticality = (90 - Math.abs(real_inclination)) / 90.0;
                String vString = context.getString(R.string.verticality_string) + numberFormat.format(verticality);
                // The text is measured on a fixed sample rather than the live value, so its
                // position doesn't move as the number changes.
                String vStringMax = context.getString(R.string.verticality_string) + "0.00";
                // verticality rectangle
                Rect vRect = new Rect();
                verticalityTextPaint.getTextBounds(vStringMax, 0, vStringMax.length(), vRect);
                int vStringWidth = vRect.width();
                int vStringHeight = vRect.height();
                // draw verticality text colored by value
                float v_x = screenWidth - paneWidth - (int)(sideOffset * 3.5) - vStringWidth;
                // Placed just below the unit box, right-aligned left of the pane.
                float v_y = sideOffset * 4 + this.unitRect.height() + vStringHeight;
                // Moved off screen when it would reach into 1.1 times the activity's adWidth, like
                // the unit box.
                if (v_x < ((ON2DMeasureActivity) context).adWidth * 1.1) v_x = screenWidth*2;
                // Red below 0.35, yellow below 0.8, green otherwise; the shared paint is set back
                // to green after each coloured draw.
                if (verticality < 0.35) {
                    verticalityTextPaint.setColor(0xFFFF2929);
                    canvas.drawText(vString, v_x, v_y, verticalityTextPaint);
                    verticalityTextPaint.setColor(Color.GREEN);
                } else if (verticality < 0.8) {
                    verticalityTextPaint.setColor(Color.YELLOW);
                    canvas.drawText(vString, v_x, v_y, verticalityTextPaint);
                    verticalityTextPaint.setColor(Color.GREEN);
                } else {
                    canvas.drawText(vString, v_x, v_y, verticalityTextPaint);
                }

                // With verticality shown the menu icon sits below the verticality text; otherwise
                // it sits directly below the unit box.
                if (showMenuBtn) {
                    // menu rect
                    startX = screenWidth - paneWidth - sideOffset * 2 - btnWidth * 4 / 5;
                    // startY here already includes the unit box height and the text height, and
                    // the icon is placed a further 3*sideOffset down.
                    startY = sideOffset * 5 + this.unitRect.height() + vStringHeight;
                    menuRect = new Rect(startX, startY + sideOffset * 3,
                            screenWidth - paneWidth - sideOffset * 2,
                            sideOffset * 5 + this.unitRect.height() + vStringHeight + sideOffset * 3 + btnHeight * 4/5);

                    // draw menu button icon
                    canvas.drawBitmap(bit_menu, null, menuRect, smoothPaint);
                }
            } else {
                // Without verticality the menu icon hangs 2*sideOffset below the unit box.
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
            // Uses the titleRect of the last title drawn; before any title is drawn its height is
            // 0, and the resolution box then starts 2*sideOffset from the top.
            int vertical_end = sideOffset * 2 + titleRect.height();
            startX = sideOffset * 2;
            // Math.max keeps the top at or below 0 for the box and the text alike.
            this.picResRect = new Rect(startX, Math.max(vertical_end, 0), startX + sideOffset * 4 + picResStringWidth, Math.max(vertical_end, 0) + sideOffset * 4 + picResStringHeight);
            canvas.drawRoundRect(new RectF(this.picResRect), this.picResRect.height()/4, this.picResRect.height()/4, unitFillPaint);
            canvas.drawRoundRect(new RectF(this.picResRect), this.picResRect.height()/4, this.picResRect.height()/4, linePaint);
            // draw picture resolution
            canvas.drawText(pictureResString, sideOffset * 4, Math.max(vertical_end, 0) + sideOffset * 2 + picResStringHeight, picResTextPaint);

        } else { // during camera off
            // draw zoomed point
            if (bit_screen != null && showPointZoom) {
                // The zoom source is a square of btnWidth/5 screen pixels around the selected
                // point, scaled into bit_original pixels. E.g. with a ratio of 2 and btnWidth 216,
                // half the side is (int)(2*216/10) = 43, so 86 original pixels fill the box.
                if (mode == 0) {
                    if (calMode.equals("Ref.Length")) {
                        // Calibration mode zooms on the selected point of whichever reference is
                        // active.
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
                    // Each measuring mode zooms on its own selected point.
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
                // A new box-sized bitmap is made for each draw, so the circular mask below starts
                // from transparent pixels.
                Bitmap outputBit = Bitmap.createBitmap(scrollRect.width(), scrollRect.height(), Bitmap.Config.ARGB_8888);
                Canvas pCanvas = new Canvas(outputBit);
                // The destination square uses the box width for both sides.
                Rect destRect = new Rect(0, 0, scrollRect.width(), scrollRect.width());
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(0xFF424242);
                pCanvas.drawARGB(0, 0, 0, 0);
                // The grey disc, 96% of the box width, is the mask: with SRC_IN the photo below
                // keeps only the pixels inside it, giving a round magnifier.
                pCanvas.drawCircle(scrollRect.width()/2, scrollRect.height()/2, (int)(scrollRect.width()*0.96/2), paint);
                // SRC_IN keeps the source only where the destination already has alpha, that is
                // inside the disc.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                // Draws the cropped photo region scaled up into the masked bitmap.
                pCanvas.drawBitmap(bit_original, srcRect, destRect, paint);

                // draw scroll view
                canvas.drawBitmap(outputBit, null, scrollRect, null); // draw zoomed view
                // The round frame bitmap is drawn over the magnified image with filtering.
                canvas.drawBitmap(bit_scroll_bound, null, scrollRect, smoothPaint); // draw zoomed view's boundary
                // draw zoomed view's cross line on the center
                canvas.drawLine(scrollRect.centerX() - scrollRect.width()/3, scrollRect.centerY(),
                        scrollRect.centerX() + scrollRect.width()/3, scrollRect.centerY(), thinLinePaint);
                canvas.drawLine(scrollRect.centerX(), scrollRect.centerY() - scrollRect.height()/3,
                        scrollRect.centerX(), scrollRect.centerY() + scrollRect.height()/3, thinLinePaint);
            }

            // With the camera off the menu icon always sits directly below the unit box.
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
                    // The send icon stacks below the menu icon when that is shown, otherwise
                    // directly below the unit box.
                    startX = screenWidth - paneWidth - sideOffset * 2 - btnWidth * 4 / 5;
                    startY = menuRect.bottom;
                    sendRect = new Rect(startX, startY + sideOffset,
                            screenWidth - paneWidth - sideOffset * 2,
                            menuRect.bottom + sideOffset + btnHeight * 4 / 5);
                } else {
                    // Same position the menu icon would take, since that one is hidden.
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

        // The parent draw runs last, over the overlay.
        super.onDraw(canvas);
    }

	/**
	 * DOWN classifies the touch with getPressKey and either acts at once, for buttons, dialogs,
	 * adds and deletes, or arms a drag flag; MOVE applies the finger's movement to what was armed;
	 * UP disarms everything. Every event is consumed and followed by a redraw.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// The parent's result is ignored; this method returns true for every event, so the view
		// keeps receiving the MOVE and UP events that follow a DOWN.
		super.onTouchEvent(event);
			
		// Secondary-finger down and up actions carry a pointer index and match none of the DOWN,
		// MOVE or UP branches below.
		int action = event.getAction();
		
		int touchX = (int)event.getX();
		int touchY = (int)event.getY();
		
		if(action == MotionEvent.ACTION_DOWN) {
			
			// getPressKey can also change the selected point or line before it returns its label,
			// so the branches below act on the freshly selected item.
			String keyPressed = getPressKey(touchX,touchY);
			
			// Labels are compared as strings, so each one here must match getPressKey's text
			// exactly.
			if(keyPressed.equals("Camera Capture")) 
				((ON2DMeasureActivity) context).startCameraCapture();
			else if(keyPressed.equals("Camera Flash")) 
				((ON2DMeasureActivity) context).startCameraFlash();
			else if(keyPressed.equals("Camera Focus")) 
				((ON2DMeasureActivity) context).startCameraFocus();
			else if(keyPressed.equals("Change Picture Resolution")) 
	        ((ON2DMeasureActivity) context).showDialog(ON2DMeasureActivity.CHANGE_RESOLUTION_DIALOG);
			else if(keyPressed.equals("Change Unit")) 
				((ON2DMeasureActivity) context).triggerUnitSelection();
			else if(keyPressed.equals("Change Title")) {
				// The current title is passed along; the activity receives the result under
				// TITLE_ACTIVITY_CODE.
				Intent titleIntent = new Intent(context, TitleActivity.class);
	  	    	titleIntent.putExtra(ON2DMeasureActivity.TITLE_NAME, title);        
	  	    	((ON2DMeasureActivity) context).startActivityForResult(titleIntent, 
	  	    			ON2DMeasureActivity.TITLE_ACTIVITY_CODE);
			}

			else if(keyPressed.equals("Add Length Line")) {
				
				// New lines always appear at the same spot, from a quarter to half the width and
				// three quarters down, so repeated adds stack on each other.
				lengthPointList_1.add(new PointF(screenWidth/4,screenHeight*3/4));
				lengthPointList_2.add(new PointF(screenWidth/2,screenHeight*3/4));
				
			}
			else if(keyPressed.equals("Delete Length Line")) {
				
				// Records whether the selection must move before the lists shrink.
				boolean selectedPointDeleted = false;
				
				// Relies on lengthSelectedLine being a valid index: getPressKey only returns this
				// key while lengthClicked is "Line", which is set by a line hit that also stores
				// the index.
				if(lengthSelectedPoint.equals(lengthPointList_1.get(lengthSelectedLine)) || 
						lengthSelectedPoint.equals(lengthPointList_2.get(lengthSelectedLine)))
					//if the currently selected point is deleted, we have to do: 
					//1. make another point selected; 2. change the mode of this point to "Point"; 3. set the selected line to -1(no line is selected)
					selectedPointDeleted = true;
				
				// Removes by index from both lists so they stay aligned.
				lengthPointList_1.remove(lengthSelectedLine);
				lengthPointList_2.remove(lengthSelectedLine);

				// Returning to point mode makes the delete button inactive until another line is
				// grabbed.
				lengthClicked = "Point";
				lengthSelectedLine = -1;	//no line is selected
				if(selectedPointDeleted)	//if the selected point is deleted, we have to select another point
					lengthSelectedPoint = lengthPointList_1.get(0);//select point 0
			}
			else if(keyPressed.equals("Add Angle Lines")) {
				
				// The new angle's vertex is the middle point, at a quarter width and three
				// quarters down.
				anglePointList_1.add(new PointF(screenWidth/2,screenHeight/2));
				anglePointList_2.add(new PointF(screenWidth/4,screenHeight*3/4));
				anglePointList_3.add(new PointF(screenWidth/2,screenHeight*3/4));
				
				// Lowest free colour id, so a colour freed by a delete is reused.
				angleColorList.add(getNextColorIdForAngle());
				
			}
			
			else if(keyPressed.equals("Delete Angle Lines")) {
				
				// Same bookkeeping as the length delete, across three point lists.
				boolean selectedPointDeleted = false;
				
				// angleSelectedLine was stored by the angle line hit that set angleClicked to
				// "Line".
				if(angleSelectedPoint.equals(anglePointList_1.get(angleSelectedLine)) || 
						angleSelectedPoint.equals(anglePointList_2.get(angleSelectedLine)) || 
						angleSelectedPoint.equals(anglePointList_3.get(angleSelectedLine)))
					//if the currently selected point is deleted, we have to do: 
					//1. make another point selected; 2. change the mode of this point to "Point"; 3. set the selected line to -1(no line is selected)
					selectedPointDeleted = true;
				
				// All three lists lose the same index to stay aligned.
				anglePointList_1.remove(angleSelectedLine);
				anglePointList_2.remove(angleSelectedLine);
				anglePointList_3.remove(angleSelectedLine);
				
				// An int argument makes this remove the entry at that index, not the Integer with
				// that value.
				angleColorList.remove(angleSelectedLine);
				
				// The selection state goes back to points, as after a length delete.
				angleClicked = "Point";
				angleSelectedLine = -1;		//no line is selected
				if(selectedPointDeleted)	//if the selected point is deleted, we have to do another point selected
					angleSelectedPoint = anglePointList_1.get(0);//change the selected point to the first point
			}
			
			else if(keyPressed.equals("Delete Area Point")) {
				
				// Stays -1 if the selected point isn't in the list, in which case nothing is
				// removed.
				int deletedIndex = -1;
				// The loop stops at the first match, so a second point equal to the selected one
				// stays.
				for(int i=0; i<areaPointList.size(); i++) 
					if(areaSelectedPoint.equals(areaPointList.get(i))) {
						// Removing inside the loop is fine only because the loop stops right
						// after.
						areaPointList.remove(i);
						deletedIndex = i;
						break;
					}
				
				// The selection moves to the previous vertex, or to the new last vertex when
				// vertex 0 was removed. E.g. deleting index 2 of five leaves four and selects
				// index 1.
				if(deletedIndex >= 1)			//change the currently selected point
					areaSelectedPoint = areaPointList.get(deletedIndex-1);
				else	//if deletedIndex == 0 -> point 0 is deleted -> change selected point to the last one
					areaSelectedPoint = areaPointList.get(areaPointList.size()-1);
				
				if(deletedIndex >= 1)	//change the currently selected line
					areaSelectedLine = areaSelectedLine-1;
				else	//if deletedIndex == 0 -> point 0 is deleted -> change selected line to the last one
					areaSelectedLine = areaPointList.size()-1;
				

				
			}		
			
			else if(keyPressed.equals("Add Diameter Circle")) {
				
				// The new circle's three points sit on a small arc left of centre, below the
				// default one.
				diameterPointList_1.add(new PointF(screenWidth*4/16,screenHeight*5/8));
				diameterPointList_2.add(new PointF(screenWidth*5/16,screenHeight*4/8));
				diameterPointList_3.add(new PointF(screenWidth*6/16,screenHeight*5/8));
				
				// The centre is computed for the lists' new last index, keeping
				// diameterMidPointList aligned.
				diameterMidPointList.add(calculateCircleMidPoint(diameterPointList_1.size()-1));
				
				// Lowest free colour id from 1 to 4.
				diameterColorList.add(getNextColorIdForDiameter());
				
			}
			
			else if(keyPressed.equals("Delete Diameter Circle")) {
				
				// Same bookkeeping as the angle delete, for the circle grabbed by the last
				// diameter line hit.
				boolean selectedPointDeleted = false;
				
				//check whether the currently selected point is in the selected circle
				if(diameterSelectedPoint.equals(diameterPointList_1.get(diameterSelectedLine)) || 
						diameterSelectedPoint.equals(diameterPointList_2.get(diameterSelectedLine)) || 
						diameterSelectedPoint.equals(diameterPointList_3.get(diameterSelectedLine)))
					//if the currently selected point is deleted, we have to do: 
					//1. make another point selected; 2. change the mode of this point to "Point"; 3. set the selected line to -1(no line is selected)
					selectedPointDeleted = true;
				
				// Each point list loses the same index.
				diameterPointList_1.remove(diameterSelectedLine);
				diameterPointList_2.remove(diameterSelectedLine);
				diameterPointList_3.remove(diameterSelectedLine);
				
				// The centre and colour lists lose that index too, so all five lists stay aligned.
				diameterMidPointList.remove(diameterSelectedLine);
				
				diameterColorList.remove(diameterSelectedLine);
				
				// Back to point mode with no circle selected.
				diameterClicked = "Point";
				diameterSelectedLine = -1;		//no line is selected
				
				if(selectedPointDeleted)		//if point deleted in deleted line, select a new point
					diameterSelectedPoint = diameterPointList_1.get(0);//change the selected point to the first point
				
			}
			
			else if(keyPressed.equals("Scroll Box")) {
				// A scroll drag can only start inside the zoom box; MOVE checks containment again
				// on each event.
				pointerScrolling = true;
				tempx = touchX;
				tempy = touchY;
			}
			else if(keyPressed.equals("Calibrate One Point Clicked")) {
				//set a temporary global variable
				pointerMoving = true;
				// Point hits record the touch position as the start of a full-speed drag.
				tempx = touchX;
				tempy = touchY;
				calibrateOneClicked = "Point";
			}
			else if(keyPressed.equals("Calibrate One Line Clicked")) {
				//set a temporary global variable
				lineMoving = true;
				// Line hits arm lineMoving, which moves the whole reference shape.
				tempx = touchX;
				tempy = touchY;
				calibrateOneClicked = "Line";
			}
			else if(keyPressed.equals("Calibrate Two Point Clicked")) {
				//set a temporary global variable
				pointerMoving = true;
				tempx = touchX;
				tempy = touchY;
				calibrateTwoClicked = "Point";
			}
			else if(keyPressed.equals("Calibrate Three Point Clicked")) {
				//set a temporary global variable
				pointerMoving = true;
				tempx = touchX;
				tempy = touchY;
				calibrateThreeClicked = "Point";
			}
			else if(keyPressed.equals("Calibrate Two Line Clicked")) {
				//set a temporary global variable
				lineMoving = true;
				tempx = touchX;
				tempy = touchY;
				calibrateTwoClicked = "Line";
			}
			else if(keyPressed.equals("Calibrate Three Line Clicked")) {
				//set a temporary global variable
				lineMoving = true;
				tempx = touchX;
				tempy = touchY;
				calibrateThreeClicked = "Line";
			}
			else if(keyPressed.equals("Length Point Clicked")) {
				//set a temporary global variable
				pointerMoving = true;
				tempx = touchX;
				tempy = touchY;
				// A point hit resets the mode to "Point", so the highlight and delete button
				// follow the point.
				lengthClicked = "Point";
			}
			else if(keyPressed.equals("Length Line Clicked")) {
				//set a temporary global variable
				lineMoving = true;
				tempx = touchX;
				tempy = touchY;
				// A line hit switches to "Line"; getPressKey has already stored
				// lengthSelectedLine.
				lengthClicked = "Line";
			}
			else if(keyPressed.equals("Angle Point Clicked")) {
				//set a temporary global variable
				pointerMoving = true;
				tempx = touchX;
				tempy = touchY;
				// As in length mode, for the angle's selected point.
				angleClicked = "Point";
			}
			else if(keyPressed.equals("Angle Line Clicked")) {
				//set a temporary global variable
				lineMoving = true;
				tempx = touchX;
				tempy = touchY;
				// getPressKey stored angleSelectedLine before returning this key.
				angleClicked = "Line";		
			}
			else if(keyPressed.equals("Area Point Clicked")) {
				//set a temporary global variable
				pointerMoving = true;
				tempx = touchX;
				tempy = touchY;
				// Also makes the area delete button active, if more than three vertices exist.
				areaClicked = "Point";
			}
			else if(keyPressed.equals("Area Line Clicked")) {
				//set a temporary global variable
				lineMoving = true;
				tempx = touchX;
				tempy = touchY;
				// In area mode a grabbed edge moves the whole polygon on MOVE.
				areaClicked = "Line";
			}
			else if(keyPressed.equals("Diameter Point Clicked")) {
				//set a temporary global variable
				pointerMoving = true;
				tempx = touchX;
				tempy = touchY;
				// Points of any circle select that point for dragging.
				diameterClicked = "Point";
			}
			else if(keyPressed.equals("Diameter Line Clicked")) {
				//set a temporary global variable
				lineMoving = true;
				tempx = touchX;
				tempy = touchY;
				// getPressKey stored diameterSelectedLine before returning this key.
				diameterClicked = "Line";
			}
			
			else if(keyPressed.equals("Area Mid Point Clicked")) {

				// The new vertex goes between the grabbed edge's two ends, at index
				// areaSelectedLine + 1, wrapping the second end to 0 for the closing edge. E.g.
				// edge 3 of a four-vertex polygon joins vertices 3 and 0, and the midpoint is
				// inserted at index 4.
				int index = areaSelectedLine+1;
				int indexForMid2 = index;
				
				// Only the closing edge needs the wrap; for any other edge the second end is at
				// index itself before insertion.
				if(index == areaPointList.size())
					indexForMid2 = 0;
				
				// The midpoint is taken before insertion, while index-1 and indexForMid2 still
				// name the edge's ends.
				PointF midPoint = getMidPoint(areaPointList.get(index-1), areaPointList.get(indexForMid2));
				// Inserting shifts later vertices up by one, which keeps the outline order.
				areaPointList.add(index, midPoint);
				
				// The new vertex becomes selected and is dragged by the same touch, since
				// pointerMoving is set next.
				areaSelectedPoint = midPoint;
				//set a temporary global variable
				pointerMoving = true;
				tempx = touchX;
				tempy = touchY;
				areaClicked = "Point";
				
			}
			else if(keyPressed.equals("Change Ref Length")) {
				// The activity receives the result under REF_LENGTH_ACTIVITY_CODE.
				Intent changeCalibrateOneIntent = new Intent(context, RefLengthActivity.class);
				((ON2DMeasureActivity) context).startActivityForResult(changeCalibrateOneIntent, 
						ON2DMeasureActivity.REF_LENGTH_ACTIVITY_CODE);
			}
			else if(keyPressed.equals("Change Ref Object")) {
				((ON2DMeasureActivity) context).triggerObjectSelection();
			}
			else if(keyPressed.equals("Change Ref Diameter")) {
				// The activity receives the result under REF_DIAMETER_ACTIVITY_CODE.
				Intent changeCalibrateThreeIntent = new Intent(context, RefDiameterActivity.class);
				((ON2DMeasureActivity) context).startActivityForResult(changeCalibrateThreeIntent, 
						ON2DMeasureActivity.REF_DIAMETER_ACTIVITY_CODE);
			}
			
			//start calibration mode -- Ref.Length
			else if(keyPressed.equals("Cal Mode Length")) {
				// Switching reference only changes calMode and the displayed length; lpp isn't
				// recalculated here, the finalizeCalibrate methods do that from the current points
				// and cal_length.
				calMode = "Ref.Length";
				cal_length = calOneLength;
			}
			//start calibration mode -- Ref.Object
			else if(keyPressed.equals("Cal Mode Object")) {
				// The object reference calibrates on its width.
				calMode = "Ref.Object";
				cal_length = calTwoWidth;
			}
			//start calibration mode -- Ref.Diameter
			else if(keyPressed.equals("Cal Mode Diameter")) {
				// The circle reference calibrates on its diameter.
				calMode = "Ref.Diameter";
				cal_length = calThreeDiameter;
			}
			else if(keyPressed.equals("Send Snapshot")) 
				saveAndSendSnapshot();
			else if(keyPressed.equals("Open Menu")) 
					((ON2DMeasureActivity) context).startMenu();
		
		}

		// Several of the three drag branches below may run on one MOVE, but a single DOWN arms at
		// most one flag and UP clears all, so normally just one applies.
		if(action == MotionEvent.ACTION_MOVE)
		{	
			//inside the scroll box the selected point moves at 1/15 of the finger movement
			if(pointerScrolling && scrollRect.contains(touchX,touchY)) {
				// Scroll drags only move points, never whole shapes: each branch requires the
				// mode's clicked state to be "Point".
				if(mode == 0) {	//calibrate mode
					if(calMode.equals("Ref.Length") && calibrateOneClicked.equals("Point")) {
						// E.g. a 30-pixel finger move inside the box shifts the point 2 pixels,
						// for fine placement.
						calibrateOneSelectedPoint.x = calibrateOneSelectedPoint.x + (touchX-tempx)/15.0F;
						calibrateOneSelectedPoint.y = calibrateOneSelectedPoint.y + (touchY-tempy)/15.0F;
						tempx = touchX;
						tempy = touchY;
						((ON2DMeasureActivity) context).modified = true;
					}	
					else if(calMode.equals("Ref.Object") && calibrateTwoClicked.equals("Point")) {
						// Moves one rectangle corner; the rectangle may become any four-sided
						// shape.
						calibrateTwoSelectedPoint.x = calibrateTwoSelectedPoint.x + (touchX-tempx)/15.0F;
						calibrateTwoSelectedPoint.y = calibrateTwoSelectedPoint.y + (touchY-tempy)/15.0F;
						
						tempx = touchX;
						tempy = touchY;
						((ON2DMeasureActivity) context).modified = true;
					}	
					else if(calMode.equals("Ref.Diameter") && calibrateThreeClicked.equals("Point")) {
						// After moving a point the circle's centre is recomputed from all three.
						calibrateThreeSelectedPoint.x = calibrateThreeSelectedPoint.x + (touchX-tempx)/15.0F;
						calibrateThreeSelectedPoint.y = calibrateThreeSelectedPoint.y + (touchY-tempy)/15.0F;
						
						tempx = touchX;
						tempy = touchY;
						//recompute the middle point of the reference circle
						calThreeMidPoint.set(calculateCircleMidPoint(-1));
						((ON2DMeasureActivity) context).modified = true;
					}
				}
				else if(mode == 1) {
					if(lengthClicked.equals("Point")) {
						// lengthSelectedPoint is the list entry itself, so this edits the line
						// directly.
						lengthSelectedPoint.x = lengthSelectedPoint.x + (touchX-tempx)/15.0F;
						lengthSelectedPoint.y = lengthSelectedPoint.y + (touchY-tempy)/15.0F;
						tempx = touchX;
						tempy = touchY;
						((ON2DMeasureActivity) context).modified = true;
					}
				}
				else if(mode == 2) {
					if(angleClicked.equals("Point")) {
						angleSelectedPoint.x = angleSelectedPoint.x + (touchX-tempx)/15.0F;
						angleSelectedPoint.y = angleSelectedPoint.y + (touchY-tempy)/15.0F;
						tempx = touchX;
						tempy = touchY;
						((ON2DMeasureActivity) context).modified = true;
					}
				}
				else if(mode == 3) {
					if(areaClicked.equals("Point")) {
						areaSelectedPoint.x = areaSelectedPoint.x + (touchX-tempx)/15.0F;
						areaSelectedPoint.y = areaSelectedPoint.y + (touchY-tempy)/15.0F;
						tempx = touchX;
						tempy = touchY;
						((ON2DMeasureActivity) context).modified = true;
					}
				}
				else if(mode == 4) {
					if(diameterClicked.equals("Point")) {
						// Same slowed movement for a circle's defining point.
						diameterSelectedPoint.x = diameterSelectedPoint.x + (touchX-tempx)/15.0F;
						diameterSelectedPoint.y = diameterSelectedPoint.y + (touchY-tempy)/15.0F;
						tempx = touchX;
						tempy = touchY;
						//refresh the mid point of moved points
						for(int i=0; i<diameterPointList_1.size(); i++) {
							// Every circle holding a point equal to the moved one gets its centre
							// recomputed.
							if(diameterSelectedPoint.equals(diameterPointList_1.get(i)) ||
									diameterSelectedPoint.equals(diameterPointList_2.get(i)) ||
									diameterSelectedPoint.equals(diameterPointList_3.get(i)))
								diameterMidPointList.set(i, calculateCircleMidPoint(i));
						}
						
						((ON2DMeasureActivity) context).modified = true;
					}
				}
			}
			
			// Full-speed drag: the selected point follows the finger one to one.
			if(pointerMoving) {
				if(mode == 0) {	//calibrate mode
					if(calMode.equals("Ref.Length")) {
						// The delta is applied and then the stored position is updated, so each
						// movement counts once.
						calibrateOneSelectedPoint.x = calibrateOneSelectedPoint.x + (touchX-tempx);
						calibrateOneSelectedPoint.y = calibrateOneSelectedPoint.y + (touchY-tempy);
						tempx = touchX;
						tempy = touchY;
						((ON2DMeasureActivity) context).modified = true;
					}	
					else if(calMode.equals("Ref.Object")) {
						calibrateTwoSelectedPoint.x = calibrateTwoSelectedPoint.x + (touchX-tempx);
						calibrateTwoSelectedPoint.y = calibrateTwoSelectedPoint.y + (touchY-tempy);
						
						tempx = touchX;
						tempy = touchY;
						((ON2DMeasureActivity) context).modified = true;
					}	
					else if(calMode.equals("Ref.Diameter")) {
						calibrateThreeSelectedPoint.x = calibrateThreeSelectedPoint.x + (touchX-tempx);
						calibrateThreeSelectedPoint.y = calibrateThreeSelectedPoint.y + (touchY-tempy);
						
						tempx = touchX;
						tempy = touchY;
						//recompute the middle point of the reference circle
						calThreeMidPoint.set(calculateCircleMidPoint(-1));
						((ON2DMeasureActivity) context).modified = true;
					}	
				}
				else if(mode == 1) {
					// Moves only the selected end, which changes the measured length.
					lengthSelectedPoint.x = lengthSelectedPoint.x + (touchX-tempx);
					lengthSelectedPoint.y = lengthSelectedPoint.y + (touchY-tempy);
					tempx = touchX;
					tempy = touchY;
					((ON2DMeasureActivity) context).modified = true;
				}
				else if(mode == 2) {
					angleSelectedPoint.x = angleSelectedPoint.x + (touchX-tempx);
					angleSelectedPoint.y = angleSelectedPoint.y + (touchY-tempy);
					tempx = touchX;
					tempy = touchY;
					((ON2DMeasureActivity) context).modified = true;
				}
				else if(mode == 3) {
					areaSelectedPoint.x = areaSelectedPoint.x + (touchX-tempx);
					areaSelectedPoint.y = areaSelectedPoint.y + (touchY-tempy);
					tempx = touchX;
					tempy = touchY;
					((ON2DMeasureActivity) context).modified = true;
				}
				else if(mode == 4) {
					diameterSelectedPoint.x = diameterSelectedPoint.x + (touchX-tempx);
					diameterSelectedPoint.y = diameterSelectedPoint.y + (touchY-tempy);
					tempx = touchX;
					tempy = touchY;
					//refresh the mid point of moved points
					for(int i=0; i<diameterPointList_1.size(); i++) {
						if(diameterSelectedPoint.equals(diameterPointList_1.get(i)) ||
								diameterSelectedPoint.equals(diameterPointList_2.get(i)) ||
								diameterSelectedPoint.equals(diameterPointList_3.get(i)))
							diameterMidPointList.set(i, calculateCircleMidPoint(i));
					}
					((ON2DMeasureActivity) context).modified = true;
				}
				
			}
			
			// Moves every point of the grabbed shape by the same delta, so its measured size stays
			// the same.
			if(lineMoving) {
				if(mode == 0) {	//calibrate mode
					if(calMode.equals("Ref.Length")) {
						// Both ends move together, keeping the reference length in pixels and so
						// lpp unchanged.
						calOnePoint_1.x = calOnePoint_1.x + (touchX-tempx);
						calOnePoint_1.y = calOnePoint_1.y + (touchY-tempy);
						calOnePoint_2.x = calOnePoint_2.x + (touchX-tempx);
						calOnePoint_2.y = calOnePoint_2.y + (touchY-tempy);
						tempx = touchX;
						tempy = touchY;
						((ON2DMeasureActivity) context).modified = true;
					}
					else if(calMode.equals("Ref.Object")) {
						// All four corners shift together.
						for(int i=0; i<calibrateTwoPointList.size(); i++) {
							calibrateTwoPointList.get(i).x = calibrateTwoPointList.get(i).x + (touchX-tempx);
							calibrateTwoPointList.get(i).y = calibrateTwoPointList.get(i).y + (touchY-tempy);
						}
						tempx = touchX;
						tempy = touchY;
						((ON2DMeasureActivity) context).modified = true;
					}
					else if(calMode.equals("Ref.Diameter")) {
						for(int i=0; i<calibrateThreePointList.size(); i++) {
							calibrateThreePointList.get(i).x = calibrateThreePointList.get(i).x + (touchX-tempx);
							calibrateThreePointList.get(i).y = calibrateThreePointList.get(i).y + (touchY-tempy);
						}
						// The centre is shifted rather than recomputed, since moving all three
						// points by the same amount moves the circle unchanged.
						calThreeMidPoint.x = calThreeMidPoint.x + (touchX-tempx);
						calThreeMidPoint.y = calThreeMidPoint.y + (touchY-tempy);
						tempx = touchX;
						tempy = touchY;
						((ON2DMeasureActivity) context).modified = true;
					}
				}
				else if(mode == 1) {
					// Uses the line index stored by the line hit on DOWN.
					lengthPointList_1.get(lengthSelectedLine).x = lengthPointList_1.get(lengthSelectedLine).x + (touchX-tempx);
					lengthPointList_1.get(lengthSelectedLine).y = lengthPointList_1.get(lengthSelectedLine).y + (touchY-tempy);
					lengthPointList_2.get(lengthSelectedLine).x = lengthPointList_2.get(lengthSelectedLine).x + (touchX-tempx);
					lengthPointList_2.get(lengthSelectedLine).y = lengthPointList_2.get(lengthSelectedLine).y + (touchY-tempy);
					tempx = touchX;
					tempy = touchY;
					((ON2DMeasureActivity) context).modified = true;
				}
				else if(mode == 2) {
					// All three points of the grabbed angle shift, so the angle and arm lengths
					// stay the same.
					anglePointList_1.get(angleSelectedLine).x = anglePointList_1.get(angleSelectedLine).x + (touchX-tempx);
					anglePointList_1.get(angleSelectedLine).y = anglePointList_1.get(angleSelectedLine).y + (touchY-tempy);
					anglePointList_2.get(angleSelectedLine).x = anglePointList_2.get(angleSelectedLine).x + (touchX-tempx);
					anglePointList_2.get(angleSelectedLine).y = anglePointList_2.get(angleSelectedLine).y + (touchY-tempy);
					anglePointList_3.get(angleSelectedLine).x = anglePointList_3.get(angleSelectedLine).x + (touchX-tempx);
					anglePointList_3.get(angleSelectedLine).y = anglePointList_3.get(angleSelectedLine).y + (touchY-tempy);
					tempx = touchX;
					tempy = touchY;
					((ON2DMeasureActivity) context).modified = true;				
				}
				else if(mode == 3) {
					
					// In area mode grabbing any edge moves the whole polygon.
					for(int i=0; i<areaPointList.size(); i++) {
						areaPointList.get(i).x = areaPointList.get(i).x + (touchX-tempx);
						areaPointList.get(i).y = areaPointList.get(i).y + (touchY-tempy);
					}
					
					tempx = touchX;
					tempy = touchY;	
					((ON2DMeasureActivity) context).modified = true;				
				}
				else if(mode == 4) {
					
					// The three points of the grabbed circle shift together; its centre is
					// refreshed below.
					diameterPointList_1.get(diameterSelectedLine).x = diameterPointList_1.get(diameterSelectedLine).x + (touchX-tempx);
					diameterPointList_1.get(diameterSelectedLine).y = diameterPointList_1.get(diameterSelectedLine).y + (touchY-tempy);
					diameterPointList_2.get(diameterSelectedLine).x = diameterPointList_2.get(diameterSelectedLine).x + (touchX-tempx);
					diameterPointList_2.get(diameterSelectedLine).y = diameterPointList_2.get(diameterSelectedLine).y + (touchY-tempy);
					diameterPointList_3.get(diameterSelectedLine).x = diameterPointList_3.get(diameterSelectedLine).x + (touchX-tempx);
					diameterPointList_3.get(diameterSelectedLine).y = diameterPointList_3.get(diameterSelectedLine).y + (touchY-tempy);
					tempx = touchX;
					tempy = touchY;
					
					//refresh the middle points
					for(int i=0; i<diameterPointList_1.size(); i++)
						if(i == diameterSelectedLine)
							diameterMidPointList.set(i, calculateCircleMidPoint(i));

					((ON2DMeasureActivity) context).modified = true;
				}
			}

		}
		
		// Ending a touch disarms every drag, so the next MOVE without a DOWN does nothing.
		if(action == MotionEvent.ACTION_UP) {
			
			pointerScrolling = false;
			pointerMoving = false;
			lineMoving = false;
		}

		
		//update the view by redraw it
		invalidate();
		return true;
		
	}

    /**
     * Returns a label for what lies under (x, y), tested in priority order: unit box,
     * reference-object box, menu, then, only while the activity isn't selecting a mode, unit or
     * object, camera or zoom and send controls, the title, and the current mode's buttons, points
     * and shapes. Point and line hits also store the selected point or line index. Returns
     * "Nothing" when nothing matches.
     */
    public String getPressKey(int x, int y) {
        if (unitRect.contains(x, y)) {
            return "Change Unit";
        } else if (refObjectRect.contains(x, y) && mode == 0 && calMode.equals("Ref.Object")) {
            // Only reported in calibration mode with the object reference active.
            return "Change Ref Object";
        } else if (menuRect.contains(x, y) && showMenuBtn) {
            // Works whenever the menu icon is shown, even while a selection is in progress.
            return "Open Menu";
        } else if (!((ON2DMeasureActivity) context).modeSelecting && !((ON2DMeasureActivity) context).unitSelecting && !((ON2DMeasureActivity) context).objectSelecting) {
            // Camera controls exist only while the camera is on; the zoom box and send icon only
            // while it is off.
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
                // The zoom box only responds when there is a photo and zooming is enabled.
                if (scrollRect.contains(x, y) && (bit_screen != null) && showPointZoom) {
                    return "Scroll Box";
                } else if (sendRect.contains(x, y) && showSendBtn) {
                    return "Send Snapshot";
                }
            }

            // The title box responds in every mode when titles are shown.
            if (titleRect.contains(x, y) && showTitle) {
                return "Change Title";
            }
            // Calibration mode buttons take priority over the reference shapes.
            if (mode == 0) {
                if (calModeLengthRect.contains(x, y)) {
                    return "Cal Mode Length";
                } else if (calModeObjectRect.contains(x, y)) {
                    return "Cal Mode Object";
                } else if (calModeDiameterRect.contains(x, y)) {
                    return "Cal Mode Diameter";
                }
                // Only the active reference's shape can be hit.
                if (calMode.equals("Ref.Length")) {
                    if (refLengthRect.contains(x, y)) {
                        return "Change Ref Length";
                    } else if (isPointClicked(calOnePoint_1, x, y, pointDiameter / 2)) {
                        // Points are tested before the line, so touching an endpoint grabs the
                        // point rather than the whole line.
                        calibrateOneSelectedPoint = calOnePoint_1;
                        return "Calibrate One Point Clicked";
                    } else if (isPointClicked(calOnePoint_2, x, y, pointDiameter / 2)) {
                        calibrateOneSelectedPoint = calOnePoint_2;
                        return "Calibrate One Point Clicked";
                    } else if (isLineClicked(calOnePoint_1, calOnePoint_2, x, y)) {
                        // The line hit moves the whole reference line on MOVE.
                        return "Calibrate One Line Clicked";
                    }
                } else if (calMode.equals("Ref.Object")) {
                    // Corners are tested before edges, so a touch at a corner grabs the corner.
                    for (int i = 0; i < calibrateTwoPointList.size(); i++) {
                        if (isPointClicked(calibrateTwoPointList.get(i), x, y, pointDiameter / 2)) {
                            calibrateTwoSelectedPoint = calibrateTwoPointList.get(i);
                            return "Calibrate Two Point Clicked";
                        }
                    }
                    for (int i = 0; i < calibrateTwoPointList.size(); i++) {
                        // The last edge wraps from corner 3 back to corner 0.
                        int nextIndex = i + 1;
                        if (nextIndex == calibrateTwoPointList.size()) nextIndex = 0;
                        if (isLineClicked(calibrateTwoPointList.get(i), calibrateTwoPointList.get(nextIndex), x, y)) {
                            return "Calibrate Two Line Clicked";
                        }
                    }
                } else if (calMode.equals("Ref.Diameter")) {
                    // The reference box comes before the points so it always opens the diameter
                    // screen.
                    if (refDiameterRect.contains(x, y)) {
                        return "Change Ref Diameter";
                    }
                    // Points before the circle outline, as for the other references.
                    for (int i = 0; i < calibrateThreePointList.size(); i++) {
                        if (isPointClicked(calibrateThreePointList.get(i), x, y, pointDiameter / 2)) {
                            calibrateThreeSelectedPoint = calibrateThreePointList.get(i);
                            return "Calibrate Three Point Clicked";
                        }
                    }
                    // The circle counts as hit within 25 pixels of its outline; see
                    // isCircleClicked.
                    if (isCircleClicked(-1, x, y)) {
                        return "Calibrate Three Line Clicked";
                    }
                }
            } else if (mode == 1) {
                // The add button has no limit in length mode.
                if (addRect.contains(x, y)) {
                    return "Add Length Line";
                } else if (deleteRect.contains(x, y) && lengthPointList_1.size() > 1 && lengthClicked.equals("Line")) {
                    return "Delete Length Line";
                }
                // Lists are scanned in order, so where points overlap a first-list point wins over
                // a second-list one.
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
                // Only after no endpoint matched does a line hit count, storing its index for
                // delete and line dragging.
                for (int i = 0; i < lengthPointList_1.size(); i++) {
                    if (isLineClicked(lengthPointList_1.get(i), lengthPointList_2.get(i), x, y)) {
                        lengthSelectedLine = i;
                        return "Length Line Clicked";
                    }
                }
            } else if (mode == 2) {
                // At most four angles, matching the four colour ids.
                if (addRect.contains(x, y) && anglePointList_1.size() < 4) {
                    return "Add Angle Lines";
                } else if (deleteRect.contains(x, y) && anglePointList_1.size() > 1 && angleClicked.equals("Line")) {
                    return "Delete Angle Lines";
                } else if (addRect.contains(x, y) && anglePointList_1.size() == 4) {
                    // At the limit the add button shows a message instead of returning, and the
                    // point and line checks below still run.
                    Toast.makeText(context, context.getString(R.string.reach_maximum_angle_arc), Toast.LENGTH_SHORT).show();
                }
                // First arm ends, then vertices, then second arm ends: the first match wins.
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
                // Either arm of an angle selects that angle.
                for (int i = 0; i < anglePointList_1.size(); i++) {
                    if (isLineClicked(anglePointList_1.get(i), anglePointList_2.get(i), x, y) || isLineClicked(anglePointList_2.get(i), anglePointList_3.get(i), x, y)) {
                        angleSelectedLine = i;
                        return "Angle Line Clicked";
                    }
                }
            } else if (mode == 3) {
                // Deleting a vertex needs a grabbed vertex and more than three vertices.
                if (deleteRect.contains(x, y) && areaClicked.equals("Point") && areaPointList.size() > 3) {
                    return "Delete Area Point";
                }
                if (areaClicked.equals("Line")) {
                    // Relies on areaSelectedLine from the edge hit that set areaClicked to "Line".
                    int selectedLineFrom = areaSelectedLine;
                    int selectedLineTo = selectedLineFrom + 1;
                    if (selectedLineTo == areaPointList.size()) selectedLineTo = 0;
                    // The midpoint handle is tested before vertices and edges, with the handle's
                    // radius pointDiameter/3 as drawn in onDraw.
                    if (isPointClicked(getMidPoint(areaPointList.get(selectedLineFrom), areaPointList.get(selectedLineTo)), x, y, pointDiameter / 3)) {
                        return "Area Mid Point Clicked";
                    }
                }
                // Vertices come before edges, so touching a corner grabs the corner.
                for (int i = 0; i < areaPointList.size(); i++) {
                    if (isPointClicked(areaPointList.get(i), x, y, pointDiameter / 2)) {
                        areaSelectedPoint = areaPointList.get(i);
                        return "Area Point Clicked";
                    }
                }
                // Edges wrap from the last vertex to the first, matching the drawn outline.
                for (int i = 0; i < areaPointList.size(); i++) {
                    int nextIndex = i + 1;
                    if (nextIndex == areaPointList.size()) nextIndex = 0;
                    if (isLineClicked(areaPointList.get(i), areaPointList.get(nextIndex), x, y)) {
                        areaSelectedLine = i;
                        return "Area Line Clicked";
                    }
                }
            } else if (mode == 4) {
                // At most four circles, matching the four colour ids.
                if (addRect.contains(x, y) && diameterPointList_1.size() < 4) {
                    return "Add Diameter Circle";
                } else if (deleteRect.contains(x, y) && diameterClicked.equals("Line") && diameterPointList_1.size() > 1) {
                    return "Delete Diameter Circle";
                } else if (addRect.contains(x, y) && diameterPointList_1.size() == 4) {
                    Toast.makeText(context, context.getString(R.string.reach_maximum_diameter_circle), Toast.LENGTH_SHORT).show();
                }
                // The three point lists are scanned in order before any circle outline.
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
                // An outline hit stores the circle index for delete and whole-circle dragging.
                for (int i = 0; i < diameterPointList_1.size(); i++) {
                    if (isCircleClicked(i, x, y)) {
                        diameterSelectedLine = i;
                        return "Diameter Line Clicked";
                    }
                }
            }
        }
        // Returned when nothing under the touch is active; onTouchEvent then only redraws.
        return "Nothing";
    }

    /**
     * Returns a new point halfway between A and B; the inputs aren't changed.
     */
    public PointF getMidPoint(PointF A, PointF B) {
        float x = (A.x + B.x) / 2;
        float y = (A.y + B.y) / 2;
        return new PointF(x, y);
    }

    /**
     * True when the touch lies strictly inside a circle of radius range around the point. E.g.
     * point (100,100) with range 67: a touch at (140,150) is about 64 away and hits.
     */
    public boolean isPointClicked(PointF point, int x, int y, int range) {
        float distance = (float) Math.sqrt(Math.pow((point.x - x), 2) + Math.pow((point.y - y), 2));
        return distance < range;
    }

    // i == -1 checks the calibration circle, otherwise the diameter circle at index i
    public boolean isCircleClicked(int i, int x, int y) {
        // The hit band is 25 pixels either side of the circle's outline, fixed in pixels whatever
        // the screen size. E.g. a radius of 200 accepts distances from 175 to 225.
        float tmpPointX = 0;
        float tmpPointY = 0;
        if (i != -1) {
            tmpPointX = diameterMidPointList.get(i).x;
            tmpPointY = diameterMidPointList.get(i).y;
        } else if (i == -1) {
            tmpPointX = calThreeMidPoint.x;
            tmpPointY = calThreeMidPoint.y;
        }
        // Distance from the touch to the circle's stored centre, compared with the radius below.
        float distance = (float) Math.sqrt(Math.pow((x - tmpPointX), 2) + Math.pow((y - tmpPointY), 2));
        // calculateDiameter uses the same index, so -1 measures the calibration circle.
        return distance > calculateDiameter(i) / 2 - 25 && distance < calculateDiameter(i) / 2 + 25;
    }

    /**
     * Returns the lowest id from 1 to 4 not used by any angle, or 0 when all four are taken;
     * getUsedArcPaint maps 0 to the first paint.
     */
    public int getNextColorIdForAngle() {
        for (int i = 1; i <= 4; i++) {
            if (!angleColorList.contains(i)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same rule as for angles, over the diameter colour list.
     */
    public int getNextColorIdForDiameter() {
        for (int i = 1; i <= 4; i++) {
            if (!diameterColorList.contains(i)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Maps colour ids 1 to 4 to the four arc paints; any other id, such as 0, falls back to the
     * first.
     */
    public Paint getUsedArcPaint(int arcColor) {
        if (arcColor == 1) {
            return firstAngleArcPaint;
        } else if (arcColor == 2) {
            return secondAngleArcPaint;
        } else if (arcColor == 3) {
            return thirdAngleArcPaint;
        } else if (arcColor == 4) {
            return fourthAngleArcPaint;
        }
        return firstAngleArcPaint;
    }

    /**
     * Maps colour ids 1 to 4 to the four circle paints, falling back to the first.
     */
    public Paint getUsedDiameterPaint(int diameterColor) {
        if (diameterColor == 1) {
            return firstDiameterPaint;
        } else if (diameterColor == 2) {
            return secondDiameterPaint;
        } else if (diameterColor == 3) {
            return thirdDiameterPaint;
        } else if (diameterColor == 4) {
            return fourthDiameterPaint;
        }
        return firstDiameterPaint;
    }

    /**
     * Straight-line distance in screen pixels; e.g. (0,0) to (30,40) gives 50.
     */
    public float getPixelBetweenPoints(PointF start, PointF end) {
        float x = Math.abs(start.x - end.x);
        float y = Math.abs(start.y - end.y);
        return (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
    }

    /**
     * Finds each arm's direction from the vertex as an angle from 0 to 2 pi in screen coordinates,
     * where y points down, then draws the smaller sector between the arms through
     * drawArcAndMeasure. The arc's size is based on the shorter arm.
     */
    public void calculateAngleAndDraw(Canvas canvas, PointF A, PointF focus, PointF C, Paint paint, int row) {
        float xA = A.x;
        float yA = A.y;
        float xCenter = focus.x;
        float yCenter = focus.y;
        float xC = C.x;
        float yC = C.y;
        double lineA = Math.sqrt(Math.pow((xA - xCenter), 2) + Math.pow((yA - yCenter), 2));
        double lineB = Math.sqrt(Math.pow((xC - xCenter), 2) + Math.pow((yC - yCenter), 2));
        // The shorter arm sets the radius so the arc fits between both arms.
        int radius = (int) Math.min(lineA, lineB);
        // acos of the x part gives 0 to pi; for arms pointing up on screen, dy of 0 or less, it is
        // mirrored to 2 pi minus that. E.g. an arm straight up, dx 0 and dy -100: acos(0) is pi/2,
        // mirrored to 3pi/2, i.e. 270 degrees, which is straight up in drawArc's clockwise-from-x
        // convention. An arm of zero length gives NaN.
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
        // When the arms lie on opposite sides of pi, the direct difference is used if it is at
        // most pi; otherwise the sweep wraps through 0. E.g. A at 200 degrees and B at 10: the
        // difference 190 is over 180, so it starts at A and sweeps 360 - 200 + 10 = 170.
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
            // Both arms on the same side of pi: start at the smaller angle and sweep the
            // difference, which is then under pi.
            if (radianB > radianA) {
                drawArcAndMeasure(canvas, xCenter, yCenter, radianA, radianB - radianA, paint, radius, row);
            } else {
                drawArcAndMeasure(canvas, xCenter, yCenter, radianB, radianA - radianB, paint, radius, row);
            }
        }
    }

    /**
     * Draws a filled sector at 5/8 of the given radius, then the angle in degrees in a box on the
     * left, one row per angle. E.g. row 2 puts its box 2 * (7*sideOffset + textHeight) below the
     * first.
     */
    public void drawArcAndMeasure(Canvas canvas, float xCenter, float yCenter, double radianStart, double radianLength, Paint paint, int radius, int row) {
        int arcR = radius * 5 / 8;
        RectF r = new RectF(xCenter - arcR, yCenter - arcR, xCenter + arcR, yCenter + arcR);
        double degreeStart = radianStart * 180 / Math.PI;
        double degreeLength = radianLength * 180 / Math.PI;
        // useCenter set to true draws a pie slice with its point at the vertex.
        canvas.drawArc(r, (float) degreeStart, (float) degreeLength, true, paint);
        String angleString = "θ: " + numberFormat.format(degreeLength) + "°";
        int heightOffset = sideOffset * 2;
        Rect angleTextSize = new Rect();
        angleResultTextPaint.getTextBounds(angleString, 0, angleString.length(), angleTextSize);
        int textWidth = angleTextSize.width();
        int textHeight = angleTextSize.height();
        // The box row depends on the angle's index, so each angle's result has its own line.
        Rect tmpRect = new Rect(sideOffset * 2, heightOffset + row * (sideOffset * 7 + textHeight), sideOffset * 2 + textWidth + sideOffset * 4, heightOffset + row * (sideOffset * 7 + textHeight) + textHeight + sideOffset * 4);
        // The box uses the arc's own paint, so its colour matches its arc.
        canvas.drawRoundRect(new RectF(tmpRect), tmpRect.height() / 4, tmpRect.height() / 4, paint);
        canvas.drawText(angleString, sideOffset * 4, heightOffset + sideOffset * 2 + textHeight + row * (sideOffset * 7 + textHeight), angleResultTextPaint);
    }

    /*------------------------------------------------------------------------------------------FUNCTIONAL METHODS------------------------------------------------------------------------------------------*/

    //CALCULATE AREA FORMULA
    public void calculateAreaAndDraw(Canvas canvas, Paint paint) {
        // The delete rule keeps at least three vertices, enough for a polygon.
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
        float xC = xSum / numPoints;
        // The average of the vertices is used as a shared apex; each edge forms a triangle with it
        // and the triangle areas are summed.
        float yC = ySum / numPoints;

        //intermediate data
        float xA, yA, xB, yB, d, a, area = 0;

        //divide a polygon into triangles and sum areas
        for (int i = 0; i < numPoints; i++) {
            // Wraps the last vertex to the first so the closing edge's triangle is included.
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
                // Vertical edge written as x - xA = 0, avoiding the division by zero of a slope.
                B = 0;
                C = -xA;
            } else if (yA == yB) {
                //a horizontal line
                A = 0;
                B = -1;
                C = yA;
            } else {
                // A sloped edge is written as y = A x + C, that is A x - y + C = 0, so B is -1 and
                // the point-to-line distance formula below applies.
                A = (yA - yB) / (xA - xB);
                B = -1;
                C = yA - xA * A;
            }

            //calculate distance of triangle's 3rd vertex (centroid) from PQ
            d = Math.abs((A * xC + B * yC + C) / (float) Math.sqrt(Math.pow(A, 2) + Math.pow(B, 2)));

            //calculate length of PQ
            a = (float) Math.sqrt(Math.pow(xA - xB, 2) + Math.pow(yA - yB, 2));

            //sum up the area to area variable, signed by the triangle's turn so that the parts of a
            //concave outline that lie outside it cancel
            area += Math.signum((xA - xC) * (yB - yC) - (xB - xC) * (yA - yC)) * d * lpp * a * lpp / 2;
        }
        // The signed triangle areas sum to the polygon's area, and abs makes the result
        // independent of vertex order. E.g. the square (0,0), (10,0), (10,10), (0,10) with lpp 1
        // has apex (5,5), four triangles of 10 * 5 / 2 = 25, total 100.
        area = Math.abs(area);

        //show area inside rounded rect
        String text = context.getString(R.string.area_string) + numberFormat.format(area) + unit + "²";
        // The area box sits at the top left, 2*sideOffset down, filled with the polygon's colour.
        int angT = 2 * sideOffset;
        Rect bounds = new Rect();
        angleResultTextPaint.getTextBounds(text, 0, text.length(), bounds);
        int boundWidth = bounds.width();
        int boundHeight = bounds.height();
        // Padding is 2*sideOffset on each side of the measured text.
        Rect background = new Rect(2 * sideOffset, angT, 2 * sideOffset + boundWidth + 4 * sideOffset, angT + boundHeight + 4 * sideOffset);
        RectF rectF = new RectF(background);
        canvas.drawRoundRect(rectF, background.height() / 4, background.height() / 4, paint);
        canvas.drawText(text, 2 * 2 * sideOffset, angT + boundHeight + 2 * sideOffset, angleResultTextPaint);

        //show perimeter
        if (showPerimeter) {
            // The perimeter is summed in pixels and converted with lpp once at the end.
            float perimeter = 0;
            for (int i = 0; i < areaPointList.size(); i++) {
                int k = i + 1;
                if (k == areaPointList.size()) {
                    k = 0;
                }
                perimeter += getPixelBetweenPoints(areaPointList.get(i), areaPointList.get(k));
            }

            // The perimeter is shown only with showPerimeter.
            text = context.getString(R.string.perimeter_string) + numberFormat.format(perimeter * lpp) + unit;
            bounds = new Rect();
            angleResultTextPaint.getTextBounds(text, 0, text.length(), bounds);
            boundWidth = bounds.width();
            boundHeight = bounds.height();
            // The perimeter box sits one text line plus 3*sideOffset below the area box.
            background = new Rect(2 * sideOffset, angT + boundHeight + 7 * sideOffset, 2 * sideOffset + boundWidth + 4 * sideOffset, angT + 2 * boundHeight + 11 * sideOffset);
            rectF = new RectF(background);
            canvas.drawRoundRect(rectF, background.height() / 4, background.height() / 4, unitFillPaint);
            canvas.drawText(text, 2 * 2 * sideOffset, angT + 2 * boundHeight + 9 * sideOffset, angleResultTextPaint);
        }
    }

    //CALCULATE X, Y OF CIRCLE MIDPOINT
    public PointF calculateCircleMidPoint(int i) {
        // Computes the circumcentre of three points, where the perpendicular bisectors of P1P2 and
        // P2P3 meet, using the chord slopes m1 and m2. Index -1 uses the three calibration points;
        // any other index uses that diameter circle's points.
        float x1 = 0, y1 = 0, x2 = 0, y2 = 0, x3 = 0, y3 = 0;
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
            // E.g. with y1 equal to y2, m1 would be zero and cy below would divide by it; shifting
            // y1 by 0.1 pixel keeps the result finite with negligible error.
            y1 += 0.1;
        }
        if (x2 == x3) {
            // Equal x values would make m2 infinite; the small shift avoids that.
            x2 += 0.1;
        }
        if (x1 == x2) {
            // Equal x values would make m1 infinite; the small shift avoids that.
            x1 += 0.1;
        }

        // Chord slopes; three points on one straight line make m1 equal m2 and the denominator
        // below zero.
        double m1 = 1.0d * (y2 - y1) / (x2 - x1);
        double m2 = 1.0d * (y3 - y2) / (x3 - x2);

        // Closed form for the centre's x; cy then follows from the perpendicular bisector of P1P2.
        // E.g. (0,0), (1,1), (2,0): m1 = 1 and m2 = -1, cx = (0 - 1 - 3) / (2 * -2) = 1, cy = -(1
        // - 0.5) / 1 + 0.5 = 0, giving centre (1,0) with radius 1.
        float cx = (float) ((m1 * m2 * (y1 - y3) + m2 * (x1 + x2) - m1 * (x2 + x3)) / (2 * (m2 - m1)));
        double cy = -1.0d * (cx - (x1 + x2) / 2.0d) / m1 + (y1 + y2) / 2.0d;

        return new PointF(cx, (float) cy);
    }

    //CALCULATE DIAMETER
    public float calculateDiameter(int i) {
        // Twice the distance from the first defining point to the stored centre; the centre must
        // be current, so callers recompute it after moving points.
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

        // E.g. point (0,0) and centre (30,40) give a diameter of 100.
        return 2 * (float) Math.sqrt(Math.pow(x1 - midX, 2) + Math.pow((y1 - midY), 2));
    }

    //CALCULATE DIAMETER FORMULA
    public void calculateDiameterAndDraw(Canvas canvas, Paint paint, int i) {
        // Index -1 draws the calibration circle with its pink outline and the reference length
        // label; any other index draws a measured circle with its fill, outline, optional diameter
        // arrow and a result box placed by index.
        if (i != -1) {
            // Get midPoint X, Y and radius
            float x = diameterMidPointList.get(i).x;
            float y = diameterMidPointList.get(i).y;
            // Half the diameter, in screen pixels.
            float radius = 0.5f * calculateDiameter(i);

            //DRAW ACTUAL SHAPE
            //Draw circle shape
            canvas.drawCircle(x, y, radius, paint);

            //Draw circle outline
            if (diameterSelectedLine == i) {
                // The grabbed circle gets the yellow outline.
                canvas.drawCircle(x, y, radius, diameterSelectedLinePaint);
            } else {
                canvas.drawCircle(x, y, radius, linePaint);
            }

            //Draw length when show length is set
            if (showLength) {
                // Arrowheads are triangles screenWidth/40 long and half that wide, placed at the
                // ends of a diameter line inset to 95% of the radius.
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
                // The line, heads and label are drawn in a frame rotated 330 degrees clockwise
                // about the centre, so the marker sits 30 degrees counter-clockwise from
                // horizontal; restore removes the rotation.
                canvas.save();
                canvas.rotate(330, x, y);
                canvas.drawLine(x - 0.95f * radius, y, x + 0.95f * radius, y, linePaint);
                // The shared text paint is switched to FILL to fill the arrowheads, then set to
                // STROKE.
                dimensionTextPaint.setStyle(Paint.Style.FILL);
                canvas.drawPath(path1, dimensionTextPaint);
                canvas.drawPath(path2, dimensionTextPaint);
                dimensionTextPaint.setStyle(Paint.Style.STROKE);
                // The label is placed over 90% of the radius on each side and shows the full
                // measured diameter.
                drawDimension(canvas, dimensionTextPaint, new PointF(x - radius * 0.9f, y), new PointF(x + radius * 0.9f, y), radius * 2 * lpp);
                canvas.restore();
            }

            //when show area is set calculate area, else keep blank
            String secondStr = "";
            // secondStr stays empty unless showArea is on.
            if (showArea) {
                // Area from the measured radius, pi r squared in squared units. E.g. a radius of
                // 100 pixels with lpp 0.5 gives 50 mm and about 7854 mm².
                double area = Math.pow(radius * lpp, 2) * Math.PI;
                secondStr = ", " + context.getString(R.string.area_string) + numberFormat.format(area) + unit + "²";
            }

            //show diameter inside rounded rect
            String text = context.getString(R.string.diameter_string) + numberFormat.format(radius * 2 * lpp) + unit + secondStr;
            // Result boxes start 2*sideOffset from the top.
            int angT = 2 * sideOffset;
            Rect bounds = new Rect();
            angleResultTextPaint.getTextBounds(text, 0, text.length(), bounds);
            int boundWidth = bounds.width();
            int boundHeight = bounds.height();
            // Boxes stack down from the top by index, one text line plus 7*sideOffset per circle.
            Rect background = new Rect(2 * sideOffset, angT + i * (boundHeight + 7 * sideOffset), 2 * sideOffset + boundWidth + 4 * sideOffset, angT + (boundHeight + 4 * sideOffset) + i * (boundHeight + 7 * sideOffset));
            RectF rectF = new RectF(background);
            canvas.drawRoundRect(rectF, background.height() / 4, background.height() / 4, paint);
            canvas.drawText(text, 2 * 2 * sideOffset, angT + boundHeight + 2 * sideOffset + i * (boundHeight + 7 * sideOffset), angleResultTextPaint);
        } else if (i == -1) {
            // Get midPoint X, Y and radius
            float x = calThreeMidPoint.x;
            float y = calThreeMidPoint.y;
            // The reference circle's radius from its first point and stored centre.
            float radius = 0.5f * calculateDiameter(i);

            //Draw circle outline
            if (calibrateThreeClicked.equals("Line")) {
                // The darker pink outline shows while the reference circle is grabbed.
                canvas.drawCircle(x, y, radius, calibrateSelectedLinePaint);
            } else {
                canvas.drawCircle(x, y, radius, calibrateLinePaint);
            }

            //Draw length when show length is set
            if (showLength) {
                // Same arrow construction as for measured circles, in the calibration colour.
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
                // The pink line paint is briefly switched to FILL for the arrowheads, then set
                // back to STROKE.
                calibrateLinePaint.setStyle(Paint.Style.FILL);
                canvas.drawPath(path1, calibrateLinePaint);
                canvas.drawPath(path2, calibrateLinePaint);
                calibrateLinePaint.setStyle(Paint.Style.STROKE);
                // The label shows the entered reference diameter cal_length, not a measured one.
                drawDimension(canvas, calDimensionTextPaint, new PointF(x - radius * 0.9f, y), new PointF(x + radius * 0.9f, y), cal_length);
                canvas.restore();
            }
        }
    }

    //SHOW BACKGROUND IMAGE
    public void setBackground() {
        // Loads bitFileName from the app folder, centre-crops it to the screen aspect ratio, makes
        // a screen-sized copy for the background and records the original-to-screen ratio. Any
        // failure, including a missing file for which decodeFile returns null, is caught and only
        // printed.
        try {
            // Creates the app folder if it doesn't exist yet.
            File imageFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/ON-2D-CamMeasure");
            imageFile.mkdirs();
            bit_original = BitmapFactory.decodeFile(new File(imageFile, bitFileName).getAbsolutePath());

            //crop image to match the screen's aspect ratio
            int bitWidth = bit_original.getWidth();
            int bitHeight = bit_original.getHeight();
            float bitRatio = bitWidth / (bitHeight * 1.0f);
            float winRatio = screenWidth / (screenHeight * 1.0f);
            // Cross-multiplying compares the two aspect ratios exactly in integers. E.g. a
            // 4000x3000 photo on a 1920x1080 screen: 3000*1920 differs from 4000*1080, and 1.33 is
            // below 1.78, so the height is cut to 4000/1.78 = 2250, keeping rows 375 to 2625.
            if (bitHeight * screenWidth != bitWidth * screenHeight) {
                if (bitRatio < winRatio) {
                    int newHeight = (int) (bitWidth / winRatio);
                    bit_original = Bitmap.createBitmap(bit_original, 0, (bitHeight - newHeight) / 2, bitWidth, newHeight);
                } else {
                    // A photo wider than the screen keeps its full height and loses equal strips
                    // from left and right.
                    int newWidth = (int) (winRatio * bitHeight);
                    bit_original = Bitmap.createBitmap(bit_original, (bitWidth - newWidth) / 2, 0, newWidth, bitHeight);
                }
            }

            //show background image
            bit_screen = Bitmap.createScaledBitmap(bit_original, screenWidth, screenHeight, true);
            // Both bitmaps now share an aspect ratio, so the width ratio converts either axis;
            // e.g. 4000 over 1920 is about 2.08.
            bitOriginalScreenRatio = bit_original.getWidth() / (bit_screen.getWidth() * 1.0f);
            // The screen-sized copy becomes the view background.
            setBackgroundDrawable(new BitmapDrawable(res, bit_screen));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //REMOVE BACKGROUND IMAGE
    public void clearBackground() {
        setBackgroundColor(0xFFFFFF);
    }

    //SET LENGTH UNIT
    public void setUnit(String unit) {
        // Every stored reference size is converted from the old unit, still in this.unit, to the
        // new one; this.unit is only replaced at the end, so this order matters.
        calOneLength = convertUnit(this.unit, unit, calOneLength);
        calTwoWidth = convertUnit(this.unit, unit, calTwoWidth);
        calTwoHeight = convertUnit(this.unit, unit, calTwoHeight);
        calThreeDiameter = convertUnit(this.unit, unit, calThreeDiameter);

        // The reference length and diameter are saved in the new unit.
        pref_editor.putFloat(ON2DMeasureActivity.REF_LENGTH_PREF, calOneLength);
        pref_editor.putFloat(ON2DMeasureActivity.REF_DIAMETER_PREF, calThreeDiameter);
        pref_editor.commit();

        // The stored custom object size always follows the current unit: if the custom object is
        // active its converted size is saved, otherwise the stored custom size is read, converted
        // and written back.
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

        // lpp is recomputed for the active reference so lengths show in the new unit. E.g. 150 mm
        // over 300 pixels, 0.5 per pixel, becomes 15 cm over 300 pixels, 0.05 per pixel.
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

        // The new unit is saved so the next construction reads it.
        this.unit = unit;
        pref_editor.putString(ON2DMeasureActivity.UNIT_PREF, this.unit);
        pref_editor.commit();
    }

    //METHOD FOR CONVERT UNITS
    public float convertUnit(String from, String to, float length) {
        //convert from other units to mm
        if (from.equals("cm")) {
            // Converts through millimetres; a unit name not listed, including "mm", leaves the
            // value unchanged at that step. E.g. 2 ft to in: 2 * 304.8 = 609.6 mm, then / 25.4 =
            // 24 in.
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
            // Second step: from millimetres to the target unit.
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
        // Endpoints are truncated to whole pixels. The touch must be within 30 pixels of the
        // infinite line through P and Q, and its foot D on that line must lie between them, PD +
        // DQ within 9 pixels of PQ. E.g. P(0,0), Q(100,0), touch (50,20): distance 20, D at
        // (50,0), PD + DQ = 100, a hit; touch (120,10) gives D at (120,0) and 120 + 20 = 140, a
        // miss.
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
            // For a vertical line the foot shares the line's x and the touch's y.
            dx = xA;
            dy = yClick;
        }
        //a horizontal line
        else if (yA == yB) {
            // Horizontal line written as -y + yA = 0; the foot shares the touch's x and the line's
            // y.
            A = 0;
            B = -1;
            C = yA;
            dx = xClick;
            dy = C;
        } else { // a normal line
            // For a sloped line, the perpendicular through the touch has slope -1/A, written y =
            // -A2 x + C2; solving it with y = A x + C gives the foot D.
            A = (float) (yA - yB) / (xA - xB);
            B = -1;
            C = yA - xA * A;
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
        // PD + DQ equals PQ exactly when D lies on the segment; beyond either end it is larger.
        PC = a + b;

        //calculate distance between P Q
        QC = Math.sqrt(Math.pow(xB - xA, 2) + Math.pow(yB - yA, 2));

        //clicked if close to the line and D lies between P and Q (PD + DQ == PQ)
        return d < 30.0f && ((PC > QC - 9.0) && (PC < QC + 9.0));
    }

    //DRAW LENGTH TEXT ALONG A LINE
    public void drawDimension(Canvas canvas, Paint paint, PointF point1, PointF point2, float length) {
        // Writes the length at the segment's midpoint, rotated to the segment's slope and lifted
        // sideOffset above it in the rotated frame. atan keeps the angle between -90 and 90
        // degrees, so the text is never upside down. E.g. (0,0) and (100,100) give a slope of 1,
        // 45 degrees, text centred at (50,50).
        float x1 = point1.x;
        float y1 = point1.y;
        float x2 = point2.x;
        float y2 = point2.y;

        float cx = (x1 + x2) / 2;
        float cy = (y1 + y2) / 2;
        float m;
        float angle;
        // Vertical and horizontal segments are special-cased to avoid dividing by zero.
        if (x1 == x2) {
            angle = 90;
        } else if (y1 == y2) {
            angle = 0;
        } else {
            m = (y1 - y2) / (x1 - x2);
            angle = (float) (Math.atan(m) * 180 / Math.PI);
        }

        // Formatted to at most two decimals with the current unit appended.
        String text = numberFormat.format(length) + unit;
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        int boundWidth = bounds.width();
        int boundHeight = bounds.height();
        canvas.save();
        canvas.rotate(angle, cx, cy);
        // Centred horizontally on the midpoint in the rotated frame.
        canvas.drawText(text, cx - boundWidth / 2, cy - sideOffset, paint);
        canvas.restore();
    }

    //UPDATE LPP VALUE
    public void updateRefLength() {
        // Rereads REF_LENGTH_PREF and recomputes lpp from the current reference line; cal_length
        // switches to this length whatever calMode is.
        calOneLength = pref.getFloat(ON2DMeasureActivity.REF_LENGTH_PREF, 150);
        cal_length = calOneLength;
        cal_pixel = getPixelBetweenPoints(calOnePoint_1, calOnePoint_2);
        lpp = cal_length / cal_pixel;
    }

    /**
     * Acts only when the object name changed or is the custom object, whose size can change under
     * the same name; it rebuilds the reference rectangle for the new aspect ratio and
     * recalibrates.
     */
    public void updateRefObject() {
        String newPref = pref.getString(ON2DMeasureActivity.REF_OBJECT_PREF, "Credit Card");
        if(!newPref.equals(calTwoRefObject)|| newPref.equals("Custom Object")) {
            calTwoRefObject = newPref;
            getCalibrateObjectDimensions();
            // The calibration length is the object's width, so cal_pixel must be the top edge
            // between corner 0 and corner 1. It is measured on the rectangle rebuilt below.
            cal_length = calTwoWidth;
            // Reset the reference rectangle to the new aspect ratio, centered on screen
            float new_ref_obj_width, new_ref_obj_height;
            // Same sizing rule as in the constructor: 3/8 of the width for landscape objects,
            // otherwise half the height.
            if (WHratio > 1) {
                new_ref_obj_width = screenWidth * 3 / 8;
                new_ref_obj_height = new_ref_obj_width / WHratio;
            } else {
                new_ref_obj_height = screenHeight / 2;
                new_ref_obj_width = new_ref_obj_height * WHratio;
            }
            // The rectangle is rebuilt inside the same list object, so the selection below must
            // point at one of the new corners.
            calibrateTwoPointList.clear();
            calibrateTwoPointList.add(new PointF(screenWidth/2 - new_ref_obj_width /2, screenHeight/2 - new_ref_obj_height /2));
            calibrateTwoPointList.add(new PointF(screenWidth/2 + new_ref_obj_width /2, screenHeight/2 - new_ref_obj_height /2));
            calibrateTwoPointList.add(new PointF(screenWidth/2 + new_ref_obj_width /2, screenHeight/2 + new_ref_obj_height /2));
            calibrateTwoPointList.add(new PointF(screenWidth/2 - new_ref_obj_width /2, screenHeight/2 + new_ref_obj_height /2));
            // The top edge of the new rectangle gives the pixel span for the object width.
            cal_pixel = getPixelBetweenPoints(calibrateTwoPointList.get(0),  calibrateTwoPointList.get(1));
            lpp = cal_length / cal_pixel;
            // The old corner objects are gone, so the first new corner is selected.
            calibrateTwoSelectedPoint = calibrateTwoPointList.get(0);
            calibrateTwoClicked = "Point";
        }
    }

    /**
     * Rereads REF_DIAMETER_PREF and recomputes lpp from the current reference circle.
     */
    public void updateRefDiameter() {
        calThreeDiameter = pref.getFloat(ON2DMeasureActivity.REF_DIAMETER_PREF, 150);
        cal_length = calThreeDiameter;
        cal_pixel = calculateDiameter(-1);
        lpp = cal_length / cal_pixel;
    }

    /**
     * Recomputes lpp from the reference line's current pixel length; cal_length must already hold
     * this reference's length.
     */
    public void finalizeCalibrateLength() {
        cal_pixel = getPixelBetweenPoints(calOnePoint_1, calOnePoint_2);
        lpp = cal_length / cal_pixel;
    }

    /**
     * Recomputes lpp from the rectangle's top edge; cal_length must already hold the object width.
     */
    public void finalizeCalibrateObject() {
        cal_pixel = getPixelBetweenPoints(calibrateTwoPointList.get(0), calibrateTwoPointList.get(1));
        lpp = cal_length / cal_pixel;
    }

    /**
     * Recomputes lpp from the reference circle's fitted diameter; cal_length must already hold the
     * reference diameter.
     */
    public void finalizeCalibrateDiameter() {
        cal_pixel = calculateDiameter(-1);
        lpp = cal_length / cal_pixel;
    }

    /**
     * Sets the reference object's width and height for calTwoRefObject and updates WHratio; a name
     * not listed keeps the previous values.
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
        // Above 1 means wider than tall; e.g. A4, 297 by 210, gives about 1.41, and a CD gives 1.
        WHratio = calTwoWidth / calTwoHeight;
    }

    /**
     * Maps the text size setting to pixel sizes and pushes them into any Paints already created.
     */
    public void setTextSize() {
        // Fractions of screenHeight; e.g. Normal on a 1080-high screen gives unit 54, dimension
        // 49, angle 54 and title 67 pixels. A setting not listed keeps the previous sizes.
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
     * Parses the line width setting and applies it to every stroke paint that exists; the thin
     * paint gets half.
     */
    public void setLineWidth() {
        // Integer.parseInt throws NumberFormatException if the setting isn't a whole number.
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

    public void setPointSize() {
        // pointDiameter sets both drawn size and touch radius; e.g. Normal on a 1080-high screen
        // gives 135, so a point is hit within 67 pixels. A setting not listed keeps the old value.
        if (pointSize.equals("Very Small")) pointDiameter = screenHeight / 14;
        else if (pointSize.equals("Small")) pointDiameter = screenHeight / 11;
        else if (pointSize.equals("Normal")) pointDiameter = screenHeight / 8;
        else if (pointSize.equals("Large")) pointDiameter = screenHeight / 6;
    }

    public void startSensor() {
        // Registers at most once, tracked by onSensor, and only with verticality shown, the camera
        // on and an accelerometer present.
        if (!onSensor && showVerticality && ((ON2DMeasureActivity) context).cameraOn) {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // Devices without an accelerometer leave onSensor false.
            if (sensor != null) {
                sensorManager.registerListener(accelerateListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                onSensor = true;
            }
        }
    }

    /**
     * Unregisters only if registered, so calling it twice is harmless.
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
     * Rereads every display preference, reapplies text, line and point sizes, starts or stops the
     * sensor to match showVerticality, and redraws.
     */
    public void renewData() {
        // Does nothing while pref is unset, as with the two attribute constructors.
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
            // startSensor still checks that the camera is on before registering.
            if (showVerticality)
                startSensor();
            else
                stopSensor();
            invalidate();
        }
    }

    /**
     * Writes each field as its own Java-serialized file in a folder named fileName, then the
     * screen image, the original and a quarter-size thumbnail. On success it clears the activity's
     * modified flag; any failure shows an error toast.
     */
    public void serializeCustomView(String fileName) {
        try {
            // mkdirs creates the folder and any missing parents.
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
            // Point lists are written as separate x and y Float lists; combineArrayList rejoins
            // them on load.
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
            // Stores the folder-relative path of the screen image written below, which
            // deserializeCustomView reads into bitFileName.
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
            // Saved as a Long, one of the types deserializationProcess accepts.
            serializationProcess(lastModified, System.currentTimeMillis());
            File screenImage = new File(root, "ScreenImage.jpg");
            FileOutputStream fos_screen = new FileOutputStream(screenImage);
            // Written in PNG format under a .jpg name; decodeFile detects the format from the file
            // content.
            bit_screen.compress(Bitmap.CompressFormat.PNG, 100, fos_screen);
            fos_screen.flush();
            fos_screen.close();
            File originalImage = new File(root, "OriginalImage.jpg");
            FileOutputStream fos_original = new FileOutputStream(originalImage);
            bit_original.compress(Bitmap.CompressFormat.PNG, 100, fos_original);
            fos_original.flush();
            fos_original.close();
            // The thumbnail is a quarter of the screen size on each side.
            Bitmap resImage = Bitmap.createScaledBitmap(bit_screen, bit_screen.getWidth() / 4, bit_screen.getHeight() / 4, true);
            File thumbnailImage = new File(root, "ThumbnailImage.jpg");
            FileOutputStream fos_thumbnail = new FileOutputStream(thumbnailImage);
            resImage.compress(Bitmap.CompressFormat.PNG, 100, fos_thumbnail);
            fos_thumbnail.flush();
            fos_thumbnail.close();
            ((ON2DMeasureActivity) context).modified = false;
            // Shown only after every file above was written.
            Toast.makeText(context, context.getString(R.string.measurement_saved), Toast.LENGTH_SHORT).show();
            ((ON2DMeasureActivity) context).serializeSuccessful();
        } catch (Exception e) {
            // Files already written before the failure stay in the folder.
            Toast.makeText(context, context.getString(R.string.saving_error), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

	/**
	 * Reads the files written by serializeCustomView from the folder named title and restores
	 * lists, scalars, preferences and images. Any exception shows a loading error; fields assigned
	 * before it keep their new values.
	 */
	public void deserializeCustomView(String title) {
		try {
            // mkdirs only creates the folder if it is missing; reading from an empty folder fails
            // below.
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/ON-2D-CamMeasure/" + title);
            dir.mkdirs();

			// Each value is stored in its own file
			File f_calibrateTwoPointList_x = new File(dir, "calibrateTwoPointList_x.txt");
			File f_calibrateTwoPointList_y = new File(dir, "calibrateTwoPointList_y.txt");
			File f_calibrateThreePointList_x = new File(dir, "calibrateThreePointList_x.txt");
			File f_calibrateThreePointList_y = new File(dir, "calibrateThreePointList_y.txt");
			File f_lengthPointList_1_x = new File(dir, "lengthPointList_1_x.txt");
			File f_lengthPointList_1_y = new File(dir, "lengthPointList_1_y.txt");
			File f_lengthPointList_2_x = new File(dir, "lengthPointList_2_x.txt");
			File f_lengthPointList_2_y = new File(dir, "lengthPointList_2_y.txt");
			File f_anglePointList_1_x = new File(dir, "anglePointList_1_x.txt");
			File f_anglePointList_1_y = new File(dir, "anglePointList_1_y.txt");
			File f_anglePointList_2_x = new File(dir, "anglePointList_2_x.txt");
			File f_anglePointList_2_y = new File(dir, "anglePointList_2_y.txt");
			File f_anglePointList_3_x = new File(dir, "anglePointList_3_x.txt");
			File f_anglePointList_3_y = new File(dir, "anglePointList_3_y.txt");
			File f_areaPointList_x = new File(dir, "areaPointList_x.txt");
			File f_areaPointList_y = new File(dir, "areaPointList_y.txt");
			File f_diameterPointList_1_x = new File(dir, "diameterPointList_1_x.txt");
			File f_diameterPointList_1_y = new File(dir, "diameterPointList_1_y.txt");
			File f_diameterPointList_2_x = new File(dir, "diameterPointList_2_x.txt");
			File f_diameterPointList_2_y = new File(dir, "diameterPointList_2_y.txt");
			File f_diameterPointList_3_x = new File(dir, "diameterPointList_3_x.txt");
			File f_diameterPointList_3_y = new File(dir, "diameterPointList_3_y.txt");
			File f_diameterMidPointList_x = new File(dir, "diameterMidPointList_x.txt");
			File f_diameterMidPointList_y = new File(dir, "diameterMidPointList_y.txt");
			File f_angleColorList = new File(dir, "angleColorList.txt");
			File f_diameterColorList = new File(dir, "diameterColorList.txt");
			File f_mode = new File(dir, "mode.txt");
			File f_unit = new File(dir, "unit.txt");
			File f_bitFileName = new File(dir, "bitFileName.txt");
			File f_title = new File(dir, "title.txt");
			File f_calMode = new File(dir, "calMode.txt");
			File f_lpp = new File(dir, "lpp.txt");
			File f_WHratio = new File(dir, "WHratio.txt");
			File f_cal_length = new File(dir, "cal_length.txt");
			File f_cal_pixel = new File(dir, "cal_pixel.txt");
			File f_calTwoRefObject = new File(dir, "calTwoRefObject.txt");
			File f_calOneLength = new File(dir, "calOneLength.txt");
			File f_calTwoWidth = new File(dir, "calTwoWidth.txt");
			File f_calTwoHeight = new File(dir, "calTwoHeight.txt");
			File f_calThreeDiameter = new File(dir, "calThreeDiameter.txt");
			File f_calOnePoint_1_x = new File(dir, "calOnePoint_1_x.txt");
			File f_calOnePoint_1_y = new File(dir, "calOnePoint_1_y.txt");
			File f_calOnePoint_2_x = new File(dir, "calOnePoint_2_x.txt");
			File f_calOnePoint_2_y = new File(dir, "calOnePoint_2_y.txt");
			File f_calThreeMidPoint_x = new File(dir, "calThreeMidPoint_x.txt");
			File f_calThreeMidPoint_y = new File(dir, "calThreeMidPoint_y.txt");
			File f_last_modified = new File(dir, "last_modified.txt");

			// Restore Arrays
			ArrayList<Float> tmp_x = (ArrayList<Float>) deserializationProcess(f_calibrateTwoPointList_x);
			ArrayList<Float> tmp_y = (ArrayList<Float>) deserializationProcess(f_calibrateTwoPointList_y);
			// The x and y lists are paired back into PointF objects; lists of different lengths
			// give an empty list.
			calibrateTwoPointList = combineArrayList(tmp_x, tmp_y);
            tmp_x = (ArrayList<Float>) deserializationProcess(f_calibrateThreePointList_x);
            tmp_y = (ArrayList<Float>) deserializationProcess(f_calibrateThreePointList_y);
            calibrateThreePointList = combineArrayList(tmp_x, tmp_y);
			tmp_x = (ArrayList<Float>) deserializationProcess(f_lengthPointList_1_x);
			tmp_y = (ArrayList<Float>) deserializationProcess(f_lengthPointList_1_y);
			lengthPointList_1 = combineArrayList(tmp_x, tmp_y);
			tmp_x = (ArrayList<Float>) deserializationProcess(f_lengthPointList_2_x);
			tmp_y = (ArrayList<Float>) deserializationProcess(f_lengthPointList_2_y);
			lengthPointList_2 = combineArrayList(tmp_x, tmp_y);
			tmp_x = (ArrayList<Float>) deserializationProcess(f_anglePointList_1_x);
			tmp_y = (ArrayList<Float>) deserializationProcess(f_anglePointList_1_y);
			anglePointList_1 = combineArrayList(tmp_x, tmp_y);
			tmp_x = (ArrayList<Float>) deserializationProcess(f_anglePointList_2_x);
			tmp_y = (ArrayList<Float>) deserializationProcess(f_anglePointList_2_y);
			anglePointList_2 = combineArrayList(tmp_x, tmp_y);
			tmp_x = (ArrayList<Float>) deserializationProcess(f_anglePointList_3_x);
			tmp_y = (ArrayList<Float>) deserializationProcess(f_anglePointList_3_y);
			anglePointList_3 = combineArrayList(tmp_x, tmp_y);
			tmp_x = (ArrayList<Float>) deserializationProcess(f_areaPointList_x);
			tmp_y = (ArrayList<Float>) deserializationProcess(f_areaPointList_y);
			areaPointList = combineArrayList(tmp_x, tmp_y);
			tmp_x = (ArrayList<Float>) deserializationProcess(f_diameterPointList_1_x);
			tmp_y = (ArrayList<Float>) deserializationProcess(f_diameterPointList_1_y);
			diameterPointList_1 = combineArrayList(tmp_x, tmp_y);
			tmp_x = (ArrayList<Float>) deserializationProcess(f_diameterPointList_2_x);
			tmp_y = (ArrayList<Float>) deserializationProcess(f_diameterPointList_2_y);
			diameterPointList_2 = combineArrayList(tmp_x, tmp_y);
			tmp_x = (ArrayList<Float>) deserializationProcess(f_diameterPointList_3_x);
			tmp_y = (ArrayList<Float>) deserializationProcess(f_diameterPointList_3_y);
			diameterPointList_3 = combineArrayList(tmp_x, tmp_y);
			tmp_x = (ArrayList<Float>) deserializationProcess(f_diameterMidPointList_x);
			tmp_y = (ArrayList<Float>) deserializationProcess(f_diameterMidPointList_y);
			diameterMidPointList = combineArrayList(tmp_x, tmp_y);
			// Colour lists are read whole, as saved.
			angleColorList = (ArrayList<Integer>) deserializationProcess(f_angleColorList);
			diameterColorList = (ArrayList<Integer>) deserializationProcess(f_diameterColorList);

			// Restore Primitive Variables & Other Data Types
			mode = (Integer) deserializationProcess(f_mode);
			// Receives the folder-relative screen image path that was saved.
			bitFileName = (String) deserializationProcess(f_bitFileName);
			this.title = (String) deserializationProcess(f_title);
			calMode = (String) deserializationProcess(f_calMode);
			// A missing file makes this cast of null throw when unboxed into the float field.
			lpp = (Float) deserializationProcess(f_lpp);
			WHratio = (Float) deserializationProcess(f_WHratio);
			cal_length = (Float) deserializationProcess(f_cal_length);
			cal_pixel = (Float) deserializationProcess(f_cal_pixel);
			calTwoRefObject = (String) deserializationProcess(f_calTwoRefObject);
			calOneLength = (Float) deserializationProcess(f_calOneLength);
			calTwoWidth = (Float) deserializationProcess(f_calTwoWidth);
			calTwoHeight = (Float) deserializationProcess(f_calTwoHeight);
			calThreeDiameter = (Float) deserializationProcess(f_calThreeDiameter);
			// Calibration endpoints are updated in place rather than replaced.
			calOnePoint_1.x = (Float) deserializationProcess(f_calOnePoint_1_x);
			calOnePoint_1.y = (Float) deserializationProcess(f_calOnePoint_1_y);
			calOnePoint_2.x = (Float) deserializationProcess(f_calOnePoint_2_x);
			calOnePoint_2.y = (Float) deserializationProcess(f_calOnePoint_2_y);
			calThreeMidPoint.x = (Float) deserializationProcess(f_calThreeMidPoint_x);
			calThreeMidPoint.y = (Float) deserializationProcess(f_calThreeMidPoint_y);

			// Detect Mode Error
			if (mode == 0) {
				// A saved calibration view reopens in length mode.
				mode = 1;
			}

			// ##### Setup #####
			// Get Calibration Unit
			String bit_unit = (String) deserializationProcess(f_unit);

			// Mirrors setUnit: the stored custom size follows the measurement's unit. unit still
			// holds the previous unit here and is replaced just after.
			if (calTwoRefObject.equals("Custom Object")) {
				// Store the custom object size in preferences
				pref_editor.putFloat(ON2DMeasureActivity.CUSTOM_WIDTH_PREF, calTwoWidth);
				pref_editor.putFloat(ON2DMeasureActivity.CUSTOM_HEIGHT_PREF, calTwoHeight);
				pref_editor.commit();
			} else {
				// Get original preferences
				float original_width = pref.getFloat(ON2DMeasureActivity.CUSTOM_WIDTH_PREF, 80); // Default : 80
				// 80 is used when no custom size was ever stored.
				float original_height = pref.getFloat(ON2DMeasureActivity.CUSTOM_HEIGHT_PREF, 80); // Default : 80

				// Convert the measurement unit according to the preference and save them
				float changed_width = convertUnit(unit, bit_unit, original_width);
				// Converted from the previous unit to the loaded one.
				float changed_height = convertUnit(unit, bit_unit, original_height);
				pref_editor.putFloat(ON2DMeasureActivity.CUSTOM_WIDTH_PREF, changed_width);
				pref_editor.putFloat(ON2DMeasureActivity.CUSTOM_HEIGHT_PREF, changed_height);
				pref_editor.commit();
			}
			// From here on all sizes are in the loaded measurement's unit.
			unit = bit_unit; // Always change to new unit

			// Preferences now reflect the loaded measurement, so later constructions start with
			// its unit and references.
			pref_editor.putString(ON2DMeasureActivity.UNIT_PREF, unit);
			pref_editor.putFloat(ON2DMeasureActivity.REF_LENGTH_PREF, calOneLength);
			pref_editor.putString(ON2DMeasureActivity.REF_OBJECT_PREF, calTwoRefObject);
			pref_editor.putFloat(ON2DMeasureActivity.REF_DIAMETER_PREF, calThreeDiameter);
			pref_editor.commit();

			// Set Selected Point
			calibrateOneSelectedPoint = calOnePoint_1;
			// Each selection points at the first loaded point; a list loaded empty makes get(0)
			// throw, and the load fails.
			calibrateTwoSelectedPoint = calibrateTwoPointList.get(0);
			calibrateThreeSelectedPoint = calibrateThreePointList.get(0);
			lengthSelectedPoint = lengthPointList_1.get(0);
			angleSelectedPoint = anglePointList_1.get(0);
			areaSelectedPoint = areaPointList.get(0);
			diameterSelectedPoint = diameterPointList_1.get(0);

			// Set Screen Background and Original Bitmap
			bit_screen = BitmapFactory.decodeFile((new File(dir, "ScreenImage.jpg")).getAbsolutePath());
			// The saved screen image is rescaled in case the current screen size differs.
			bit_screen = Bitmap.createScaledBitmap(bit_screen, screenWidth, screenHeight, true);

			// The full-resolution original feeds the zoom box.
			bit_original = BitmapFactory.decodeFile((new File(dir, "OriginalImage.jpg")).getAbsolutePath());
			// Same ratio as in setBackground, from the reloaded images.
			bitOriginalScreenRatio = (bit_original.getWidth() / ((bit_screen.getWidth()) * 1.0f));

			// The loaded image becomes the view background.
			setBackgroundDrawable(new BitmapDrawable(res, bit_screen));

			((ON2DMeasureActivity) context).deserializeSuccessful();

		} catch (Exception e) {
			// Any failure in the steps above ends up here.
			Toast.makeText(context, context.getString(R.string.loading_error), Toast.LENGTH_LONG).show(); // Detect any error from loading
            e.printStackTrace();
		}
	}

    /**
     * mode 1 takes the x values and 2 the y values; any other value yields an empty list.
     */
    public ArrayList<Float> getSeparateListFromPointList(ArrayList<PointF> originalList, int mode) {
        ArrayList<Float> convertedList = new ArrayList<>(5);

        for (int i = 0; i < originalList.size(); i++) {
            if (mode == 1) {
                convertedList.add(originalList.get(i).x);
            } else if (mode == 2) {
                convertedList.add(originalList.get(i).y);
            }
        }

        return convertedList;
    }

    /**
     * Pairs x[i] with y[i]; lists of different lengths give an empty result rather than a partial
     * one.
     */
    public ArrayList<PointF> combineArrayList(ArrayList<Float> x, ArrayList<Float> y) {
        ArrayList<PointF> point = new ArrayList<>(5);

        if (x.size() == y.size()) {
            for (int i = 0; i < x.size(); i++) {
                point.add(new PointF(x.get(i), y.get(i)));
            }
        }

        return point;
    }

    /**
     * Writes one object to the file with Java serialization, replacing any previous content.
     */
    public void serializationProcess (File file, Object objToSave) throws IOException {
        // To save variables to file
        FileOutputStream fos = new FileOutputStream(file);
        // Closing the object stream also closes fos; the finally closes fos as well in case the
        // stream constructor or the write throws.
        try {
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(objToSave);
            os.close();
        } finally {
            fos.close();
        }
    }

    /**
     * Reads one object back; the file stream is closed in every case.
     */
    public Object deserializationProcess (File file) {
        // To restore variables from file; returns null if the file cannot be read or holds a class
        // that no saved value has (they are lists, numbers and strings)
        try {
            FileInputStream fis = new FileInputStream(file);
            try {
                // resolveClass is overridden so only the listed class names can be read; any other
                // serialized type throws InvalidClassException, which the outer catch turns into
                // null.
                ObjectInputStream is = new ObjectInputStream(fis) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        // Number is listed because Float, Integer and Long are written with Number
                        // as their superclass descriptor.
                        if (!Arrays.asList("java.util.ArrayList", "java.lang.Number", "java.lang.Float", "java.lang.Integer", "java.lang.Long", "java.lang.String").contains(desc.getName()))
                            throw new InvalidClassException(desc.getName(), "not a saved value");
                        return super.resolveClass(desc);
                    }
                };
                // Reads exactly one object, matching the single writeObject in
                // serializationProcess.
                Object deserialized = is.readObject();
                is.close();
                return deserialized;
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

	/**
	 * Requires a connected or connecting network, then renders the measurement into an offscreen
	 * bitmap, saves it as SendImage.png in the app folder and starts an ACTION_SEND intent with
	 * it.
	 */
	public void saveAndSendSnapshot() { // Make share image file and send it to other app
		try {
			// Without a network only a message is shown.
			if (!checkNetworkAvailability()) {
				Toast.makeText(context, context.getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
			} else {
				// The offscreen bitmap has the screen's size, so the overlay coordinates fit it
				// unchanged.
				Bitmap tmp_bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
				Canvas tmp_canvas = new Canvas(tmp_bitmap);
				// Renders the export version of the overlay, without buttons.
				drawCanvasForSave(tmp_canvas);

				// Save temporary image
				File root = Environment.getExternalStorageDirectory();
				File dir = new File(root.getAbsolutePath(), "/ON-2D-CamMeasure");
				dir.mkdirs();
				// Each send overwrites the same file.
				File sdImageMainDirectory = new File(dir, "SendImage.png");
				FileOutputStream fOut = new FileOutputStream(sdImageMainDirectory);
				tmp_bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
				fOut.close();

				// The title serves as subject, with a fixed prefix, and as text.
				Intent share = new Intent(Intent.ACTION_SEND);
				share.putExtra(Intent.EXTRA_SUBJECT, "(ON-2DCameraMeasure) " + title);
				share.putExtra(Intent.EXTRA_TEXT, title);
				share.setType("image/png");
				share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/ON-2D-CamMeasure/SendImage.png"));
				context.startActivity(share);
			}
		} catch (Exception e) {
			Toast.makeText(context, context.getString(R.string.image_sending_error), Toast.LENGTH_SHORT).show();
		}
	}

  /**
   * Paints the background image and the same overlay as onDraw for the current mode, without add,
   * delete, camera, zoom, menu or send controls, plus an optional footer with date, screen size
   * and mode. It reassigns refLengthRect, refObjectRect, refDiameterRect, unitRect and titleRect,
   * which getPressKey then uses until onDraw rebuilds them.
   */
  public void drawCanvasForSave(Canvas canvas) {

    // The background is drawn first because the offscreen canvas starts empty.
    Rect rect = new Rect(0, 0, screenWidth, screenHeight);

    canvas.drawBitmap(bit_screen, null, rect, null);

    // Calibration mode icons are the only buttons kept in the export.
    if (mode == 0) {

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

        // Same box as in onDraw: 6*sideOffset is 2 of margin plus 4 of padding.
        refLengthRect = new Rect(sideOffset * 2, screenHeight - sideOffset * 6 - th, sideOffset * 6 + tw, screenHeight - sideOffset * 2);

        canvas.drawRoundRect(new RectF(refLengthRect), refLengthRect.height() / 4, refLengthRect.height() / 4, unitFillPaint);

        canvas.drawRoundRect(new RectF(refLengthRect), refLengthRect.height() / 4, refLengthRect.height() / 4, linePaint);

        canvas.drawText(myString, sideOffset * 4, screenHeight - (int) (sideOffset * 4.5), rlTextPaint);

        if (calOnePoint_1.equals(calibrateOneSelectedPoint) && calibrateOneClicked.equals("Point")) {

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

        if (calibrateOneClicked.equals("Point")) {

          canvas.drawLine(calOnePoint_1.x, calOnePoint_1.y, calOnePoint_2.x, calOnePoint_2.y, calibrateLinePaint);

        } else {

          canvas.drawLine(calOnePoint_1.x, calOnePoint_1.y, calOnePoint_2.x, calOnePoint_2.y, calibrateSelectedLinePaint);

        }

        drawDimension(canvas, calDimensionTextPaint, calOnePoint_1, calOnePoint_2, cal_length);

      } else if (calMode.equals("Ref.Object")) {

        String myString = context.getString(R.string.ref_object_string) + calTwoRefObject;

        Rect bounds = new Rect();

        rlTextPaint.getTextBounds(myString, 0, myString.length(), bounds);

        int tw = bounds.width(), th = bounds.height();

        // Same layout as the length box, showing the object name.
        refObjectRect = new Rect(sideOffset * 2, screenHeight - sideOffset * 6 - th, sideOffset * 6 + tw, screenHeight - sideOffset * 2);

        canvas.drawRoundRect(new RectF(refObjectRect), refObjectRect.height() / 4, refObjectRect.height() / 4, unitFillPaint);

        canvas.drawRoundRect(new RectF(refObjectRect), refObjectRect.height() / 4, refObjectRect.height() / 4, linePaint);

        canvas.drawText(myString, sideOffset * 4, screenHeight - (int) (sideOffset * 4.5), rlTextPaint);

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

          // The last corner joins back to the first, closing the rectangle.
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

          // The size checks cover a list with a single corner; with four corners the width goes on
          // edge 0 to 1 and the height on 1 to 2, as in onDraw.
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

        // Half a sideOffset taller than the other reference boxes, as in onDraw.
        refDiameterRect = new Rect(sideOffset * 2, screenHeight - (int) (sideOffset * 6.5) - th, sideOffset * 6 + tw, screenHeight - sideOffset * 2);

        canvas.drawRoundRect(new RectF(refDiameterRect), refDiameterRect.height() / 4, refDiameterRect.height() / 4, unitFillPaint);

        canvas.drawRoundRect(new RectF(refDiameterRect), refDiameterRect.height() / 4, refDiameterRect.height() / 4, linePaint);

        canvas.drawText(myString, sideOffset * 4, screenHeight - (int) (sideOffset * 4.5), rlTextPaint);

        // The reference circle and its label, before its points.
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

      // Same point, line and label drawing as onDraw's length mode.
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

        if (i == lengthSelectedLine && !lengthClicked.equals("Point")) {

          canvas.drawLine(lengthPointList_1.get(i).x, lengthPointList_1.get(i).y, lengthPointList_2.get(i).x, lengthPointList_2.get(i).y, lengthSelectedLinePaint);

        } else {
          canvas.drawLine(lengthPointList_1.get(i).x, lengthPointList_1.get(i).y, lengthPointList_2.get(i).x, lengthPointList_2.get(i).y, linePaint);
        }

        // Pixel length times lpp, as on screen.
        float length = getPixelBetweenPoints(lengthPointList_1.get(i), lengthPointList_2.get(i));
        length = length * lpp;
        drawDimension(canvas, dimensionTextPaint, lengthPointList_1.get(i), lengthPointList_2.get(i), length);

      }

    } else if (mode == 2) {

      // Same drawing as onDraw's angle mode, including the arc and its result box per row.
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

        // The arc's colour comes from the angle's colour id.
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

      // Same outline as onDraw's area mode, with the midpoint handle on a grabbed edge.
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

        // The last vertex's edge runs back to vertex 0.
        if (i + 1 == areaPointList.size()) {

          if (i == areaSelectedLine && !areaClicked.equals("Point")) {

            canvas.drawLine(areaPointList.get(i).x, areaPointList.get(i).y, areaPointList.get(0).x, areaPointList.get(0).y, areaSelectedLinePaint);

            // Midpoint of the closing edge, where the handle is drawn.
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

      // Filled polygon over the outline, as on screen.
      Path path = new Path();

      for (int i = 0; i < areaPointList.size(); i++) {
        if (i == 0) path.moveTo(areaPointList.get(i).x, areaPointList.get(i).y);
        else path.lineTo(areaPointList.get(i).x, areaPointList.get(i).y);
      }

      canvas.drawPath(path, areaFillPaint);

      // Area and perimeter boxes in the top left.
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

      // Circles first, then their points, as in onDraw.
      for (int i = 0; i < diameterPointList_1.size(); i++) {

        // Fill and result box colour come from the circle's colour id.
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

    // The reference shape, when shown, uses the same small dots and pink line as on screen.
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

    // The unit box is always drawn in the export.
    String unitString = context.getString(R.string.unit_string) + unit;

    Rect bounds = new Rect();
    unitTextPaint.getTextBounds(unitString, 0, unitString.length(), bounds);

    int tw = bounds.width(), th = bounds.height();

    // Here the unit box sits at the right screen edge, with no pane offset and no off-screen move.
    unitRect = new Rect(screenWidth - sideOffset * 6 - tw, sideOffset * 2, screenWidth - sideOffset * 2, sideOffset * 6 + th);

    canvas.drawRoundRect(new RectF(unitRect), unitRect.height() / 4, unitRect.height() / 4, unitFillPaint);

    canvas.drawRoundRect(new RectF(unitRect), unitRect.height() / 4, unitRect.height() / 4, linePaint);

    canvas.drawText(unitString, screenWidth - sideOffset * 4 - tw, sideOffset * 4 + th, unitTextPaint);

    // The title is drawn only when shown and adAppear is false, as on screen.
    if (showTitle && !((ON2DMeasureActivity) context).adAppear) {

      // The title width limit leaves out the pane, matching the unit box at the screen edge.
      int mw = screenWidth - unitRect.width() - sideOffset * 14;

      String myString = "" + title;

      // Starts 2 above titleTextSize so the first pass tries the full size.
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

      // Box wraps the final text size with 4*sideOffset of padding.
      titleRect = new Rect(sideOffset * 2, sideOffset * 2, sideOffset * 6 + mtw, sideOffset * 6 + mth);

      canvas.drawRoundRect(new RectF(titleRect), titleRect.height() / 4, titleRect.height() / 4, unitFillPaint);

      canvas.drawRoundRect(new RectF(titleRect), titleRect.height() / 4, titleRect.height() / 4, linePaint);

      canvas.drawText(myString, 4 * sideOffset, 4 * sideOffset + mth, titleTextPaint);

    }

    // The footer is controlled by the export-information preference.
    if (showExportInformation) {

      // The date is read from the device clock in the default time zone.
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(System.currentTimeMillis());

      int myYear = calendar.get(Calendar.YEAR);
      int monInt = calendar.get(Calendar.MONTH);
      int myDate = calendar.get(Calendar.DATE);

      String month = "";

      // Month names come from a fixed English table indexed by Calendar.MONTH, which counts from
      // 0.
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

      // Date written as year, then short month name, then day.
      String dateString = context.getString(R.string.date_string) + myYear + "-" + month + "-";

      // The day is zero-padded to two digits; year and month are not padded.
      if (myDate < 10) {

        dateString += "0";

      }

      dateString += myDate;

      // The size shown is the screen and export size, not the photo's resolution.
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

      // The footer box width follows the widest of the three lines.
      int maxTW = Math.max(Math.max(tw1, tw2), tw3);

      // Slanted text for the footer only; the shared paint's skew is reset to 0 after, because
      // result boxes also use it.
      angleResultTextPaint.setTextSkewX(-0.2f);

      // Footer box in the bottom-right corner, tall enough for three lines plus padding.
      Rect exportRect = new Rect(screenWidth - maxTW - sideOffset * 7, screenHeight - sideOffset * 10 - th1 - th2 - th3, screenWidth - sideOffset * 3, screenHeight - sideOffset * 3);

      canvas.drawRoundRect(new RectF(exportRect), exportRect.height() / 8, exportRect.height() / 8, unitFillPaint);

      // Lines are stacked upward from the bottom: date on top, then size, then mode.
      canvas.drawText(dateString, screenWidth - sideOffset * 5 - maxTW, screenHeight - sideOffset * 8 - th3 - th2, angleResultTextPaint);
      canvas.drawText(sizeString, screenWidth - sideOffset * 5 - maxTW, screenHeight - (int) (sideOffset * 6.5) - th3, angleResultTextPaint);
      canvas.drawText(currentModeString, screenWidth - sideOffset * 5 - maxTW, screenHeight - sideOffset * 5, angleResultTextPaint);

      angleResultTextPaint.setTextSkewX(0f);

    }

  }

  /**
   * True if any network reports CONNECTED or CONNECTING, false otherwise.
   */
  public boolean checkNetworkAvailability() {
    // getAllNetworkInfo can return null, which is treated as no network.
    ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
    NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
    // Returns on the first connected or connecting network found.
    if (networkInfo != null) {
      for (int i = 0; i < networkInfo.length; i++) {
        if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED || networkInfo[i].getState() == NetworkInfo.State.CONNECTING) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Only stores the title; the new text appears on the next redraw.
   */
  public void setTitle(String t) {

    title = t;

  }
}
