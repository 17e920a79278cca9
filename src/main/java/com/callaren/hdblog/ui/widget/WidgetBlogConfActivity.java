/*
 * Lets the user pick which blog a home-screen widget shows, and saves that choice in the default
 * SharedPreferences under keys prefixed by the widget id. onCreate builds a custom action bar,
 * reads the widget id from the launching intent, presets a cancelled result and fills the list
 * from BlogUtils.getBlogs. Tapping a row writes the feed URL, type, title and paging counters,
 * sets RESULT_OK and finishes. Subclasses call setClass and setType in their constructors, so both
 * are set before onCreate runs. onDestroy then starts FeedIntentService for the chosen feed.
 */
package com.callaren.hdblog.ui.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.callaren.hdblog.R;
import com.callaren.hdblog.model.Blog;
import com.callaren.hdblog.service.FeedIntentService;
import com.callaren.hdblog.util.BlogUtils;

import java.util.List;

public class WidgetBlogConfActivity extends SherlockFragmentActivity {

	private ListView listView;
	/**
	 * Widget id from the launching intent; it is also the prefix of every preference key written
	 * here.
	 */
	private int index;
	private Class clazz;
	/**
	 * Stored per widget as "<id>_blog_type"; clazz, by contrast, is only kept.
	 */
	private String type;
	private TextView customTitle;
	private TextView customHome;
	private RelativeLayout customHomeContainer;
	private List<Blog> blogs;
	/**
	 * Stays null until a row is tapped, and onDestroy sends it either way.
	 */
	private String feed;
	
	protected void setClass(Class clazz) {
		this.clazz = clazz;
	}
	
	protected void setType(String type) {
		this.type = type;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The custom view replaces the title and home icon; tapping its home area just finishes.
		getSherlock().getActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);
 
        View mCustomView = mInflater.inflate(R.layout.custom_action_layout, null);
        customTitle = (TextView) mCustomView.findViewById(R.id.custom_title);
        customTitle.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Oswald-Light.ttf"));
         
        customHome = (TextView) mCustomView.findViewById(R.id.custom_home);
        customHome.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Oswald-Bold.ttf"));
        customHomeContainer = (RelativeLayout) mCustomView.findViewById(R.id.custom_home_container);
        customHomeContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        getSherlock().getActionBar().setCustomView(mCustomView);
        getSherlock().getActionBar().setDisplayShowCustomEnabled(true);
        getSherlock().getActionBar().setDisplayShowHomeEnabled(false);
        
		setContentView(R.layout.widget_conf_blog);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Without extras, no list or click handler is set up and no result is set.
		if (extras != null) {
			index = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);

			final Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					index);
			// A cancelled result is set first, so leaving without picking a blog makes the widget
			// host drop the new widget.
			setResult(RESULT_CANCELED, resultValue);

			listView = (ListView) findViewById(R.id.list);
			
			blogs = BlogUtils.getBlogs(this);
			
			listView.setAdapter(new BlogItemAdapter(this, 0, blogs));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(WidgetBlogConfActivity.this);
					SharedPreferences.Editor prefsEditor = prefs.edit();
					
					
					// A blog whose link is L is stored with feed "L/rss".
					feed = blogs.get(position).link+"/rss";
					String title = blogs.get(position).title;
					// For widget id 42 this key is "42_blog_feed"; the other keys follow the same
					// pattern.
					prefsEditor.putString(index+"_"+WidgetController.WIDGET_BLOG_FEED, feed);
					Log.e("devone","feed: "+feed+" / title: "+title);
					Log.e("DEVTWO","INDEX: "+index+"TYPE: "+type);
					prefsEditor.putString(index+"_"+WidgetController.WIDGET_BLOG_TYPE, type);
					// The blog titled "HDblog" is saved with the title "Home".
					if(title.equals("HDblog"))
						title = "Home";
					prefsEditor.putString(index+"_"+WidgetController.WIDGET_BLOG_FEED_TITLE, title);
					// Paging starts at item 0 out of 10 items.
					prefsEditor.putInt(index+"_"+WidgetController.WIDGET_BLOG_CURRENT_ITEM, 0);
					prefsEditor.putInt(index+"_"+WidgetController.WIDGET_BLOG_TOTAL_ITEMS, 10);
					// commit writes synchronously, so the values are saved before the result is
					// returned and the activity finishes.
					prefsEditor.commit();
					
					// The same intent, carrying this widget id, now goes back with RESULT_OK.
					WidgetBlogConfActivity.this.setResult(RESULT_OK, resultValue);
					
					
					
					finish();
				}
				
			});
		}
		
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs on every destroy, including after a cancel; FEED_DOWNLOAD_NEWS asks the service to
		// fetch the items.
		Intent intent = new Intent(this, FeedIntentService.class);
		intent.putExtra("FEED_LINK", feed);
		intent.putExtra("FEED_DOWNLOAD_NEWS", true);
		startService(intent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_widget_conf, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_settings:
				// User chose the "Settings" item, show the app settings UI...
				Intent intent = new Intent(this, WidgetPreferencesActivity.class);
				// Passes the widget id so the preferences screen works on this widget's settings.
				intent.putExtra(WidgetPreferencesActivity.BUNDLE_WIDGET_INDEX, index);
				startActivity(intent);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * One row per Blog, showing its title in black; the image is hidden.
	 */
	public class BlogItemAdapter extends ArrayAdapter<Blog> {

		private List<Blog> items;
        private ViewHolder holder;
        private LayoutInflater inflater;
 
        public BlogItemAdapter(final Context context, final int textViewResourceId, final List<Blog> items) {
           // A resource id of 0 is passed, and getView below builds the rows from blog_item
           // instead.
           super(context, textViewResourceId, items);
           	this.items = items;
           	this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
 
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
        	View view = convertView;

              // New rows cache their child views in a ViewHolder tag, and recycled rows read it
              // back to skip the lookups.
              if (view == null) {
                 view = inflater.inflate(R.layout.blog_item, null);
                 holder = new ViewHolder();
                 holder.title = (TextView) view.findViewById(R.id.title);
              	 holder.image = (ImageView) view.findViewById(R.id.image);

                 view.setTag(holder);
              } else {
                 holder = (ViewHolder)view.getTag();

              }

              final Blog blog = items.get(position);
              holder.title.setText(blog.title);
              holder.title.setTextColor(Color.BLACK);
              // INVISIBLE keeps the image's space in the row layout while hiding it.
              holder.image.setVisibility(View.INVISIBLE);

              return view;
          }


          private class ViewHolder {
              public TextView title;
              public ImageView image;
          }
    }
}
