/*
 * Rebuilds home-screen widgets off the main thread: the widget named by the "index" extra
 * (WidgetController.updateWidget(int)), or every widget when started without it (the widget
 * timer alarm set by SyncUtils.enableWidgetTimer).
 */
package com.callaren.hdblog.service;

import android.app.IntentService;
import android.content.Intent;

import com.callaren.hdblog.ui.widget.WidgetController;

public class WidgetIntentService extends IntentService {

	public WidgetIntentService() {
		super("WidgetIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		WidgetController controller = WidgetController.getInstance(getApplicationContext());
		if (intent.hasExtra("index"))
			controller.buildUpdate(intent.getIntExtra("index", 0), true);
		else
			controller.updateWidget();
	}
}
