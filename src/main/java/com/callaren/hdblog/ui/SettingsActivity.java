/*
 * Shows the preference screen from R.xml.prefs under a custom action bar whose home area closes
 * the screen, and puts the edited settings into effect when the screen leaves the foreground.
 * While the screen is resumed it keeps the "doNotShowNotification" preference at true. On pause it
 * resolves the chosen sync blog's display label, switches syncing on or off, re-enables the widget
 * timer and clears the flag.
 */
package com.callaren.hdblog.ui;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.callaren.hdblog.R;
import com.callaren.hdblog.util.SyncUtils;

public class SettingsActivity extends SherlockPreferenceActivity {

    private String[] blogValues;
    private String[] blogLabels;
    private TextView customHome;
    private RelativeLayout customHomeContainer;
    private TextView customTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Custom bar title
        getSherlock().getActionBar().setDisplayShowTitleEnabled(false);

        // The custom bar replaces both the stock title and the home icon, which are turned off
        // around it, and tapping its home container only finishes the activity.
        View customView = LayoutInflater.from(this).inflate(R.layout.custom_action_layout, null);
        this.customTitle = (TextView) customView.findViewById(R.id.custom_title);
        this.customTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Oswald-Light.ttf"));
        this.customHome = (TextView) customView.findViewById(R.id.custom_home);
        this.customHome.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Oswald-Bold.ttf"));
        this.customHomeContainer = (RelativeLayout) customView.findViewById(R.id.custom_home_container);
        this.customHomeContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSherlock().getActionBar().setCustomView(customView);
        getSherlock().getActionBar().setDisplayShowCustomEnabled(true);
        getSherlock().getActionBar().setDisplayShowHomeEnabled(false);

        addPreferencesFromResource(R.xml.prefs);
        // Labels and links are parallel arrays, so the label at index i belongs to the link at
        // index i; onPause relies on this.
        this.blogLabels = getResources().getStringArray(R.array.blogsLabel);
        this.blogValues = getResources().getStringArray(R.array.blogsLinks);
    }

	@Override
	protected void onResume() {
		super.onResume();
		// commit() writes synchronously, so the flag is already stored when the screen appears.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.edit().putBoolean("doNotShowNotification", true).commit();
	}

	@Override
	protected void onPause() {
		super.onPause();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Finds the stored link among blogValues and saves the label at the same index; for
		// example, if sync_blog equals blogValues[2], sync_blog_name becomes blogLabels[2]. A null
		// or unmatched value leaves sync_blog_name untouched.
		String value = prefs.getString("sync_blog", null);
		int i=0;
		for (String blogValue : this.blogValues) {
			if (blogValue.equals(value)) {
				prefs.edit().putString("sync_blog_name", blogLabels[i]).commit();
				break;
			}
			i++;
		}

        // sync_enabled defaults to false, so a missing preference turns sync off.
        boolean enabled = prefs.getBoolean("sync_enabled", false);
        if (enabled) {
            SyncUtils.enableSync(this);
        } else {
            SyncUtils.disableSync(this);
        }

        // The widget timer is re-enabled on every pause, whatever the sync choice.
        SyncUtils.enableWidgetTimer(this);
		prefs.edit().putBoolean("doNotShowNotification", false).commit();
	}

}
