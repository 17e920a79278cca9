/*
 * Runs RssController against the served portal data and reads back what it stored through the
 * Articles content provider. The tests cover syncNew storing only the feed host's items and, on
 * refresh, adding only new ones while keeping read flags; syncMore stepping through pages;
 * checkForNews; getFeaturedRss; and the derived key, disqus and disqusName fields. article()
 * builds one line of the served tab-separated data, and stored() returns one feed's rows, newest
 * first.
 */
package com.callaren.hdblog.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.callaren.hdblog.PortalRule;
import com.callaren.hdblog.model.ds.Articles;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class RssControllerTest {

    /**
     * The feed of the android host; items whose links are on other hosts are not stored under it.
     */
    private static final String ANDROID_RSS = "http://android.newsportal.example/rss";

    @Rule
    public PortalRule portal = new PortalRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private final RssController controller = new RssController(context);

    private static String article(int id, String host, String published, String categories) {
        return "article\t" + id + "\thttp://" + host + ".newsportal.example/a" + id + "/\t"
                + published + "\tAuthor " + id + "\t" + categories + "\thttp://img.example/"
                + id + ".jpg\tTitle " + id + "\t<p>Text " + id + "</p>";
    }

    private List<Articles> stored(String feed) {
        // Sorting on published text gives time order because the stored form is yyyy-MM-dd
        // HH:mm:ss.
        Cursor c = context.getContentResolver().query(Articles.CONTENT_URI, null,
                "feed=?", new String[] { feed }, "published DESC");
        List<Articles> rows = new ArrayList<Articles>();
        while (c.moveToNext()) {
            rows.add(new Articles(c));
        }
        c.close();
        return rows;
    }

    /** The portal's UTC time as the app stores it: in the device's time zone. */
    private static String local(String utc) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // out has no time zone set, so it formats in the JVM default zone; for example, 10:00:00
        // UTC becomes 12:00:00 in a UTC+2 zone.
        return out.format(f.parse(utc));
    }

    @Test
    public void syncNewStoresTheFeedAndAddsOnlyNewItemsOnRefresh() throws Exception {
        String t1 = PortalRule.at(30), t2 = PortalRule.at(20), t3 = PortalRule.at(10);
        portal.data(article(1, "android", t1, "Android,Recensioni"),
                article(2, "apple", t2, "Apple"), article(3, "android", t3, "Android"));

        // Only articles 1 and 3 have links on the android host, so 2 are stored.
        assertEquals(2, controller.syncNew(ANDROID_RSS));
        List<Articles> rows = stored(ANDROID_RSS);
        assertEquals(2, rows.size());
        // Title 3, published 10 minutes ago, is the newest.
        assertEquals("Title 3", rows.get(0).title);
        Articles a = rows.get(1);
        assertEquals(ANDROID_RSS, a.feed);
        // The key is built from the host and the id as ?p=id, not taken from the link.
        assertEquals("http://android.newsportal.example/?p=1", a.key);
        assertEquals("http://android.newsportal.example/a1/", a.link);
        assertEquals("Title 1", a.title);
        assertEquals("Author 1", a.author);
        assertEquals("<p>Text 1</p>", a.description);
        assertEquals("http://img.example/1.jpg", a.thumb);
        assertEquals("Android,Recensioni", a.categories);
        assertEquals(local(t1), a.published);
        // disqus is the id, a space, and then the key.
        assertEquals("1 http://android.newsportal.example/?p=1", a.disqus);
        // Host android.newsportal.example gives androidnewsportal: the last label is dropped and
        // the rest are joined without dots.
        assertEquals("androidnewsportal", a.disqusName);

        // a refresh adds what is new and keeps what is stored, read flags included
        ContentValues read = new ContentValues();
        read.put("read", "1");
        context.getContentResolver().update(Articles.CONTENT_URI, read, "title=?", new String[] { "Title 1" });
        String t4 = PortalRule.at(5);
        // Article 1 is no longer served but must stay stored; only article 4 is new.
        portal.data(article(3, "android", t3, "Android"), article(4, "android", t4, "Android"));
        assertEquals(1, controller.syncNew(ANDROID_RSS));
        rows = stored(ANDROID_RSS);
        assertEquals(3, rows.size());
        assertEquals("Title 4", rows.get(0).title);
        assertEquals("Title 3", rows.get(1).title);
        // The oldest row is Title 1, which still has the read flag set before the refresh.
        assertEquals("1", rows.get(2).read);
    }

    @Test
    public void itemsOfAHostWithoutADotAreStoredAndFeatured() {
        // Article 1 is on the www host; article 2's link has the dotless host localhost, and both
        // are tagged featuredhome.
        portal.data(article(1, "www", PortalRule.at(20), "News,featuredhome"),
                "article\t2\thttp://localhost/a2/\t" + PortalRule.at(10) + "\tAuthor 2\tNews,featuredhome\thttp://img.example/2.jpg\tTitle 2\t<p>Text 2</p>");
        String home = "http://www.newsportal.example/rss";
        // The localhost item is stored under the www feed as well.
        assertEquals(2, controller.syncNew(home));
        // For a host without a dot, disqusName is the whole host.
        assertEquals("localhost", stored(home).get(0).disqusName);
        assertEquals("wwwnewsportal", stored(home).get(1).disqusName);
        String featured = "http://www.newsportal.example/category/featuredhome/feed";
        // A featuredhome category URL returns both tagged items and stores them under that URL.
        assertEquals(2, controller.getFeaturedRss(featured).getRssItems().size());
        assertEquals("localhost", stored(featured).get(0).disqusName);
    }

    @Test
    public void syncMoreStoresOnlyTheNextPagesNewItems() {
        // Eleven android items, 1 to 11 minutes old, so Title 1 is the newest and Title 11 the
        // oldest.
        String[] lines = new String[11];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = article(i + 1, "android", PortalRule.at(i + 1), "Android");
        }
        portal.data(lines);
        controller.syncNew(ANDROID_RSS);
        // The first page holds 10 items, so Title 11 is left for the next page.
        assertEquals(10, stored(ANDROID_RSS).size());

        controller.syncMore(ANDROID_RSS);
        List<Articles> rows = stored(ANDROID_RSS);
        Set<String> keys = new HashSet<String>();
        for (Articles a : rows) {
            keys.add(a.key);
        }
        assertEquals(11, rows.size());
        // As many distinct keys as rows shows that no item from the first page was stored twice.
        assertEquals(11, keys.size());
        // The oldest item, Title 11, is the one the next page added.
        assertEquals("Title 11", rows.get(10).title);

        // past the feed's end a page has no items: the walk stops there
        controller.syncMore(ANDROID_RSS);
        assertEquals(11, stored(ANDROID_RSS).size());
    }

    @Test
    public void checkForNewsComparesWithTheNewestStored() {
        String old = PortalRule.at(60), newer = PortalRule.at(5);
        portal.data(article(1, "android", old, "Android"));

        // nothing stored yet: the feed is stored, no news
        assertFalse(controller.checkForNews(ANDROID_RSS));
        assertEquals(1, stored(ANDROID_RSS).size());
        // The same data again gives false, because the newest served item is no newer than the
        // newest stored one.
        assertFalse(controller.checkForNews(ANDROID_RSS));

        portal.data(article(1, "android", old, "Android"), article(2, "android", newer, "Android"));
        // Article 2, 5 minutes old, is newer than the newest stored item, so this is news.
        assertTrue(controller.checkForNews(ANDROID_RSS));
    }

    @Test
    public void getFeaturedRssStoresAndReturnsTheFeaturedItems() {
        String link = "http://android.newsportal.example/category/featured/rss";
        // Articles 1 and 4 are android and featured; 2 is not featured; 3 is featured but on the
        // www host.
        portal.data(article(1, "android", PortalRule.at(30), "Android,featured"),
                article(2, "android", PortalRule.at(20), "Android"),
                article(3, "www", PortalRule.at(10), "featured"),
                article(4, "android", PortalRule.at(5), "featured"));

        RssFeed feed = controller.getFeaturedRss(link);
        // Only the android host's featured items, 1 and 4, are returned.
        assertEquals(2, feed.getRssItems().size());
        // Items come newest first, so article 4 (5 minutes ago) is ahead of article 1.
        assertEquals("4 http://android.newsportal.example/?p=4", feed.getRssItems().get(0).getDisqus());
        assertEquals("1 http://android.newsportal.example/?p=1", feed.getRssItems().get(1).getDisqus());
        List<Articles> rows = stored(link);
        assertEquals(2, rows.size());
        // The items are stored with the category URL as their feed.
        assertEquals(feed.getRssItems().get(0).getDisqus(), rows.get(0).disqus);
        assertEquals("androidnewsportal", rows.get(0).disqusName);
    }
}
