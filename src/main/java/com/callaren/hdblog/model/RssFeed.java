package com.callaren.hdblog.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one RSS channel, in feed order.
 */
public class RssFeed {

    private final List<RssItem> rssItems = new ArrayList<RssItem>();

    public List<RssItem> getRssItems() {
        return rssItems;
    }
}
