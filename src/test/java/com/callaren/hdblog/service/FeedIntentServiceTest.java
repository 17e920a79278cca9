/*
 * Covers the sync alarm's path: fireSyncAlarm enables sync as the settings do, fires each alarm
 * aimed at FeedIntentService, runs the started service's onHandleIntent directly, and returns the
 * notification posted under NOTIFICATION_ID. The test runs it three times: on the first fetch,
 * while the main screen is resumed, and after it is paused. Only the last run posts a
 * notification, and that notification's intent reopens the main screen on the chosen blog.
 */
package com.callaren.hdblog.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.callaren.hdblog.HDblogActivity;
import com.callaren.hdblog.PortalRule;
import com.callaren.hdblog.util.SyncUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** The sync alarm's run of FeedIntentService: news on the chosen blog become notification 10. */
@RunWith(RobolectricTestRunner.class)
public class FeedIntentServiceTest {

	@Rule
	public PortalRule portal = new PortalRule();

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The published time is computed once, when the class loads, 600 minutes before then.
	 */
	private static final String OLD = "article\t1\thttp://android.newsportal.example/a/\t" + PortalRule.at(600)
			+ "\tLuca\tAndroid\thttp://android.newsportal.example/1.jpg\tVecchia\t<p>a</p>";

	@Test
	public void newsNotifyOnlyWhileTheAppIsAwayAndTheNotificationOpensThatBlog() throws Exception {
		// commit writes synchronously, so the service sees the chosen blog when it runs.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("sync_blog", "http://android.newsportal.example/rss")
				.putString("sync_blog_name", "Android").commit();
		portal.data(OLD);
		// The first run only stores the feed: nothing to compare with yet.
		assertNull(fireSyncAlarm());

		portal.data(OLD, "article\t2\thttp://android.newsportal.example/b/\t" + PortalRule.at(1)
				+ "\tLuca\tAndroid\thttp://android.newsportal.example/2.jpg\tNuova\t<p>b</p>");
		// setup creates, starts and resumes the activity, so the main screen counts as showing.
		ActivityController<HDblogActivity> main = Robolectric.buildActivity(HDblogActivity.class).setup();
		assertNull("no notification while the main screen shows", fireSyncAlarm());

		// After pause the app counts as away, so the same news now produces a notification.
		main.pause();
		Notification notification = fireSyncAlarm();
		assertNotNull(notification);
		// The PendingIntent's saved intent is the one a tap on the notification would deliver.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(HDblogActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("Android", open.getStringExtra(HDblogActivity.BUNDLE_BLOG_NAME));

		// The intent goes to the running activity, and idling the main looper runs the work it
		// posts, including the title change.
		main.newIntent(open);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Android", main.get().getTitle().toString());
	}

	/** Sets the sync alarm as the settings do, fires it and runs the service it starts. */
	private Notification fireSyncAlarm() {
		SyncUtils.enableSync(app);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Only alarms whose operation targets FeedIntentService are fired; any other alarms are
		// ignored.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(FeedIntentService.class.getName()))
				alarms.fireAlarm(alarm);
		// Firing the alarm records the service start; reading it consumes it, so the next call
		// sees only its own start.
		Intent started = shadowOf(app).getNextStartedService();
		// onHandleIntent is called on the test thread, so the sync is done when it returns.
		Robolectric.buildService(FeedIntentService.class, started).create().get().onHandleIntent(started);
		// Null when nothing has been posted under that id, which the null assertions rely on.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(FeedIntentService.NOTIFICATION_ID);
	}
}
