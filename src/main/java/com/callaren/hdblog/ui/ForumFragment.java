/*
 * The forum panel: the portal's forum page in a WebView, loaded the first time the panel is shown,
 * with a close button that hands control back to the activity (OnForumCommandListener).
 */
package com.callaren.hdblog.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callaren.hdblog.R;

public class ForumFragment extends Fragment {

	public static final String FORUM_URL = "http://forum.newsportal.example/";

	public interface OnForumCommandListener {
		public void onForumOpening();
		public void onForumClosing();
	}

	private OnForumCommandListener listener;
	private WebView webView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (OnForumCommandListener) activity;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.forum, container, false);
		webView = (WebView) v.findViewById(R.id.forum_web_view);
		// links stay inside the panel instead of opening the browser
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		v.findViewById(R.id.forum_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onForumClosing();
			}
		});
		return v;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// the page is fetched only once the user opens the panel
		if (!hidden && webView != null && webView.getUrl() == null) {
			webView.loadUrl(FORUM_URL);
		}
	}
}
