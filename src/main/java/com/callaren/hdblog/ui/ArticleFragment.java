/*
 * Displays one article passed in as a Parcelable argument and embeds its Disqus thread in a
 * WebView built from an HTML string. The hosting activity, as ArticleListener, receives menu
 * changes and the share intent on each start, as well as the login URLs the comments try to open.
 * Starring inserts a copy of the row with feed "starred" and starred "1". isStarred and unstarring
 * find that copy by the article's key, so the starred state lives in the content provider, not in
 * the fragment.
 */
package com.callaren.hdblog.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.androidquery.AQuery;
import com.callaren.hdblog.R;
import com.callaren.hdblog.model.ds.Articles;
import com.callaren.hdblog.util.DateUtils;

/**
 * Shows one article (title, author, date, thumbnail, description) and its Disqus comments.
 * Starring stores a copy of the row in the "starred" feed, which StarredFragment lists.
 */
public class ArticleFragment extends Fragment {

	public static final String BUNDLE_ARTICLE = "ARTICLE";
	public static final String BUNDLE_BLOG_TITLE = "BLOG_TITLE";
	private static final String STARRED_FEED = "starred";
	private static final String STARRED = "1";

	private Articles article;
	private String blogTitle;
	private ArticleListener listener;
	private WebView comments;

	/**
	 * The values go into arguments rather than constructor parameters so that a fragment recreated
	 * by the system gets the same article.
	 */
	public static ArticleFragment newInstance(Articles article, String blogTitle) {
		final ArticleFragment frag = new ArticleFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable(BUNDLE_ARTICLE, article);
		bundle.putString(BUNDLE_BLOG_TITLE, blogTitle);
		frag.setArguments(bundle);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		article = (Articles)getArguments().getParcelable(BUNDLE_ARTICLE);
		blogTitle = getArguments().getString(BUNDLE_BLOG_TITLE);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the host does not implement the listener, this is logged, listener stays null and
		// every later callback is skipped.
		if(activity instanceof ArticleListener) {
			listener = (ArticleListener) activity;
		} else {
			Log.e("ArticleFragment", activity.getClass().getName() + " must implement ArticleListener");
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.article, container, false);

		final AQuery aq = new AQuery(getActivity(), v);
		aq.id(R.id.article_title).text(article.title);
		aq.id(R.id.article_author).text(article.author);
		aq.id(R.id.article_date).text(DateUtils.getDateString(article.published));
		aq.id(R.id.article_image).image(article.thumb, true, true, 0, R.drawable.empty_photo, null, AQuery.FADE_IN, AQuery.RATIO_PRESERVE);
		// The description is HTML; a null one shows as empty text, and the movement method on the
		// next line makes its links clickable.
		aq.id(R.id.article_description).text(Html.fromHtml(article.description != null ? article.description : ""));
		aq.getTextView().setMovementMethod(LinkMovementMethod.getInstance());

		comments = (WebView)v.findViewById(R.id.article_comments);
		comments.getSettings().setJavaScriptEnabled(true);
		comments.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Disqus opens its login pages from the comments: they go to the login dialog
				if(url.indexOf("disqus.com/next/login") != -1 || url.indexOf("disqus.com/_ax/") != -1) {
					if(listener != null) listener.onDisqusLogin(url);
					return true;
				}
				return false;
			}
		});
		loadComments();

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs once the activity exists, so setTitle reaches ArticleActivity's custom title.
		if(blogTitle != null) getActivity().setTitle(blogTitle);
	}

	@Override
	public void onStart() {
		super.onStart();
		if(listener != null) {
			// The state is read again from the provider on each start, so the menu follows the
			// stored rows rather than a cached flag.
			if(isStarred()) listener.setMenuArticleStarred();
			else listener.setMenuArticle();
			listener.setShareIntent(article);
		}
	}

	/**
	 * Stores (true) or deletes (false) the starred copy of this article and swaps the menu.
	 */
	public void setStar(boolean star) {
		if(star) {
			// Skipping the insert when a copy already exists keeps one starred row per key.
			if(!isStarred()) {
				ContentValues values = article.getContentValues();
				// The original row's id is dropped so it is not carried into the copy.
				values.remove(Articles.Columns._ID);
				values.put(Articles.Columns.FEED, STARRED_FEED);
				values.put(Articles.Columns.STARRED, STARRED);
				getActivity().getContentResolver().insert(Articles.CONTENT_URI, values);
			}
			if(listener != null) listener.setMenuArticleStarred();
		} else {
			// Deletes every starred copy with this key; if none exists, nothing changes.
			getActivity().getContentResolver().delete(Articles.CONTENT_URI, "feed=? AND key=?", new String[]{STARRED_FEED, article.key});
			if(listener != null) listener.setMenuArticle();
		}
	}

	/**
	 * Reloads the comments, e.g. after a Disqus login.
	 */
	public void refresh() {
		// There is no WebView before onCreateView, so then nothing is reloaded.
		if(comments != null) loadComments();
	}

	private boolean isStarred() {
		boolean starred = false;
		Cursor cursor = getActivity().getContentResolver().query(Articles.CONTENT_URI, new String[]{Articles.Columns._ID},
				"feed=? AND starred=? AND key=?", new String[]{STARRED_FEED, STARRED, article.key}, null);
		if(cursor != null) {
			starred = cursor.getCount() > 0;
			cursor.close();
		}
		return starred;
	}

	// article.disqus is "<post id> <guid>", the thread identifier; article.disqusName the forum
	private void loadComments() {
		// The page only declares the thread variables, each inside a single-quoted JavaScript
		// string after js escapes it, and injects the forum's embed.js from a host built from
		// disqus_shortname.
		String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\"/></head><body>"
				+ "<div id=\"disqus_thread\"></div><script type=\"text/javascript\">"
				+ "var disqus_shortname='" + js(article.disqusName) + "';"
				+ "var disqus_identifier='" + js(article.disqus) + "';"
				+ "var disqus_url='" + js(article.link) + "';"
				+ "(function(){var d=document.createElement('script');d.type='text/javascript';d.async=true;"
				+ "d.src='http://'+disqus_shortname+'.disqus.com/embed.js';"
				+ "(document.getElementsByTagName('head')[0]||document.getElementsByTagName('body')[0]).appendChild(d);})();"
				+ "</script></body></html>";
		// With the article link as base URL, relative references and the page location resolve
		// against the article.
		comments.loadDataWithBaseURL(article.link, html, "text/html", "utf-8", null);
	}

	private static String js(String s) {
		// Backslashes are escaped first so that the ones added before quotes are not doubled
		// again; e.g. it's becomes it\'s, and "<" becomes \x3c. A null value gives an empty
		// string.
		return s == null ? "" : s.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c");
	}

	public interface ArticleListener extends FeatureFragment.OnArticleCommandListener {
		void setMenuHome();
		void setMenuArticle();
		void setMenuArticleStarred();
		Intent setShareIntent(Articles article);
	}

}
