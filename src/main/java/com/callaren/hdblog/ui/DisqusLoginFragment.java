/*
 * Shows the given URL in a frameless, translucent dialog whose WebView has JavaScript on, and
 * watches where the page navigates. Some destinations call onDisqusLoginComplete on the hosting
 * ArticleActivity, either when a link is followed or when a page finishes loading; logout URLs are
 * ignored. newInstance stores the URL in the arguments, and onCreate reads it back before the view
 * loads it.
 */
package com.callaren.hdblog.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callaren.hdblog.R;

public class DisqusLoginFragment extends DialogFragment {
	
	public static final String BUNDLE_URL = "URL";
	private String url;
	
	public static DisqusLoginFragment newInstance(String url) {
		final DisqusLoginFragment frag = new DisqusLoginFragment();
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_URL, url);
		frag.setArguments(bundle);
		return frag;
	}
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getArguments().getString(BUNDLE_URL);
        // With no frame and a translucent theme, the web page fills the dialog area with no title
        // or border.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }
    
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.disqus_login, container, false);
        
        WebView webView = (WebView)v.findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient() {
        	
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("AppDebug", "__URL: " + url);
        		if(url.startsWith("http://disqus.com/next/login-success")) {
        			
        		} else if(url.startsWith("http://disqus.com/logout")) {
        			
        		} else if(url.startsWith("http://disqus")) {
        			getParentActivity().onDisqusLoginComplete();
        		}
        		
        		return false;
        	}
        	
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		super.onPageFinished(view, url);
                Log.e("AppDebug", "FINISHED: " + url);
        		// A page that finishes at the login-success path, or on the site's Android host,
        		// counts as login completion.
        		if(url.startsWith("http://disqus.com/next/login-success")) {
        			getParentActivity().onDisqusLoginComplete();
        		} else if(url.startsWith("http://disqus.com/logout")) {
        			
        		} else if(url.startsWith("http://android.newsportal")) {
        			getParentActivity().onDisqusLoginComplete();
        		}
        	}
        	
        	@Override
        	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        		// Only logs each request; the default handling then loads it as usual.
        		Log.e("AppDebug", "Intercept: " + url);
            	return super.shouldInterceptRequest(view, url);
        	}
        });
        webView.getSettings().setJavaScriptEnabled(true);
        
        webView.loadUrl(url);
        
        Log.e("AppDebug", "UUUURL: " + url);
        
        return v;
    }
    
    @Override
	public void onResume() {
    	super.onResume();
	}
    
    @Override
	public void onDestroyView() {
    	super.onDestroyView();
    	Log.e("AppDebug", "On destroy view");
	}
    
    public ArticleActivity getParentActivity() {
	    // The cast requires the host activity to be an ArticleActivity.
	    return ((ArticleActivity)getActivity());
    }
	
    public interface OnDisqusLoginAction {
    	public void onDisqusLoginComplete();
    }

}
