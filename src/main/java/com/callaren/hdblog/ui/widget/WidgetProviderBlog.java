/*
 * Home-screen widget showing one article of a blog at a time (type "blog"). Updates, deletions and
 * the widget's own buttons (broadcasts in category ALTERNATIVE: refresh, left, right, view) go to
 * WidgetController.
 */
package com.callaren.hdblog.ui.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public class WidgetProviderBlog extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		WidgetController.getInstance(context.getApplicationContext()).updateWidget(appWidgetManager, appWidgetIds);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			WidgetController.getInstance(context.getApplicationContext()).deleteWidget(appWidgetId);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasCategory(Intent.CATEGORY_ALTERNATIVE))
			WidgetController.getInstance(context.getApplicationContext()).receiveWidget(intent);
		else
			super.onReceive(context, intent);
	}
}
