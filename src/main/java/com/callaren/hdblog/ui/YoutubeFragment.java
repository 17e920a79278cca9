/*
 * The YouTube panel: the channel's videos (read from its Atom feed in the background) in a list;
 * a tap plays the video in an embedded player that takes the list's place until back() is called.
 */
package com.callaren.hdblog.ui;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.callaren.hdblog.HDblogActivity;
import com.callaren.hdblog.R;
import com.callaren.hdblog.util.DateUtils;
import com.callaren.hdblog.util.OSUtil;

import org.joda.time.DateTime;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class YoutubeFragment extends Fragment {

	public static final String CHANNEL_ID = "UCnP0rTaLvIdEoChAnNeL01";
	public static final String FEED_URL = "http://www.youtube.com/feeds/videos.xml?channel_id=" + CHANNEL_ID;
	public static final String EMBED_URL = "http://www.youtube.com/embed/";
	private static final String ATOM = "http://www.w3.org/2005/Atom";

	public static class Video {
		public String id, title, published, thumb;
	}

	private ListView listView;
	private WebView player;
	private ProgressBar progress;
	private VideoAdapter adapter;
	/**
	 * Null until a fetch succeeds and used as the not-loaded flag, so a failed fetch is tried
	 * again the next time the panel is shown.
	 */
	private List<Video> videos;
	private Typeface customBoldTypeface;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		customBoldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Oswald-Bold.ttf");
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.youtube, container, false);
		progress = (ProgressBar) v.findViewById(R.id.progress);
		player = (WebView) v.findViewById(R.id.youtube_player);
		player.setWebViewClient(new WebViewClient());
		player.setWebChromeClient(new WebChromeClient());
		player.getSettings().setJavaScriptEnabled(true);
		listView = (ListView) v.findViewById(R.id.youtube_list);
		adapter = new VideoAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				play(adapter.getItem(position));
			}
		});
		return v;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// onHiddenChanged fires only when a fragment transaction hides or shows this fragment, so
		// the first load depends on the host doing that.
		if (hidden) {
			// leaving the panel stops the video
			back();
		} else if (videos == null) {
			initVideos();
		}
	}

	@SuppressLint("NewApi")
	public void initVideos() {
		// Before Honeycomb, execute already runs tasks in parallel. From Honeycomb on it is
		// serial, so the thread pool is requested explicitly to keep the fetch from waiting behind
		// other tasks.
		if (OSUtil.isFroyo() || OSUtil.isEclair() || OSUtil.isGingerbread()) {
			new VideoLoader().execute();
		} else {
			new VideoLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private void play(Video video) {
		// The player URL is the embed path followed by the entry's video id, e.g. EMBED_URL +
		// "abc123".
		player.loadUrl(EMBED_URL + video.id);
		listView.setVisibility(View.GONE);
		player.setVisibility(View.VISIBLE);
	}

	/**
	 * Closes the player and shows the list again; false when the player was not showing.
	 */
	public boolean back() {
		// Returns false with no change when the view is not built or the player is already hidden,
		// so the caller can tell whether anything was closed.
		if (player == null || player.getVisibility() != View.VISIBLE) return false;
		// Loading a blank page replaces the player page, which stops the video.
		player.loadUrl("about:blank");
		player.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		return true;
	}

	public HDblogActivity getParentActivity() {
		return (HDblogActivity) getActivity();
	}

	/**
	 * Reads the entries of the channel's Atom feed.
	 */
	static List<Video> readFeed(URL url) throws Exception {
		List<Video> list = new ArrayList<Video>();
		InputStream in = url.openStream();
		try {
			XmlPullParser parser = Xml.newPullParser();
			// With namespace processing on, getName returns local names such as videoId, and
			// getNamespace tells the Atom title apart from a title in another namespace.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(in, null);
			Video video = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				String name = parser.getName();
				if (event == XmlPullParser.START_TAG) {
					// A start tag for entry creates a Video. Tags before the first entry are
					// skipped. Each later start tag fills at most one field, and only the first
					// thumbnail of an entry is kept.
					if ("entry".equals(name)) video = new Video();
					else if (video == null) continue;
					else if ("videoId".equals(name)) video.id = parser.nextText().trim();
					else if ("title".equals(name) && ATOM.equals(parser.getNamespace())) video.title = parser.nextText().trim();
					else if ("published".equals(name)) video.published = parser.nextText().trim();
					else if ("thumbnail".equals(name) && video.thumb == null) video.thumb = parser.getAttributeValue(null, "url");
				} else if (event == XmlPullParser.END_TAG && "entry".equals(name)) {
					// Entries without a video id are dropped and never reach the list.
					if (video.id != null) list.add(video);
					video = null;
				}
			}
		} finally {
			in.close();
		}
		return list;
	}

	/**
	 * The feed's timestamps carry an offset; DateUtils reads them as local time, so they are moved
	 * to the local zone before it sees them.
	 */
	static String dateString(String published) {
		// A null or unparsable timestamp gives an empty string rather than failing the row. For
		// example, "2014-06-03T08:15:00+00:00" is parsed with its offset and converted by DateTime
		// into the default zone, then printed by youtubeTime and formatted by DateUtils.
		if (published == null) return "";
		try {
			return DateUtils.getDateString(DateUtils.youtubeTime.print(new DateTime(published)));
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	private class VideoLoader extends AsyncTask<Void, Void, List<Video>> {

		@Override
		protected void onPreExecute() {
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<Video> doInBackground(Void... params) {
			try {
				return readFeed(new URL(FEED_URL));
			} catch (Exception e) {
				// Any failure, including having no network, is logged and returned as null, which
				// onPostExecute treats as a failed load.
				Log.e("YoutubeFragment", "video feed: " + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<Video> result) {
			progress.setVisibility(View.GONE);
			// The fragment may have been detached while the feed loaded; without an activity there
			// is nothing to show a toast in.
			if (getActivity() == null) return;
			if (result == null) {
				Toast.makeText(getActivity(), "Nessuna connessione disponibile.", Toast.LENGTH_SHORT).show();
				return;
			}
			// The list is swapped and the adapter notified on the UI thread, which keeps the
			// adapter's count and data in step.
			videos = result;
			adapter.notifyDataSetChanged();
		}
	}

	private class VideoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Zero rows until the first successful load.
			return videos != null ? videos.size() : 0;
		}

		@Override
		public Video getItem(int position) {
			return videos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.youtube_item, parent, false);
			}
			Video item = getItem(position);
			// Reuses the activity's AQuery, bound to this row's view, instead of creating one per
			// row.
			AQuery aq = getParentActivity().aq.recycle(convertView);
			aq.id(R.id.title).text(item.title).typeface(customBoldTypeface);
			aq.id(R.id.sub_title).text(dateString(item.published));
			// Fetches the thumbnail with memory and file caching, scaled to a target width of 200
			// at a 1:1 ratio, with no fallback image and no animation.
			aq.id(R.id.image).image(item.thumb, true, true, 200, 0, null, 0, 1.0f);
			return convertView;
		}
	}
}
