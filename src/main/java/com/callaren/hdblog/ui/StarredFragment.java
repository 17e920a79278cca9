/*
 * Lists starred articles from the Articles content provider, newest first, and hands a tapped
 * article to the hosting HDblogActivity. Once the activity exists, onActivityCreated sets the
 * adapter and starts a loader. Each delivered cursor is copied into an Articles array that the
 * adapter reads, and the cursor itself is kept so a tap can rebuild the article at that row.
 * markAllAsRead marks every starred article as read on a background task.
 */
package com.callaren.hdblog.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.callaren.hdblog.HDblogActivity;
import com.callaren.hdblog.R;
import com.callaren.hdblog.model.ds.Articles;
import com.callaren.hdblog.util.DateUtils;
import com.callaren.hdblog.util.OSUtil;

public class StarredFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Reads the array in items, which the loader callbacks set; a null array means zero rows.
	 */
	public class RssItemAdapter extends BaseAdapter {

		private class ViewHolder {
			public TextView blog;
			public TextView title;
			public TextView subTitle;
			public ImageView image;
		}

		private Articles[] items = null;

		private ViewHolder holder;
		private LayoutInflater inflater;
		private Bitmap placeholder;

		public RssItemAdapter(Context context) {
			this.inflater = (LayoutInflater) context
			        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The placeholder comes from the activity's AQuery cache, so the adapter can only be
			// built once the fragment is attached to an HDblogActivity.
			placeholder = getParentActivity().aq.getCachedImage(R.drawable.empty_photo);
		}

		@Override
		public int getCount() {
			return this.items != null ? this.items.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return this.items != null ? this.items[position] : null;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are the articles' database _id, or -1 when no data is loaded.
			return this.items != null ? this.items[position]._id : -1;
		}

		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.rss_item, null);
				this.holder = new ViewHolder();
				this.holder.blog = (TextView) convertView.findViewById(R.id.blog);
				this.holder.title = (TextView) convertView.findViewById(R.id.title);
				this.holder.subTitle = (TextView) convertView.findViewById(R.id.sub_title);
				this.holder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(this.holder);
			}

			// The holder is read back from the tag for new and recycled rows alike.
			this.holder = (ViewHolder) convertView.getTag();

			// recycle binds the activity's AQuery to this row, so the id(...) calls that follow
			// act on views inside it.
			AQuery aq = getParentActivity().aq.recycle(convertView);

			Articles item = this.items[position];

			aq.id(this.holder.title).text(item.title);
			aq.id(this.holder.title).typeface(customBoldTypeface);
			// The sub-title is the formatted publish date followed by " | ". The blog name shown
			// beside it is set by CategoryFragment.setBlogName from the article's link and
			// categories.
			aq.id(this.holder.subTitle).text(DateUtils.getDateString(item.published) + " | ");
			aq.id(this.holder.blog).visible();
			CategoryFragment.setBlogName(aq.id(this.holder.blog).getTextView(),item.link,item.categories);
			// While the list is flinging, shouldDelay defers the load and the placeholder is
			// shown. Otherwise the thumbnail is fetched with memory and file caching and a 200 px
			// target width.
			if (aq.shouldDelay(position, convertView, parent, item.thumb)) {
				aq.id(this.holder.image).image(this.placeholder, 1);
			} else {
				aq.id(this.holder.image).image(item.thumb, true, true, 200, 0, null, 0, 1);
			}

			return convertView;
		}
	}

	public interface OnArticleListener {
		public void onArticleSelected(Articles article);
	}

	/**
	 * These fields are static, so they are read from resources once and then shared by every
	 * instance; onCreate fills only the ones that are still null.
	 */
	private static String[] blogsLink;
	private static String[] blogsLabel;
	private static String[] blogsColor;

	private ListView listView;
	private Cursor cursor;
	private CursorLoader cursorLoader;
	private RssItemAdapter mAdapter;

	private Typeface customBoldTypeface;

	public LinearLayout progress;

	public StarredFragment() {
	}

	public static StarredFragment newInstance() {
		return new StarredFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.customBoldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Oswald-Bold.ttf");
		if (blogsLink == null) {
			this.blogsLink = getResources().getStringArray(R.array.blogsLinks);
		}
		if (blogsLabel == null) {
			this.blogsLabel = getResources().getStringArray(R.array.blogsLabel);
		}
		if (blogsColor == null) {
			this.blogsColor = getResources().getStringArray(R.array.blogsColor);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		View v;
		v = inflater.inflate(R.layout.starred, container, false);

		progress = (LinearLayout) v.findViewById(R.id.progress);


		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	public HDblogActivity getParentActivity() {
		return (HDblogActivity) getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.listView = getListView();
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			        int position, long id) {
				// Rows map one to one onto cursor rows because onLoadFinished copies the cursor in
				// order, so the position selects the article that was drawn.
				cursor.moveToPosition(position);
				Articles item = new Articles(cursor);
				getParentActivity().onArticleSelected(item);

			}
		});
		this.mAdapter = new RssItemAdapter(getActivity());
		setListAdapter(mAdapter);
		// initLoader with id 0 calls onCreateLoader the first time or reconnects to the existing
		// loader; results arrive in onLoadFinished.
		cursorLoader = new CursorLoader(getActivity());
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Selects rows whose feed column is "starred" and whose starred flag is "1", newest first.
		// The 2000 ms throttle allows at most one reload every two seconds after content changes.
		cursorLoader = new CursorLoader(getActivity(), Articles.CONTENT_URI,
		        null, "feed=? AND starred=?", new String[] {"starred", "1" }, "published DESC");
		cursorLoader.setUpdateThrottle(2000);
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The cursor is kept for click handling, and the array is sized from getCount() so each
		// row fills one slot.
		cursor = data;
		Articles[] items = new Articles[cursor.getCount()];
		int pos = 0;
		// a re-delivered cursor may not be at its start
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			Articles art = new Articles(cursor);
			items[pos++] = art;
		}
		mAdapter.items = items;
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// With the array dropped, getCount() returns 0, so the list shows no rows.
		mAdapter.items = null;
		mAdapter.notifyDataSetChanged();

	}

	@SuppressLint("NewApi")
    static final String STARRED = "1";

	@SuppressLint("NewApi")
    public void markAllAsRead() {
		AsyncTask<Void, Void, Void> markTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				ContentValues values = new ContentValues();
				values.put("read", "1");
				// The update matches on starred alone, so it marks starred rows of every feed. It
				// runs on a background thread because a content resolver write can block.
				getActivity().getContentResolver().update(Articles.CONTENT_URI, values, "starred=?", new String[] {STARRED});
				return null;
			}

		};
	    // Same version split as elsewhere, since executeOnExecutor needs Honeycomb or later.
	    if (OSUtil.isFroyo() || OSUtil.isEclair() || OSUtil.isGingerbread()) {
			markTask.execute();
		} else {
			markTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

}
