/*
 * Edits one float preference: it shows the unit from UNIT_PREF (default "mm") and fills the field
 * with the stored value (default 150). OK parses the text, commits it and returns RESULT_OK.
 * Unreadable text keeps the screen open with a toast, and cancel finishes with no result.
 */
package com.zaltevik.on2dcamerameasure;

import android.app.Activity;
import android.content.SharedPreferences;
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

/**
 * Edits the reference length, stored in shared preferences in the current display unit.
 * RefDiameterActivity edits the reference diameter the same way.
 */
public class RefLengthActivity extends Activity {
	private EditText et_ref_value;

	private SharedPreferences pref;
	private SharedPreferences.Editor pref_editor;

	/** The preference that this editor changes. */
	protected String getRefPref() {
		return ON2DMeasureActivity.REF_LENGTH_PREF;
	}

	protected int getRefLabel() {
		return R.string.ref_length_string;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.ref_value_layout);

		pref = PreferenceManager.getDefaultSharedPreferences(this);
		pref_editor = pref.edit();

		// Formatting in Locale.US always gives a decimal point, matching Float.parseFloat, which
		// reads only '.'; under a German default locale, 12.5 still shows as "12.5".
		NumberFormat formatter = DecimalFormat.getInstance(Locale.US);
		formatter.setMaximumFractionDigits(2);

		((TextView) findViewById(R.id.tv_ref_label)).setText(getRefLabel());
		((TextView) findViewById(R.id.tv_unit_ref)).setText(pref.getString(ON2DMeasureActivity.UNIT_PREF, "mm"));

		et_ref_value = (EditText) findViewById(R.id.et_ref_value);
		// US grouping would turn 1500 into "1,500", which parseFloat rejects, so the commas are
		// removed to give "1500".
		et_ref_value.setText(formatter.format(pref.getFloat(getRefPref(), 150)).replace(",", "")); // remove thousand comma
	}

	public void onOKRefClick(View view) {
		try {
			// parseFloat throws for empty text or text such as "12,5.3"; the catch then shows the
			// toast, and nothing is stored or returned.
			pref_editor.putFloat(getRefPref(), Float.parseFloat(et_ref_value.getText().toString()));
			pref_editor.commit();

			setResult(RESULT_OK);
			finish();
		}
		catch (Exception exception) {
			Toast.makeText(this, getString(R.string.please_key_in_valid_number),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * No result is set, so the caller gets RESULT_CANCELED and keeps its value.
	 */
	public void onCancelRefClick(View view) {
		finish();
	}
}
