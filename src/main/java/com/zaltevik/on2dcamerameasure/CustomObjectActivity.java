/*
 * Lets the user enter the width and height of a custom reference object, shown with the current
 * display unit, and saves both to the default shared preferences under keys defined in
 * ON2DMeasureActivity. onCreate fills the fields from the stored values, 80 each when unset. OK
 * parses and commits both values and returns RESULT_OK, while Cancel closes without saving.
 */
package com.zaltevik.on2dcamerameasure;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class CustomObjectActivity extends Activity {
	private TextView tv_unit_custom_object;
	private EditText et_custom_width;
	private EditText et_custom_height;

	private SharedPreferences pref;
	private SharedPreferences.Editor pref_editor;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
		// requestWindowFeature must run before setContentView, which is why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.custom_object_layout);
		
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		// A single editor is kept for the activity's life and reused by onOKCustomObjectClick.
		pref_editor = pref.edit();

		// The formatter uses US separators whatever the device locale, so that Float.parseFloat
		// reads the decimal point back.
		NumberFormat formatter = DecimalFormat.getInstance(Locale.US);  
		// Example: a stored 1234.567 formats as "1,234.57", and the comma removal below leaves
		// "1234.57", which parses back.
		formatter.setMaximumFractionDigits(2);

		String displayUnit = pref.getString(ON2DMeasureActivity.UNIT_PREF, "mm");
		
		float customWidth = pref.getFloat(ON2DMeasureActivity.CUSTOM_WIDTH_PREF, 80f);
		float customHeight = pref.getFloat(ON2DMeasureActivity.CUSTOM_HEIGHT_PREF, 80f);
		
		tv_unit_custom_object = (TextView) findViewById(R.id.tv_unit_custom_object);
		tv_unit_custom_object.setText(displayUnit);
			
		et_custom_width = (EditText) findViewById(R.id.et_custom_width);
		et_custom_width.setText(formatter.format(customWidth).replace(",", "")); // remove thousand comma
		
		et_custom_height = (EditText) findViewById(R.id.et_custom_height);
		et_custom_height.setText(formatter.format(customHeight).replace(",", "")); // remove thousand comma

	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
	    super.onConfigurationChanged(config);
	}
	
	public void onOKCustomObjectClick(View view) {
		try {
			// An empty or non-numeric field makes parseFloat throw, so nothing is committed, the
			// toast asks for valid values and the screen stays open. A width staged before a
			// failing height stays pending in the shared editor until a later commit.
			pref_editor.putFloat(ON2DMeasureActivity.CUSTOM_WIDTH_PREF, Float.parseFloat(et_custom_width.getText().toString()) );
			pref_editor.putFloat(ON2DMeasureActivity.CUSTOM_HEIGHT_PREF, Float.parseFloat(et_custom_height.getText().toString()) );
			pref_editor.commit();
			
			setResult(RESULT_OK);	
			finish();
		}
		catch (Exception exception) {
			Toast.makeText(this, getString(R.string.please_key_in_valid_custom_width_height), 
	    			Toast.LENGTH_SHORT).show();
		}
	}

	public void onCancelCustomObjectClick(View view) {
		
		// There is no setResult call, so the caller receives RESULT_CANCELED.
		finish();
		
	}
}
