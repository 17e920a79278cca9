/*
 * Runs the main activity under Robolectric against canned feed lines handed to PortalRule, then
 * checks what the blog panel's views and fragments show. Each test seeds data with portal.data,
 * starts the activity with launch(), and waits through PortalRule.until for the asynchronous loads
 * to settle before asserting. pick() taps a side-menu entry by its Blog title. category() finds
 * the added CategoryFragment whose link argument matches a feed, and titles() reads the article
 * rows that fragment's list shows. article() builds one tab-separated feed line, so each test
 * states its data as id, host, categories, age in minutes and title.
 */
package com.callaren.hdblog.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.callaren.hdblog.HDblogActivity;
import com.callaren.hdblog.PortalRule;
import com.callaren.hdblog.R;
import com.callaren.hdblog.model.Blog;
import com.callaren.hdblog.model.ds.Articles;
import com.callaren.hdblog.util.BlogUtils;
import com.slidingmenu.lib.SlidingMenu;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen's blog panel: side menu, category tabs, "load more" and refresh. */
@RunWith(RobolectricTestRunner.class)
public class BlogPanelTest {
	/**
	 * Feed links of the Home and Android blogs. category() and titles() match them against a
	 * CategoryFragment's link argument, and the hosts "www" and "android" passed to article()
	 * decide which of the two feeds an article lands in.
	 */
	private static final String HOME = "http://www.newsportal.example/rss";
	private static final String ANDROID = "http://android.newsportal.example/rss";

	@Rule
	public PortalRule portal = new PortalRule();

	/**
	 * Kept so a test can recreate the activity as a rotation would; launch() reassigns it for
	 * every start.
	 */
	private ActivityController<HDblogActivity> controller;
	private HDblogActivity activity;

	@Test
	public void sideMenuListsTheBlogsAndPickingAndroidShowsItsTabsAndFeed() throws Exception {
		// One Home article tagged featuredhome and two Android articles, 10, 20 and 30 minutes
		// old, so each blog has a featured page and a known list order.
		portal.data(article(1, "www", "News,featuredhome", 10, "Portale"),
				article(2, "android", "Android,Smartphone,featured", 20, "Nuovo telefono"),
				article(3, "android", "Android", 30, "Aggiornamento"));
		launch();
		// Waits for Home's featured page, so the menu is read only once the start screen has
		// loaded.
		PortalRule.until(() -> ((ViewPager) activity.findViewById(R.id.featured_pager)).getChildCount() > 0);
		ListView menu = menu();
		List<String> entries = new ArrayList<String>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			entries.add(((Blog) menu.getAdapter().getItem(i)).title);
		}
		// The menu lists exactly these 15 blogs in this order; Android sits at index 2, which the
		// other tests rely on through getBlogs(activity).get(2).
		assertEquals(Arrays.asList("Home", "Alta definizione", "Android", "Apple", "Microsoft", "Games",
				"Hardware", "HTC", "Mobile", "Nokia", "Samsung", "Top Settimana", "Youtube", "Forum",
				"Preferiti"), entries);
		View tabs = activity.findViewById(R.id.tabs);
		assertEquals("the start's Home has one category: no tabs", View.GONE, tabs.getVisibility());

		SlidingMenu sliding = activity.getSlidingMenu();
		// Tapping the action bar's custom home area opens the sliding menu.
		activity.getSupportActionBar().getCustomView().findViewById(R.id.custom_home_container).performClick();
		// the menu lies behind the content, shown only while open
		View behind = sliding.getChildAt(0);
		assertEquals(View.VISIBLE, behind.getVisibility());
		// Picking an entry also closes the menu, which the next assertion checks.
		pick("Android");
		assertEquals(View.INVISIBLE, behind.getVisibility());

		// The blog switch finishes asynchronously, so the tabs are checked only after the title
		// has changed.
		PortalRule.until(() -> "Android".equals(activity.getTitle().toString()));
		assertEquals(View.VISIBLE, tabs.getVisibility());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// The Android blog has four category pages, and page 1 is titled Smartphone.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals("Smartphone", pager.getAdapter().getPageTitle(1));
		// Newest first: the 20-minute article is above the 30-minute one, and the Home article
		// does not appear in this feed.
		PortalRule.until(() -> titles(ANDROID).equals(Arrays.asList("Nuovo telefono", "Aggiornamento")));
		// the featured pages all lie in Android's featured pager: none of Home's is left behind
		final ViewPager featured = (ViewPager) activity.findViewById(R.id.featured_pager);
		PortalRule.until(() -> featured.getChildCount() > 0);
		// The copy lets the category's child fragments be appended without touching the manager's
		// own list.
		List<Fragment> fragments = new ArrayList<Fragment>(activity.getSupportFragmentManager().getFragments());
		List<Fragment> nested = category(ANDROID).getChildFragmentManager().getFragments();
		// The Android category's child fragments are also checked, whenever its manager returns a
		// list.
		if (nested != null) fragments.addAll(nested);
		for (Fragment f : fragments) {
			// Every FeatureFragment's view must sit directly in the current featured pager, not in
			// one left over from Home.
			if (f instanceof FeatureFragment) assertSame(featured, f.getView().getParent());
		}
	}

	@Test
	public void aTabLoadsItsCategoryAndLoadMoreAddsTheNextPage() throws Exception {
		// Feed link of the Android blog's Smartphone category.
		final String phones = "http://android.newsportal.example/category/smartphone/rss";
		List<String> lines = new ArrayList<String>();
		// The newest article, 0 minutes old, is tagged Android only, so it heads the Android list
		// but never appears in the Smartphone one.
		lines.add(article(100, "android", "Android", 0, "Notizia"));
		final List<String> expected = new ArrayList<String>();
		// Twelve Smartphone articles, 1 to 12 minutes old, so the expected titles run newest first
		// from "Telefono 1".
		for (int i = 1; i <= 12; i++) {
			lines.add(article(100 + i, "android", "Android,Smartphone", i, "Telefono " + i));
			expected.add("Telefono " + i);
		}
		portal.data(lines.toArray(new String[0]));
		launch();
		pick("Android");
		// Of the 13 Android articles the list shows 10, one page. The Smartphone category's
		// fragment already exists, and its isEmpty() holds before its tab is tapped.
		PortalRule.until(() -> titles(ANDROID).size() == 10 && category(phones) != null && category(phones).isEmpty());
		// "Notizia" is the newest at 0 minutes, so it leads the Android list.
		assertEquals("Notizia", titles(ANDROID).get(0));

		// The tab strip is the first child of the tabs view, and its child 1 is the Smartphone
		// tab, matching page title 1.
		ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.tabs);
		((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
		// The first page holds ten rows: "Telefono 1" to "Telefono 10".
		PortalRule.until(() -> titles(phones).equals(expected.subList(0, 10)));

		ListView list = category(phones).getListView();
		ListAdapter adapter = list.getAdapter();
		// The adapter's last row is the "load more" row; tapping it fetches the next page, which
		// adds articles 11 and 12.
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
		PortalRule.until(() -> titles(phones).equals(expected));
	}

	@Test
	public void refreshReloadsTheShownFeed() throws Exception {
		// The only article at launch, 30 minutes old.
		String old = article(1, "www", "News", 30, "Vecchia");
		portal.data(old);
		launch();
		// Waiting for isUpdating to turn false too means the refresh below does not overlap the
		// start's own load.
		PortalRule.until(() -> !activity.isUpdating(HOME) && titles(HOME).equals(Arrays.asList("Vecchia")));

		// The portal now also serves a 1-minute-old article, which should appear above the old one
		// after the refresh.
		portal.data(article(2, "www", "News", 1, "Nuova"), old);
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		PortalRule.until(() -> titles(HOME).equals(Arrays.asList("Nuova", "Vecchia")));

		// after a rotation the pages come back from saved state: the start's refresh still reaches
		// the list, and the featured pager shows its pages inside itself
		portal.data(article(3, "www", "News,featuredhome", 0, "Ultima"), article(2, "www", "News", 1, "Nuova"), old);
		// recreate() rebuilds the activity from saved state; the field is reassigned so the
		// helpers look at the new instance.
		activity = controller.recreate().get();
		final ViewPager featured = (ViewPager) activity.findViewById(R.id.featured_pager);
		// "Ultima", 0 minutes old and tagged featuredhome, must top the list and also fill the
		// featured pager.
		PortalRule.until(() -> titles(HOME).equals(Arrays.asList("Ultima", "Nuova", "Vecchia")) && featured.getChildCount() > 0);
	}

	@Test
	public void aBlogFragmentMadeForABlogShowsThatBlogAfterItsArgumentsWereParcelled() throws Exception {
		portal.data(); // no feed to store: no work outlives the test
		launch();
		// Index 2 of the blog list is Android, as the side-menu order in the first test shows.
		BlogFragment made = BlogFragment.newInstance(BlogUtils.getBlogs(activity).get(2));
		Parcel parcel = Parcel.obtain();
		// The arguments are written to a Parcel and read back, as the system does when it restores
		// a fragment.
		made.getArguments().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		// The originals are replaced, so the fragment sees only values that went through the
		// Parcel.
		made.getArguments().clear();
		// Blog's class loader is passed so the parcelled Blog can be rebuilt from the bundle.
		made.getArguments().putAll(parcel.readBundle(Blog.class.getClassLoader()));
		// Added with no container; executePendingTransactions then runs its lifecycle before the
		// assertions.
		activity.getSupportFragmentManager().beginTransaction().add(made, "made").commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		assertEquals("Android", made.getTitle());
		assertEquals("Android", activity.getTitle().toString());
	}

	@Test
	public void backgroundWorkEndingAfterItsFragmentLeftChangesNothing() throws Exception {
		portal.data(article(1, "www", "News", 10, "Portale"));
		List<Runnable> queued = new ArrayList<Runnable>();
		// Background work of AsyncTasks is queued in this list instead of being run; runAll() runs
		// it at chosen moments, so a load can finish after its fragment is gone.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		launch();
		// the side menu leaves while its blog list is loading
		android.support.v4.app.FragmentManager fm = activity.getSupportFragmentManager();
		// The side menu's load does its background part here, but its result is only delivered
		// when the looper idles, after the removal below.
		runAll(queued);
		fm.beginTransaction().remove(fm.findFragmentById(R.id.side_fragment)).commit();
		fm.executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();

		// "load more" twice, then the Home tab leaves for another blog: one load ends after, one starts after
		ListView list = category(HOME).getListView();
		// The last row of Home's list is the "load more" row.
		View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		more.performClick();
		// The first "load more" finishes its background part before the Home tab leaves.
		runAll(queued);
		more.performClick();
		// The second "load more" is still queued when the activity switches to Android (index 2),
		// so it runs only after the Home fragment is gone.
		activity.onBlogSelected(BlogUtils.getBlogs(activity).get(2));
		fm.executePendingTransactions();
		runAll(queued);
		shadowOf(Looper.getMainLooper()).idle();
		// The switch to Android still completes, so the late results changed nothing that breaks
		// the screen.
		assertEquals("Android", activity.getTitle().toString());
	}

	/**
	 * Takes tasks from the front, so they run in queue order, and a task queued while another runs
	 * is run as well.
	 */
	private static void runAll(List<Runnable> queued) {
		while (!queued.isEmpty()) {
			queued.remove(0).run();
		}
	}

	private void launch() {
		// setup() takes the activity through create, start and resume and makes it visible.
		controller = Robolectric.buildActivity(HDblogActivity.class).setup();
		activity = controller.get();
		// Runs the work the start posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ListView menu() {
		final ListView menu = (ListView) activity.findViewById(R.id.list);
		// The menu's adapter is set after a load, so the helper waits for it.
		PortalRule.until(() -> menu.getAdapter() != null);
		return menu;
	}

	/** Taps the side menu's entry with this title. */
	private void pick(String title) {
		ListView menu = menu();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (title.equals(((Blog) menu.getAdapter().getItem(i)).title)) {
				// The position doubles as the item id of the click.
				menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
				return;
			}
		}
		// An entry that is not in the menu fails the test instead of silently doing nothing.
		throw new AssertionError("no side menu entry " + title);
	}

	/**
	 * Fields in order: kind, id, link, published time from PortalRule.at, author, categories,
	 * thumbnail, title and HTML body. For example id 2 on host "android" gives link <site>2/ and
	 * thumbnail <site>2.jpg.
	 */
	private static String article(int id, String host, String categories, int minutesAgo, String title) {
		String site = "http://" + host + ".newsportal.example/";
		return "article\t" + id + "\t" + site + id + "/\t" + PortalRule.at(minutesAgo) + "\tLuca\t" + categories
				+ "\t" + site + id + ".jpg\t" + title + "\t<p>" + title + "</p>";
	}

	/**
	 * Only added fragments count, so a removed fragment with the same link is ignored; null when
	 * none matches.
	 */
	private CategoryFragment category(String link) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof CategoryFragment && f.isAdded()
					&& link.equals(f.getArguments().getString(CategoryFragment.BUNDLE_LINK))) {
				return (CategoryFragment) f;
			}
		}
		return null;
	}

	/** The article titles the category's list shows, top to bottom. */
	private List<String> titles(String link) {
		List<String> titles = new ArrayList<String>();
		CategoryFragment category = category(link);
		// An empty list while the fragment or its view is missing lets until() keep waiting
		// instead of failing.
		if (category == null || category.getView() == null) return titles;
		ListAdapter adapter = category.getListView().getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Rows whose item is not an Articles are left out, so only article titles are
			// compared.
			if (adapter.getItem(i) instanceof Articles) titles.add(((Articles) adapter.getItem(i)).title);
		}
		return titles;
	}
}
