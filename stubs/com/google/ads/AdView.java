/*
 * Stand-in for AdView of the Google AdMob SDK (com.google.ads): the ad service is not part of this
 * build, so the view loads and shows nothing (an empty ViewGroup usable from a layout).
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** No ad service here: nothing is fetched or shown. */
	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
