/*
 * Schedules and cancels the repeating alarms that start the feed and widget background services,
 * reading the period in seconds from default shared preferences. enableSync and disableSync must
 * build the same service PendingIntent, with request code 0, so that cancel matches the alarm set
 * earlier; the widget timer targets another service and so has a separate alarm.
 */
package com.callaren.hdblog.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.callaren.hdblog.R;
import com.callaren.hdblog.service.FeedIntentService;
import com.callaren.hdblog.service.WidgetIntentService;

public class SyncUtils {

	public static void enableSync(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		String blogName = sharedPreferences.getString("sync_blog_name",
				context.getString(R.string.blogsNameDefaultValue));
		String blog = sharedPreferences.getString("sync_blog",
				context.getString(R.string.blogsDefaultValue));
		String timeIntervalString = sharedPreferences.getString(
				"time_interval", "3600");
		// The stored value must be a decimal string; anything else throws NumberFormatException
		// here, before any alarm is touched.
		int timeInterval = Integer.valueOf(timeIntervalString);

		Intent intentToFire = new Intent(context, FeedIntentService.class);
		// FLAG_UPDATE_CURRENT reuses a matching PendingIntent, so calling this again replaces the
		// existing alarm instead of adding a second one.
		PendingIntent operation = PendingIntent.getService(context, 0,
				intentToFire, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		int alarmType = AlarmManager.ELAPSED_REALTIME_WAKEUP;
		// Seconds to milliseconds: the default 3600 becomes 3,600,000. The same value is the first
		// trigger time, measured on the since-boot clock.
		long timeOrLengthofWait = 1000 * timeInterval;
		Log.e("NEVA", "Enabling sync with interval: " + timeOrLengthofWait
				+ " on " + blog + " : " + blogName);
		alarmManager.setInexactRepeating(alarmType, timeOrLengthofWait,
				timeOrLengthofWait, operation);
	}

	public static void disableSync(Context context) {
		Log.e("NEVA", "Disabling sync");
		Intent intentToFire = new Intent(context, FeedIntentService.class);
		PendingIntent operation = PendingIntent.getService(context, 0,
				intentToFire, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Does nothing when no alarm with this PendingIntent is set.
		alarmManager.cancel(operation);
	}

	public static void enableWidgetTimer(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		String timeIntervalString = sharedPreferences.getString(
				"time_interval_widget", "3600");
		int timeInterval = Integer.valueOf(timeIntervalString);

		Intent intentToFire = new Intent(context, WidgetIntentService.class);
		PendingIntent operation = PendingIntent.getService(context, 0,
				intentToFire, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		int alarmType = AlarmManager.ELAPSED_REALTIME_WAKEUP;
		long timeOrLengthofWait = 1000 * timeInterval;
		alarmManager.setInexactRepeating(alarmType, timeOrLengthofWait,
				timeOrLengthofWait, operation);
	}
}
