/*
 * Shows the preference screen for one home-screen widget, whose number arrives in the launching
 * intent. onCreate first swaps the action bar title for an inflated custom view with font-asset
 * labels, then loads the general widget preferences and rekeys three list preferences so their
 * values are stored per widget, showing the values this widget already has.
 */
package com.callaren.hdblog.ui.widget;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.ListPreference;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.callaren.hdblog.R;

public class WidgetPreferencesActivity extends SherlockPreferenceActivity {

	public static final String BUNDLE_WIDGET_INDEX = "widget_index";

	/**
	 * Static, so it is shared by every instance and keeps the last opened widget's number after
	 * this activity finishes.
	 */
	private static int index;

	private TextView customTitle;
	private TextView customHome;
	private RelativeLayout customHomeContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSherlock().getActionBar().setDisplayShowTitleEnabled(false);
		View customView = LayoutInflater.from(this).inflate(
				R.layout.custom_action_layout, null);
		customTitle = (TextView) customView.findViewById(R.id.custom_title);
		customTitle.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/Oswald-Light.ttf"));
		customHome = (TextView) customView.findViewById(R.id.custom_home);
		customHome.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/Oswald-Bold.ttf"));
		customHomeContainer = (RelativeLayout) customView
				.findViewById(R.id.custom_home_container);
		// The custom home area closes the screen, since the stock home icon is hidden below.
		customHomeContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getSherlock().getActionBar().setCustomView(customView);
		getSherlock().getActionBar().setDisplayShowCustomEnabled(true);
		getSherlock().getActionBar().setDisplayShowHomeEnabled(false);

		// The launching intent must carry extras holding this key; without extras getExtras()
		// returns null and this line throws.
		index = getIntent().getExtras().getInt(BUNDLE_WIDGET_INDEX);
		addPreferencesFromResource(R.xml.widget_pref_general);
		// Lookups must use the plain keys from the XML resource, so each preference is found
		// before setKey changes it; afterwards widget 3, for example, stores its theme under
		// 3_widget_theme. The values were loaded under the plain keys, so a widget's own stored
		// value is set again after its key.
		SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
		ListPreference listPreference = (ListPreference) getPreferenceManager()
				.findPreference(WidgetController.WIDGET_BLOG_THEME);
		listPreference.setKey(index + "_" + WidgetController.WIDGET_BLOG_THEME);
		if (prefs.contains(listPreference.getKey()))
			listPreference.setValue(prefs.getString(listPreference.getKey(), null));
		ListPreference transPreference = (ListPreference) getPreferenceManager()
				.findPreference(WidgetController.WIDGET_BLOG_TRANS);
		transPreference.setKey(index + "_" + WidgetController.WIDGET_BLOG_TRANS);
		if (prefs.contains(transPreference.getKey()))
			transPreference.setValue(prefs.getString(transPreference.getKey(), null));
		ListPreference textPreference = (ListPreference) getPreferenceManager()
				.findPreference(WidgetController.WIDGET_BLOG_TEXT_COLOR);
		textPreference.setKey(index + "_" + WidgetController.WIDGET_BLOG_TEXT_COLOR);
		if (prefs.contains(textPreference.getKey()))
			textPreference.setValue(prefs.getString(textPreference.getKey(), null));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
