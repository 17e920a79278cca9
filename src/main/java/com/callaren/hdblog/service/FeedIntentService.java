/*
 * Background feed work, one intent at a time on the service's worker thread.
 * Without FEED_DOWNLOAD_NEWS (the sync alarm set by SyncUtils.enableSync) it checks the blog chosen
 * in the settings for news and, unless the main screen is showing, posts notification 10 that
 * opens HDblogActivity on that blog. With FEED_DOWNLOAD_NEWS (widget screens) it downloads
 * FEED_LINK, then rebuilds widget INDEX, or every widget when no index is given.
 */
package com.callaren.hdblog.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.callaren.hdblog.HDblogActivity;
import com.callaren.hdblog.R;
import com.callaren.hdblog.model.RssController;
import com.callaren.hdblog.ui.widget.WidgetController;

public class FeedIntentService extends IntentService {

	/**
	 * HDblogActivity.onResume cancels this id.
	 */
	public static final int NOTIFICATION_ID = 10;

	public FeedIntentService() {
		super("FeedIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (intent.getBooleanExtra("FEED_DOWNLOAD_NEWS", false)) {
			String link = intent.getStringExtra("FEED_LINK");
			if (link == null)
				return;
			new RssController(context).syncNew(link);
			int index = intent.getIntExtra("INDEX", AppWidgetManager.INVALID_APPWIDGET_ID);
			if (index != AppWidgetManager.INVALID_APPWIDGET_ID)
				WidgetController.getInstance(context).buildUpdate(index, true);
			else
				WidgetController.getInstance(context).updateWidget();
			return;
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String blog = prefs.getString("sync_blog", getString(R.string.blogsDefaultValue));
		String blogName = prefs.getString("sync_blog_name", getString(R.string.blogsNameDefaultValue));
		// The flag is true while HDblogActivity is resumed.
		if (prefs.getBoolean("doNotShowNotification", false) || !new RssController(context).checkForNews(blog))
			return;

		Intent open = new Intent(context, HDblogActivity.class);
		open.putExtra(HDblogActivity.BUNDLE_BLOG_NAME, blogName);
		// A running HDblogActivity gets the intent in onNewIntent.
		open.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.hover_selected)
				.setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
				.setContentText("Nuovi articoli su " + blogName)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
	}
}
