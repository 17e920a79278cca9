/*
 * Starts the launcher activity against three served articles and waits until the home list and the
 * featured pager are filled. It then checks the screen title, the order of the rows, each row's
 * blog label and relative date, and the pager's laid-out height. The helpers read a row's
 * TextViews by id.
 */
package com.callaren.hdblog;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start: its launcher activity against the news-portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HDblogActivityTest {
	@Rule
	public PortalRule portal = new PortalRule();

	@Test
	public void startListsHomeFeedNewestFirstAndFillsFeaturedPager() throws Exception {
		// Published 150, 0 and 3000 minutes ago; the two tagged featuredhome become the pager's 2
		// pages, and each row's blog label comes from its link's host.
		portal.data(
				"article\t1\thttp://apple.newsportal.example/mac-nuovo/\t" + PortalRule.at(150) + "\tLuca\tmac\thttp://apple.newsportal.example/1.jpg\tNuovo Mac\t<p>Mac</p>",
				"article\t2\thttp://android.newsportal.example/galaxy/\t" + PortalRule.at(0) + "\tAnna\tsmartphone,featuredhome\thttp://android.newsportal.example/2.jpg\tGalaxy in prova\t<p>Galaxy</p>",
				"article\t3\thttp://www.newsportal.example/tv/\t" + PortalRule.at(3000) + "\tPiero\ttv,featuredhome\thttp://www.newsportal.example/3.jpg\tTV 8K\t<p>TV</p>");
		HDblogActivity activity = Robolectric.buildActivity(HDblogActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		final ViewPager featured = (ViewPager) activity.findViewById(R.id.featured_pager);
		// 5 rows are the header, the three articles and the footer; the adapter fills in the
		// background, so this polls.
		PortalRule.until(() -> list.getAdapter().getCount() == 5 && featured.getAdapter().getCount() == 2);

		assertEquals("Home", activity.getTitle().toString());
		ListAdapter adapter = list.getAdapter();
		// The featured pager is the list's header, the "load more" row its footer.
		assertRow(adapter.getView(1, null, list), "Galaxy in prova", "Android", "Proprio ora | ");
		// 150 minutes ago shows as "2 ore fa".
		assertRow(adapter.getView(2, null, list), "Nuovo Mac", "Apple", "2 ore fa | ");
		assertEquals("TV 8K", text(adapter.getView(3, null, list), R.id.title));
		// The header is inflated without a parent, yet the laid-out pager keeps its 180dp.
		assertEquals(Math.round(180 * activity.getResources().getDisplayMetrics().density), featured.getHeight());
	}

	private static void assertRow(View row, String title, String blog, String date) {
		assertEquals(title, text(row, R.id.title));
		assertEquals(blog, text(row, R.id.blog));
		assertEquals(date, text(row, R.id.sub_title));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
