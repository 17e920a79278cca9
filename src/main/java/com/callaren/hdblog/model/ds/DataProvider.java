/*
 * Serves the Articles table of the hdblog.db SQLite database through Android's ContentProvider
 * API. sUriMatcher sorts incoming URIs into three forms: the whole table, one row by numeric _id,
 * or the starred view. Each operation switches on that result, and insert accepts only the
 * whole-table form. Queries are capped at LIMIT rows and their cursors register for change
 * notification, which the write operations trigger through notifyChange. DatabaseHelper builds the
 * schema with Articles.getCreatedScript and rebuilds it on upgrade.
 */
package com.callaren.hdblog.model.ds;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class DataProvider extends ContentProvider {

    public static final String DATABASE_NAME = "hdblog.db";
    /**
     * Raising this number makes onUpgrade run on devices holding an older database, and onUpgrade
     * drops every stored article.
     */
    private static final int DATABASE_VERSION = 9;
    private static final String TAG = "DataProvider";
    private static final int ARTICLES = 0;
    private static final int ARTICLE_ID = 1;
    private static final int ARTICLES_STARRED = 2;
    private static final UriMatcher sUriMatcher;
    private SQLiteOpenHelper mOpenHelper;
    /**
     * Passed as the LIMIT clause of every query, for example "1000"; it is public and mutable, so
     * a change affects all later queries.
     */
    public static int LIMIT = 1000;

    public DataProvider() {
    }
    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        sUriMatcher.addURI(Articles.AUTHORITY,
                Articles.TABLE_NAME,
                ARTICLES);

        // "#" matches only a numeric segment, so "Articles/42" is ARTICLE_ID while
        // "Articles/starred" falls to the literal pattern below.
        sUriMatcher.addURI(Articles.AUTHORITY,
                Articles.TABLE_NAME + "/#",
                ARTICLE_ID);
        sUriMatcher.addURI(Articles.AUTHORITY,
                Articles.TABLE_NAME + "/starred",
                ARTICLES_STARRED);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is opened or created on the first
        // getReadableDatabase or getWritableDatabase call.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        String groupBy = null;
        switch (sUriMatcher.match(uri)) {
            case ARTICLES:
                qb.setTables(Articles.TABLE_NAME);
                break;
            case ARTICLE_ID:
                qb.setTables(Articles.TABLE_NAME);
                // Path segment 0 is "Articles" and segment 1 is the id, so "Articles/42" adds
                // "_id=42", which is combined with any caller selection.
                qb.appendWhere(Articles.Columns._ID + "="
                        + uri.getPathSegments().get(1));
                break;
            case ARTICLES_STARRED:
                qb.setTables(Articles.TABLE_NAME);
                // Replaces the caller's projection with five fixed columns and de-duplicates them,
                // so rows equal in those five values collapse into one. There is no filter on
                // starred here; the caller's selection chooses the rows.
                qb.setDistinct(true);
                projection = new String[] {
                        Articles.Columns.AUTHOR,
                        Articles.Columns.CONTENT,
                        Articles.Columns.KEY,
                        Articles.Columns.STARRED,
                        Articles.Columns.PUBLISHED
                };
                break;

        }

        Cursor c = qb.query(db, projection, selection, selectionArgs,
                groupBy, null, sortOrder, String.valueOf(LIMIT));

        if (c != null) {
            // Ties the cursor to the requested URI, so a notifyChange on it from the write methods
            // tells observers of this cursor that the data changed.
            c.setNotificationUri(getContext().getContentResolver(), uri);

        }

        return c;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        String id;
        switch (sUriMatcher.match(uri)) {
            case ARTICLES:

                count = db.delete(Articles.TABLE_NAME, selection,
                        selectionArgs);

                break;
            case ARTICLE_ID:
                id = uri.getPathSegments().get(1);

                count = db.delete(Articles.TABLE_NAME,
                        Articles.Columns._ID + "=?", new String[] {
                            id
                        });
                break;

            default:
                throw new IllegalArgumentException("Unknown URI - delete"
                        + uri);
        }
        // Observers are notified only when rows were actually removed.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values;
        long rowId;
        int match = sUriMatcher.match(uri);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        Uri base_uri, result = null;
        switch (match) {
            case ARTICLES:

                base_uri = Articles.CONTENT_URI;
                values = initialValues;
                rowId = db.insert(Articles.TABLE_NAME, null, values);
                // db.insert returns -1 on failure, which becomes an SQLException; on success the
                // caller gets a URI such as ".../Articles/57".
                if (rowId > 0) {
                    result = ContentUris.withAppendedId(base_uri,
                            rowId);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);

                }

                getContext().getContentResolver().notifyChange(uri, null);

                break;

            default:
                throw new IllegalArgumentException("Unknown URI  - insert "
                        + uri);
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int res;
        String id;
        switch (sUriMatcher.match(uri)) {
            case ARTICLES:

                res = db.update(Articles.TABLE_NAME, values, selection,
                        selectionArgs);
                // Notifies observers even when no row matched.
                getContext().getContentResolver().notifyChange(uri, null);

                break;
            case ARTICLE_ID:
                id = uri.getPathSegments().get(1);
                res = db.update(Articles.TABLE_NAME, values,
                        Articles.Columns._ID + "=" + id, null);

                getContext().getContentResolver().notifyChange(uri, null);

                break;

            default:
                throw new IllegalArgumentException("Unknown URI  - update "
                        + uri);
        }

        return res;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getType(Uri uri) {
        String type = null;

        int match = sUriMatcher.match(uri);
        // Only the table and single-row forms have a type; the starred URI and any unknown URI
        // throw IllegalArgumentException.
        switch (match) {

            case ARTICLES:
                type = Articles.CONTENT_TYPE;
                break;
            case ARTICLE_ID:
                type = Articles.CONTENT_ITEM_TYPE;
                break;

            default:
                throw new IllegalArgumentException("Unknown URI - getType"
                        + uri);
        }
        return type;
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {
        private Context mContext;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null,
                    DATABASE_VERSION);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Articles.getCreatedScript(db, mContext);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                int newVersion) {
            // Ignores both version numbers, so every upgrade discards all stored articles and
            // starts from an empty table.
            db.execSQL("DROP TABLE IF EXISTS " + Articles.TABLE_NAME);
            onCreate(db);
        }

    }

}
