/*
 * Creates home-screen widgets through ShadowAppWidgetManager and configures each in its conf
 * activity by picking the Android blog. It then runs, synchronously, every IntentService that the
 * configuration or a tap started. The widget's current views are read back with getViewFor, so
 * rows() and text() see what the last service pushed. click() taps a view, idles the looper and
 * runs the services again, so paging, refresh and opening an article can be checked in one test.
 * Articles come from canned portal lines, or in one test from a row inserted straight into the
 * content provider.
 */
package com.callaren.hdblog.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callaren.hdblog.PortalRule;
import com.callaren.hdblog.R;
import com.callaren.hdblog.model.ds.Articles;
import com.callaren.hdblog.ui.ArticleActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The three home-screen widgets: set up from their conf activity, fed by the services, driven by their buttons. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	@Rule
	public PortalRule portal = new PortalRule();

	private final Application app = RuntimeEnvironment.getApplication();
	private ShadowAppWidgetManager widgets;

	@Before
	public void setUp() {
		WidgetController.instance = null; // it keeps the context of the test that made it
		// Shadow of the application's AppWidgetManager, used to create widgets and read their
		// views.
		widgets = shadowOf(AppWidgetManager.getInstance(app));
	}

	@Test
	public void oneRowWidgetShowsTheChosenBlogPagesRefreshesAndOpensTheArticle() throws Exception {
		// Three Android articles, 30, 60 and 90 minutes old, so "Terza" is the newest.
		portal.data(article(3, 30, "Terza"), article(2, 60, "Seconda"), article(1, 90, "Prima"));
		// Returns the new widget's id, which prefixes every preference key of that widget.
		int id = widgets.createWidget(WidgetProviderBlog.class, R.layout.widget_blog);
		configure(id, WidgetBlog1ConfActivity.class);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		assertEquals("http://android.newsportal.example/rss", prefs.getString(id + "_blog_feed", null));
		assertEquals("blog", prefs.getString(id + "_blog_type", null));
		assertTrue(text(id, R.id.widget_title).endsWith("Android"));
		// The one-row widget starts on the newest article.
		assertEquals(Arrays.asList("Terza"), rows(id));

		// Each tap on the right button moves one article older; the left button moves back.
		click(id, R.id.widget_right);
		assertEquals(Arrays.asList("Seconda"), rows(id));
		click(id, R.id.widget_right);
		assertEquals(Arrays.asList("Prima"), rows(id));
		click(id, R.id.widget_left);
		click(id, R.id.widget_left);
		assertEquals(Arrays.asList("Terza"), rows(id));

		// A 1-minute-old article arrives and the oldest one leaves the feed.
		portal.data(article(4, 1, "Quarta"), article(3, 30, "Terza"), article(2, 60, "Seconda"));
		// Time taken before the tap, so the stored update time can be compared with it.
		long refreshed = System.currentTimeMillis();
		click(id, R.id.widget_refresh);
		assertEquals(Arrays.asList("Quarta"), rows(id));
		// The refresh also restarts this widget's update clock (buildUpdate keeps it 3 minutes early).
		assertTrue(prefs.getLong(id + "_" + WidgetController.WIDGET_LAST_UPDATE, 0) >= refreshed - 3 * 60 * 1000);

		// Tapping the row opens ArticleActivity with the article's row id in the "view_id" extra.
		click(id, R.id.article);
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), view.getComponent().getClassName());
		// The id is appended to the articles URI to read that single row back.
		Cursor row = app.getContentResolver().query(Uri.withAppendedPath(Articles.CONTENT_URI,
				String.valueOf(view.getIntExtra("view_id", -1))), null, null, null, null);
		row.moveToFirst();
		assertEquals("Quarta", new Articles(row).title);
		row.close();
	}

	@Test
	public void threeAndSixRowWidgetsShowAPageOfTheFeed() throws Exception {
		// Seven articles aged 10 to 70 minutes, so N1 is the newest.
		String[] lines = new String[7];
		for (int i = 0; i < 7; i++)
			lines[i] = article(i + 1, 10 * (i + 1), "N" + (i + 1));
		portal.data(lines);
		// The second provider's widget shows three rows.
		int three = widgets.createWidget(WidgetProviderBlog2.class, R.layout.widget_blog);
		configure(three, WidgetBlog2ConfActivity.class);
		assertEquals(Arrays.asList("N1", "N2", "N3"), rows(three));
		// The third provider's widget shows six of the seven articles.
		int six = widgets.createWidget(WidgetProviderBlog3.class, R.layout.widget_blog);
		configure(six, WidgetBlog3ConfActivity.class);
		assertEquals(Arrays.asList("N1", "N2", "N3", "N4", "N5", "N6"), rows(six));
	}

	@Test
	public void preferencesSetBackgroundAndTitleColour() throws Exception {
		portal.data(article(1, 30, "Prima"));
		// The preferences are set before configuring, so the widget is built with them.
		int id = widgets.createWidget(WidgetProviderBlog.class, R.layout.widget_blog);
		// What the conf activity's settings item opens, the values a user picks there.
		PreferenceActivity settings = Robolectric.buildActivity(WidgetPreferencesActivity.class,
				new Intent().putExtra(WidgetPreferencesActivity.BUNDLE_WIDGET_INDEX, id)).setup().get();
		((ListPreference) settings.findPreference(id + "_widget_theme")).setValue("black");
		((ListPreference) settings.findPreference(id + "_widget_transparency")).setValue("_50");
		((ListPreference) settings.findPreference(id + "_widget_text_color")).setValue("black");
		// Configuring afterwards builds the widget, which reads this widget's theme, transparency
		// and text colour.
		configure(id, WidgetBlog1ConfActivity.class);

		ImageView background = (ImageView) widgets.getViewFor(id).findViewById(R.id.background);
		// Theme "black" with transparency "_50" gives the black_50 drawable.
		assertEquals(R.drawable.black_50, shadowOf(background.getDrawable()).getCreatedFromResId());
		// The text colour wins over the black theme's white.
		assertEquals(Color.BLACK, ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_title)).getCurrentTextColor());

		// Opened again, the screen shows this widget's own values.
		settings = Robolectric.buildActivity(WidgetPreferencesActivity.class,
				new Intent().putExtra(WidgetPreferencesActivity.BUNDLE_WIDGET_INDEX, id)).setup().get();
		// The second screen reads its values back from the id-prefixed preferences.
		assertEquals("black", ((ListPreference) settings.findPreference(id + "_widget_theme")).getValue());
		assertEquals("_50", ((ListPreference) settings.findPreference(id + "_widget_transparency")).getValue());
	}

	@Test
	public void rowShowsAnUnparsedDateAndSkipsAThumbnailThatIsNoImage() throws Exception {
		// No feed lines, so the inserted row is the only article.
		portal.data();
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as a device: no bitmap from text
		// A row with only feed, title, published and thumbnail: the date is plain text, not a
		// parsable time, and the thumbnail points at the feed link rather than an image.
		ContentValues row = new ContentValues();
		row.put("feed", "http://android.newsportal.example/rss");
		row.put("title", "Strana");
		row.put("published", "3 giugno 2014");
		row.put("thumb", "http://android.newsportal.example/rss");
		app.getContentResolver().insert(Articles.CONTENT_URI, row);
		int id = widgets.createWidget(WidgetProviderBlog.class, R.layout.widget_blog);
		configure(id, WidgetBlog1ConfActivity.class);
		assertEquals(Arrays.asList("Strana"), rows(id));
		// The unparsed date is shown as stored.
		assertEquals("3 giugno 2014", text(id, R.id.sub_title));
	}

	/**
	 * The same line layout as the main screen tests, with the host and category fixed to Android.
	 */
	private static String article(int id, int minutesAgo, String title) {
		return "article\t" + id + "\thttp://android.newsportal.example/" + id + "/\t" + PortalRule.at(minutesAgo)
				+ "\tLuca\tAndroid\thttp://android.newsportal.example/" + id + ".jpg\t" + title + "\t<p>" + title + "</p>";
	}

	/** Picks the Android blog for widget id in its conf activity, then runs the services that follow. */
	private void configure(int id, Class<? extends Activity> conf) throws Exception {
		// The conf activity receives the widget id through EXTRA_APPWIDGET_ID, as a launcher
		// passes it.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(conf,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup();
		Activity activity = controller.get();
		ListView list = (ListView) activity.findViewById(R.id.list);
		// Position 2 is the Android entry, as the stored feed link in the first test confirms.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		// The activity must finish with RESULT_OK and the same widget id, the result a launcher
		// expects from a widget configuration.
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		// The conf activity is closed before the services it started run.
		controller.pause().stop().destroy();
		runServices();
	}

	/** Runs, in order, every service the app has started, as their worker thread would. */
	private void runServices() throws Exception {
		// onHandleIntent is protected, so it is reached by reflection.
		Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		// Drains the queue of started services, including any that a service starts while being
		// handled.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			Class<? extends Service> service = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
			// Builds and creates the service, then hands it the intent on the test thread.
			handle.invoke(Robolectric.buildService(service, started).create().get(), started);
			// Runs what the service posted to the main looper before the next service starts.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Taps a view of the widget (the first row for R.id.article) and lets the app react. */
	private void click(int id, int viewId) throws Exception {
		// Tapping the inflated view fires the pending intent that the widget set on it.
		widgets.getViewFor(id).findViewById(viewId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		runServices();
	}

	private String text(int id, int viewId) {
		return ((TextView) widgets.getViewFor(id).findViewById(viewId)).getText().toString();
	}

	private List<String> rows(int id) {
		// Each child of the content container is one article row; its title text is collected in
		// order.
		ViewGroup content = (ViewGroup) widgets.getViewFor(id).findViewById(R.id.content);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < content.getChildCount(); i++)
			titles.add(((TextView) content.getChildAt(i).findViewById(R.id.title)).getText().toString());
		return titles;
	}
}
