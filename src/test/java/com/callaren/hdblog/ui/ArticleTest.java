/*
 * Tests the article screen as it is reached from the main screen: opening a Home row, starring and
 * unstarring through Preferiti, the starred list after the activity is recreated, the Disqus login
 * dialog in the comments WebView, opening an article by the BUNDLE_VIEW_ID extra, and the About
 * screen. Each test starts from the main activity with two served articles. A tap is wrapped in a
 * Callable, so open() can run it, idle, and build the ArticleActivity from the next started
 * intent. Helpers find rows by their Articles title, poll with waitUntil, and use reflection to
 * read the action bar menu and the share intent.
 */
package com.callaren.hdblog.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.callaren.hdblog.HDblogActivity;
import com.callaren.hdblog.PortalRule;
import com.callaren.hdblog.R;
import com.callaren.hdblog.model.Blog;
import com.callaren.hdblog.model.ds.Articles;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The article screen, opened from the main screen's lists, with starring, sharing and Disqus login. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
	private static final String TITLE = "Nuovo tablet in prova";
	/**
	 * The link is on the android host, from which the Disqus shortname androidnewsportal is
	 * expected.
	 */
	private static final String LINK = "http://android.newsportal.example/2014/06/tablet/";

	@Rule
	public PortalRule portal = new PortalRule();

	private ActivityController<HDblogActivity> homeController;
	private HDblogActivity home;

	@Before
	public void launch() throws Exception {
		// Article 501 is on the android host, 30 minutes old, with HTML in its text; 502 is on the
		// apple host and 90 minutes old.
		portal.data("article\t501\t" + LINK + "\t" + PortalRule.at(30) + "\tLuca Bianchi\tAndroid\thttp://android.newsportal.example/501.jpg\t" + TITLE + "\t<p>Schermo da <b>8 pollici</b>.</p>",
				"article\t502\thttp://apple.newsportal.example/2014/06/ios/\t" + PortalRule.at(90) + "\tGiulia Verdi\tApple\thttp://apple.newsportal.example/502.jpg\tAggiornamento disponibile\t<p>Batteria.</p>");
		homeController = Robolectric.buildActivity(HDblogActivity.class).setup();
		home = homeController.get();
	}

	@Test
	public void rowOfHomeListOpensArticleWithItsTitleAndShareLink() throws Exception {
		ArticleActivity article = open(home, homeRow());
		assertEquals(TITLE, text(article, R.id.article_title));
		assertEquals("Luca Bianchi", text(article, R.id.article_author));
		// Published 30 minutes ago, so the date reads "30 minuti fa".
		assertEquals("30 minuti fa", text(article, R.id.article_date));
		// The HTML tags are gone from the shown text; trim drops whitespace around the rendered
		// text.
		assertEquals("Schermo da 8 pollici.", text(article, R.id.article_description).trim());
		Intent share = shareIntent(article);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(LINK));
	}

	@Test
	public void starListsArticleInPreferitiAndUnstarRemovesIt() throws Exception {
		ArticleActivity article = open(home, homeRow());
		// Before starring, the menu holds the star item and not the unstar item.
		assertNull(menu(article).findItem(R.id.menu_unstar));
		article.onOptionsItemSelected(menu(article).findItem(R.id.menu_star));
		assertNotNull(menu(article).findItem(R.id.menu_unstar));
		assertNull(menu(article).findItem(R.id.menu_star));

		openFromSideMenu("Preferiti");
		ListView starred = starredList();
		int row = waitForRow(starred, TITLE);
		// reopened from Preferiti, the article starts starred; unstarring empties the panel
		ArticleActivity again = open(home, () -> { starred.performItemClick(null, row, row); return null; });
		assertEquals(TITLE, text(again, R.id.article_title));
		assertNotNull(menu(again).findItem(R.id.menu_unstar));
		again.onOptionsItemSelected(menu(again).findItem(R.id.menu_unstar));
		assertNotNull(menu(again).findItem(R.id.menu_star));
		// Unstarring reaches the list only after the loader reloads, so this polls until the list
		// is empty.
		waitUntil(() -> starred.getAdapter().getCount() == 0);
	}

	@Test
	public void preferitiListsTheStarredArticleAgainAfterRotation() throws Exception {
		ArticleActivity article = open(home, homeRow());
		article.onOptionsItemSelected(menu(article).findItem(R.id.menu_star));
		int row = waitForRow(starredList(), TITLE);
		// the new screen's loader hands over the same cursor, already read to its end
		home = homeController.recreate().get();
		// The recreated list shows the article at the same position.
		assertEquals(row, waitForRow(starredList(), TITLE));
	}

	private ListView starredList() {
		return (ListView) home.getSupportFragmentManager().findFragmentById(R.id.starred_fragment).getView().findViewById(android.R.id.list);
	}

	@Test
	public void disqusLoginLinkOpensDialogAndLoginSuccessClosesItAndReloadsComments() throws Exception {
		ArticleActivity article = open(home, homeRow());
		WebView comments = (WebView) article.findViewById(R.id.article_comments);
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(comments).getLastLoadDataWithBaseURL();
		assertEquals(LINK, page.baseUrl);
		// The page carries the host's shortname and the article's disqus value as its identifier.
		assertTrue(page.data.contains("disqus_shortname='androidnewsportal'"));
		assertTrue(page.data.contains("disqus_identifier='501 http://android.newsportal.example/?p=501'"));

		String login = "http://disqus.com/next/login/?forum=androidnewsportal";
		// true means the comments WebView's client takes the login URL itself, here by opening a
		// dialog tagged "disqus".
		assertTrue(shadowOf(comments).getWebViewClient().shouldOverrideUrlLoading(comments, login));
		idle();
		DialogFragment dialog = (DialogFragment) article.getSupportFragmentManager().findFragmentByTag("disqus");
		WebView loginView = (WebView) dialog.getView().findViewById(R.id.web_view);
		assertEquals(login, shadowOf(loginView).getLastLoadedUrl());

		// Finishing the login-success page is the signal that closes the dialog.
		shadowOf(loginView).getWebViewClient().onPageFinished(loginView, "http://disqus.com/next/login-success/");
		idle();
		assertNull(article.getSupportFragmentManager().findFragmentByTag("disqus"));
		// A new load call (not the same object) with the same page data shows that the comments
		// were reloaded.
		assertNotSame(page, shadowOf(comments).getLastLoadDataWithBaseURL());
		assertEquals(page.data, shadowOf(comments).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void viewIdExtraOpensThatArticle() throws Exception {
		// Waits until the article is listed, and so stored; the returned tap is not used.
		homeRow();
		Cursor c = home.getContentResolver().query(Articles.CONTENT_URI, null, "title=?", new String[] {TITLE}, null);
		c.moveToFirst();
		int id = new Articles(c)._id;
		c.close();
		Intent intent = new Intent(home, HDblogActivity.class).putExtra(HDblogActivity.BUNDLE_VIEW_ID, id);
		HDblogActivity fromNotice = Robolectric.buildActivity(HDblogActivity.class, intent).setup().get();
		// The main screen hands the id on in the intent that starts the article screen.
		Intent started = shadowOf(fromNotice).getNextStartedActivity();
		assertEquals(id, started.getIntExtra(HDblogActivity.BUNDLE_VIEW_ID, -1));
		ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, started).setup().get();
		assertEquals(TITLE, text(article, R.id.article_title));
	}

	@Test
	public void menuAboutShowsVersion() throws Exception {
		home.onOptionsItemSelected(menu(home).findItem(R.id.menu_about));
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
		Activity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
		// Both texts come from the app's resources.
		assertEquals("Notizie", text(about, R.id.about_name));
		assertEquals("Versione 1.0", text(about, R.id.about_version));
	}

	/** Waits for TITLE in the Home tab's list; the returned action taps its row. */
	private Callable<Void> homeRow() throws Exception {
		// A one-element array lets the lambda store the found list, because a lambda cannot assign
		// a captured local.
		final ListView[] list = new ListView[1];
		waitUntil(() -> (list[0] = listWith(home.findViewById(R.id.blog_fragment), TITLE)) != null);
		// The row position is taken once, and the returned action clicks that position.
		final int row = position(list[0].getAdapter(), TITLE);
		return () -> { list[0].performItemClick(null, row, row); return null; };
	}

	private ArticleActivity open(HDblogActivity activity, Callable<Void> tap) throws Exception {
		tap.call();
		// Idling runs the work the click posts, so the started activity is recorded before it is
		// read.
		idle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(ArticleActivity.class, started).setup().get();
	}

	private void openFromSideMenu(String title) throws Exception {
		final ListView side = (ListView) home.findViewById(R.id.list);
		waitUntil(() -> side.getAdapter() != null);
		for (int i = 0; i < side.getAdapter().getCount(); i++) {
			if (title.equals(((Blog) side.getAdapter().getItem(i)).title)) {
				// A null view is passed; only the position and id matter to the click.
				side.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no side menu entry " + title);
	}

	private static int waitForRow(ListView list, String title) throws Exception {
		waitUntil(() -> position(list.getAdapter(), title) >= 0);
		return position(list.getAdapter(), title);
	}

	private static ListView listWith(View view, String title) {
		// isShown skips lists on hidden pages that could hold the same title; the search is
		// depth-first, and the first match wins.
		if (view instanceof ListView && view.isShown() && position(((ListView) view).getAdapter(), title) >= 0) return (ListView) view;
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				ListView found = listWith(((android.view.ViewGroup) view).getChildAt(i), title);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static int position(Adapter adapter, String title) {
		// A null adapter gives -1, and items that are not Articles, such as a header or footer,
		// are skipped.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Articles && title.equals(((Articles) item).title)) return i;
		}
		return -1;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Menu menu(Activity activity) throws Exception {
		// getDeclaredField looks only at the runtime class itself, so the activity class must
		// declare a field named "menu".
		Field field = activity.getClass().getDeclaredField("menu");
		field.setAccessible(true);
		return (Menu) field.get(activity);
	}

	/** The intent the share item's provider holds (its model is keyed by the history file). */
	private static Intent shareIntent(Activity activity) throws Exception {
		Method get = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel").getMethod("get", Context.class, String.class);
		// setAccessible lets a public method be called even when its declaring class is not
		// public.
		get.setAccessible(true);
		Object model = get.invoke(null, activity, "share_history.xml");
		Method intent = model.getClass().getMethod("getIntent");
		intent.setAccessible(true);
		return (Intent) intent.invoke(model);
	}

	private static void idle() {
		// Moves the main looper's clock on by 100 ms and runs every task that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static void waitUntil(Callable<Boolean> done) throws Exception {
		// At most 200 rounds of a 50 ms sleep and an idle, about 10 s; the final assertion fails
		// if the condition still does not hold.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(done.call());
	}
}
