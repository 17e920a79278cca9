/*
 * Drives the app's home-screen news widgets. Each widget's settings live in the default
 * SharedPreferences under keys formed as the widget id, an underscore and a suffix. buildUpdate
 * reads those settings, starts FeedIntentService when the feed is stale, pages through stored
 * articles from the content resolver and pushes RemoteViews to AppWidgetManager. The arrow,
 * refresh and article clicks come back as broadcasts built by the get*PendingIntent helpers.
 * receiveWidget handles them by storing a new page position, starting a download or opening an
 * article, then showing a progress view and starting WidgetIntentService for that widget id.
 */
package com.callaren.hdblog.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.androidquery.AQuery;
import com.callaren.hdblog.HDblogActivity;
import com.callaren.hdblog.R;
import com.callaren.hdblog.model.ds.Articles;
import com.callaren.hdblog.service.FeedIntentService;
import com.callaren.hdblog.service.WidgetIntentService;
import com.callaren.hdblog.ui.ArticleActivity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Single shared controller that holds the context and a static thumbnail cache used by every
 * widget row.
 */
public class WidgetController {

	/**
	 * Created by the first getInstance call and kept afterwards; the Context given on that call is
	 * the one kept in ctx.
	 */
	public static WidgetController instance;
	public static String TAG = "WidgetController";

	/**
	 * Used for preferences, service starts, content queries and AppWidgetManager lookups.
	 */
	private Context ctx;

	// AQuery view
	private AQuery aq;

	/**
	 * Thumbnails keyed by image URL; LruCache's default sizeOf counts each entry as 1, so the
	 * limit of 10 means ten bitmaps.
	 */
	private static LruCache<String, Bitmap> thumbCache;

	/**
	 * The Context argument only matters on the first call; later calls return the existing
	 * controller and ignore it.
	 */
	public static WidgetController getInstance(Context ctx) {
		if (WidgetController.instance == null) {
			WidgetController.instance = new WidgetController(ctx);
		}
		return WidgetController.instance;
	}

	private WidgetController(Context ctx) {
		this.ctx = ctx;
		this.aq = new AQuery(ctx.getApplicationContext());

		// Building a controller replaces the static cache, so any earlier thumbnails are dropped.
		thumbCache = new LruCache<String, Bitmap>(10);
	}

	public static final String WIDGET_ACTION = "blog_action";

	/**
	 * Built from the Package object's string form rather than from its bare name, so these actions
	 * should only be compared against these same constants.
	 */
	public static final String WIDGET_ACTION_REFRESH = WidgetProviderBlog.class.getPackage() + ".REFRESH";
	public static final String WIDGET_ACTION_VIEW = WidgetProviderBlog.class.getPackage() + ".VIEW";
	public static final String WIDGET_ACTION_MOVE_LEFT = WidgetProviderBlog.class.getPackage() + ".MOVE_LEFT";
	public static final String WIDGET_ACTION_MOVE_RIGHT = WidgetProviderBlog.class.getPackage() + ".MOVE_RIGHT";

	/**
	 * Extra that carries the clicked article's _id in VIEW intents.
	 */
	public static final String WIDGET_VIEW_ID = "blog_view_id";
	/**
	 * Suffix for a widget's last feed refresh time in milliseconds, stored as e.g.
	 * "42_last_update" for widget 42.
	 */
	public static final String WIDGET_LAST_UPDATE = "last_update";

	/**
	 * Suffixes of per-widget preference keys; for example, widget 42's feed link is read from
	 * "42_blog_feed".
	 */
	public static final String WIDGET_BLOG_FEED = "blog_feed";
	public static final String WIDGET_BLOG_FEED_TITLE = "blog_feed_title";
	public static final String WIDGET_BLOG_CURRENT_ITEM = "blog_current_item";
	public static final String WIDGET_BLOG_TOTAL_ITEMS = "blog_total_items";
	public static final String WIDGET_POSITION = "blog_position";
	public static final String WIDGET_BLOG_TYPE = "blog_type";
	public static final String WIDGET_BLOG_THEME = "widget_theme";
	public static final String WIDGET_BLOG_TRANS = "widget_transparency";
	public static final String WIDGET_BLOG_TEXT_COLOR = "widget_text_color";

	public void delId(int id) {
	}

	/**
	 * Update all widgets
	 */
	public void updateWidget() {
		// Collects ids from the three provider classes, resolved by class name under the app
		// package, and requests one render per id.
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.ctx);

		// A provider with no placed widgets returns an empty array, so its loop does nothing.
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this.ctx.getPackageName(), this.ctx.getPackageName() + ".ui.widget.WidgetProviderBlog"));
		for (int index : appWidgetIds) {
			updateWidget(index);
		}
		appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this.ctx.getPackageName(), this.ctx.getPackageName() + ".ui.widget.WidgetProviderBlog2"));
		for (int index : appWidgetIds) {
			updateWidget(index);
		}
		appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this.ctx.getPackageName(), this.ctx.getPackageName() + ".ui.widget.WidgetProviderBlog3"));
		for (int index : appWidgetIds) {
			updateWidget(index);
		}

	}

	/**
	 * Update selected widget
	 */
	public void updateWidget(int index) {
		// Rendering is handed to WidgetIntentService; the widget id travels in the "index" extra.
		Intent downloadIntent = new Intent(this.ctx, WidgetIntentService.class);
		downloadIntent.putExtra("index", index);
		this.ctx.startService(downloadIntent);
	}

	/**
	 * LETS BUILD THE LAYOUT
	 */
	public RemoteViews buildUpdate(int index, boolean update) {

		// Stays null when the feed has no stored articles, so callers get null instead of views.
		RemoteViews result = null;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.ctx);
		// "EMPTY" when no feed is configured, in which case the query below matches only rows
		// whose feed column holds that literal string.
		String blogFeed = prefs.getString(index + "_" + WIDGET_BLOG_FEED, "EMPTY");

		Log.d("NINO", "Updating widget feed: " + blogFeed);

		// -1 means never refreshed; the REFRESH action also writes -1, which forces a download on
		// the next build.
		long lastUpdate = prefs.getLong(index + "_" + WidgetController.WIDGET_LAST_UPDATE, -1);
		long currentTime = System.currentTimeMillis();

		// Refresh period in seconds, stored as a string and defaulting to "3600"; a non-numeric
		// value makes Long.valueOf throw NumberFormatException.
		String timeInterval = prefs.getString("time_interval_widget", "3600");

		Log.d("NINO", "timeInterval: " + timeInterval + " / lastUpdate:" + lastUpdate);

		// margin of three minutes
		if ((currentTime - 3 * 60 * 1000) - lastUpdate >= Long.valueOf(timeInterval) * 1000) {
			Log.d("NINO", "Widget " + index + " refreshing news on feed :" + blogFeed);
			// Launch the update service!

			SharedPreferences.Editor prefsEditor = prefs.edit();
			// Committed before the service starts, so a rebuild that runs meanwhile sees the new
			// time and does not launch a second download.
			prefsEditor.putLong(index + "_" + WidgetController.WIDGET_LAST_UPDATE, currentTime - 3 * 60 * 1000);
			prefsEditor.commit();

			// The download runs separately; the views below are built from the articles already
			// stored.
			Intent feedIntent = new Intent(this.ctx, FeedIntentService.class);
			feedIntent.putExtra("FEED_LINK", blogFeed);
			feedIntent.putExtra("FEED_DOWNLOAD_NEWS", true);
			feedIntent.putExtra("INDEX", index);
			this.ctx.startService(feedIntent);
		}

		// "blog" shows one article per page, "blog2" three and "blog3" six.
		String blogType = prefs.getString(index + "_" + WIDGET_BLOG_TYPE, "blog");
		String blogFeedTitle = prefs.getString(index + "_" + WIDGET_BLOG_FEED_TITLE, "Home");

		String widgetTheme = prefs.getString(index + "_" + WIDGET_BLOG_THEME, "white");
		// Suffix appended to the theme to form a drawable name, e.g. theme "white" with "" looks
		// up the drawable named "white".
		String widgetTrans = prefs.getString(index + "_" + WIDGET_BLOG_TRANS, "");
		// Page start position written by receiveWidget when an arrow is clicked.
		int currentItem = prefs.getInt(index + "_" + WIDGET_BLOG_CURRENT_ITEM, 0);
		int totalItems = prefs.getInt(index + "_" + WIDGET_BLOG_TOTAL_ITEMS, 0);

		Log.d("NINO", "Current item: " + currentItem);

		// If not exist the corresponding feed on the database
		// we skip
		Cursor cursor = this.ctx.getContentResolver().query(Articles.CONTENT_URI, null, "feed=?", new String[] { blogFeed }, "published DESC");

		// Only this branch builds views; a null or empty cursor falls through to the else branch,
		// which closes it and returns null.
		if (cursor != null && cursor.getCount() > 0) {

			RemoteViews views = null;

			// ------------- BLOG VIEW
			if (blogType.equals("blog")) {

				views = new RemoteViews(this.ctx.getPackageName(), R.layout.widget_blog);

				if (cursor != null) {

					// The real row count replaces the stored total.
					totalItems = cursor.getCount();

					// A stored position past the end, for example after rows were removed, shows
					// the last row: currentItem 12 with 10 rows moves to 9.
					if (cursor.getCount() > currentItem) {
						cursor.moveToPosition(currentItem);

					} else if (totalItems == 0) {
						cursor.moveToPosition(0);
					} else
						cursor.moveToPosition(totalItems - 1);

					if (totalItems > 0) {
						Articles article = new Articles(cursor);

						views.setTextViewText(R.id.widget_title, "HDblog - " + blogFeedTitle);

						views.removeAllViews(R.id.content);
						RemoteViews tmpView = buildWidgetRow(index, article, widgetTheme);
						views.addView(R.id.content, tmpView);

						// Positions baked into the arrow intents: with 5 articles, currentItem 0
						// gives prev 0 and next 1, and currentItem 4 gives prev 3 and next 4.
						int prevIndex = 0;
						int nextIndex = 0;

						if (currentItem > 0) {
							prevIndex = currentItem - 1;
						} else {
							currentItem = 0;
						}

						if (currentItem < totalItems - 1) {
							nextIndex = currentItem + 1;
						} else {
							nextIndex = totalItems - 1;
						}

						// The same PendingIntents are rebuilt on every render, so the arrows
						// always carry the positions of the page currently shown.
						views.setOnClickPendingIntent(R.id.widget_left, getMoveLeftPendingIntent(WidgetProviderBlog.class, index, prevIndex));
						views.setOnClickPendingIntent(R.id.widget_right, getMoveRightPendingIntent(WidgetProviderBlog.class, index, nextIndex));
						views.setOnClickPendingIntent(R.id.widget_refresh, getRefreshPendingIntent(WidgetProviderBlog.class, index));

					}
					// Each branch closes the cursor once it has finished reading from it.
					cursor.close();
				}

				// ---------------------- BLOG 2 VIEW
			} else if (blogType.equals("blog2")) {

				views = new RemoteViews(this.ctx.getPackageName(), R.layout.widget_blog);

				if (cursor != null) {
					totalItems = cursor.getCount();

					if (cursor.getCount() > currentItem) {
						cursor.moveToPosition(currentItem);

					} else if (totalItems == 0) {
						cursor.moveToPosition(0);
					} else
						cursor.moveToPosition(totalItems - 1);

					if (totalItems > 0) {

						views.setTextViewText(R.id.widget_title, "HDblog - " + blogFeedTitle);

						views.removeAllViews(R.id.content);

						// Number of rows actually shown: up to 3, fewer when the cursor runs out.
						int count = 0;

						for (int i = 0; i < 3; i++) {
							Articles article = new Articles(cursor);
							RemoteViews tmpView = buildWidgetRow(index, article, widgetTheme);
							views.addView(R.id.content, tmpView);

							count++;
							// moveToNext returns false after the last row, which ends the loop
							// before an Articles is built from past the end.
							if (!cursor.moveToNext()) {
								break;
							}
						}

						// Example with 10 articles and currentItem 3: rows 3 to 5 are shown, prev
						// is max(0, 0) = 0 and next is 6; at currentItem 9 only one row shows, so
						// count is 1 and next stays 9.
						int prevIndex = 0;
						int nextIndex = 0;

						if (currentItem > 0) {
							prevIndex = currentItem - count;
							prevIndex = Math.max(prevIndex, 0);
						} else {
							currentItem = 0;
						}

						if (currentItem < totalItems - count) {
							nextIndex = currentItem + count;
						} else {
							nextIndex = totalItems - count;
						}

						views.setOnClickPendingIntent(R.id.widget_left, getMoveLeftPendingIntent(WidgetProviderBlog2.class, index, prevIndex));
						views.setOnClickPendingIntent(R.id.widget_right, getMoveRightPendingIntent(WidgetProviderBlog2.class, index, nextIndex));
						views.setOnClickPendingIntent(R.id.widget_refresh, getRefreshPendingIntent(WidgetProviderBlog2.class, index));

					}
					cursor.close();
				}
				// ------------------ BLOG 3 VIEW
			} else if (blogType.equals("blog3")) {
				views = new RemoteViews(this.ctx.getPackageName(), R.layout.widget_blog);

				if (cursor != null) {
					totalItems = cursor.getCount();

					if (cursor.getCount() > currentItem) {
						cursor.moveToPosition(currentItem);

					} else if (totalItems == 0) {
						cursor.moveToPosition(0);
					} else
						cursor.moveToPosition(totalItems - 1);

					if (totalItems > 0) {

						views.setTextViewText(R.id.widget_title, "HDblog - " + blogFeedTitle);

						views.removeAllViews(R.id.content);

						// Same paging as the blog2 branch, but with six rows.
						int count = 0;

						for (int i = 0; i < 6; i++) {
							Articles article = new Articles(cursor);
							RemoteViews tmpView = buildWidgetRow(index, article, widgetTheme);
							views.addView(R.id.content, tmpView);

							count++;
							// isLast stops the loop on the final row without moving the cursor
							// past it.
							if (cursor.isLast()) {
								break;
							} else {
								if (!cursor.moveToNext()) {
									break;
								}
							}
						}

						int prevIndex = 0;
						int nextIndex = 0;

						// Example with 10 articles and currentItem 6: rows 6 to 9 are shown and
						// count is 4, giving prev 2 and next 10 - 4 = 6.
						if (currentItem > 0) {
							prevIndex = currentItem - count;
							prevIndex = Math.max(prevIndex, 0);
						} else {
							currentItem = 0;
						}

						if (currentItem < totalItems - count) {
							nextIndex = currentItem + count;
						} else {
							nextIndex = totalItems - count;
						}

						views.setOnClickPendingIntent(R.id.widget_left, getMoveLeftPendingIntent(WidgetProviderBlog2.class, index, prevIndex));
						views.setOnClickPendingIntent(R.id.widget_right, getMoveRightPendingIntent(WidgetProviderBlog2.class, index, nextIndex));
						views.setOnClickPendingIntent(R.id.widget_refresh, getRefreshPendingIntent(WidgetProviderBlog2.class, index));
					}
					cursor.close();
				}

			}

			// A chosen text colour overrides the theme-derived colours; null means the user has
			// not set one.
			String color = prefs.getString(index + "_" + WIDGET_BLOG_TEXT_COLOR, null);

			if (color != null) {

				// The drawable is looked up by name in the app package; getIdentifier returns 0
				// when no drawable has that name.
				int nextBackgroundResource = this.ctx.getResources().getIdentifier(widgetTheme + widgetTrans, "drawable", "com.callaren.hdblog");

				views.setImageViewResource(R.id.background, nextBackgroundResource);
				views.setImageViewResource(R.id.widget_topbar_bg, nextBackgroundResource);
				views.setImageViewResource(R.id.widget_refresh, 0);

				if ("black".equals(color)) {
					views.setImageViewResource(R.id.widget_refresh, R.drawable.ic_widget_action_refresh_black);
					views.setTextColor(R.id.widget_title, Color.BLACK);
					views.setImageViewResource(R.id.widget_left, R.drawable.ic_widget_action_left_black);
					views.setImageViewResource(R.id.widget_right, R.drawable.ic_widget_action_right_black);
				} else {
					views.setImageViewResource(R.id.widget_refresh, R.drawable.ic_widget_action_refresh);
					views.setTextColor(R.id.widget_title, Color.WHITE);
					views.setImageViewResource(R.id.widget_left, R.drawable.ic_widget_action_left);
					views.setImageViewResource(R.id.widget_right, R.drawable.ic_widget_action_right);
				}
			} else {
				// Without a chosen colour, icons and title follow the theme: the black theme uses
				// white, the white theme uses black, and other theme names keep the layout
				// defaults.
				if (widgetTheme != null) {

					int nextBackgroundResource = this.ctx.getResources().getIdentifier(widgetTheme + widgetTrans, "drawable", "com.callaren.hdblog");

					views.setImageViewResource(R.id.background, nextBackgroundResource);
					views.setImageViewResource(R.id.widget_topbar_bg, nextBackgroundResource);

					if (widgetTheme.equals("black")) {
						views.setImageViewResource(R.id.widget_refresh, R.drawable.ic_widget_action_refresh);
						views.setTextColor(R.id.widget_title, Color.WHITE);
						views.setImageViewResource(R.id.widget_left, R.drawable.ic_widget_action_left);
						views.setImageViewResource(R.id.widget_right, R.drawable.ic_widget_action_right);
					} else if (widgetTheme.equals("white")) {
						views.setImageViewResource(R.id.widget_refresh, R.drawable.ic_widget_action_refresh_black);
						views.setTextColor(R.id.widget_title, Color.BLACK);
						views.setImageViewResource(R.id.widget_left, R.drawable.ic_widget_action_left_black);
						views.setImageViewResource(R.id.widget_right, R.drawable.ic_widget_action_right_black);
					}
				}
			}

			// Hides the spinner that showProgress made visible.
			views.setViewVisibility(R.id.progress, View.GONE);

			// Pushes the views to the home screen here; the same views are also returned to the
			// caller.
			if (totalItems > 0) {
				Log.e("piero", "actually updating widget " + index + " on feed " + blogFeed);
				AppWidgetManager.getInstance(this.ctx).updateAppWidget(index, views);
			}

			result = views;
		} else {
			if (cursor != null) {
				cursor.close();
			}
			Log.d("NINO", "Error while updating widget " + index);
		}
		return result;
	}

	/**
	 * Builds one row for an article: a thumbnail fetched on the calling thread, the title, a date
	 * string and a click intent that opens the article.
	 */
	private RemoteViews buildWidgetRow(int index, Articles article, String widgetTheme) {

		if (article == null) {
			return null;
		}

		RemoteViews views = new RemoteViews(this.ctx.getPackageName(), R.layout.widget_row);

		// Blocks on the network when the thumbnail is not cached, and yields null if decoding or
		// the download fails.
		Bitmap bm = downloadImage(article.thumb);

		views.setImageViewBitmap(R.id.image, bm);

		views.setViewVisibility(R.id.article, View.VISIBLE);

		views.setViewVisibility(R.id.article, View.VISIBLE);
		views.setTextViewText(R.id.title, article.title);

		Date dateDt = null;

		try {
			// Stored dates are expected in the dateFormatter pattern; on a mismatch dateDt stays
			// null and the raw string is shown instead.
			dateDt = dateFormatter.parse(article.published);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		String date2Print = null;
		Date currentDate = new Date();
		// Calendar set to midnight of the current day in the default time zone, used as the cutoff
		// for "today".
		Calendar cal = Calendar.getInstance();
		cal.setTime(currentDate);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);

		// An article published before that midnight shows its day, full month name and year; one
		// published today shows only hours and minutes.
		if (dateDt == null) {
			date2Print = article.published;
		} else if (dateDt.before(cal.getTime())) {
			date2Print = simpleDateFormatter.format(dateDt);
		} else {
			date2Print = timeFormatter.format(dateDt);
		}

		views.setTextViewText(R.id.sub_title, date2Print);

		// Carries the article's _id so the click opens that specific article.
		views.setOnClickPendingIntent(R.id.article, getViewPendingIntent(WidgetProviderBlog.class, index, article._id));

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.ctx);
		// Same colour override as in buildUpdate, applied here to each row's title.
		String color = prefs.getString(index + "_" + WIDGET_BLOG_TEXT_COLOR, null);

		if (color != null) {
			views.setTextColor(R.id.title, "black".equals(color) ? Color.BLACK : Color.WHITE);
		} else {
			if (widgetTheme.equals("black")) {

				views.setTextColor(R.id.title, Color.WHITE);

			} else if (widgetTheme.equals("white")) {

				views.setTextColor(R.id.title, Color.BLACK);

			}
		}

		return views;
	}

	/**
	 * Checks the cache first; on a miss it opens the URL, decodes the image and caches non-null
	 * results. A malformed URL or I/O failure is logged and leads to a null return.
	 */
	private Bitmap downloadImage(String imgUrl) {
		URL url;
		InputStream is = null;
		BufferedInputStream bis = null;
		Bitmap bm = null;
		try {

			bm = thumbCache.get(imgUrl);

			if (bm == null) {
				url = new URL(imgUrl);
				URLConnection conn = url.openConnection();
				conn.connect();
				is = conn.getInputStream();
				bis = new BufferedInputStream(is);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Halves each dimension, so a 400x300 image decodes to 200x150 and uses a quarter
				// of the memory.
				opts.inSampleSize = 2;
				bm = BitmapFactory.decodeStream(bis, null, opts);

				if (bm != null) {
					thumbCache.put(imgUrl, bm);
				}
			}
		} catch (IOException e) {
			Log.e("Hub", "Error getting the image from server : " + e.getMessage());
		} finally {
			// Both streams are closed; closing the buffered stream already closes the inner one,
			// so the second close has no further effect.
			try {
				if (bis != null) {
					bis.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				Log.e("Hub", "Error closing the image stream : " + e.getMessage());
			}
		}
		return bm;
	}

	/**
	 * The data URI carries the provider class and the widget id, so the system treats each
	 * widget's intent as distinct; with FLAG_UPDATE_CURRENT, intents that differed only in extras
	 * would share one PendingIntent and overwrite each other's extras.
	 */
	private PendingIntent getRefreshPendingIntent(Class clazz, int appWidgetId) {

		Intent intent = new Intent(this.ctx, clazz);

		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);

		Uri data = Uri.withAppendedPath(Uri.parse("custom://widget/id/#" + clazz.toString()), String.valueOf(appWidgetId));
		intent.setData(data);

		intent.setAction(WIDGET_ACTION_REFRESH);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

		return PendingIntent.getBroadcast(this.ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private PendingIntent getViewPendingIntent(Class clazz, int appWidgetId, int view_id) {

		Intent intent = new Intent(this.ctx, clazz);

		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);

		// Includes both the widget id and the article id, so each row gets its own PendingIntent
		// instead of every row opening the same article.
		Uri data = Uri.withAppendedPath(Uri.parse("custom://widget/id/#" + appWidgetId + "-" + view_id), String.valueOf(appWidgetId));
		intent.setData(data);

		intent.setAction(WIDGET_ACTION_VIEW);
		intent.putExtra(WIDGET_VIEW_ID, view_id);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

		return PendingIntent.getBroadcast(this.ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Left and right intents share the same data URI and differ by action, so each stays a
	 * separate PendingIntent.
	 */
	private PendingIntent getMoveLeftPendingIntent(Class clazz, int appWidgetId, int pos) {

		Intent intent = new Intent(this.ctx, clazz);

		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);

		Uri data = Uri.withAppendedPath(Uri.parse("custom://widget/id/#" + clazz.toString()), String.valueOf(appWidgetId));
		intent.setData(data);

		intent.setAction(WIDGET_ACTION_MOVE_LEFT);
		intent.putExtra(WIDGET_POSITION, pos);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

		return PendingIntent.getBroadcast(this.ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private PendingIntent getMoveRightPendingIntent(Class clazz, int appWidgetId, int pos) {

		Intent intent = new Intent(this.ctx, clazz);

		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);

		Uri data = Uri.withAppendedPath(Uri.parse("custom://widget/id/#" + clazz.toString()), String.valueOf(appWidgetId));
		intent.setData(data);

		intent.setAction(WIDGET_ACTION_MOVE_RIGHT);
		intent.putExtra(WIDGET_POSITION, pos);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

		return PendingIntent.getBroadcast(this.ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Delegates removal to delId.
	 */
	public void deleteWidget(int appWidgetId) {
		delId(appWidgetId);
	}

	/**
	 * Requests a render for each id passed in, one service start per widget.
	 */
	public void updateWidget(AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		for (int i = 0; i < appWidgetIds.length; i++) {
			int appWidgetId = appWidgetIds[i];
			updateWidget(appWidgetId);
		}

	}

	/**
	 * Parse pattern for stored dates; the two formatters below produce the display strings for
	 * older articles and for today's articles.
	 */
	private static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat simpleDateFormatter = new SimpleDateFormat("dd MMMMM yyyy");
	private static SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");

	/**
	 * Entry point for widget broadcasts: clicks are handled per action, and any other intent
	 * refreshes every widget.
	 */
	public void receiveWidget(Intent intent) {

		int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

		Log.e("NINO", "Widget Action: " + intent.getAction() + " and Cat: " + intent.getCategories() + " and index: " + appWidgetId);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.ctx);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		// The get*PendingIntent helpers add CATEGORY_ALTERNATIVE, which separates this
		// controller's own clicks from other broadcasts.
		if (intent.hasCategory(Intent.CATEGORY_ALTERNATIVE)) {

			appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

			String action = intent.getAction();

			if (action.equals(WIDGET_ACTION_MOVE_LEFT)) {
				int pos = intent.getIntExtra(WIDGET_POSITION, 0);
				// The clicked position becomes the new page start; the render requested at the end
				// of the method reads it back.
				prefsEditor.putInt(appWidgetId + "_" + WIDGET_BLOG_CURRENT_ITEM, pos);
				prefsEditor.commit();

			} else if (action.equals(WIDGET_ACTION_MOVE_RIGHT)) {

				int pos = intent.getIntExtra(WIDGET_POSITION, 0);
				prefsEditor.putInt(appWidgetId + "_" + WIDGET_BLOG_CURRENT_ITEM, pos);
				prefsEditor.commit();

			} else if (action.equals(WIDGET_ACTION_REFRESH)) {
				// we refresh the view!
				prefsEditor.putLong(appWidgetId + "_" + WidgetController.WIDGET_LAST_UPDATE, -1).commit();

				// Start downloading the widget's feed
				Intent feedIntent = new Intent(this.ctx, FeedIntentService.class);
				// The last-update value was just reset to -1, so later builds treat the feed as
				// stale; the download here uses the stored link or a default URL.
				feedIntent.putExtra("FEED_LINK", prefs.getString(appWidgetId + "_" + WIDGET_BLOG_FEED, "http://www.newsportal.example/rss"));
				feedIntent.putExtra("FEED_DOWNLOAD_NEWS", true);
				feedIntent.putExtra("INDEX", appWidgetId);
				this.ctx.startService(feedIntent);

				// Returns early without requesting a render, so the spinner stays visible until a
				// later build hides it.
				showProgress(appWidgetId);
				return;

			} else if (action.equals(WIDGET_ACTION_VIEW)) {

				// -1 when the extra is missing.
				int viewId = intent.getIntExtra(WidgetController.WIDGET_VIEW_ID, -1);

				Intent newActivity = new Intent(this.ctx, ArticleActivity.class);

				newActivity.putExtra(HDblogActivity.BUNDLE_VIEW_ID, viewId);
				newActivity.putExtra(HDblogActivity.BUNDLE_BLOG_NAME, "Home");
				// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is
				// not an activity.
				newActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

				this.ctx.startActivity(newActivity);

			}

			// After a move or a view action, shows the spinner and requests a re-render, skipping
			// this step when no valid widget id arrived.
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				showProgress(appWidgetId);
				updateWidget(appWidgetId);
			}

		} else {

			// We are handling ALL the widgets!
			updateWidget();

		}
	}

	/**
	 * Show a progress during sync
	 */
	private void showProgress(int id) {

		// Pushes a bare layout with only the progress view visible, replacing the widget's
		// contents until the next build.
		RemoteViews views = new RemoteViews(this.ctx.getPackageName(), R.layout.widget_blog);

		views.setViewVisibility(R.id.progress, View.VISIBLE);

		AppWidgetManager.getInstance(this.ctx).updateAppWidget(id, views);
	}

	private void hideProgress(int id) {

		RemoteViews views = new RemoteViews(this.ctx.getPackageName(), R.layout.widget_blog);
		// Same approach as showProgress with the opposite visibility, so it also resets the widget
		// to the bare layout.
		views.setViewVisibility(R.id.progress, View.GONE);
		AppWidgetManager.getInstance(this.ctx).updateAppWidget(id, views);
	}

}
