/*
 * Side menu that lists the blogs plus three fixed entries, tracks which one is selected and
 * reports taps to the hosting HDblogActivity. On the first resume a background task loads the
 * list, appends "Youtube", "Forum" and "Preferiti", picks the initial selection and installs the
 * adapter. The adapter marks the selected row by comparing titles. Taps on the fixed entries
 * change the selection at once, while taps on ordinary blogs take effect after a short background
 * delay. setSelected must run before the load task reads its value if a notification is to choose
 * the initial blog.
 */
package com.callaren.hdblog.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callaren.hdblog.HDblogActivity;
import com.callaren.hdblog.R;
import com.callaren.hdblog.model.Blog;
import com.callaren.hdblog.util.BlogUtils;
import com.callaren.hdblog.util.OSUtil;

import java.util.ArrayList;
import java.util.List;

public class SideMenuFragment extends Fragment {

	public static interface OnBlogListener {
		public void onBlogSelected(Blog blog);
		public void onStarredSelected();
	}

	/**
	 * Each row shows the title, a marker image visible only on the row whose title equals
	 * selectedBlog's, and an icon for the two specially handled entries; it reads the fragment's
	 * typefaces and selection directly.
	 */
	public class BlogItemAdapter extends ArrayAdapter<Blog> {

		private List<Blog> items;
		private ViewHolder holder;
		private LayoutInflater inflater;

		private class ViewHolder {
			public TextView title;
			public ImageView image;
			public ImageView icon;
		}

		public BlogItemAdapter(Context context, int textViewResourceId,
				List<Blog> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows keep their ViewHolder in the view tag, so the findViewById lookups run
			// only when a row is first inflated.
			if (convertView == null) {
				Log.i("ANDY", "Position not previously used, so inflating");
				convertView = inflater.inflate(R.layout.blog_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Blog item = this.items.get(position);

			holder.title.setText(item.title);
			// Matching is by title, not by object identity or position.
			if (item.title.equals(selectedBlog.title)) {
				holder.image.setVisibility(View.VISIBLE);
			} else {
				holder.image.setVisibility(View.INVISIBLE);
			}
			// "Preferiti" and "Forum" get their icon and the regular typeface; every other row,
			// "Youtube" included, hides the icon with GONE so it takes no space, and uses the bold
			// typeface.
			if (item.title.equals("Preferiti")) {
				holder.icon.setImageResource(R.drawable.ic_menu_star);
				holder.icon.setVisibility(View.VISIBLE);
				holder.title.setTypeface(customTypeface);
			} else if (item.title.equals("Forum")) {
				holder.icon.setImageResource(R.drawable.ic_action_forum);
				holder.icon.setVisibility(View.VISIBLE);
				holder.title.setTypeface(customTypeface);
			} else {
				holder.icon.setVisibility(View.GONE);
				holder.title.setTypeface(customBoldTypeface);
			}

			return convertView;
		}

	}

	/**
	 * Takes a list position and waits 800 ms off the main thread. Back on the main thread it makes
	 * that blog the selection, tells the activity and redraws the marker. The activity therefore
	 * hears of the choice after toggle() has already run.
	 */
	private class AsyncChangeBlog extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return params[0];
		}

		@Override
		protected void onPostExecute(Integer result) {
			selectedBlog = blogs.get(result);

			getParentActivity().onBlogSelected(blogs.get(result));
			mAdapter.notifyDataSetChanged();

		}

	}

	/**
	 * Loads the menu; it is started only from onResume when no list exists, and it shows the
	 * progress bar until the adapter is set.
	 */
	private class BlogRetrieverTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// With no attached activity there is nothing to load from, so the task cancels itself,
			// and AsyncTask then skips onPostExecute.
			if (getActivity() == null) {
				this.cancel(true);
			} else {
				blogs = (ArrayList<Blog>) BlogUtils.getBlogs(getActivity());
				// The fixed entries always follow the loaded blogs in this order, so "Preferiti"
				// is last.
				blogs.add(new Blog("Youtube","","", 0, null, null));
				blogs.add(new Blog("Forum","","", R.drawable.ic_action_forum, null, null));
				blogs.add(new Blog("Preferiti","","", R.drawable.ic_menu_star, null, null));
				// A title passed through setSelected picks the matching entry; if none matches,
				// selectedBlog keeps its previous value. Without such a title, the first entry in
				// the list is selected.
				if (blogSelectedFromNotification != null) {
					for (Blog blog : blogs) {
						if (blogSelectedFromNotification.equals(blog.title)) {
							selectedBlog = blog;
							break;
						}
					}
				} else {
					selectedBlog = blogs.get(0);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progress.setVisibility(View.GONE);
			mAdapter = new BlogItemAdapter(listView.getContext(), 0, blogs);
			listView.setAdapter(mAdapter);
		}

	}

	private BlogRetrieverTask blogRetrieverTask;
	private ArrayList<Blog> blogs;

	private ListView listView;

	private BlogItemAdapter mAdapter;
	private Typeface customTypeface;
	private Typeface customBoldTypeface;
	private String blogSelectedFromNotification;
	private ProgressBar progress;

	private Blog selectedBlog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.customTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Oswald-Regular.ttf");
		this.customBoldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Oswald-Bold.ttf");
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.left_menu, container, false);
		listView = (ListView) v.findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Every tap calls toggle() before any branch runs.
				getParentActivity().toggle();
				if (blogs.get(position).title.equals("Preferiti")) {
					selectedBlog = blogs.get(position);
					getParentActivity().onStarredSelected();
					mAdapter.notifyDataSetChanged();
				} else if (blogs.get(position).title.equals("Forum")) {
					selectedBlog = blogs.get(position);
					getParentActivity().onForumOpening();
					mAdapter.notifyDataSetChanged();
				} else if (blogs.get(position).title.equals("Youtube")) {
					selectedBlog = blogs.get(position);
					getParentActivity().onYoutubeOpening();
					mAdapter.notifyDataSetChanged();
				} else {
					// Ordinary blogs go through AsyncChangeBlog, so selectedBlog and the marker
					// change only when that task finishes.
					AsyncChangeBlog changeBlog = new AsyncChangeBlog();
					// executeOnExecutor exists only from Honeycomb on, so older releases use
					// execute(). Later releases use the thread pool, so this task does not queue
					// behind other AsyncTasks, which plain execute() runs one at a time there.
					if (OSUtil.isEclair() || OSUtil.isFroyo() || OSUtil.isGingerbread()) {
						changeBlog.execute(new Integer[] { position });
					} else {
						changeBlog.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[] { position });
					}


				}
			}
		});
		progress = (ProgressBar) v.findViewById(R.id.progress);
		return v;
	}

	public void setSelected(String selected) {
		blogSelectedFromNotification = selected;
	}

	@SuppressLint("NewApi")
    @Override
	public void onResume() {
		super.onResume();
		// Loading runs only when the list is missing or empty, so returning to the fragment reuses
		// the loaded list and selection.
		if (blogs == null || blogs.size() == 0) {
	        blogRetrieverTask = new BlogRetrieverTask();
	        if (OSUtil.isEclair() || OSUtil.isFroyo() || OSUtil.isGingerbread()) {
	        	blogRetrieverTask.execute();
	        } else {
	        	blogRetrieverTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        }
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		 Log.e("SIMO", "On destroy view");
	}

	public HDblogActivity getParentActivity() {
		return (HDblogActivity) getActivity();
	}

	/**
	 * These three checks compare selectedBlog's title, so they need a selection to exist; the load
	 * task provides it.
	 */
	public boolean isStarredSelected() {
		return selectedBlog.title.equals("Preferiti");
	}
	public boolean isForumSelected() {
		return selectedBlog.title.equals("Forum");
	}
	public boolean isYoutubeSelected() {
		return selectedBlog.title.equals("Youtube");
	}
}
