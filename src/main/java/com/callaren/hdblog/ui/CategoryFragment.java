/*
 * Shows the stored articles of one feed as a list, with an optional row of swipeable featured
 * items as the list header. newInstance stores the feed link, the blog link and a numeric id, and
 * onCreate reads them back. onActivityCreated wires the list, the footer and a CursorLoader that
 * queries Articles.CONTENT_URI for this feed, newest first. onLoadFinished copies the cursor rows
 * into an array that RssItemAdapter draws. Tapping the footer runs FeedLoader, which syncs more
 * items through RssController and then restarts the loader. FeatureLoader fetches the featured
 * feed, and FeaturedPagerAdapter builds one FeatureFragment per item; the host activity supplies
 * AQuery, article selection and update state through CategoryListener.
 */
package com.callaren.hdblog.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.callaren.hdblog.HDblogActivity;
import com.callaren.hdblog.R;
import com.callaren.hdblog.model.RssController;
import com.callaren.hdblog.model.RssFeed;
import com.callaren.hdblog.model.RssItem;
import com.callaren.hdblog.model.ds.Articles;
import com.callaren.hdblog.ui.view.UninterceptableViewPager;
import com.callaren.hdblog.util.DateUtils;
import com.callaren.hdblog.util.OSUtil;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class CategoryFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	
	private static SimpleDateFormat standardFormatter = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
	private static SimpleDateFormat dayFormatter = new SimpleDateFormat( "dd MMMMM yyyy" );
	private static SimpleDateFormat hourFormatter = new SimpleDateFormat( "HH:mm" );
	public static final String BUNDLE_LINK = "LINK";
	private String link;
	public static final String BUNDLE_BLOG_LINK = "BLOG_LINK";
	private String blogLink;
	/**
	 * Parallel arrays shared by all instances: entry i of each describes one blog (link, label,
	 * color). The static setBlogName reads them, so it works only after some instance's onCreate
	 * has filled them.
	 */
	private static String[] blogsLink, blogsLabel, blogsColor;
	public static final String BUNDLE_ID = "ID";
	/**
	 * Passed to Integer.valueOf as the loader id, so it must be numeric text.
	 */
	private String id;
	private RssItemAdapter mAdapter;
	/**
	 * The most recent cursor from the loader. The click handler reads rows from it by position,
	 * and isEmpty treats null as "not loaded yet".
	 */
	private Cursor cursor;
	private CursorLoader cursorLoader;
	private ListView listView;
	public LinearLayout progress;
	private View footerView;
	private CategoryListener listener;
	/**
	 * Stays null until FeatureLoader finishes; while it is null the pager reports zero pages.
	 */
	private RssFeed feedFeatured;
	private Fragment[] frags;
	private UninterceptableViewPager featuredViewPager;
	private FrameLayout featuredLayout;
	private CirclePageIndicator featuredIndicator;
	private Typeface customBoldTypeface;
	private ProgressBar featuredProgress;
	private FragmentStatePagerAdapter featuredPagerAdapter;

	/**
	 * The values go into the arguments Bundle so they survive when the system recreates the
	 * fragment; onCreate reads them back.
	 */
	public static CategoryFragment newInstance(String link, String blogLink, String id) {
		final CategoryFragment frag = new CategoryFragment();
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_LINK, link);
		bundle.putString(BUNDLE_BLOG_LINK, blogLink);
		bundle.putString(BUNDLE_ID, id);
		frag.setArguments(bundle);
		return frag;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        link = getArguments().getString(BUNDLE_LINK);
        blogLink = getArguments().getString(BUNDLE_BLOG_LINK);
        id = getArguments().getString(BUNDLE_ID);
        
        Log.e("AppDebug", "LIIIINK: " + link);
        
        // Filled only on the first onCreate in the process; later instances reuse the static
        // arrays.
        if(blogsLink == null) {
        	blogsLink = getResources().getStringArray(R.array.blogsLinks);
        }
        if(blogsLabel == null) {
        	blogsLabel = getResources().getStringArray(R.array.blogsLabel);
        }
        if(blogsColor == null) {
        	blogsColor = getResources().getStringArray(R.array.blogsColor);
        }
        customBoldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Oswald-Bold.ttf");
        this.frags = new Fragment[10];
    }
    
    @SuppressLint("NewApi")
	private void syncFeature() {
    	String link = blogLink + "/category/featured/rss";
    	if(blogLink.indexOf("microsoft") != -1) {
    		link = "http://www.newsportal.example/category/featured-microsoft/rss";
    	} else if(link.endsWith("www.newsportal.example/category/featured/rss")) {
    		link = "http://www.newsportal.example/category/featuredhome/feed";
    	}
    	
    	Log.e("AppDebug", "Featured: " + link);
    	
    	// From Honeycomb on, execute runs tasks one after another on a single thread. Using the
    	// thread pool keeps this fetch from waiting behind other AsyncTasks; on older releases
    	// execute already runs tasks in parallel.
    	if(OSUtil.isFroyo() || OSUtil.isEclair() || OSUtil.isGingerbread()) {
			new FeatureLoader().execute(link);
		} else {
			new FeatureLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, link);
		}
	}
    
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.category, container, false);
        
        footerView = inflater.inflate(R.layout.rss_item_footer, null, false);
        progress = (LinearLayout)v.findViewById(R.id.progress);
        
        if(blogLink != null) {
        	featuredLayout = (FrameLayout)inflater.inflate(R.layout.featured, null, false);
        	featuredViewPager = (UninterceptableViewPager)featuredLayout.findViewById(R.id.featured_pager);
        	// Keeps two pages on each side of the current one alive, so nearby featured pages are
        	// not rebuilt while swiping.
        	featuredViewPager.setOffscreenPageLimit(2);
        	featuredViewPager.setPageMarginDrawable(new ColorDrawable(Color.GRAY));
        	featuredViewPager.setPageMargin(2);
        	
        	// Uses the child fragment manager because the featured pages are fragments nested
        	// inside this one.
        	featuredPagerAdapter = new FeaturedPagerAdapter(getChildFragmentManager());
        	featuredViewPager.setAdapter(featuredPagerAdapter);
        	
        	featuredIndicator = (CirclePageIndicator)featuredLayout.findViewById(R.id.circles);
    		featuredIndicator.setViewPager(featuredViewPager);
    		featuredIndicator.setVisibility(View.VISIBLE);
        }
        
        return v;
    }
    
    @Override
	public void onDestroyView() {
    	super.onDestroyView();
    }
    
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	
    	if(activity instanceof CategoryListener) {
    		this.listener = (CategoryListener) activity;
    	} else {
    		Log.e("catFrag", activity.getClass().getName() + " must implement CategoryListener");
    	}
    	
    }
    
    /**
     * Acts only for a fragment that has a feed link, is shown and has a listener. The spinner then
     * follows listener.isUpdating for this link; in every other case the spinner is left
     * unchanged.
     */
    private void checkLoading(boolean menuVisible) {
    	if(link != null) {
    		if(menuVisible && listener != null) {
    			if(listener.isUpdating(link)) {
    				showLoading();
    			} else {
    				hideLoading();
    			}
    		}
    	}
    }
    
    @Override
    public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		
		checkLoading(menuVisible);
	}
    
    public static BlogName setBlogName(TextView textView, String link, String categories) {
		if(link != null) {
			// skip the "http://" prefix and take the host part
			String[] blogLink = link.substring(7).split("/");
			if(blogLink != null && blogLink.length > 0) {
				for(int i = 0; i < blogsLink.length; i++) {
					if(blogsLink[i].indexOf(blogLink[0]) != -1) {
						String blogName = blogsLabel[i];
						String blogColor = blogsColor[i];
						
						if("Home".equals(blogName) && new ArrayList<String>(Arrays.asList(categories.split(","))).contains("Microsoft")) {
							blogName = "Microsoft";
							blogColor = "#e51400";
						}
						
						textView.setText(blogName);
						textView.setTextColor(Color.parseColor(blogColor));
						return new BlogName(blogName, blogColor);
					}
				}
			}
		}
		
		return null;
	}
    
    /**
     * A label and color pair. RssItemAdapter stores it on Articles.blogUI so each row is matched
     * against the blog arrays only once.
     */
    public static class BlogName {
    	public String blogName;
    	public String blogColor;
		public BlogName(String blogName, String blogColor) {
			super();
			this.blogName = blogName;
			this.blogColor = blogColor;
		}
    	
    }

    @Override
    @SuppressLint("NewApi")
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        listView = getListView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the featured pager occupies the first row as a header
				if(featuredViewPager != null) {
					position--;
				}
				Log.e("AppDebug", "On item: " + position);
				// Cursor positions match adapter positions because onLoadFinished builds the
				// adapter array from this same cursor in the same order.
				cursor.moveToPosition(position);
				final Articles item = new Articles(cursor);
	   		 	listener.onArticleSelected(item);
			}
		});
        
        footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMoreFeeds();
			}
		});
        listView.addFooterView(footerView);
        
        // The adapter constructor calls listener.getAQuery(), so onAttach must already have found
        // a CategoryListener.
        mAdapter = new RssItemAdapter(getActivity());
               
        cursorLoader = new CursorLoader(getActivity());
        // initLoader reuses a live loader with this id, for example after a configuration change;
        // otherwise it calls onCreateLoader.
        getLoaderManager().initLoader(Integer.valueOf(id), null, this);
        
        // The featured-home blog link gets no header. The pager reference is cleared so the click
        // handler does not shift positions.
        if(blogLink != null && !"http://www.newsportal.example/category/featuredhome/feed".equals(blogLink)) {
        		listView.addHeaderView(featuredLayout);
        		featuredViewPager.setAdapter(featuredPagerAdapter);
        		syncFeature();
        } else {
        	featuredViewPager = null;
        }
                
        setListAdapter(mAdapter);
    }
    
    /**
     * Draws the items array. onLoadFinished and onLoaderReset replace the array as a whole and
     * then call notifyDataSetChanged.
     */
    public class RssItemAdapter extends BaseAdapter {
    	
    	private ViewHolder holder;
    	private LayoutInflater inflater;
    	private Bitmap placeholder;
    	private Articles[] items = null;
    	
    	public RssItemAdapter(Context context) {
    		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		placeholder = listener.getAQuery().getCachedImage(R.drawable.empty_photo);
		}

	    @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
		        convertView = inflater.inflate(R.layout.rss_item, null);

		        holder = new ViewHolder();
		        
		        holder.title = (TextView)convertView.findViewById(R.id.title);
		        holder.subTitle = (TextView)convertView.findViewById(R.id.sub_title);
		        holder.blog = (TextView)convertView.findViewById(R.id.blog);
		        holder.image = (ImageView)convertView.findViewById(R.id.image);

		        convertView.setTag(holder);
		    } 

			// Reads the holder back from the row's tag, both for new and for recycled rows. The
			// shared holder field only carries it within this call.
			holder = (ViewHolder) convertView.getTag();
			// recycle binds AQuery to this row, so the id() lookups below find views inside this
			// convertView.
			final AQuery aq = listener.getAQuery().recycle(convertView);
			Articles item = items[position];
			
			if(item != null) {
				aq.id(holder.title).text(item.title);
				aq.id(holder.title).typeface(customBoldTypeface);
				
				// In the combined feed each row shows its source blog. The label is worked out
				// once and cached on item.blogUI; if no blog matches, blogUI stays null and the
				// lookup runs again on the next bind.
				if(link.indexOf("http://www.newsportal.example/rss") != -1 ) {
					aq.id(holder.blog).visible();
					if(item.blogUI != null) {
						aq.id(holder.blog)
							.text(item.blogUI.blogName)
							.textColor(Color.parseColor(item.blogUI.blogColor));
					} else {
						item.blogUI = setBlogName(aq.id(holder.blog).getTextView(), item.link, item.categories);
					}
					aq.id(holder.subTitle).text(DateUtils.getDateString(item.published) + " | ");
				} else {
					aq.id(holder.blog).invisible();
					aq.id(holder.subTitle).text(DateUtils.getDateString(item.published));
				}				
				
				// AQuery loads the image with the memory cache on and the file cache off,
				// downsampled toward a 200px width, with no fallback image or animation and a 1.0
				// (square) aspect ratio.
				aq.id(holder.image)
					.image(item.thumb, true, false, 200, 0, null, 0, 1.0f);
			}
		    
		    return convertView;
	    }

	    @Override
        public int getCount() {
	        return items != null ? items.length : 0;
        }
	    
	    @Override
        public Object getItem(int position) {
	        return items != null ? items[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return items != null ? items[position]._id : -1;
        }
        
        private class ViewHolder {
        	public TextView title, subTitle, blog;
        	public ImageView image;
        }
	}
    
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		cursorLoader = new CursorLoader(getActivity(), Articles.CONTENT_URI, null, "feed=?", new String[]{link}, "published DESC");
		// When the content changes, the loader delivers a new cursor at most once every 5 seconds.
		cursorLoader.setUpdateThrottle(5000);
		
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		cursor = data;
		Articles[] arr = new Articles[cursor.getCount()];
		Articles art = null;
		int p = 0;
		// a re-delivered cursor may not be at its start
		cursor.moveToPosition(-1);
		while(cursor.moveToNext()) {
			art = new Articles(cursor);
			arr[p] = art;
			
			p++;
		}
		
		mAdapter.items = arr;
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.items = null;
		mAdapter.notifyDataSetChanged();
	}
	
	@SuppressLint("NewApi")
	public void loadMoreFeeds() {
		if(OSUtil.isFroyo() || OSUtil.isEclair() || OSUtil.isGingerbread()) {
			new FeedLoader(true).execute(link);
		} else {
			new FeedLoader(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, link);
		}
	}
	
	
	/**
	 * Shows the spinner, syncs more items in the background, restarts the loader so the new rows
	 * appear, hides the spinner, and shows a toast when the parent activity reports no connection.
	 */
	private class FeedLoader extends AsyncTask<String, Void, Void> {
    	
    	private boolean downloadNewFeeds;
    	
		public FeedLoader(boolean downloadNewFeeds) {
			super();
			this.downloadNewFeeds = downloadNewFeeds;
		}

		@Override
        protected void onPreExecute() {
			progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
        	Activity activity = getActivity();
        	// getActivity() is null once the fragment is detached; the sync is then skipped and
        	// the task only hides the spinner.
        	if(downloadNewFeeds && activity != null) {
        		new RssController(activity.getApplicationContext()).syncMore(params[0]);
        	}
        	
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
        	// The loader manager can be used only while the fragment is attached, hence the
        	// isAdded check.
        	if(isAdded()) {
        		getLoaderManager().restartLoader(Integer.valueOf(id), null, CategoryFragment.this);	
        	}
        	progress.setVisibility(View.GONE);
        	if(getParentActivity() != null && !getParentActivity().checkConnection()) {
                Toast.makeText(getActivity(), "Nessuna connessione disponibile.", Toast.LENGTH_SHORT).show();
            }
       }
    }
	
	public HDblogActivity getParentActivity() {
		// The cast requires the host activity to be an HDblogActivity.
		return ((HDblogActivity)getActivity());
    }
	
	public boolean isEmpty() {
		// False before the first load has been delivered, so "no data yet" is not reported as an
		// empty feed.
		return cursor != null && mAdapter.isEmpty();
	}
	
	public void showLoading() {
		if(progress != null) {
			progress.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideLoading() {
		if(progress != null) {
			progress.setVisibility(View.GONE);
		}
	}
	
	public void restartLoader() {
		// Drops the current cursor and runs the query again through onCreateLoader.
		getLoaderManager().restartLoader(Integer.valueOf(id), null, this);
	}
	
	public interface CategoryListener {
		AQuery getAQuery();
		void onArticleSelected(Articles article);
		boolean isUpdating(String categoryLink);
	}
	
	
	/*-------------------------------------------------------------------------------------------------------------------------------*/
	/*---------------------------------------------------------FEATURED PAGER--------------------------------------------------------*/
	/*-------------------------------------------------------------------------------------------------------------------------------*/
	private class FeatureLoader extends AsyncTask<String, Void, RssFeed> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected RssFeed doInBackground(String... params) {
            if( getActivity() != null ) {
                RssController rssController = new RssController(getActivity().getApplicationContext());
                return rssController.getFeaturedRss(params[0]);
            }

            return null;
        }

        @Override
        protected void onPostExecute(RssFeed result) {
        	// the pager's count changes only here, together with notifyDataSetChanged
        	feedFeatured = result;
        	// Because getItemPosition returns POSITION_NONE, this rebuilds every page from the new
        	// feed.
        	featuredPagerAdapter.notifyDataSetChanged();
        	featuredViewPager.setCurrentItem(0);
        }
    }
	
	/**
	 * Creates one FeatureFragment per item in feedFeatured. As a state adapter, it destroys
	 * off-screen page fragments and keeps only their saved state.
	 */
	public class FeaturedPagerAdapter extends FragmentStatePagerAdapter {
		public FeaturedPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public int getCount() {
			return feedFeatured != null ? feedFeatured.getRssItems().size() : 0;
		}
		
		@Override
		public Fragment getItem(int position) {
			// Called only for positions below getCount, and getCount is zero while feedFeatured is
			// null, so feedFeatured is set here.
			final RssItem rssItem = feedFeatured.getRssItems().get(position);
			
			final Fragment frag = FeatureFragment.newInstance(rssItem);
			// Refreshes the indicator as each page is created, so the number of circles follows
			// the number of pages.
			featuredIndicator.notifyDataSetChanged();
			return frag;
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Marks every page as changed, so each notifyDataSetChanged replaces all existing page
			// fragments.
			return POSITION_NONE;
		}
		
		@Override
		public float getPageWidth(int position) {
			return 1.0f;
		}
		
	}
	
}
