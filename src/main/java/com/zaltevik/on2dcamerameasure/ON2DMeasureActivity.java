/*
 * Runs the measuring screen as a full-screen stack of three layers: the camera preview, the
 * measuring overlay and a right-hand pane with the Live and Mode buttons. The public fields are
 * shared state that both views and this activity read and flip. Camera actions go to
 * CameraSurfaceView, and each is followed by a redraw of CustomView. Picture size, preview size
 * and the measurement counter are saved in the default shared preferences and read back in
 * onCreate. Editor activities started for a result feed their values back through
 * onActivityResult, and that sets modified, which makes a back press offer to save first.
 */
package com.zaltevik.on2dcamerameasure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The measuring screen: the camera preview with the measuring view over it, and at the right edge
 * the pane that CustomView keeps free, holding the Live and Mode controls.
 */
public class ON2DMeasureActivity extends Activity {
	/** Preference keys */
	public static final String UNIT_PREF = "UnitPref";
	/**
	 * RefLengthActivity reads and writes this key; RefDiameterActivity uses REF_DIAMETER_PREF
	 * instead, through its getRefPref override.
	 */
	public static final String REF_LENGTH_PREF = "RefLengthPref";
	/**
	 * Holds the text of the item last picked in triggerObjectSelection, for example "A4 Paper".
	 */
	public static final String REF_OBJECT_PREF = "RefObjectPref";
	public static final String REF_DIAMETER_PREF = "RefDiameterPref";
	/**
	 * CustomObjectActivity edits these two keys before it returns RESULT_OK under
	 * CUSTOM_OBJECT_ACTIVITY_CODE.
	 */
	public static final String CUSTOM_WIDTH_PREF = "CustomWidthPref";
	public static final String CUSTOM_HEIGHT_PREF = "CustomHeightPref";

	/** Dialog id */
	public static final int CHANGE_RESOLUTION_DIALOG = 1;

	/** Extra key of the title */
	public static final String TITLE_NAME = "TitleName";

	/** Request codes */
	public static final int TITLE_ACTIVITY_CODE = 1;
	/**
	 * onActivityResult tells the editors apart only by these codes, so each code must stay
	 * distinct.
	 */
	public static final int REF_LENGTH_ACTIVITY_CODE = 2;
	public static final int REF_DIAMETER_ACTIVITY_CODE = 3;
	public static final int CUSTOM_OBJECT_ACTIVITY_CODE = 4;
	public static final int PREFERENCE_ACTIVITY_CODE = 5;

	/** State that the camera and measuring views read and write */
	public boolean imageReady = false;
	/**
	 * Sets the Live button text and decides whether onLiveClick starts or stops the camera.
	 */
	public boolean cameraOn = false;
	/**
	 * startCameraFlash picks the torch call from this flag but never changes the flag itself.
	 */
	public boolean cameraFlashOn = false;
	/**
	 * Set by every accepted edit and cleared by deserializeSuccessful; while it is true, a back
	 * press asks before leaving.
	 */
	public boolean modified = false;
	/**
	 * While this is true, every redrawLiveButton call shows the picture-not-stored toast again.
	 */
	public boolean noSdCard = false;
	/** The number in the default title "2D-Measurement N" */
	public int count = 1;
	/** No ad is shown: the title stays on screen and nothing is kept free for an ad. */
	public boolean adAppear = false;
	public int adOffset = 0;
	public int adWidth = 0;
	/**
	 * Each of these three flags is true only while its list dialog is open, and the dialog's
	 * dismiss listener clears it.
	 */
	public boolean modeSelecting = false;
	public boolean unitSelecting = false;
	public boolean objectSelecting = false;
	/**
	 * Must be non-null before CHANGE_RESOLUTION_DIALOG is built, because onCreateDialog sizes its
	 * labels from it.
	 */
	public List<Camera.Size> pictureSizeList;
	public List<Camera.Size> previewSizeList;
	/**
	 * Zero means no size is stored yet, which is the default in onCreate.
	 */
	public int pictureSizeWidth = 0;
	public int pictureSizeHeight = 0;
	public int previewSizeWidth = 0;
	public int previewSizeHeight = 0;

	private CameraSurfaceView cameraSurfaceView;
	private CustomView customView;
	private Button liveButton;

	private SharedPreferences pref;
	/**
	 * One editor serves the activity's whole life; every record method commits through it at once.
	 */
	private SharedPreferences.Editor pref_editor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window must be set to no title and full screen before setContentView, because the
		// platform refuses window features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		pref = PreferenceManager.getDefaultSharedPreferences(this);
		pref_editor = pref.edit();

		// A first run has no stored count, so it starts at 1; serializeSuccessful raises and
		// stores it after each save.
		count = pref.getInt("count", 1);
		pictureSizeWidth = pref.getInt("PictureSizeWidthPref", 0);
		pictureSizeHeight = pref.getInt("PictureSizeHeightPref", 0);
		previewSizeWidth = pref.getInt("PreviewSizeWidthPref", 0);
		previewSizeHeight = pref.getInt("PreviewSizeHeightPref", 0);

		// Only the (Context) constructors keep the context, so both views are built here.
		cameraSurfaceView = new CameraSurfaceView(this);
		customView = new CustomView(this);

		liveButton = new Button(this);
		liveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onLiveClick();
			}
		});
		// This has to come after liveButton is built because it sets that button's text; cameraOn
		// is still false here, so the text starts as the off string.
		redrawLiveButton();

		Button modeButton = new Button(this);
		modeButton.setText(R.string.mode_button_string);
		modeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onModeClick();
			}
		});

		// The pane is one button wide, as CustomView lays out its buttons left of it.
		LinearLayout pane = new LinearLayout(this);
		pane.setOrientation(LinearLayout.VERTICAL);
		pane.setGravity(Gravity.CENTER_VERTICAL);
		pane.addView(liveButton);
		pane.addView(modeButton);

		// Later children draw over earlier ones, so the overlay sits above the preview and the
		// pane above both; MeasureScreen also finds the three views at child indexes 0, 1 and 2.
		// The pane is a fifth of the display height wide, so a 480 px tall display gives a 96 px
		// pane on the right.
		FrameLayout frame = new FrameLayout(this);
		frame.addView(cameraSurfaceView);
		frame.addView(customView);
		frame.addView(pane, new FrameLayout.LayoutParams(getWindowManager().getDefaultDisplay().getHeight() / 5,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		setContentView(frame);
	}

	/**
	 * Commits at once so that the next onCreate restores this size; the resolution test checks
	 * that a fresh screen reads 600.
	 */
	public void recordUsedPictureSize() {
		pref_editor.putInt("PictureSizeWidthPref", pictureSizeWidth);
		pref_editor.putInt("PictureSizeHeightPref", pictureSizeHeight);
		pref_editor.commit();
	}

	public void recordUsedPreviewSize() {
		pref_editor.putInt("PreviewSizeWidthPref", previewSizeWidth);
		pref_editor.putInt("PreviewSizeHeightPref", previewSizeHeight);
		pref_editor.commit();
	}

	public void redrawLiveButton() {
		liveButton.setText(cameraOn ? R.string.live_on_string : R.string.live_off_string);
		if (noSdCard) {
			Toast.makeText(this, getString(R.string.picture_not_stored_string), Toast.LENGTH_LONG).show();
		}
	}

	public void startVerticalitySensor() {
		customView.startSensor();
	}

	public void stopVerticalitySensor() {
		customView.stopSensor();
	}

	public void clearViewsBackground() {
		customView.clearBackground();
	}

	public void setViewsBackground() {
		customView.setBackground();
	}

	/**
	 * The overlay is invalidated so that its buttons and texts redraw after the capture request.
	 */
	public void startCameraCapture() {
		cameraSurfaceView.takePicture();
		customView.invalidate();
	}

	/**
	 * Which call is made depends only on cameraFlashOn.
	 */
	public void startCameraFlash() {
		if (!cameraFlashOn) {
			cameraSurfaceView.onFlashLight();
		}
		else {
			cameraSurfaceView.offFlashLight();
		}
		customView.invalidate();
	}

	public void startCameraFocus() {
		cameraSurfaceView.autoFocus();
		customView.invalidate();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Each label is width "x" height, for example "640x480". The platform creates a managed
		// dialog once per id and reuses it, so the labels reflect pictureSizeList as it was at
		// first creation.
		if (id == CHANGE_RESOLUTION_DIALOG) {
			String[] sizes = new String[pictureSizeList.size()];
			for (int i = 0; i < sizes.length; i++) {
				sizes[i] = pictureSizeList.get(i).width + "x" + pictureSizeList.get(i).height;
			}
			return new AlertDialog.Builder(this)
					.setTitle(R.string.pic_res_string)
					.setItems(sizes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// which is a position in the same list that produced the labels, so
							// index and size match.
							pictureSizeWidth = pictureSizeList.get(which).width;
							pictureSizeHeight = pictureSizeList.get(which).height;
							recordUsedPictureSize();
							cameraSurfaceView.onChangeResolution();
							customView.invalidate();
						}
					})
					.create();
		}
		// Any other id falls through to the default Activity behaviour.
		return super.onCreateDialog(id);
	}

	/**
	 * Choosing an item also dismisses the list, so unitSelecting is cleared whether an item is
	 * picked or the dialog is cancelled.
	 */
	public void triggerUnitSelection() {
		unitSelecting = true;
		final String[] units = getResources().getStringArray(R.array.unit_values);
		new AlertDialog.Builder(this)
				.setTitle(R.string.unit_title_string)
				.setItems(units, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						customView.setUnit(units[which]);
						customView.invalidate();
					}
				})
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						unitSelecting = false;
					}
				})
				.show();
	}

	public void triggerObjectSelection() {
		objectSelecting = true;
		final String[] objects = getResources().getStringArray(R.array.ref_object_values);
		new AlertDialog.Builder(this)
				.setTitle(R.string.ref_object_title_string)
				.setItems(objects, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The choice is committed before the branch, so it is already in
						// preferences when either updateRefObject or the custom editor runs.
						pref_editor.putString(REF_OBJECT_PREF, objects[which]);
						pref_editor.commit();
						// The custom size is edited first; its RESULT_OK brings the update.
						if (objects[which].equals("Custom Object")) {
							startActivityForResult(new Intent(ON2DMeasureActivity.this, CustomObjectActivity.class),
									CUSTOM_OBJECT_ACTIVITY_CODE);
						}
						else {
							customView.updateRefObject();
							modified = true;
							customView.invalidate();
						}
					}
				})
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						objectSelecting = false;
					}
				})
				.show();
	}

	/**
	 * The chosen position becomes customView.mode directly; MeasureScreen documents 0 calibration,
	 * 1 length, 2 angle, 3 area and 4 diameter.
	 */
	private void onModeClick() {
		modeSelecting = true;
		new AlertDialog.Builder(this)
				.setItems(R.array.mode_entries, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Leaving calibration applies the new scale to the measurements.
						if (customView.mode == 0 && which != 0) {
							if (customView.calMode.equals("Ref.Length")) customView.finalizeCalibrateLength();
							else if (customView.calMode.equals("Ref.Object")) customView.finalizeCalibrateObject();
							else if (customView.calMode.equals("Ref.Diameter")) customView.finalizeCalibrateDiameter();
						}
						// The mode is set after finalizing, so the finalize call runs while the
						// view is still in mode 0.
						customView.mode = which;
						customView.invalidate();
					}
				})
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						modeSelecting = false;
					}
				})
				.show();
	}

	private void onLiveClick() {
		if (!cameraOn) {
			// Clearing imageReady before the camera starts stops the overlay from treating the
			// previous image as ready.
			imageReady = false;
			// A capture writes TempImage.jpg; an opened measurement pointed the view at its own image.
			customView.bitFileName = "TempImage.jpg";
			cameraSurfaceView.startCamera();
		}
		else {
			cameraSurfaceView.stopCamera();
		}
		customView.invalidate();
	}

	public void startMenu() {
		openOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.measure_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.save_menu) {
			// The save uses the view's current title; serializeSuccessful then advances the stored
			// counter.
			customView.serializeCustomView(customView.title);
		}
		else if (item.getItemId() == R.id.open_menu) {
			showSavedMeasurements();
		}
		else if (item.getItemId() == R.id.settings_menu) {
			startActivityForResult(new Intent(this, ON2DPreferenceActivity.class), PREFERENCE_ACTIVITY_CODE);
		}
		return true;
	}

	/**
	 * The counter is stored straight away, so the next default title number survives a restart.
	 */
	public void serializeSuccessful() {
		count++;
		pref_editor.putInt("count", count);
		pref_editor.commit();
	}

	/** Lists the folders under ON-2D-CamMeasure that hold a saved measurement. */
	private void showSavedMeasurements() {
		// listFiles returns null when the folder is missing or cannot be read, which leaves the
		// dialog with an empty list.
		File[] dirs = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/ON-2D-CamMeasure").listFiles();
		final ArrayList<String> names = new ArrayList<String>();
		if (dirs != null) {
			for (File dir : dirs) {
				// Only folders that contain title.txt are offered, and the folder name is what
				// deserializeCustomView receives.
				if (new File(dir, "title.txt").exists()) names.add(dir.getName());
			}
		}
		new AlertDialog.Builder(this)
				.setTitle(R.string.open_string)
				.setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The preview is stopped before the chosen measurement is loaded.
						cameraSurfaceView.stopCamera();
						customView.deserializeCustomView(names.get(which));
					}
				})
				.show();
	}

	/**
	 * A measurement that has just been loaded counts as unchanged, so back leaves without the save
	 * prompt until the next edit.
	 */
	public void deserializeSuccessful() {
		imageReady = true;
		modified = false;
		customView.invalidate();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This check comes before the RESULT_OK check so that settings are reread whatever result
		// code the settings screen sets.
		if (requestCode == PREFERENCE_ACTIVITY_CODE) {
			customView.renewData();
		}
		// A cancelled editor leaves its stored value and modified untouched; the calibration test
		// checks that 150 mm survives a cancel.
		if (resultCode != RESULT_OK) return;
		if (requestCode == TITLE_ACTIVITY_CODE) {
			customView.setTitle(data.getStringExtra(TITLE_NAME));
		}
		else if (requestCode == REF_LENGTH_ACTIVITY_CODE) {
			customView.updateRefLength();
		}
		else if (requestCode == REF_DIAMETER_ACTIVITY_CODE) {
			customView.updateRefDiameter();
		}
		else if (requestCode == CUSTOM_OBJECT_ACTIVITY_CODE) {
			customView.updateRefObject();
		}
		// Every RESULT_OK reaching this line marks the measurement as changed, including one from
		// the settings screen.
		modified = true;
		customView.invalidate();
	}

	@Override
	public void onBackPressed() {
		// With nothing changed, back behaves normally and no prompt is shown.
		if (!modified) {
			super.onBackPressed();
			return;
		}
		new AlertDialog.Builder(this)
				.setMessage(R.string.save_before_leaving_string)
				.setPositiveButton(R.string.save_string, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						customView.serializeCustomView(customView.title);
						// A failed save keeps the screen open with its measurement.
						if (!modified) finish();
					}
				})
				.setNegativeButton(R.string.discard_string, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.show();
	}

	/** Stores that no rating prompt is to be shown. */
	public void disableRatingPopupInFuture() {
		// The camera test checks that this flag is stored after the camera fails to open.
		pref_editor.putBoolean("DisableRatingPopupPref", true);
		pref_editor.commit();
	}
}
