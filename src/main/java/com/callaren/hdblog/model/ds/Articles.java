/*
 * Models one row of the Articles SQLite table and holds the constants that tie it to DataProvider:
 * table name, content URIs, MIME types and column names. A row can be built from a JSONObject, a
 * Cursor or a Parcel. It can be turned back into ContentValues, a Parcel or a String array, each
 * in the same field order. getCreatedScript creates the table, and addRecord and updateRecord set
 * the timestamps and write through the ContentResolver.
 */
package com.callaren.hdblog.model.ds;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.callaren.hdblog.ui.CategoryFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A row of the Articles table.
 * 
 */
public class Articles extends DbTable {
    public static final String TABLE_NAME = "Articles";
    public static final String PACKAGE = "callaren.hdblog.model.ds";
    public static final String AUTHORITY = "com." + PACKAGE;
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME);
    public static final Uri CONTENT_URI_STARRED = Uri.parse("content://"
            + AUTHORITY + "/" + TABLE_NAME + "/starred");
    /**
     * Gives "vnd.android.cursor.dir/vnd.callaren.hdblog.model.ds.Articles" for the table and the
     * cursor.item form for one row; DataProvider.getType returns these.
     */
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd." + PACKAGE + "." + TABLE_NAME;
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/vnd." + PACKAGE + "." + TABLE_NAME;
    public int _id;
    public String author;
    public String feed;
    public String title;
    public String link;
    public String description;
    public String content;
    public String thumb;
    public String disqus;
    public String disqusName;
    public String published;
    public String key;
    public String read;
    public String starred;
    public String guid;
    public String categories;
    /**
     * Not included in getContentValues, the parcel, the JSON or the cursor constructor, so it
     * exists only in memory and is lost on any round trip.
     */
    public CategoryFragment.BlogName blogUI;

    /**
     * The no-arg constructor does not set these, so they stay null until addRecord or updateRecord
     * sets them or a cursor, JSON or parcel supplies them.
     */
    public String created;
    public String modified;

    /**
     * Every text field except created and modified starts as "", so a row inserted by the feed
     * sync stores empty strings rather than NULL for fields it leaves unset.
     */
    public Articles() {
        author = "";
        feed = "";
        title = "";
        link = "";
        description = "";
        content = "";
        thumb = "";
        disqus = "";
        disqusName = "";
        published = "";
        key = "";
        read = "";
        starred = "";
        guid = "";
        categories = "";
    }

    /**
     * These names serve both as SQL column names and as the JSON keys read by the JSONObject
     * constructor; the private constructor stops instantiation.
     */
    public static class Columns implements BaseColumns {
        private Columns() {
        }

        public static final String CREATED = "created";
        public static final String MODIFIED = "modified";
        public static final String AUTHOR = "author";
        public static final String FEED = "feed";
        public static final String TITLE = "title";
        public static final String LINK = "link";
        public static final String DESCRIPTION = "description";
        public static final String CONTENT = "content";
        public static final String THUMB = "thumb";
        public static final String DISQUS = "disqus";
        public static final String DISQUS_NAME = "disqusName";
        public static final String PUBLISHED = "published";
        public static final String KEY = "key";
        public static final String READ = "read";
        public static final String STARRED = "starred";
        public static final String GUID = "guid";
        public static final String CATEGORIES = "categories";
    }

    public static final void getCreatedScript(SQLiteDatabase db, Context context) {
        // IF NOT EXISTS makes a repeated call harmless. Because _id is INTEGER PRIMARY KEY, SQLite
        // assigns it whenever an insert omits it, as getContentValues does for a new record.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + Columns._ID + " INTEGER PRIMARY KEY," + Columns.CREATED
                + " INTEGER," + Columns.MODIFIED + " INTEGER, "
                + Columns.AUTHOR + " TEXT , " + Columns.FEED + " TEXT , "
                + Columns.TITLE + " TEXT , " + Columns.LINK + " TEXT , "
                + Columns.DESCRIPTION + " TEXT , " + Columns.CONTENT
                + " TEXT , " + Columns.THUMB + " TEXT , " + Columns.DISQUS
                + " TEXT , " + Columns.DISQUS_NAME + " TEXT , "
                + Columns.PUBLISHED + " TEXT , " + Columns.KEY + " TEXT , "
                + Columns.READ + " TEXT , " + Columns.GUID + " TEXT , "
                + Columns.CATEGORIES + " TEXT , " + Columns.STARRED + " TEXT " + ");");

    }

    /**
     * This constructor does not run the no-arg defaults. getString throws on the first missing
     * key, and the exception is printed; fields assigned before that key keep their values, the
     * rest stay null, and _id stays 0 because it is never read from JSON.
     */
    public Articles(JSONObject jo) {

        try {

            created = jo.getString(Columns.CREATED);
            modified = jo.getString(Columns.MODIFIED);
            author = jo.getString(Columns.AUTHOR);
            feed = jo.getString(Columns.FEED);
            title = jo.getString(Columns.TITLE);
            link = jo.getString(Columns.LINK);
            description = jo.getString(Columns.DESCRIPTION);
            content = jo.getString(Columns.CONTENT);
            thumb = jo.getString(Columns.THUMB);
            disqus = jo.getString(Columns.DISQUS);
            disqusName = jo.getString(Columns.DISQUS_NAME);
            published = jo.getString(Columns.PUBLISHED);
            key = jo.getString(Columns.KEY);
            read = jo.getString(Columns.READ);
            starred = jo.getString(Columns.STARRED);
            guid = jo.getString(Columns.GUID);
            categories = jo.getString(Columns.CATEGORIES);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the row the cursor currently points at, so the caller must position it first. The
     * cursor must contain every column, as a null projection gives; a missing column makes
     * getColumnIndex return -1.
     */
    public Articles(Cursor c) {
        _id = c.getInt(c.getColumnIndex(Columns._ID));
        created = c.getString(c.getColumnIndex(Columns.CREATED));
        modified = c.getString(c.getColumnIndex(Columns.MODIFIED));
        author = c.getString(c.getColumnIndex(Columns.AUTHOR));
        feed = c.getString(c.getColumnIndex(Columns.FEED));
        title = c.getString(c.getColumnIndex(Columns.TITLE));
        link = c.getString(c.getColumnIndex(Columns.LINK));
        description = c.getString(c.getColumnIndex(Columns.DESCRIPTION));
        content = c.getString(c.getColumnIndex(Columns.CONTENT));
        thumb = c.getString(c.getColumnIndex(Columns.THUMB));
        disqus = c.getString(c.getColumnIndex(Columns.DISQUS));
        disqusName = c.getString(c.getColumnIndex(Columns.DISQUS_NAME));
        published = c.getString(c.getColumnIndex(Columns.PUBLISHED));
        key = c.getString(c.getColumnIndex(Columns.KEY));
        read = c.getString(c.getColumnIndex(Columns.READ));
        starred = c.getString(c.getColumnIndex(Columns.STARRED));
        guid = c.getString(c.getColumnIndex(Columns.GUID));
        categories = c.getString(c.getColumnIndex(Columns.CATEGORIES));

    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // A new record has _id 0, so the key is omitted and the database assigns one; a positive
        // _id is written through as is.
        if (_id > 0)
            values.put(Columns._ID, _id);
        values.put(Columns.CREATED, created);
        values.put(Columns.MODIFIED, modified);
        values.put(Columns.AUTHOR, author);
        values.put(Columns.FEED, feed);
        values.put(Columns.TITLE, title);
        values.put(Columns.LINK, link);
        values.put(Columns.DESCRIPTION, description);
        values.put(Columns.CONTENT, content);
        values.put(Columns.THUMB, thumb);
        values.put(Columns.DISQUS, disqus);
        values.put(Columns.DISQUS_NAME, disqusName);
        values.put(Columns.PUBLISHED, published);
        values.put(Columns.KEY, key);
        values.put(Columns.READ, read);
        values.put(Columns.STARRED, starred);
        values.put(Columns.GUID, guid);
        values.put(Columns.CATEGORIES, categories);
        return values;
    }

    public int describeContents() {

        return 0;
    }

    /**
     * The write order must match the reads in Articles(Parcel) exactly: _id first, then created
     * and modified, then the text fields, ending with categories.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_id);
        dest.writeString(created);
        dest.writeString(modified);
        dest.writeString(author);
        dest.writeString(feed);
        dest.writeString(title);
        dest.writeString(link);
        dest.writeString(description);
        dest.writeString(content);
        dest.writeString(thumb);
        dest.writeString(disqus);
        dest.writeString(disqusName);
        dest.writeString(published);
        dest.writeString(key);
        dest.writeString(read);
        dest.writeString(starred);
        dest.writeString(guid);
        dest.writeString(categories);
    }

    public static final Parcelable.Creator<Articles> CREATOR = new Parcelable.Creator<Articles>() {

        public Articles createFromParcel(Parcel source) {
            return new Articles(source);
        }

        public Articles[] newArray(int size) {

            return new Articles[size];
        }
    };

    /**
     * Mirrors writeToParcel field for field; reordering either side shifts every later value into
     * the wrong field.
     */
    public Articles(Parcel from) {
        _id = from.readInt();
        created = from.readString();
        modified = from.readString();
        author = from.readString();
        feed = from.readString();
        title = from.readString();
        link = from.readString();
        description = from.readString();
        content = from.readString();
        thumb = from.readString();
        disqus = from.readString();
        disqusName = from.readString();
        published = from.readString();
        key = from.readString();
        read = from.readString();
        starred = from.readString();
        guid = from.readString();
        categories = from.readString();
    }

    /**
     * Returns the values in the same order as the parcel, with null for any key absent from
     * values, such as _id when getContentValues left it out.
     */
    public static String[] getStringArray(ContentValues values) {
        return new String[] {
                values.getAsString(Columns._ID),
                values.getAsString(Columns.CREATED),
                values.getAsString(Columns.MODIFIED),
                values.getAsString(Columns.AUTHOR),
                values.getAsString(Columns.FEED),
                values.getAsString(Columns.TITLE),
                values.getAsString(Columns.LINK),
                values.getAsString(Columns.DESCRIPTION),
                values.getAsString(Columns.CONTENT),
                values.getAsString(Columns.THUMB),
                values.getAsString(Columns.DISQUS),
                values.getAsString(Columns.DISQUS_NAME),
                values.getAsString(Columns.PUBLISHED),
                values.getAsString(Columns.KEY),
                values.getAsString(Columns.READ),
                values.getAsString(Columns.STARRED),
                values.getAsString(Columns.GUID),
                values.getAsString(Columns.CATEGORIES)
        };
    }

    /**
     * Returns 1 after the insert, 3 when validate rejects the record, and 2 when an exception is
     * thrown, which is swallowed. created and modified receive the same timestamp.
     */
    public int addRecord(final Context context) {
        int r = 2;

        try {
            if (validate(context)) {
                String date = getNowDate();
                created = date;
                modified = date;
                context.getContentResolver().insert(CONTENT_URI,
                        getContentValues());
                r = 1;
            } else {
                r = 3;
            }
        } catch (Exception e) {
        }
        return r;
    }

    public int updateRecord(final Context context) {
        int r = 2;

        try {
            if (validate(context)) {
                modified = getNowDate();
                // Builds ".../Articles/<_id>", which DataProvider matches as a single-row update;
                // with _id 0 no row matches, yet the method still returns 1 because the update
                // count is not checked.
                Uri finalUri = Uri.withAppendedPath(CONTENT_URI,
                        String.valueOf(this._id));
                context.getContentResolver().update(finalUri,
                        this.getContentValues(), null, null);
                r = 1;
            } else {
                r = 3;
            }
        } catch (Exception e) {
        }
        return r;
    }

    /**
     * Accepts every record, so addRecord and updateRecord return 1 or 2 as things stand.
     */
    public boolean validate(Context context) {
        return true;
    }

}
