/*
 * Builds the fixed list of blog sections, reading two string-array resources per section and
 * handing a titles array and a links array to each entry. A fresh list is created and every array
 * is reloaded on each call; nothing is cached or shared between calls.
 */
package com.callaren.hdblog.util;

import android.content.Context;

import com.callaren.hdblog.R;
import com.callaren.hdblog.model.Blog;

import java.util.ArrayList;
import java.util.List;

public class BlogUtils {

	/**
	 * The list order, Home first and Top Settimana last, differs from the order in which the
	 * arrays are read below; only the add calls set positions.
	 */
	public static List<Blog> getBlogs(Context context) {
		
		// Each section's titles and links come from separate resources and are handed to the same
		// Blog side by side, so a change to a section's categories touches both of its resources.
		String[] blogHomeCatTitles = context.getResources().getStringArray(R.array.BLOG_HOME_CAT_TITLES);
		String[] blogHomeCatFeeds = context.getResources().getStringArray(R.array.BLOG_HOME_CAT_LINKS);

		String[] blogHdCatTitles = context.getResources().getStringArray(R.array.BLOG_HD_CAT_TITLES);
		String[] blogHdCatFeeds = context.getResources().getStringArray(R.array.BLOG_HD_CAT_LINKS);

		String[] blogAndroidCatTitles = context.getResources().getStringArray(R.array.BLOG_ANDROID_CAT_TITLES);
		String[] blogAndroidCatFeeds = context.getResources().getStringArray(R.array.BLOG_ANDROID_CAT_LINKS);

		String[] blogAppleCatTitles = context.getResources().getStringArray(R.array.BLOG_APPLE_CAT_TITLES);
		String[] blogAppleCatFeeds = context.getResources().getStringArray(R.array.BLOG_APPLE_CAT_LINKS);
		
		String[] blogGamesCatTitles = context.getResources().getStringArray(R.array.BLOG_GAMES_CAT_TITLES);
		String[] blogGamesCatFeeds = context.getResources().getStringArray(R.array.BLOG_GAMES_CAT_LINKS);
		
		String[] blogHardwareCatTitles = context.getResources().getStringArray(R.array.BLOG_HARDWARE_CAT_TITLES);
		String[] blogHardwareCatFeeds = context.getResources().getStringArray(R.array.BLOG_HARDWARE_CAT_LINKS);
		
		String[] blogHtcCatTitles = context.getResources().getStringArray(R.array.BLOG_HTC_CAT_TITLES);
		String[] blogHtcCatFeeds = context.getResources().getStringArray(R.array.BLOG_HTC_CAT_LINKS);
		
		String[] blogMobileCatTitles = context.getResources().getStringArray(R.array.BLOG_MOBILE_CAT_TITLES);
		String[] blogMobileCatFeeds = context.getResources().getStringArray(R.array.BLOG_MOBILE_CAT_LINKS);
		
		String[] blogNokiaCatTitles = context.getResources().getStringArray(R.array.BLOG_NOKIA_CAT_TITLES);
		String[] blogNokiaCatFeeds = context.getResources().getStringArray(R.array.BLOG_NOKIA_CAT_LINKS);
		
		String[] blogSamsungCatTitles = context.getResources().getStringArray(R.array.BLOG_SAMSUNG_CAT_TITLES);
		String[] blogSamsungCatFeeds = context.getResources().getStringArray(R.array.BLOG_SAMSUNG_CAT_LINKS);
		
		String[] blogMicrosoftCatTitles = context.getResources().getStringArray(R.array.BLOG_MICROSOFT_CAT_TITLES);
		String[] blogMicrosoftCatFeeds = context.getResources().getStringArray(R.array.BLOG_MICROSOFT_CAT_LINKS);

		String[] blogTopCatTitles = context.getResources().getStringArray(R.array.BLOG_TOP_CAT_TITLES);
		String[] blogTopCatFeeds = context.getResources().getStringArray(R.array.BLOG_TOP_CAT_LINKS);

		// Only the first four sections pass a logo address as the second argument; the rest pass
		// an empty string there, and all entries pass the same 0 in the fourth position.
		List<Blog> blogs = new ArrayList<Blog>();
		blogs.add(new Blog("Home",
				"http://www.newsportal.example/wp-content/themes/newsportal-2011/images/logo-home.gif",
				"http://www.newsportal.example", 0, blogHomeCatTitles, blogHomeCatFeeds));
		blogs.add(new Blog(
				"Alta definizione",
				"http://altadefinizione.newsportal.example/wp-content/themes/newsportal-altadefinizione-nuovo-layout/images/altadefinizione-logo.gif",
				"http://altadefinizione.newsportal.example", 0, blogHdCatTitles, blogHdCatFeeds));
		blogs.add(new Blog(
				"Android",
				"http://android.newsportal.example/wp-content/themes/newsportal-android-nuovo-layout/images/android_logo.gif",
				"http://android.newsportal.example", 0, blogAndroidCatTitles, blogAndroidCatFeeds));
		blogs.add(new Blog(
				"Apple",
				"http://apple.newsportal.example/wp-content/themes/newsportal-apple-nuovo-layout/images/apple-logo.gif",
				"http://apple.newsportal.example", 0, blogAppleCatTitles, blogAppleCatFeeds));
		// Microsoft sits fifth in the list although its arrays are read last but one above; its
		// link is a path on the main site rather than a separate host.
		blogs.add(new Blog("Microsoft",
				"", "http://www.newsportal.example/microsoft", 0, blogMicrosoftCatTitles, blogMicrosoftCatFeeds));
		blogs.add(new Blog("Games",
				"", "http://games.newsportal.example", 0, blogGamesCatTitles, blogGamesCatFeeds));
		blogs.add(new Blog("Hardware",
				"", "http://hardware.newsportal.example", 0, blogHardwareCatTitles, blogHardwareCatFeeds));
		blogs.add(new Blog("HTC",
				"", "http://htc.newsportal.example", 0, blogHtcCatTitles, blogHtcCatFeeds));
		blogs.add(new Blog("Mobile",
				"", "http://mobile.newsportal.example", 0, blogMobileCatTitles, blogMobileCatFeeds));
		blogs.add(new Blog("Nokia",
				"", "http://nokia.newsportal.example", 0, blogNokiaCatTitles, blogNokiaCatFeeds));
		blogs.add(new Blog("Samsung",
				"", "http://samsung.newsportal.example", 0, blogSamsungCatTitles, blogSamsungCatFeeds));
		// Unlike the others, this entry's link argument is a feed path under a category rather
		// than a site root.
		blogs.add(new Blog("Top Settimana",
				"", "http://www.newsportal.example/category/featuredhome/feed", 0, blogTopCatTitles, blogTopCatFeeds));
		// The returned list is a mutable ArrayList owned by the caller; changes to it do not
		// affect later calls, which build a new one.
		return blogs;
	}
}
