/*
 * One page of the featured strip: it shows an RssItem's thumbnail and title. On a tap it looks up
 * the stored article with the same disqus id and hands it to the host's onArticleSelected. The
 * item travels as a Parcelable argument, so a page rebuilt by a state pager adapter can restore
 * it. The host must be an HDblogActivity, whose aq field loads the image.
 */
package com.callaren.hdblog.ui;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.callaren.hdblog.HDblogActivity;
import com.callaren.hdblog.R;
import com.callaren.hdblog.model.RssItem;
import com.callaren.hdblog.model.ds.Articles;

public class FeatureFragment extends Fragment {
	
	public static final String BUNDLE_FEATURE = "FEATURE";
	private RssItem feature;
	
	/**
	 * Puts the item into the arguments Bundle; onCreate reads it back, including when the page is
	 * recreated from saved state.
	 */
	public static FeatureFragment newInstance(RssItem article) {
		final FeatureFragment frag = new FeatureFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable(BUNDLE_FEATURE, article);
		frag.setArguments(bundle);
		
		return frag;
	}
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feature = (RssItem)getArguments().getParcelable(BUNDLE_FEATURE);
    }
    
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.feature, container, false);
        v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// look up the stored article matching this feature's disqus id
				final String disqus = feature.getDisqus();
				// If no stored article has this disqus id, or the query returns no cursor, the tap
				// does nothing. The cursor is closed whether or not a row matched.
				final Cursor cursor = getActivity().getContentResolver().query(Articles.CONTENT_URI, null, "disqus=?", new String[]{disqus}, null);
				if(cursor != null) {
					if(cursor.getCount() > 0) {
						cursor.moveToFirst();
						final Articles item = new Articles(cursor);
						getParentActivity().onArticleSelected(item);
					}
					cursor.close();
				}
			}
		});
        
        Log.e("AppDebug", "Loading " + feature.getThumb());
        
        // recycle binds the shared AQuery to this page's view. The image uses the memory and file
        // caches, no target width, empty_photo as the fallback, a fade-in, and the image's own
        // aspect ratio.
        final AQuery aq = getParentActivity().aq.recycle(v);
        aq.id(R.id.image).image(feature.getThumb(), true, true, 0, R.drawable.empty_photo, null, AQuery.FADE_IN, AQuery.RATIO_PRESERVE);
		aq.id(R.id.title).text(feature.getTitle());
		        
        return v;
    }
    
    @Override
	public void onDestroyView() {
    	super.onDestroyView();
	}
	
    public HDblogActivity getParentActivity() {
	    // The cast requires the host activity to be an HDblogActivity.
	    return ((HDblogActivity)getActivity());
    }
    
    public interface OnArticleCommandListener {
		void onArticleClosing();
		void onDisqusLogin(String disqus);
		
	}

}
