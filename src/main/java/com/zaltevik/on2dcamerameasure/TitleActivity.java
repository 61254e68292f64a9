/*
 * Shows the title passed in under TITLE_NAME in an editable field. OK returns the edited text
 * under the same key with RESULT_OK, and cancel finishes with no result, so the caller keeps its
 * title.
 */
package com.zaltevik.on2dcamerameasure;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

/**
 * Edits the title of the measurement, passed in and returned under ON2DMeasureActivity.TITLE_NAME.
 */
public class TitleActivity extends Activity {
	private EditText et_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.title_layout);

		et_title = (EditText) findViewById(R.id.et_title);
		// With no extra the text is null, which an EditText shows as empty.
		et_title.setText(getIntent().getStringExtra(ON2DMeasureActivity.TITLE_NAME));
	}

	public void onOKTitleClick(View view) {
		Intent result = new Intent();
		result.putExtra(ON2DMeasureActivity.TITLE_NAME, et_title.getText().toString());
		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * Without setResult the caller receives RESULT_CANCELED, and onActivityResult ignores it.
	 */
	public void onCancelTitleClick(View view) {
		finish();
	}
}
