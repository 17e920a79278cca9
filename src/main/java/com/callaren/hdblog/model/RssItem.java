/*
 * Holds one parsed RSS item as plain fields that RssReader assigns directly within the package and
 * exposes through getters, and lets the item travel between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, title through
 * disqusName, with pubDate sent as epoch milliseconds or -1 when absent. Only the two disqus
 * fields are set from outside, through setters.
 */
package com.callaren.hdblog.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * One item of an RSS feed. RssReader fills it; categories are joined with ",".
 */
public class RssItem implements Parcelable {

    String title;
    String link;
    String guid;
    String description;
    String dcCreator;
    Date pubDate;
    String thumb;
    /**
     * Starts empty rather than null so RssReader can test its length before appending the first
     * category.
     */
    String categories = "";
    private String disqus;
    private String disqusName;

    /**
     * Package-private: instances come from RssReader or from CREATOR.
     */
    RssItem() {
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getGuid() {
        return guid;
    }

    public String getDescription() {
        return description;
    }

    public String getDcCreator() {
        return dcCreator;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public String getThumb() {
        return thumb;
    }

    public String getCategories() {
        return categories;
    }

    public String getDisqus() {
        return disqus;
    }

    public void setDisqus(String disqus) {
        this.disqus = disqus;
    }

    public void setDisqusName(String disqusName) {
        this.disqusName = disqusName;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(link);
        dest.writeString(guid);
        dest.writeString(description);
        dest.writeString(dcCreator);
        // A Date is sent as its millisecond value; -1 marks a missing date, and the Parcel
        // constructor turns it back into null.
        dest.writeLong(pubDate != null ? pubDate.getTime() : -1);
        dest.writeString(thumb);
        dest.writeString(categories);
        dest.writeString(disqus);
        dest.writeString(disqusName);
    }

    public static final Parcelable.Creator<RssItem> CREATOR = new Parcelable.Creator<RssItem>() {

        public RssItem createFromParcel(Parcel source) {
            return new RssItem(source);
        }

        public RssItem[] newArray(int size) {
            return new RssItem[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel wrote; reordering either side shifts every later
     * field.
     */
    private RssItem(Parcel from) {
        title = from.readString();
        link = from.readString();
        guid = from.readString();
        description = from.readString();
        dcCreator = from.readString();
        long time = from.readLong();
        pubDate = time != -1 ? new Date(time) : null;
        thumb = from.readString();
        categories = from.readString();
        disqus = from.readString();
        disqusName = from.readString();
    }
}
