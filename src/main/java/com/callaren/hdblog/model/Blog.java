/*
 * Holds one blog's title, image, link, int logo and two string arrays, and lets the object be
 * passed between Android components as a Parcelable. writeToParcel and CREATOR must handle the six
 * fields in the same order.
 */
package com.callaren.hdblog.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Blog implements Parcelable {

    public String title;
    public String image;
    public String link;
    public int logo;
    public String[] catTitles;
    public String[] catFeeds;

    public Blog(String title, String image, String link, int logo,
            String[] catTitles, String[] catFeeds) {
        this.title = title;
        this.image = image;
        this.link = link;
        this.logo = logo;
        this.catTitles = catTitles;
        this.catFeeds = catFeeds;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(image);
        dest.writeString(link);
        dest.writeInt(logo);
        dest.writeStringArray(catTitles);
        dest.writeStringArray(catFeeds);
    }

    public static final Parcelable.Creator<Blog> CREATOR = new Parcelable.Creator<Blog>() {

        public Blog createFromParcel(Parcel source) {
            // Java evaluates these arguments left to right, so the reads consume the parcel in the
            // exact order writeToParcel wrote title, image, link, logo and the two arrays.
            return new Blog(source.readString(), source.readString(), source.readString(),
                    source.readInt(), source.createStringArray(), source.createStringArray());
        }

        public Blog[] newArray(int size) {
            return new Blog[size];
        }
    };

}
