/*
 * Changes settings preferences from code, pauses the settings activity, and checks what the pause
 * applied: the stored blog name and the alarms scheduled for the feed and widget services.
 * alarmFor looks through the shadowed AlarmManager for the alarm whose PendingIntent targets a
 * given service class. A second pass with sync turned off checks that the sync alarm is cancelled
 * while the widget alarm stays.
 */
package com.callaren.hdblog.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.callaren.hdblog.service.FeedIntentService;
import com.callaren.hdblog.service.WidgetIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Leaving the settings screen applies its choices to the background alarms. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void leavingSettingsSetsOrCancelsTheSyncAlarmAndSetsTheWidgetTimer() {
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity screen = settings.get();
		((CheckBoxPreference) screen.findPreference("sync_enabled")).setChecked(true);
		((ListPreference) screen.findPreference("sync_blog")).setValue("http://android.newsportal.example/rss");
		((ListPreference) screen.findPreference("time_interval")).setValue("900");
		((ListPreference) screen.findPreference("time_interval_widget")).setValue("1800");
		// Pausing is where the chosen values are applied.
		settings.pause();

		// The name stored for the chosen feed link is "Android".
		assertEquals("Android",
				PreferenceManager.getDefaultSharedPreferences(app).getString("sync_blog_name", null));
		ScheduledAlarm sync = alarmFor(FeedIntentService.class);
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, sync.type);
		// The interval value "900" in seconds becomes 900000 ms; "1800" for the widget becomes
		// 1800000.
		assertEquals(900000, sync.interval);
		assertEquals(1800000, alarmFor(WidgetIntentService.class).interval);

		// The activity is resumed first so that the next pause applies the change again.
		settings.resume();
		((CheckBoxPreference) screen.findPreference("sync_enabled")).setChecked(false);
		settings.pause();
		// With sync off no alarm targets the feed service, while the widget timer keeps its
		// interval.
		assertNull(alarmFor(FeedIntentService.class));
		assertEquals(1800000, alarmFor(WidgetIntentService.class).interval);
	}

	private ScheduledAlarm alarmFor(Class<?> service) {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			// Compares the class name of the component in the alarm's saved intent; null when no
			// alarm targets the service.
			if (service.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
				return alarm;
			}
		}
		return null;
	}
}
