package com.callaren.hdblog.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The featured pager shown inside a list row. While it is touched it asks its parents (the list,
 * the outer category pager and the side menu) not to intercept, so its horizontal swipes stay
 * with it.
 */
public class UninterceptableViewPager extends ViewPager {

	public UninterceptableViewPager(Context context) {
		super(context);
	}

	public UninterceptableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.onInterceptTouchEvent(event);
	}
}
