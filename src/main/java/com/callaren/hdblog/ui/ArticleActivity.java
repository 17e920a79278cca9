/*
 * Hosts one ArticleFragment on a screen whose action bar is a custom view with a title and a home
 * button that finishes the activity. onCreate loads the article row through the content resolver
 * by the id in the intent and finishes at once if no row comes back. Through the ArticleListener
 * callbacks, the fragment switches between the starred and unstarred menus and attaches the share
 * intent. Star and unstar taps go back to the fragment. Disqus login URLs from the fragment open a
 * dialog, and completing the login reloads the comments.
 */
package com.callaren.hdblog.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.callaren.hdblog.HDblogActivity;
import com.callaren.hdblog.R;
import com.callaren.hdblog.model.ds.Articles;

/**
 * Shows the article whose row id arrives as extra view_id (blog_name titles the bar), with the
 * star/unstar and share menus and the Disqus login dialog.
 */
public class ArticleActivity extends SherlockFragmentActivity implements ArticleFragment.ArticleListener, DisqusLoginFragment.OnDisqusLoginAction {

	private static final String TAG_ARTICLE = "article";
	private Articles article;
	private ArticleFragment articleFrag;
	private DisqusLoginFragment disqusLoginFragment;
	private Menu menu;
	/**
	 * Remembered so that onCreateOptionsMenu inflates the menu the fragment last asked for, even
	 * if it asked before the menu existed.
	 */
	private int menuRes = R.menu.menu_article;
	private TextView customTitle;
	private TextView customHome;
	private RelativeLayout customHomeContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSherlock().getActionBar().setDisplayShowTitleEnabled(false);
		View customView = LayoutInflater.from(this).inflate(R.layout.custom_action_layout, null);
		customTitle = (TextView)customView.findViewById(R.id.custom_title);
		customTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Oswald-Light.ttf"));
		customHome = (TextView)customView.findViewById(R.id.custom_home);
		customHome.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Oswald-Bold.ttf"));
		customHomeContainer = (RelativeLayout)customView.findViewById(R.id.custom_home_container);
		// home closes the article
		customHomeContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getSherlock().getActionBar().setCustomView(customView);
		getSherlock().getActionBar().setDisplayShowCustomEnabled(true);
		getSherlock().getActionBar().setDisplayShowHomeEnabled(false);

		// With no extra the id is -1; an empty or null cursor for it ends in finish below.
		int id = getIntent().getIntExtra(HDblogActivity.BUNDLE_VIEW_ID, -1);
		Cursor cursor = getContentResolver().query(Uri.withAppendedPath(Articles.CONTENT_URI, String.valueOf(id)), null, null, null, null);
		if(cursor != null) {
			if(cursor.moveToFirst()) article = new Articles(cursor);
			cursor.close();
		}
		if(article == null) {
			// the row is gone (e.g. the feed was refreshed meanwhile)
			finish();
			return;
		}

		// After a configuration change the fragment manager has already restored the fragment
		// under its tag, so a new one is added only on first creation.
		articleFrag = (ArticleFragment)getSupportFragmentManager().findFragmentByTag(TAG_ARTICLE);
		if(articleFrag == null) {
			articleFrag = ArticleFragment.newInstance(article, getIntent().getStringExtra(HDblogActivity.BUNDLE_BLOG_NAME));
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, articleFrag, TAG_ARTICLE).commit();
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		// The built-in title is hidden, so the text must also go into the custom view;
		// ArticleFragment calls this with the blog name.
		customTitle.setText(title);
		super.setTitle(title);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		getSupportMenuInflater().inflate(menuRes, menu);
		// The share intent can be attached only once the share item exists, so it is set again
		// here.
		if(article != null) setShareIntent(article);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_star:
			if(articleFrag != null) articleFrag.setStar(true);
			break;
		case R.id.menu_unstar:
			if(articleFrag != null) articleFrag.setStar(false);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	// the menu follows the article's starred state; before the menu exists it is only remembered
	private void setMenu(int res) {
		menuRes = res;
		if(menu != null) {
			// Clearing first keeps the items of both menus from stacking.
			menu.clear();
			getSupportMenuInflater().inflate(res, menu);
			if(article != null) setShareIntent(article);
		}
	}

	@Override
	public void setMenuHome() {
		if(menu != null) menu.clear();
	}

	@Override
	public void setMenuArticle() {
		setMenu(R.menu.menu_article);
	}

	@Override
	public void setMenuArticleStarred() {
		setMenu(R.menu.menu_article_starred);
	}

	@Override
	public Intent setShareIntent(Articles article) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, "Leggi questa notizia: " + article.link);
		shareIntent.setType("text/plain");
		if(menu != null) {
			MenuItem actionItem = menu.findItem(R.id.menu_share);
			if(actionItem != null) {
				// The share provider records the user's choices in this history file.
				ShareActionProvider actionProvider = (ShareActionProvider)actionItem.getActionProvider();
				actionProvider.setShareHistoryFileName("share_history.xml");
				actionProvider.setShareIntent(shareIntent);
			}
		}
		return shareIntent;
	}

	@Override
	public void onArticleClosing() {
		finish();
	}

	@Override
	public void onDisqusLogin(String url) {
		// The dialog is kept so that onDisqusLoginComplete can dismiss it.
		disqusLoginFragment = DisqusLoginFragment.newInstance(url);
		disqusLoginFragment.show(getSupportFragmentManager(), "disqus");
	}

	@Override
	public void onDisqusLoginComplete() {
		if(disqusLoginFragment != null) {
			disqusLoginFragment.dismiss();
			disqusLoginFragment = null;
		}
		// logged in now: the comments show the user's state
		if(articleFrag != null) articleFrag.refresh();
	}

}
