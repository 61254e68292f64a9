package com.zaltevik.on2dcamerameasure;

/**
 * Edits the reference diameter, stored in shared preferences in the current display unit.
 */
public class RefDiameterActivity extends RefLengthActivity {
	/**
	 * This is the same editor as RefLengthActivity, but it writes REF_DIAMETER_PREF under its own
	 * label.
	 */
	@Override
	protected String getRefPref() {
		return ON2DMeasureActivity.REF_DIAMETER_PREF;
	}

	@Override
	protected int getRefLabel() {
		return R.string.ref_diameter_string;
	}
}
