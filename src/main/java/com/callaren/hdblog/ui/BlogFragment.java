/*
 * Hosts a ViewPager of per-category pages for one blog, plus a tab indicator that starts hidden
 * and is shown by changeBlog only when the blog has more than one category feed. The blog is
 * chosen in onCreate from a pending notification name, then from the fragment arguments, then from
 * a built-in Home blog, and changeBlog swaps it later. forceRefresh builds the RSS URL of the
 * current page and starts a FeedLoader for it unless a loader for that URL is still running.
 * Loaders are tracked in currentUpdatersMap, keyed by URL. The adapter records each page in frags
 * so forceRefresh and onPageSelected can hand it to a loader, and the first forceRefresh comes
 * from the adapter's first finishUpdate.
 */
package com.callaren.hdblog.ui;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.callaren.hdblog.HDblogActivity;
import com.callaren.hdblog.R;
import com.callaren.hdblog.model.Blog;
import com.callaren.hdblog.model.RssController;
import com.callaren.hdblog.util.BlogUtils;
import com.callaren.hdblog.util.OSUtil;
import com.viewpagerindicator.TabPageIndicator;

import java.util.Hashtable;

/**
 * Classe che gestisce il fragment contenente le categorie del blog e la lista di articoli.
 */
public class BlogFragment extends Fragment implements ViewPager.OnPageChangeListener {

	/**
	 * Key under which newInstance stores the Parcelable blog and onCreate reads it back.
	 */
	public static final String BUNDLE_BLOG = "BLOG";

	private FragmentStatePagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private TabPageIndicator tabIndicator;
	
	/**
	 * Page fragments indexed by pager position, filled by getItem and instantiateItem and
	 * reallocated on every onCreateView.
	 */
	private Fragment[] frags;
	/**
	 * Maps a feed URL to the loader started for it; forceRefresh and isUpdating read it.
	 */
	private Hashtable<String, FeedLoader> currentUpdatersMap;
	private Blog blog;
	private String blogLink;
	/**
	 * Compared with blogLink in getItemPosition: equal keeps the existing pages, different makes
	 * the pager rebuild them.
	 */
	private String oldBlogLink;
	private String blogTitle;
	private String[] categoryTitles;
	private String[] categories;
	/**
	 * When non-null at onCreate, selects the blog by title; it is cleared once used.
	 */
	private String notificationBlogName;

	/**
	 * Crea una nuova istanza del fragment.
	 * @param blog blog da utilizzare
	 * @return istanza del fragment
	 */
	public static BlogFragment newInstance(Blog blog) {
		BlogFragment frag = new BlogFragment();
		Bundle b = new Bundle();
		b.putParcelable(BUNDLE_BLOG, blog);
		frag.setArguments(b);
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		currentUpdatersMap = new Hashtable<String, FeedLoader>();
		
		//tutto questo casino serve a gestire la notifica push del cambio blog
		String[] homeCatTitles = {""};
		String[] homeCatFeeds = {""};
		// The notification name wins over the arguments, and the loop takes the first blog whose
		// title is equal.
		if(notificationBlogName != null){
			for(Blog bl : BlogUtils.getBlogs(getActivity())){
				if(bl.title.equals(notificationBlogName)){
					blog = bl;
					break;
				}
			}
		}else if(getArguments() != null && getArguments().getParcelable(BUNDLE_BLOG) != null){
			blog = getArguments().getParcelable(BUNDLE_BLOG);
		}else{
			// Fallback Home blog with a single empty category feed, so the adapter shows one page
			// and forceRefresh builds blogLink + "/rss".
			blog = new Blog("Home", "http://www.newsportal.example/wp-content/themes/newsportal-2011/images/logo-home.gif", "http://www.newsportal.example", 0, homeCatTitles, homeCatFeeds);
		
		}
		// Starting from "" means getItemPosition reports POSITION_NONE unless blogLink itself is
		// "".
		oldBlogLink = "";
		blogTitle = blog.title;
		blogLink = blog.link;
		categoryTitles = blog.catTitles;
		categories = blog.catFeeds;
		getParentActivity().setTitle(blogTitle);

		// reset notifica
		notificationBlogName = null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		View v = inflater.inflate(R.layout.blog, container, false);
		
		pagerAdapter = new PagerAdapter(getFragmentManager());
		viewPager = ((ViewPager)v.findViewById(R.id.pager));
		viewPager.setAdapter(pagerAdapter);
		
		tabIndicator = ((TabPageIndicator)v.findViewById(R.id.tabs));
		tabIndicator.setViewPager(viewPager);
		tabIndicator.setOnPageChangeListener(this);
		tabIndicator.setVisibility(View.GONE);
		
		frags = new Fragment[10];

		((HDblogActivity)getActivity()).getSlidingMenu().setViewPager(viewPager);
		return v;
	}
	
	public HDblogActivity getParentActivity(){
		return (HDblogActivity)getActivity();
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}

	/**
	 * Cambia il blog che deve essere mostrato
	 * @param blogName nome del blog
	 */
	public void changeBlog(String blogName){
		// If no title matches, the name stays set and a later onCreate looks it up again.
		notificationBlogName = blogName;

		if(notificationBlogName != null){
			for(Blog bl : BlogUtils.getBlogs(getActivity())){
				if(bl.title.equals(blogName)){
					changeBlog(bl,new Hashtable<String, BlogFragment.FeedLoader>());
					notificationBlogName = null;
					break;
				}
			}
		}
	}
	
	/**
	 * Cambia il blog che deve essere mostrato
	 * @param newBlog nuovo blog da mostrare
	 * @param updaters mappa degli aggiornamenti in corso
	 */
	public void changeBlog(Blog newBlog,Hashtable<String,FeedLoader> updaters){

		// Saving the old link before overwriting it lets getItemPosition tell the two
		// notifyDataSetChanged calls below whether pages must be rebuilt.
		oldBlogLink = blogLink;
		// Replacing the map forgets loaders of the previous blog, so isUpdating reports false for
		// their URLs.
		currentUpdatersMap = updaters;
		
		blog = newBlog;
		blogTitle = blog.title;
		blogLink = blog.link;
		categoryTitles = blog.catTitles;
		categories = blog.catFeeds;
		getParentActivity().setTitle(blogTitle);

		if(blog.catFeeds.length > 1)
			tabIndicator.setVisibility(View.VISIBLE);
		else
			tabIndicator.setVisibility(View.GONE);

		// Returns to the first tab before the indicator and the adapter are notified.
		tabIndicator.setCurrentItem(0);
		tabIndicator.notifyDataSetChanged();
		pagerAdapter.notifyDataSetChanged();

		Log.e("SIMO","Cat length: "+ categories.length);
		forceRefresh();

		((HDblogActivity)getActivity()).getSlidingMenu().setViewPager(viewPager);
	}
	
	@SuppressLint("NewApi")
	public void forceRefresh(){

		// Empty category gives blogLink/rss; a value containing "category", e.g. "category/tech/",
		// gives blogLink/category/tech/rss; anything else, e.g. "cat=5", becomes the query
		// blogLink/?cat=5. getItem applies the same rules.
		String link;
		if(categories[viewPager.getCurrentItem()].equals(""))
			link = blogLink+"/"+categories[viewPager.getCurrentItem()]+"rss";
		else if(categories[viewPager.getCurrentItem()].indexOf("category")!=-1)
			link = blogLink+"/"+categories[viewPager.getCurrentItem()]+"rss";
		else
			link = blogLink+"/?"+categories[viewPager.getCurrentItem()];
		
		Log.e("marco","link: "+link);

		final String finalLink = link; 
		// A loader whose finished flag is still false for this URL blocks starting another one.
		FeedLoader currentUpdater = currentUpdatersMap.get(link);
		if(currentUpdater == null || currentUpdater.finished){

			if(currentUpdater != null)
				currentUpdatersMap.remove(currentUpdater);
			
			Log.e("marco","starting updater on "+finalLink);
			// The loader is bound to the page at the current position; if that slot is empty,
			// onPreExecute cancels it.
			FeedLoader updater = new FeedLoader((CategoryFragment)frags[viewPager.getCurrentItem()]);
			// After Gingerbread the thread pool executor lets loaders for different URLs run in
			// parallel; older versions use plain execute.
			if(!(OSUtil.isFroyo()||OSUtil.isEclair()||OSUtil.isGingerbread()))
				updater.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {finalLink});
			else
				updater.execute(new String[] {finalLink});

			currentUpdatersMap.put(finalLink, updater);
			
		}
	}

	/**
	 * Controlla se e' attualmente in sincronizzazione per il link preso in considerazione.
	 * @param link link dell'rss da controllare
	 * @return true se si sta sincronizzando, false altrimenti
	 */
	public boolean isUpdating(String link){
		// True only when a loader exists for the URL and has not set finished.
		return currentUpdatersMap != null && currentUpdatersMap.get(link) != null && !currentUpdatersMap.get(link).finished;
	}

	//adapter per il viewpager
	public class PagerAdapter extends FragmentStatePagerAdapter{
		
		private boolean init = false;
		
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return categories != null ? categories.length : 0;
		}

		@Override
		public Fragment getItem(int position) {
			
			// Each created page gets a fresh id taken from the low 32 bits of nanoTime.
			String id = String.valueOf((int)System.nanoTime());
			
			Log.e("SIMO","Getitem: "+position);
			Fragment f;

			//solo la prima categoria riceve il link del blog
			String tempBlogLink = blogLink;
			// Only the page at position 0 receives the blog link; later pages get null.
			if(position > 0)
				tempBlogLink = null;

			if(categories[position].equals("")){
				f = CategoryFragment.newInstance(blogLink+"/"+categories[position]+"rss",tempBlogLink,id);
			}else if(categories[position].indexOf("category")!=-1){
				f = CategoryFragment.newInstance(blogLink+"/"+categories[position]+"rss",tempBlogLink,id);
			}else{
				f = CategoryFragment.newInstance(blogLink+"/?"+categories[position],tempBlogLink,id);
			}

			frags[position] = f;
			return f;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// a page restored from saved state comes back without getItem
			frags[position] = (Fragment)super.instantiateItem(container, position);
			return frags[position];
		}

		@Override
		public float getPageWidth(int position){
			return 1f;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE after a blog change makes the pager drop every page and ask getItem
			// again.
			return oldBlogLink.equals(blogLink)?PagerAdapter.POSITION_UNCHANGED:PagerAdapter.POSITION_NONE;
		}

		@Override
		public String getPageTitle(int position) {
			return categoryTitles[position];
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);

			// Each adapter refreshes the current page once, after its first page transaction
			// completes; onCreateView builds a new adapter, so every view creation triggers one
			// refresh.
			if(!init){
				forceRefresh();
				init = true;
			}
		}
	}

	//FEED MANAGER

	/**
	 * Classe adibita al caricamento degli articoli appartenenti alla categoria del blog.
	 */
	public class FeedLoader extends AsyncTask<String, Void, Void> {
		
		/**
		 * Read by forceRefresh and isUpdating; set true on cancellation, on early exit, or at the
		 * end of onPostExecute.
		 */
		public boolean finished = false;
		private CategoryFragment catFrag;
		
		public FeedLoader(CategoryFragment catFrag) {
			this.catFrag = catFrag;
		}
		
		@Override
		protected void onPreExecute(){			
			finished = false;

			// Without a page fragment there is nothing to show progress on, so the task is
			// cancelled and marked finished so it can be replaced.
			if(catFrag == null){
				cancel(true);
				finished = true;
			}else
				catFrag.progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(String... params) {
			
			if(isCancelled()){
				finished = true;
				return null;
			}
			
			// A detached fragment has no context for RssController.
			if(getActivity() == null){
				finished = true;
				cancel(true);
				return null;
			}
			
			// Runs on the background thread; the page sees the result only when onPostExecute
			// restarts its loader.
			new RssController(getActivity()).syncNew(params[0]);

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result){
			// Cancelled tasks get onCancelled instead of this callback, so catFrag is non-null
			// here.
			catFrag.progress.setVisibility(View.GONE);
			
			// Restarting the loader of a page that is no longer attached is skipped.
			if(catFrag.isAdded())
				catFrag.restartLoader();

			if(getParentActivity()!=null && !getParentActivity().checkConnection())
				Toast.makeText(getActivity(), "Nessuna connessione disponibile.", Toast.LENGTH_SHORT).show();

			// Set last so isUpdating stays true until the page has been told to reload.
			finished = true;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float offset, int distance) {}

	@Override
	public void onPageSelected(int position) {
		
		Log.e("SIMO","Page "+position+" selected");
		// Refreshes only pages that have no content yet, so revisiting a filled tab starts no
		// download.
		final CategoryFragment item = (CategoryFragment)frags[position];
		
		if(item.isEmpty()){
			
			forceRefresh();
		}
	}
	
	/**
	 * Ritorna il titolo del blog attualmente visualizzato
	 * @return titolo del blog
	 */
	public String getTitle(){
		return blogTitle;
	}

	/**
	 * Inizializza la notifica di cambio blog.
	 * @param blogName blog selezionato
	 */
	public void setNotificationBlog(String blogName) {
		// changeBlog sets the same name again and clears it only if a matching blog is found.
		notificationBlogName = blogName;
		changeBlog(blogName);
	}
}
