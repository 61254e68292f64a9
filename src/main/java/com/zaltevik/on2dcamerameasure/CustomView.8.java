package com.zaltevik.on2dcamerameasure;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class CustomView extends View implements Serializable {

	public int mode = 0;
	public String bitFileName, title, calMode;
	private float cal_length, cal_pixel, calOneLength, calTwoWidth, calTwoHeight, calThreeDiameter;
	private float lpp; // lpp (Length Per Pixel Ratio) : Calibration Result
	private String calTwoRefObject;
	private float WHratio = 0; // Width per Height Value
	private float bitOriginalScreenRatio;
	private String unit;
	private int screenWidth, screenHeight;
	private Context context;
	private Bitmap bit_original, bit_screen;

    /*
     * Variables for saving & restoring class
     * Point lists are stored as separate x and y lists
     */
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
	private ArrayList<PointF> diameterPointList_1, diameterPointList_2, diameterPointList_3, diameterMidPointList;
	private ArrayList<Integer> diameterColorList;
	private PointF diameterSelectedPoint;
	private Resources res;

	/*
	 * For setting
	 */
	private SharedPreferences pref;
	private SharedPreferences.Editor pref_editor;

	public void deserializeCustomView(String title) {
		try {
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/ON-2D-CamMeasure/" + title);
            dir.mkdirs();

			// Each value is stored in its own file
			File f_calbirateTwoPointList_x = new File(dir, "calibrateTwoPointList_x.txt");
			File f_calbirateTwoPointList_y = new File(dir, "calibrateTwoPointList_y.txt");
			File f_calbirateThreePointList_x = new File(dir, "calibrateThreePointList_x.txt");
			File f_calbirateThreePointList_y = new File(dir, "calibrateThreePointList_y.txt");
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
			ArrayList<Float> tmp_x = new ArrayList<>(5);
			ArrayList<Float> tmp_y = new ArrayList<>(5);
			tmp_x = (ArrayList<Float>) deserializationProcess(f_calbirateTwoPointList_x);
			tmp_y = (ArrayList<Float>) deserializationProcess(f_calbirateTwoPointList_y);
			calibrateTwoPointList = combineArrayList(tmp_x, tmp_y);
            tmp_x = new ArrayList<>(5);
            tmp_y = new ArrayList<>(5);
            tmp_x = (ArrayList<Float>) deserializationProcess(f_calbirateThreePointList_x);
            tmp_y = (ArrayList<Float>) deserializationProcess(f_calbirateThreePointList_y);
            calibrateThreePointList = combineArrayList(tmp_x, tmp_y);
			tmp_x = new ArrayList<>(5);
			tmp_y = new ArrayList<>(5);
			tmp_x = (ArrayList<Float>) deserializationProcess(f_lengthPointList_1_x);
			tmp_y = (ArrayList<Float>) deserializationProcess(f_lengthPointList_1_y);
			lengthPointList_1 = combineArrayList(tmp_x, tmp_y);
			tmp_x = new ArrayList<>(5);
			tmp_y = new ArrayList<>(5);
			tmp_x = (ArrayList<Float>) deserializationProcess(f_lengthPointList_2_x);
			tmp_y = (ArrayList<Float>) deserializationProcess(f_lengthPointList_2_y);
			lengthPointList_2 = combineArrayList(tmp_x, tmp_y);
			tmp_x = new ArrayList<>(5);
			tmp_y = new ArrayList<>(5);
			tmp_x = (ArrayList<Float>) deserializationProcess(f_anglePointList_1_x);
			tmp_y = (ArrayList<Float>) deserializationProcess(f_anglePointList_1_y);
			anglePointList_1 = combineArrayList(tmp_x, tmp_y);
			tmp_x = new ArrayList<>(5);
			tmp_y = new ArrayList<>(5);
			tmp_x = (ArrayList<Float>) deserializationProcess(f_anglePointList_2_x);
			tmp_y = (ArrayList<Float>) deserializationProcess(f_anglePointList_2_y);
			anglePointList_2 = combineArrayList(tmp_x, tmp_y);
			tmp_x = new ArrayList<>(5);
			tmp_y = new ArrayList<>(5);
			tmp_x = (ArrayList<Float>) deserializationProcess(f_anglePointList_3_x);
			tmp_y = (ArrayList<Float>) deserializationProcess(f_anglePointList_3_y);
			anglePointList_3 = combineArrayList(tmp_x, tmp_y);
			tmp_x = new ArrayList<>(5);
			tmp_y = new ArrayList<>(5);
			tmp_x = (ArrayList<Float>) deserializationProcess(f_areaPointList_x);
			tmp_y = (ArrayList<Float>) deserializationProcess(f_areaPointList_y);
			areaPointList = combineArrayList(tmp_x, tmp_y);
			tmp_x = new ArrayList<>(5);
			tmp_y = new ArrayList<>(5);
			tmp_x = (ArrayList<Float>) deserializationProcess(f_diameterPointList_1_x);
			tmp_y = (ArrayList<Float>) deserializationProcess(f_diameterPointList_1_y);
			diameterPointList_1 = combineArrayList(tmp_x, tmp_y);
			tmp_x = new ArrayList<>(5);
			tmp_y = new ArrayList<>(5);
			tmp_x = (ArrayList<Float>) deserializationProcess(f_diameterPointList_2_x);
			tmp_y = (ArrayList<Float>) deserializationProcess(f_diameterPointList_2_y);
			diameterPointList_2 = combineArrayList(tmp_x, tmp_y);
			tmp_x = new ArrayList<>(5);
			tmp_y = new ArrayList<>(5);
			tmp_x = (ArrayList<Float>) deserializationProcess(f_diameterPointList_3_x);
			tmp_y = (ArrayList<Float>) deserializationProcess(f_diameterPointList_3_y);
			diameterPointList_3 = combineArrayList(tmp_x, tmp_y);
			tmp_x = new ArrayList<>(5);
			tmp_y = new ArrayList<>(5);
			tmp_x = (ArrayList<Float>) deserializationProcess(f_diameterMidPointList_x);
			tmp_y = (ArrayList<Float>) deserializationProcess(f_diameterMidPointList_y);
			diameterMidPointList = combineArrayList(tmp_x, tmp_y);
			angleColorList = (ArrayList<Integer>) deserializationProcess(f_angleColorList);
			diameterColorList = (ArrayList<Integer>) deserializationProcess(f_diameterColorList);

			// Restore Primitive Variables & Other Data Types
			mode = (Integer) deserializationProcess(f_mode);
			bitFileName = (String) deserializationProcess(f_bitFileName);
			this.title = (String) deserializationProcess(f_title);
			calMode = (String) deserializationProcess(f_calMode);
			lpp = (Float) deserializationProcess(f_lpp);
			WHratio = (Float) deserializationProcess(f_WHratio);
			cal_length = (Float) deserializationProcess(f_cal_length);
			cal_pixel = (Float) deserializationProcess(f_cal_pixel);
			calTwoRefObject = (String) deserializationProcess(f_calTwoRefObject);
			calOneLength = (Float) deserializationProcess(f_calOneLength);
			calTwoWidth = (Float) deserializationProcess(f_calTwoWidth);
			calTwoHeight = (Float) deserializationProcess(f_calTwoHeight);
			calThreeDiameter = (Float) deserializationProcess(f_calThreeDiameter);
			calOnePoint_1.x = (Float) deserializationProcess(f_calOnePoint_1_x);
			calOnePoint_1.y = (Float) deserializationProcess(f_calOnePoint_1_y);
			calOnePoint_2.x = (Float) deserializationProcess(f_calOnePoint_2_x);
			calOnePoint_2.y = (Float) deserializationProcess(f_calOnePoint_2_y);
			calThreeMidPoint.x = (Float) deserializationProcess(f_calThreeMidPoint_x);
			calThreeMidPoint.y = (Float) deserializationProcess(f_calThreeMidPoint_y);

			// Detect Mode Error
			if (mode == 0) {
				mode = 1;
			}

			// ##### Setup #####
			// Get Calibration Unit
			String bit_unit = (String) deserializationProcess(f_unit);

			if (calTwoRefObject.equals("Custom Object")) {
				// Store the custom object size in preferences
				pref_editor.putFloat(ON2DMeasureActivity.CUSTOM_WIDTH_PREF, calTwoWidth);
				pref_editor.putFloat(ON2DMeasureActivity.CUSTOM_HEIGHT_PREF, calTwoHeight);
				pref_editor.commit();
			} else {
				// Get original preferences
				float original_width = pref.getFloat(ON2DMeasureActivity.CUSTOM_WIDTH_PREF, 80); // Default : 80
				float original_height = pref.getFloat(ON2DMeasureActivity.CUSTOM_HEIGHT_PREF, 80); // Default : 80

				// Convert the measurement unit according to the preference and save them
				float changed_width = convertUnit(unit, bit_unit, original_width);
				float changed_height = convertUnit(unit, bit_unit, original_height);
				pref_editor.putFloat(ON2DMeasureActivity.CUSTOM_WIDTH_PREF, changed_width);
				pref_editor.putFloat(ON2DMeasureActivity.CUSTOM_HEIGHT_PREF, changed_height);
				pref_editor.commit();
			}
			unit = bit_unit; // Always change to new unit

			pref_editor.putString(ON2DMeasureActivity.UNIT_PREF, unit);
			pref_editor.putFloat(ON2DMeasureActivity.REF_LENGTH_PREF, calOneLength);
			pref_editor.putString(ON2DMeasureActivity.REF_OBJECT_PREF, calTwoRefObject);
			pref_editor.putFloat(ON2DMeasureActivity.CUSTOM_WIDTH_PREF, calTwoWidth);
			pref_editor.putFloat(ON2DMeasureActivity.CUSTOM_HEIGHT_PREF, calTwoHeight);
			pref_editor.putFloat(ON2DMeasureActivity.REF_DIAMETER_PREF, calThreeDiameter);
			pref_editor.commit();

			// Set Selected Point
			calibrateOneSelectedPoint = calOnePoint_1;
			calibrateTwoSelectedPoint = calibrateTwoPointList.get(0);
			calibrateThreeSelectedPoint = calibrateThreePointList.get(0);
			lengthSelectedPoint = lengthPointList_1.get(0);
			angleSelectedPoint = anglePointList_1.get(0);
			areaSelectedPoint = areaPointList.get(0);
			diameterSelectedPoint = diameterPointList_1.get(0);

			// Set Screen Background and Original Bitmap
			bit_screen = BitmapFactory.decodeFile((new File(dir, "ScreenImage.jpg")).getAbsolutePath());
			bit_screen = Bitmap.createScaledBitmap(bit_screen, screenWidth, screenHeight, true);

			bit_original = BitmapFactory.decodeFile((new File(dir, "OriginalImage.jpg")).getAbsolutePath());
			bitOriginalScreenRatio = (bit_original.getWidth() / ((bit_screen.getWidth()) * 1.0f));

			setBackgroundDrawable(new BitmapDrawable(res, bit_screen));

			((ON2DMeasureActivity) context).deserializeSuccessful();

		} catch (Exception e) {
			Toast.makeText(context, context.getString(R.string.loading_error), Toast.LENGTH_LONG).show(); // Detect any error from loading
            e.printStackTrace();
		}
	}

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

    public ArrayList<PointF> combineArrayList(ArrayList<Float> x, ArrayList<Float> y) {
        ArrayList<PointF> point = new ArrayList<>(5);

        if (x.size() == y.size()) {
            for (int i = 0; i < x.size(); i++) {
                PointF tmp_point = new PointF(x.get(i), y.get(i));
                point.add(tmp_point);
            }
        }

        return point;
    }

    public void serializationProcess (File file, Object objToSave) throws IOException {
        // To save variables to file
        FileOutputStream fos = new FileOutputStream(file);
        ObjectOutputStream os = new ObjectOutputStream(fos);
        os.writeObject(objToSave);
        os.close();
    }

    public Object deserializationProcess (File file) {
        // To restore variables from file; returns null if the file cannot be read
        try {
            FileInputStream fis = new FileInputStream(file);
            ObjectInputStream is = new ObjectInputStream(fis);
            Object deserialized = is.readObject();
            is.close();
            return deserialized;
        } catch (Exception e) {
            return null;
        }
    }

	public void saveAndSendSnapshot() { // Make share image file and send it to other app
		try {
			if (!checkNetworkAvailability()) {
				Toast.makeText(context, context.getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
			} else {
				Bitmap tmp_bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
				Canvas tmp_canvas = new Canvas(tmp_bitmap);
				drawCanvasForSave(tmp_canvas);

				// Save temporary image
				File root = android.os.Environment.getExternalStorageDirectory();
				File dir = new File(root.getAbsolutePath(), "/ON-2D-CamMeasure");
				dir.mkdirs();
				File sdImageMainDirectory = new File(dir, "SendImage.png");
				FileOutputStream fOut = new FileOutputStream(sdImageMainDirectory);
				tmp_bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
				fOut.close();

				Intent share = new Intent(Intent.ACTION_SEND);
				share.putExtra(Intent.EXTRA_SUBJECT, "(ON-2DCameraMeasure) " + title);
				share.putExtra(Intent.EXTRA_TEXT, title);
				share.setType("image/png");
				share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/ON-2D-CamMeasure/SendImage.png"));
				((ON2DMeasureActivity) context).startActivity(share);
			}
		} catch (Exception e) {
			Toast.makeText(context, context.getString(R.string.image_sending_error), Toast.LENGTH_SHORT).show();
		}
	}

}
