/*
 * Fetches RSS feeds through RssReader and copies their items into the Articles content provider.
 * An item is skipped when a row with the same feed url and guid key already exists. The public
 * methods differ in what they fetch and when they stop: a single read with or without an early
 * stop, a walk through "paged=N" pages, or a check of the newest downloaded item against the
 * newest stored one. persistFeed and persistFeaturedFeed do the inserting, and the shared
 * formatter turns item dates into the stored published text. Malformed-URL, SAX and IO errors are
 * printed and swallowed, so callers get null, 0, false or nothing instead of an exception.
 */
package com.callaren.hdblog.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.callaren.hdblog.model.ds.Articles;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.xml.sax.SAXException;

public class RssController {

    private Context context;
    private static final String TAG = "RssController";
    /**
     * Published dates are stored as text in this fixed-width pattern, so sorting the text gives
     * time order, which checkForNews relies on when it sorts by "published DESC" and parses the
     * value back.
     */
    private final SimpleDateFormat formatter = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.ITALIAN);
    private static RssController instance;

    /**
     * Creates the shared controller lazily; only the Context passed on the first call is kept, and
     * later arguments are ignored.
     */
    public static RssController getInstance(Context context) {
        if (instance == null) {
            instance = new RssController(context);
        }
        return instance;
    }

    public RssController(Context c) {
        context = c;
    }

    /**
     * Stores the unseen items under the link exactly as given and returns the parsed feed, whose
     * items now carry their disqus values; returns null when the URL is malformed or the read
     * fails.
     */
    public RssFeed getFeaturedRss(String link) {
        try {
            Log.e("NILO", "Loading url: " + link);
            URL url = new URL(link);
            RssFeed feed = RssReader.read(url);
            persistFeaturedFeed(link, feed);
            return feed;

        } catch (MalformedURLException e) {

            e.printStackTrace();
        } catch (SAXException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }
        return null;

    }

    /**
     * Reads the whole feed and inserts every item not yet stored, with no early stop; failures are
     * only printed.
     */
    public void forceSync(String link) {
        try {
            URL url = new URL(link);
            RssFeed feed = RssReader.read(url);
            persistFeed(link, feed, false);
            return;

        } catch (MalformedURLException e) {

            e.printStackTrace();
        } catch (SAXException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }

    }

    /**
     * Runs one provider query per item to test for an existing (feed, key) row and inserts the
     * item when none exists. With exitWhenOld the loop ends at the first item already stored, and
     * later items are not examined. Returns the number of rows inserted.
     */
    private int persistFeed(String feedUrl, RssFeed feed, boolean exitWhenOld) {
        ContentResolver resolver = context.getContentResolver();
        int index = -1;
        int added = 0;
        // strip the "paged=" parameter so paged results are stored under the base feed url
        if ((index = feedUrl.indexOf("paged=")) != -1) {
            feedUrl = feedUrl.substring(0, index - 1);
        }
        for (RssItem item : feed.getRssItems()) {
            Cursor c = resolver.query(Articles.CONTENT_URI,
                    new String[] {
                            "_id"
                    }, " feed=? AND key=? ",
                    new String[] {
                            feedUrl, item.getGuid()
                    }, null);
            // A null cursor skips the item without inserting it or counting it.
            if (c != null) {
                if (c.getCount() <= 0) {
                    Articles a = new Articles();
                    a.author = item.getDcCreator();

                    a.description = item.getDescription();

                    String gu = item.getGuid();
                    String disq = gu.substring(gu.indexOf("?p=") + 3,
                            gu.length());
                    String discusName = disqusName(gu);
                    a.disqus = disq + " " + gu;
                    a.disqusName = discusName;
                    a.feed = feedUrl;
                    a.key = item.getGuid();
                    a.link = item.getLink();
                    a.guid = gu;
                    a.published = formatter.format(item.getPubDate());
                    a.thumb = item.getThumb();
                    a.title = item.getTitle();
                    a.categories = item.getCategories();

                    a.read = "0";
                    resolver.insert(Articles.CONTENT_URI, a.getContentValues());
                    // Blocks the calling thread for 200 ms after every insert, so ten new items
                    // add at least two seconds to the call.
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    added++;
                } else if (exitWhenOld) {
                    // Closes the cursor here because the break skips the close below.
                    c.close();
                    break;
                }
                c.close();
            }
        }
        return added;
    }

    // the Disqus forum name joins the guid host's first two labels, e.g. "androidnewsportal"
    private static String disqusName(String guid) {
        // Appending "." and splitting with limit -1 keeps a trailing empty piece, so index 1
        // exists even for a one-label host: "localhost" becomes ["localhost", ""], which joins to
        // "localhost".
        String[] discusHost = (Uri.parse(guid).getHost() + ".").split("\\.", -1);
        return discusHost[0] + discusHost[1];
    }

    /**
     * Works like persistFeed without the early stop and without stripping "paged=" from the url.
     * It also writes the disqus values onto the RssItem objects themselves, so the feed returned
     * by getFeaturedRss carries them.
     */
    private int persistFeaturedFeed(String feedUrl, RssFeed feed) {
        ContentResolver resolver = context.getContentResolver();
        int added = 0;
        int count = feed.getRssItems().size();
        RssItem item;
        for (int i = 0; i < count; i++) {
            item = feed.getRssItems().get(i);
            String gu = item.getGuid();
            String disq = gu.substring(gu.indexOf("?p=") + 3, gu.length());
            String discusName = disqusName(gu);
            item.setDisqus(disq + " " + gu);
            item.setDisqusName(discusName);
            Cursor c = resolver.query(Articles.CONTENT_URI,
                    new String[] {
                            "_id"
                    }, " feed=? AND key=? ",
                    new String[] {
                            feedUrl, item.getGuid()
                    }, null);
            if (c != null) {
                if (c.getCount() <= 0) {

                    Articles a = new Articles();
                    a.author = item.getDcCreator();

                    a.description = item.getDescription();
                    a.disqus = disq + " " + gu;
                    a.disqusName = discusName;
                    a.feed = feedUrl;
                    a.key = item.getGuid();
                    a.link = item.getLink();

                    a.guid = gu;
                    a.published = formatter.format(item.getPubDate());
                    a.thumb = item.getThumb();
                    a.categories = item.getCategories();

                    a.title = item.getTitle();
                    a.read = "0";
                    resolver.insert(Articles.CONTENT_URI, a.getContentValues());
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    added++;
                }
                c.close();
            }
        }
        return added;
    }

    /**
     * Starts at page count / 10 from the rows already stored for link; for example, 25 stored rows
     * start the walk at page 2.
     */
    public void syncMore(String link) {
        ContentResolver resolver = context.getContentResolver();
        Cursor c = resolver.query(Articles.CONTENT_URI, new String[] {
            "_id"
        }, "feed=?", new String[] {
            link
        }, null);

        if (c != null) {
            int count = c.getCount();
            int page = count / 10;
            Log.e("NILO", "Count: " + count);

            c.close();

            String url = link;
            URL u;
            String readURL = null;
            try {
                // walk pages until one of them brings new articles or has none at all
                while (page != -1) {

                    // When the url already has a query string ("?" after position 0), the page is
                    // appended with "&"; otherwise "?" starts the query.
                    if (url.indexOf("?") > 0) {
                        readURL = url + "&paged=" + page;
                    } else {
                        readURL = url + "?paged=" + page;
                    }
                    Log.e("NILO", "Getting feed from url: " + readURL);
                    u = new URL(readURL);

                    RssFeed f = RssReader.read(u);
                    // Moves to the next page only when this page was non-empty and added nothing.
                    // The walk ends when a page inserts at least one row, comes back empty, or
                    // throws one of the caught exceptions.
                    if (persistFeed(readURL, f, false) == 0 && f.getRssItems().size() > 0) {
                        page++;
                    } else {
                        page = -1;
                        break;
                    }
                }

            } catch (FileNotFoundException e) {

                e.printStackTrace();
            } catch (SAXException e) {

                e.printStackTrace();
            } catch (IOException e) {

                e.printStackTrace();
            }

        }
    }

    /**
     * Reads link once and inserts items until it reaches the first one already stored. Returns the
     * number inserted, or 0 when the read fails.
     */
    public int syncNew(String link) {
        int added = 0;
        try {
            Log.e("NILO", "Getting feed from url: " + link);
            URL url = new URL(link);

            RssFeed f = RssReader.read(url);
            added += persistFeed(link, f, true);

        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (SAXException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }
        return added;
    }

    /**
     * Returns true only when the first downloaded item is newer than the newest stored article of
     * this feed. When the feed has no stored rows yet, it stores the whole download and returns
     * false. Parse and IO failures also return false.
     */
    public boolean checkForNews(String link) {
        try {
            Log.e("NILO", "Checking for new feed from url: " + link);
            URL url = new URL(link);

            RssFeed f = RssReader.read(url);
            Cursor cur;

            if (f.getRssItems().size() > 0
                    && (cur = context.getContentResolver().query(
                            Articles.CONTENT_URI, null, "feed=?",
                            new String[] {
                                link
                            }, "published DESC")) != null) {
                if (cur.getCount() > 0) {
                    cur.moveToFirst();
                    Articles a = new Articles(cur);

                    Log.e("NILO",
                            "New article name: "
                                    + f.getRssItems().get(0).getTitle()
                                    + ", Old articles name: " + a.title);
                    Log.e("NILO",
                            "New article date: "
                                    + f.getRssItems().get(0).getPubDate()
                                    + ", Old article date: "
                                    + formatter.parse(a.published));

                    // Only the first item of the download is compared; an item dated 10:05 against
                    // a stored "2020-01-01 10:00:00" on the same day returns true, and an equal
                    // time returns false.
                    if (f.getRssItems().get(0).getPubDate()
                            .after(formatter.parse(a.published))) {
                        cur.close();
                        return true;
                    }

                } else {
                    persistFeed(link, f, false);
                }

                cur.close();
            }

        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (SAXException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;

    }
}
