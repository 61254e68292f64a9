/*
 * Shows the app settings from the preference resource and keeps the summary lines of the text
 * size, line width and point size lists equal to their stored values, translated where a
 * translation is known. onResume sets the summaries, and the change listener refreshes them
 * afterwards. The listener is registered in onResume and removed in onPause, so it runs only while
 * the screen is in front. The privacy policy entry opens a web page through an ACTION_VIEW intent.
 */
package com.zaltevik.on2dcamerameasure;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

public class ON2DPreferenceActivity extends PreferenceActivity 
	implements SharedPreferences.OnSharedPreferenceChangeListener {
	private ListPreference textSizePref;
	private ListPreference lineWidthPref;
	private ListPreference pointSizePref;
	private PreferenceScreen policyPrivacyPref;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    addPreferencesFromResource(R.layout.preference_layout);
		
		// These keys have to match the preference resource, and the summary methods read the same
		// keys from shared preferences.
		textSizePref = (ListPreference) getPreferenceScreen().findPreference("TextSizePref");
		lineWidthPref = (ListPreference) getPreferenceScreen().findPreference("LineWidthPref");
		pointSizePref = (ListPreference) getPreferenceScreen().findPreference("PointSizePref");
		policyPrivacyPref = (PreferenceScreen) getPreferenceScreen().findPreference("PrivacyPolicyPref");
	}

	@Override
	public void onResume() {
        super.onResume();
        
        textSizePref.setSummary(getTextSizeString());
        // Line width has no translation step, so the raw stored value becomes the summary, or the
        // prompt text when nothing is stored.
        lineWidthPref.setSummary(lineWidthPref.getSharedPreferences().getString("LineWidthPref", 
        		"Set the line width"));
        pointSizePref.setSummary(getPointSizeString());
        
    	// The click listener is set again on each resume and replaces the earlier one; returning
    	// true tells the framework the click was handled.
    	policyPrivacyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
    		public boolean onPreferenceClick(Preference mypref) {
              	String url = "https://developer.example/privacy_on_2d_camera_measure.html";
              	// ACTION_VIEW with a web URI hands the page to whichever installed app handles
              	// such links.
              	Intent i = new Intent(Intent.ACTION_VIEW);
              	i.setData(Uri.parse(url));
              	startActivity(i);
              	
             return true;
    		}
    	});

        // Set up a listener whenever a key changes
        getPreferenceScreen().getSharedPreferences()
        	.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregister the preference change listener
        getPreferenceScreen().getSharedPreferences()
        	.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    	// Only the three list keys refresh a summary; changes to any other key are ignored.
    	if (key.equals("TextSizePref")) {
    		textSizePref.setSummary(getTextSizeString());
    	}
    	else if (key.equals("LineWidthPref")) {
    		lineWidthPref.setSummary(lineWidthPref.getSharedPreferences().getString("LineWidthPref", 
    				"Set the line width"));
    	}
    	else if (key.equals("PointSizePref")) {
    		pointSizePref.setSummary(getPointSizeString());
    	}
    }
    
    
	public String getTextSizeString() {
	    // Stored values are English names. The three known ones map to localized strings, for
	    // example "Large" to large_size_string, and anything else, including the prompt returned
	    // when unset, is shown unchanged.
	    String pref_value = textSizePref.getSharedPreferences().getString(
				"TextSizePref", "Set the text size of all display text");
        
		if (pref_value.equals("Small")) {
			return getString(R.string.small_size_string);
		}
		else if (pref_value.equals("Normal")) {
			return getString(R.string.normal_size_string);			
		}
		else if (pref_value.equals("Large")) {
			return getString(R.string.large_size_string);			
		}
		else {
			return pref_value;
		}    	
	}

	public String getPointSizeString() {
	    String pref_value = pointSizePref.getSharedPreferences().getString(
				"PointSizePref", "Set the point size");
        
		// Same mapping as getTextSizeString, with an extra "Very Small" level.
		if (pref_value.equals("Very Small")) {
			return getString(R.string.very_small_size_string);
		}
		else if (pref_value.equals("Small")) {
			return getString(R.string.small_size_string);			
		}
		else if (pref_value.equals("Normal")) {
			return getString(R.string.normal_size_string);			
		}
		else if (pref_value.equals("Large")) {
			return getString(R.string.large_size_string);			
		}
		else {
			return pref_value;
		}    	
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
	    super.onConfigurationChanged(config);
	}
}
