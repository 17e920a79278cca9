/*
 * Runs the main screen: a sliding side menu over a content frame that holds the blog, starred,
 * forum and YouTube fragments. Hide/show transactions keep only one of these panels visible at a
 * time. onCreate sets up the custom action bar, looks up the fragments declared in the layout,
 * hides all but the blog one and acts on blog and article extras from the launching intent;
 * onNewIntent does the same for later intents. Side-menu, forum, article and Disqus callbacks lead
 * to small transaction methods that swap the visible panel, retitle the bar and reinflate the
 * stored options menu. Shared preferences hold a launch counter and a flag that is true only while
 * the screen is resumed.
 */
package com.callaren.hdblog;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.callaren.hdblog.model.Blog;
import com.callaren.hdblog.model.ds.Articles;
import com.callaren.hdblog.service.FeedIntentService;
import com.callaren.hdblog.ui.AboutActivity;
import com.callaren.hdblog.ui.ArticleActivity;
import com.callaren.hdblog.ui.ArticleFragment;
import com.callaren.hdblog.ui.BlogFragment;
import com.callaren.hdblog.ui.BlogFragment.FeedLoader;
import com.callaren.hdblog.ui.CategoryFragment;
import com.callaren.hdblog.ui.DisqusLoginFragment;
import com.callaren.hdblog.ui.ForumFragment;
import com.callaren.hdblog.ui.SettingsActivity;
import com.callaren.hdblog.ui.SideMenuFragment;
import com.callaren.hdblog.ui.StarredFragment;
import com.callaren.hdblog.ui.VoteDialog;
import com.callaren.hdblog.ui.YoutubeFragment;
import com.callaren.hdblog.util.SyncUtils;
import com.callaren.hdblog.util.TrackingUtils;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import it.shiny.appAnalytics.AppAnalytics;

import java.util.Hashtable;

/**
 * Implements the listener interfaces of its child fragments, so those fragments call back here to
 * switch panels, swap menus, share articles or reach the shared AQuery instance.
 */
public class HDblogActivity extends SlidingFragmentActivity implements CategoryFragment.CategoryListener,SideMenuFragment.OnBlogListener,DisqusLoginFragment.OnDisqusLoginAction,ForumFragment.OnForumCommandListener,ArticleFragment.ArticleListener {
	public static final String TEST_DEVICE_ID="31A49D36FCEEB13BF9F55C5867A0F8CC";
	/**
	 * Used both to read incoming intents and to build the intent that starts ArticleActivity.
	 */
	public static final String BUNDLE_BLOG_NAME = "blog_name";
	public static final String BUNDLE_VIEW_ID = "view_id";
	private RelativeLayout relative;
	private ArticleFragment articleFrag;
	private ForumFragment forumFragment;
	private BlogFragment blogFragment;
	private YoutubeFragment youtubeFragment;
	private StarredFragment starredFragment;
	private SideMenuFragment sideMenuFragment;
 	private FrameLayout articleLayout;
	/**
	 * Row id of an article to open, read from an intent; -1 means none. It is acted on only in
	 * onCreateOptionsMenu and onNewIntent, and set back to -1 once acted on.
	 */
	private int articleToView;
	public AQuery aq;
 	private SharedPreferences prefs;
	private LinearLayout customActionView;
 	/**
 	 * Maps a blog title to that blog's loader table. onBlogSelected creates a table the first time
 	 * a title is seen and passes the same table back on later visits, so blogs with equal titles
 	 * share one table.
 	 */
 	private Hashtable<String, Hashtable<String, FeedLoader>> loadersSuperTable;
	/**
	 * Captured in onCreateOptionsMenu. The panel-switching methods clear and reinflate it in
	 * place, and most of them dereference it without a null check, so they expect the options menu
	 * to exist already.
	 */
	private Menu menu;
	private TextView customTitle;
	private TextView customHome;
	private RelativeLayout customHomeContainer;
	private AdView adView;
	private DisqusLoginFragment disqusLoginFragment;
 	
	 
	@Override
	protected void onPause() {
			super.onPause();
			// Clears the foreground flag that onResume sets, so notifications are no longer
			// suppressed while the screen is paused.
			prefs.edit().putBoolean("doNotShowNotification", false).commit();
	}
	 
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Rebuilt empty on every onCreate, so cached loaders last only as long as this activity
		// instance.
		loadersSuperTable=new Hashtable<String, Hashtable<String,FeedLoader>>();
 		// Navigation bar
		getSherlock().getActionBar().setDisplayShowTitleEnabled(false);
		// The custom bar layout is inflated without a parent; the title, home label and home
		// container are all looked up inside it.
		View customView=LayoutInflater.from(this).inflate(R.layout.custom_action_layout, null);
		//Con il lookup del customview funziona
		customTitle=(TextView)customView.findViewById(R.id.custom_title);	
		customTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Oswald-Light.ttf"));
		
		customHome=(TextView)customView.findViewById(R.id.custom_home);
		customHome.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Oswald-Bold.ttf"));
		
		customHomeContainer=(RelativeLayout)customView.findViewById(R.id.custom_home_container);
		// A home tap closes an open article; in every other case it opens or closes the sliding
		// menu through toggle().
		customHomeContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (articleFrag!=null && articleFrag.isVisible())closeArticle();
				else{
					if (starredFragment!=null && starredFragment.isVisible())toggle();
					else if(forumFragment!=null && forumFragment.isVisible())toggle();
					else if(youtubeFragment!=null && youtubeFragment.isVisible())toggle();
					else toggle();
				}
			}
		});
		
		// Shows the custom view in place of the built-in title and home icon, which are disabled
		// here and above.
		getSherlock().getActionBar().setCustomView(customView);
		getSherlock().getActionBar().setDisplayShowCustomEnabled(true);
		getSherlock().getActionBar().setDisplayShowHomeEnabled(false);
 		
		
		setContentView(R.layout.content_frame);
	
		// set the Behind View
		setBehindContentView(R.layout.menu_frame);
  		
		prefs=PreferenceManager.getDefaultSharedPreferences(this);
		
		// entryTimes counts launches and is read before the increment below. A stored 0 (first
		// launch) enables the widget timer. The vote dialog shows only for stored values 3 and 6,
		// that is on the 4th and 7th launches.
		int entry=prefs.getInt("entryTimes", 0);
		if(entry==0)SyncUtils.enableWidgetTimer(this);
		
	
		if(entry!=0 && entry<7 && entry%3==0){
			VoteDialog dialog=new VoteDialog(); 
			dialog.show(getSupportFragmentManager(), null);
		}
		// commit() writes synchronously, so the new count is stored before onCreate continues.
		prefs.edit().putInt("entryTimes", entry+1).commit();
		
		// Defaults to -1 when the intent carries no article id.
		articleToView=getIntent().getIntExtra(BUNDLE_VIEW_ID,-1);
		aq=new AQuery(this);
 		blogFragment=(BlogFragment)getSupportFragmentManager().findFragmentById(R.id.blog_fragment);
  		starredFragment=(StarredFragment)getSupportFragmentManager().findFragmentById(R.id.starred_fragment);
		forumFragment=(ForumFragment)getSupportFragmentManager().findFragmentById(R.id.forum_fragment);
		youtubeFragment=(YoutubeFragment)getSupportFragmentManager().findFragmentById(R.id.youtube_fragment);
  		sideMenuFragment=(SideMenuFragment)getSupportFragmentManager().findFragmentById(R.id.side_fragment);
  		
  		articleLayout=(FrameLayout)findViewById(R.id.article_fragment);
		
		// Only the blog panel is left visible at start; the starred, forum and YouTube fragments
		// come from the layout and are hidden here.
		FragmentTransaction t=getSupportFragmentManager().beginTransaction();
		t.hide(starredFragment);
		t.hide(forumFragment);
  		t.hide(youtubeFragment);
		t.commit();
		
		
		// customize the SlidingMenu
		SlidingMenu sm=getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.actionbar_home_width);
		sm.setTouchModeAbove(1);
 
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.hover_selected);		
		setSlidingActionBarEnabled(true);
		
		// A blog name in the extras preselects that blog in both the blog fragment and the side
		// menu, then forces a reload.
		Bundle bundle=getIntent().getExtras();
        if (bundle!=null){
        		String blogName=bundle.getString(BUNDLE_BLOG_NAME);
        		if(blogName!=null){
	    			blogFragment.setNotificationBlog(blogName);
	    			sideMenuFragment.setSelected(blogName);
	    			blogFragment.forceRefresh();
        		}
        }
        adView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest();
        if (TEST_DEVICE_ID != null) {
			adRequest.addTestDevice("24EE70D83A2D17319C3C239265116DB3");
			adRequest.addTestDevice(TEST_DEVICE_ID);
		}
        adView.loadAd(adRequest);
		

	}
	 
	
	@Override
	protected void onStart() {
		super.onStart();
		// Analytics start only when tracking is enabled, while onStop always calls stop.
		if (TrackingUtils.isEnabled(this))AppAnalytics.start(this,"hdblog","YOUR_APP_KEY",null);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		AppAnalytics.stop(this);
	}
	
	@Override
	protected void onResume() {
 		super.onResume();
 		((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(FeedIntentService.NOTIFICATION_ID);
	 	// the notification won't be shown when the  application is displayed.
		 //doNotShowNotification flag can be used by the looper when sending a notification
 		prefs.edit().putBoolean("doNotShowNotification",true).commit();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cache is trimmed only when this activity is the root of its task. With these values,
		// AQuery's async cleanup starts once the file cache passes 5,000,000 bytes and shrinks it
		// toward 4,000,000.
		if(isTaskRoot()){
			long triggerSize=5000000;
			long targetSize=4000000;
			AQUtility.cleanCacheAsync(this, triggerSize, targetSize);
		}
	    
	    // Remove the adView from its parent and destroy it.
	    if (adView != null) {
			((ViewGroup)adView.getParent()).removeView(adView);
	    	// The ad view has just been detached from its parent; its children are cleared before
	    	// destroy().
	    	adView.removeAllViews();
	    	adView.destroy();
	    }

	}
	
	@Override
	public void onBackPressed() {
		//the youtube fragment back() method returns true
		//if it can step back to the video list from the
		//video player. Otherwise it returns false
		if(!youtubeFragment.back())super.onBackPressed();
	}
	
	@Override
	public void onLowMemory() {
		// Drops AQuery's in-memory bitmap cache to free memory.
		BitmapAjaxCallback.clearCache();
 	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	 	this.menu=menu;
	 	MenuInflater menuInflater=getSupportMenuInflater();
		// The article menu is chosen only while an article fragment is visible. A pending article
		// id is handled here, after the menu exists, by loading its row from the provider and
		// passing it to onArticleSelected.
		if(articleFrag!=null && articleFrag.isVisible()){
 			menuInflater.inflate(R.menu.menu_article, menu);
		}else{
 			menuInflater.inflate(R.menu.menu_home, menu);
  		}
		if(articleToView!=-1){
 			// The id is appended as a path segment; for id 42 the query targets CONTENT_URI/42. An
 			// empty result opens nothing, and a non-null cursor is always closed.
 			Cursor cursor=getContentResolver().query(Uri.withAppendedPath(Articles.CONTENT_URI,String.valueOf(articleToView)),null, null, null,null);
			if (cursor!=null){
				if(cursor.getCount()>0){
					cursor.moveToFirst();
					Articles article=new Articles(cursor);
					onArticleSelected(article);
				}
 				cursor.close();
			}
 			articleToView=-1;
 		}
		
 		return super.onCreateOptionsMenu(menu);
	}
 
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		// Every branch falls through to super, so the result is always the base class's return
		// value.
		switch (item.getItemId()) {
		case R.id.custom_home:
			//if the reading article is open, it gets closed
 			if (articleFrag!=null && articleFrag.isVisible())closeArticle();
 			else{
 				if (starredFragment!=null && starredFragment.isVisible())toggle();
 				else if(forumFragment!=null && forumFragment.isVisible())toggle();
 				else if(youtubeFragment!=null && youtubeFragment.isVisible())toggle();
 				else toggle();
 			}
			break;
		case R.id.menu_refresh:
			// Refresh reloads the video list when the YouTube panel is showing; otherwise it
			// reloads the blog feed.
			if(youtubeFragment!=null && youtubeFragment.isVisible())youtubeFragment.initVideos();
			else forceRefresh();
 			break;
 		case R.id.menu_star:
  				// Star and unstar do nothing when there is no article fragment.
  				if(articleFrag!=null)articleFrag.setStar(true);
  			break;
 		case R.id.menu_unstar:
			if(articleFrag!=null)articleFrag.setStar(false);
 			break; 			
		case R.id.menu_settings:
 			Intent prefsIntent=new Intent(this,SettingsActivity.class);
 			startActivity(prefsIntent);
			break;
		case R.id.menu_about:
			Intent i=new Intent(this,AboutActivity.class);
			startActivity(i);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	
	public void forceRefresh(){
		// Null-safe delegate to the blog fragment's reload.
		if(blogFragment!=null)blogFragment.forceRefresh();
 	}
 
	//closes the article and shows the fragment selected in the side menu
	private void closeArticle() {
 		// The side-menu selection decides which panel comes back: starred, forum, YouTube, or else
 		// the blog. The four transactions differ only in which panel they show. Each one removes
 		// articleFrag, so callers check that it is non-null before calling.
 		if(sideMenuFragment.isStarredSelected())
 			getSupportFragmentManager()
			.beginTransaction()
			.setCustomAnimations(android.R.anim.fade_in,android.R.anim.fade_out,android.R.anim.fade_in,android.R.anim.fade_out)
			.hide(blogFragment)
			.hide(forumFragment)
			.hide(youtubeFragment)
			.show(starredFragment)
			.remove(articleFrag)
			.commit();
 		else if(sideMenuFragment.isForumSelected())
 			getSupportFragmentManager()
			.beginTransaction()
			.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in,  android.R.anim.fade_out)
			.hide(blogFragment)
			.hide(starredFragment)
			.hide(youtubeFragment)
			.show(forumFragment)
			.remove(articleFrag)
			.commit();
		else if(sideMenuFragment.isYoutubeSelected())
			getSupportFragmentManager()
			.beginTransaction()
			.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in,  android.R.anim.fade_out)
			.hide(blogFragment)
			.hide(starredFragment)
			.hide(forumFragment)
			.show(youtubeFragment)
			.remove(articleFrag)
			.commit();
		else
 			getSupportFragmentManager()
			.beginTransaction()
			.setCustomAnimations(android.R.anim.fade_in,android.R.anim.fade_out,android.R.anim.fade_in,android.R.anim.fade_out)
			.show(blogFragment)
			.hide(forumFragment)
			.hide(youtubeFragment)
			.hide(starredFragment)
			.remove(articleFrag)
			.commit();
		
		// After the panel swap, pops the back stack, clears articleFrag so later checks see no
		// open article, and restores the home menu.
		getSupportFragmentManager().popBackStack();
		  articleFrag = null;
 		  menu.clear();
 		  getSupportMenuInflater().inflate(R.menu.menu_home, menu);
	}
	
	@Override
	public void onArticleSelected(Articles article) {
 		// Any previous article fragment is removed with commitAllowingStateLoss, so the removal
 		// still runs after the state has been saved.
 		final ArticleFragment oldFrag = articleFrag;
  		
  		if (oldFrag!=null) {
			getSupportFragmentManager()
			.beginTransaction()
 			.remove(oldFrag)
 			.commitAllowingStateLoss();
 		}
  		// The new fragment is built from the article and the blog fragment's current title.
  		articleFrag=ArticleFragment.newInstance(article,blogFragment.getTitle());
		
		
		// ArticleActivity starts only when a network is available; it receives the article's _id
		// and this screen's title. CLEAR_TOP reuses an ArticleActivity already in the task and
		// closes the activities above it.
		if(checkConnection()){
			Bundle extras=new Bundle();
 			extras.putInt(BUNDLE_VIEW_ID, article._id);
			extras.putString(BUNDLE_BLOG_NAME, getTitle().toString());
			Intent i=new Intent(this,ArticleActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtras(extras);
			startActivity(i);
		}
			
	}	
	
	/**
	 * Returns true when the active network is connected or connecting. When there is no active
	 * network, getActiveNetworkInfo gives null, and the method shows a toast, logs an error and
	 * returns false.
	 */
	public boolean checkConnection() {
		boolean connected = false;
		ConnectivityManager cm=(ConnectivityManager)this.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo=cm.getActiveNetworkInfo();

		if(networkInfo!=null && networkInfo.isConnectedOrConnecting()){
			connected = true;
		}else{
 			Toast.makeText(this, "Nessuna connessione disponibile.", Toast.LENGTH_SHORT).show();
			Log.e("HDblogActivity","checkConnection - no connection found");
		}
		return connected;
	}
	
	@Override
	public Intent setShareIntent(Articles article){
		// Builds a plain-text share intent that carries the article link. It is attached to the
		// share action only when the menu exists and holds a share item, but it is returned in
		// every case.
		Intent shareIntent=new Intent(Intent.ACTION_SEND);
  		shareIntent.putExtra(Intent.EXTRA_TEXT, "Visita HDblog.it per visualizzare questa notizia. "+article.link);
		shareIntent.setType("text/plain");
		if(menu!=null){
			MenuItem actionItem=menu.findItem(R.id.menu_share);
			if(actionItem!=null){
				ShareActionProvider actionProvider=(ShareActionProvider) actionItem.getActionProvider();
				actionProvider.setShareHistoryFileName("share_history.xml");
		 		actionProvider.setShareIntent(shareIntent);
			}	
		}
		
		return shareIntent;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Handles a new intent without recreating the activity. Unlike onCreate, it also switches
		// the fragment with changeBlog before the refresh. An intent without extras changes
		// nothing, not even articleToView.
		Bundle bundle=intent.getExtras();
        if (bundle!=null){
        		String blogNotifName=bundle.getString(BUNDLE_BLOG_NAME);
        		if(blogNotifName!=null){
        			blogFragment.setNotificationBlog(blogNotifName);
					blogFragment.changeBlog(blogNotifName);
					Log.e("debug", "onNewIntent blog:"+blogNotifName);
	    			blogFragment.forceRefresh();
        		}
 				// Overwrites any previous pending id; an extra without a view id resets it to -1.
 				articleToView=bundle.getInt(BUNDLE_VIEW_ID,-1);
				if(articleToView!=-1){
		 			Cursor cursor=getContentResolver().query(Uri.withAppendedPath(Articles.CONTENT_URI,String.valueOf(articleToView)),null, null, null,null);
					if (cursor!=null){
						if(cursor.getCount()>0){
							cursor.moveToFirst();
							Articles article=new Articles(cursor);
							onArticleSelected(article);
						}
		 				cursor.close();
					}
		 			articleToView=-1;
		 		}
        	}
	}
	

	@Override
	public void onBlogSelected(final Blog blog) {
		
		//shiny
		try {
			if (TrackingUtils.isEnabled(this))AppAnalytics.viewPage(this,blog.title,"android","");
		} catch (Exception e) {
			Log.e("tag", "errore Shiny: "+e.getMessage());
		}
		
		Log.i("BLOG", "Blog "+blog.title+" selected");
		// The corresponding loaders are retrieved - if the blog was already accessed
		Hashtable<String,FeedLoader> loaders=loadersSuperTable.get(blog.title);
		if(loaders==null){
			// A new loader table is created for the blog
			loaders=new Hashtable<String, FeedLoader>();
			loadersSuperTable.put(blog.title, loaders);
		}
		// After the blog switch, whichever panel covers the blog list is closed: an open article
		// first, then starred, forum or YouTube.
		blogFragment.changeBlog(blog,loaders);
 		if(articleFrag!=null)closeArticle();
		else if(starredFragment.isVisible())closeStarred();
 		else if(forumFragment.isVisible())onForumClosing();
 		else if(youtubeFragment.isVisible())onYoutubeClosing();
 
	}
	
	@Override
	public void setTitle(CharSequence title) {
  		// Built-in title display is off, so the text is mirrored into the custom title view as
  		// well as passed to the base class.
  		customTitle.setText(title);
		super.setTitle(title);
	}
	
 	
 	private void onYoutubeClosing() {
		// Returns to the blog panel, restores the home menu and retitles the bar with the current
		// blog's title.
		getSupportFragmentManager()
		.beginTransaction()
 		.show(blogFragment)
 		.hide(forumFragment)
 		.hide(youtubeFragment)
 		.hide(starredFragment)
 		.commit();
		menu.clear();
		getSupportMenuInflater().inflate(R.menu.menu_home, menu);
		setTitle(blogFragment.getTitle());
	}
 
	@Override
	public void onDisqusLogin(String url) {
		// The dialog is kept in a field so onDisqusLoginComplete can dismiss it later.
		disqusLoginFragment=DisqusLoginFragment.newInstance(url);
 		disqusLoginFragment.show(getSupportFragmentManager(), "disqus");
	}
	
	
	@Override
	public void onDisqusLoginComplete() {
		//closes the login dialog
 		if(disqusLoginFragment!=null)disqusLoginFragment.dismiss();
		//forces the comments panel to be refreshed - Logged IN state is up now
 		if(articleFrag!=null)articleFrag.refresh();
	}

	// ---------------------------------------------------- UTILITIES


 public void setIcon(int res){
	 // Sets the action bar icon from a resource id.
	 getSupportActionBar().setIcon(res);
 }
	 
 // --------------------------------------------------------- Article Listener
	@Override
	public void onArticleClosing() {
			// Shows the blog panel, hides the others and restores the home menu and blog title;
			// articleFrag itself is left unchanged.
			getSupportFragmentManager()
			.beginTransaction()
			.show(blogFragment)
			.hide(forumFragment)
			.hide(starredFragment)
			.hide(youtubeFragment)
			.commit();
			menu.clear();
			getSupportMenuInflater().inflate(R.menu.menu_home, menu);
			setTitle(blogFragment.getTitle());
	}
	
	@Override
	public void setMenuHome() {
		// Unlike setMenuArticle, this does not check menu for null.
		menu.clear();
		getSupportMenuInflater().inflate(R.menu.menu_home, menu);
 	}
 
 // --------------------------------------------------------- Side Menu
 @Override
 public void onStarredSelected() {
  	// With an article open, closeArticle decides which panel to restore from the side-menu
  	// selection; otherwise the starred panel is shown directly. In both cases the title becomes
  	// "Preferiti".
  	if(articleFrag!=null)closeArticle();
		else getSupportFragmentManager()
 				.beginTransaction()
 				.hide(blogFragment)
				.hide(forumFragment)
				.hide(youtubeFragment)
   				.show(starredFragment)
 				.commit();
 		setTitle("Preferiti");
	 	
 }
 
 private void closeStarred() {
	// Returns from the starred panel to the blog panel, with the home menu and the blog's title.
	getSupportFragmentManager()
	.beginTransaction()
	.show(blogFragment)
	.hide(starredFragment)
	.hide(youtubeFragment)
	.hide(forumFragment)
 	.commit();
	menu.clear();
	getSupportMenuInflater().inflate(R.menu.menu_home, menu);
	setTitle(blogFragment.getTitle());	
}

// -------------------------------------------- Forum


@Override
public void onForumOpening() {
	
	// Logs a forum page view when tracking is enabled; errors are logged and not rethrown.
	try {
		if (TrackingUtils.isEnabled(this))AppAnalytics.viewPage(this, "Forum", "android", "");
	} catch (Exception e) {
		Log.e("tag", "errore Shiny: "+e.getMessage());
	}
	
 	// Same choice as for starred: an open article goes through closeArticle, otherwise the forum
 	// panel is shown.
 	if(articleFrag!=null)closeArticle();
	else getSupportFragmentManager()
			.beginTransaction()
			.hide(blogFragment)
			.hide(starredFragment)
			.hide(youtubeFragment)
			.show(forumFragment)
			.commit();
	setTitle("Forum");		
}
 
@Override
public void onForumClosing() {
	// Shows the blog panel again and restores the home menu and the blog's title.
	getSupportFragmentManager()
	.beginTransaction()
	.show(blogFragment)
	.hide(forumFragment)
	.hide(youtubeFragment)
	.hide(starredFragment)
	.commit();
	menu.clear();
	getSupportMenuInflater().inflate(R.menu.menu_home, menu);
 	setTitle(blogFragment.getTitle());
}



@Override
public void setMenuArticle() {
 		// Safe to call before the options menu exists: without a menu it does nothing.
 		if (menu!=null){
				menu.clear();
				getSupportMenuInflater().inflate(R.menu.menu_article, menu);
		}
}

 
public void onYoutubeOpening() {
	// Opens the YouTube panel; an open article is closed through closeArticle first. The page view
	// is logged afterwards, and the title always becomes "Youtube".
	if(articleFrag!=null)closeArticle();
	else getSupportFragmentManager()
			.beginTransaction()
			.hide(blogFragment)
			.hide(starredFragment)
			.hide(forumFragment)
			.show(youtubeFragment)
			.commit();
	//shiny
	try {
		if (TrackingUtils.isEnabled(this))AppAnalytics.viewPage(this, "Youtube", "android", "");
	} catch (Exception e) {
		Log.e("tag", "errore Shiny: "+e.getMessage());
	}
	
	setTitle("Youtube");
}
 

@Override
public void setMenuArticleStarred() {
	// Swaps in the starred-article variant of the article menu.
	menu.clear();
	getSupportMenuInflater().inflate(R.menu.menu_article_starred, menu);
	

}

@Override
public AQuery getAQuery() {
	// Hands fragments the activity's single AQuery instance created in onCreate.
	return aq;
}

@Override
public boolean isUpdating(String link) {
	// False when there is no blog fragment; otherwise the blog fragment decides whether the link
	// is updating.
	return blogFragment!=null && blogFragment.isUpdating(link);
}
 
}
