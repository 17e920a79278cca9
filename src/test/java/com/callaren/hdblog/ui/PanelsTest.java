/*
 * Opens the forum and YouTube panels of the main activity by tapping their side-menu entries, and
 * checks which fragments are visible, the activity title and what the WebViews loaded. Each test
 * starts from an activity launched with an empty portal. openFromSideMenu waits for the menu's
 * adapter, taps the entry by its Blog title and idles the main looper so the switch takes effect.
 * Robolectric shadows report a WebView's last loaded URL. The YouTube test also drives the player
 * through back() and reloads the list with the refresh menu item.
 */
package com.callaren.hdblog.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.callaren.hdblog.HDblogActivity;
import com.callaren.hdblog.PortalRule;
import com.callaren.hdblog.R;
import com.callaren.hdblog.model.Blog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The forum and YouTube panels, opened from the side menu of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PanelsTest {

	@Rule
	public PortalRule portal = new PortalRule();

	private HDblogActivity activity;

	/**
	 * Runs before each test, so every test starts from a freshly launched activity.
	 */
	@Before
	public void launch() {
		portal.data(); // no feed to store: no sync outlives the test
		activity = Robolectric.buildActivity(HDblogActivity.class).setup().get();
	}

	@Test
	public void forumOpensFromSideMenuAndItsCloseButtonBringsBackTheBlog() throws Exception {
		// Saved so the test can check that closing the forum restores the blog's title.
		String blogTitle = activity.getTitle().toString();
		// The forum fragment already exists before it is opened; the menu only switches which
		// fragment is visible.
		Fragment forum = fragment(R.id.forum_fragment);
		openFromSideMenu("Forum");

		assertTrue(forum.isVisible());
		assertFalse(fragment(R.id.blog_fragment).isVisible());
		assertEquals("Forum", activity.getTitle().toString());
		WebView web = (WebView) forum.getView().findViewById(R.id.forum_web_view);
		assertEquals("http://forum.newsportal.example/", shadowOf(web).getLastLoadedUrl());

		// The close button's effect is posted, so the looper is idled before the checks.
		forum.getView().findViewById(R.id.forum_close).performClick();
		idle();
		assertFalse(forum.isVisible());
		assertTrue(fragment(R.id.blog_fragment).isVisible());
		assertEquals(blogTitle, activity.getTitle().toString());
	}

	@Test
	public void youtubeListsVideosPlaysOneAndReloadsOnRefresh() throws Exception {
		// Video lines carry, tab-separated, the video id, published time, title and thumbnail;
		// their ages are 30 and 180 minutes.
		portal.data("video\tvidA\t" + PortalRule.at(30) + "\tPrimo video\thttp://img.newsportal.example/a.jpg",
				"video\tvidB\t" + PortalRule.at(180) + "\tSecondo video\thttp://img.newsportal.example/b.jpg");
		YoutubeFragment youtube = (YoutubeFragment) fragment(R.id.youtube_fragment);
		openFromSideMenu("Youtube");
		assertTrue(youtube.isVisible());
		assertEquals("Youtube", activity.getTitle().toString());

		final ListView list = (ListView) youtube.getView().findViewById(R.id.youtube_list);
		// The list fills asynchronously, so the test waits for both rows.
		PortalRule.until(() -> list.getAdapter().getCount() == 2);
		assertRow(list, 0, "Primo video", "30 minuti fa");
		// 180 minutes is shown in hours: "3 ore fa".
		assertRow(list, 1, "Secondo video", "3 ore fa");

		WebView player = (WebView) youtube.getView().findViewById(R.id.youtube_player);
		// Tapping row 1 plays vidB: the player becomes visible in place of the list and loads that
		// video's embed address.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(View.VISIBLE, player.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals("http://www.youtube.com/embed/vidB", shadowOf(player).getLastLoadedUrl());
		// back() returns true when it closed the player and false when there was nothing to close.
		assertTrue(youtube.back());
		assertEquals(View.GONE, player.getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertFalse(youtube.back());

		portal.data("video\tvidC\t" + PortalRule.at(5) + "\tNuovo video\thttp://img.newsportal.example/c.jpg");
		// The activity keeps its menu in a private field, read by reflection so the refresh item
		// can be passed to onOptionsItemSelected.
		Field field = HDblogActivity.class.getDeclaredField("menu");
		field.setAccessible(true);
		activity.onOptionsItemSelected(((Menu) field.get(activity)).findItem(R.id.menu_refresh));
		// The refresh replaces the list, so the two old rows are gone and only the new video
		// remains.
		PortalRule.until(() -> list.getAdapter().getCount() == 1);
		assertRow(list, 0, "Nuovo video", "5 minuti fa");
	}

	private Fragment fragment(int id) {
		return activity.getSupportFragmentManager().findFragmentById(id);
	}

	private void openFromSideMenu(String title) {
		final ListView menu = (ListView) activity.findViewById(R.id.list);
		PortalRule.until(() -> menu.getAdapter() != null);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (title.equals(((Blog) menu.getAdapter().getItem(i)).title)) {
				menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no side menu entry " + title);
	}

	private static void assertRow(ListView list, int position, String title, String date) {
		// Builds a fresh row view for the position instead of reading one already on screen.
		View row = list.getAdapter().getView(position, null, list);
		assertEquals(title, ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals(date, ((TextView) row.findViewById(R.id.sub_title)).getText().toString());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
