/*
 * Stand-in for SlidingMenu of the SlidingMenu library (com.slidingmenu.lib): holds a menu view
 * behind the content view. Closed, the content covers the whole view and the menu is hidden; open
 * (toggle()), the menu shows on the left and the content is shifted right, leaving the behind
 * offset of it in view, with the shadow drawn along its left edge. The touch mode and the view
 * pager are kept as given: this stand-in opens only through toggle(), never by a swipe.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public class SlidingMenu extends ViewGroup {
	private View menu;
	private View content;
	private boolean menuShowing;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadow;
	private int touchModeAbove;
	private ViewPager viewPager;

	public SlidingMenu(Context context) {
		super(context);
	}

	/** Sets the view behind the content, hidden until the menu opens. */
	public void setMenu(View view) {
		if (menu != null) {
			removeView(menu);
		}
		menu = view;
		menu.setVisibility(menuShowing ? View.VISIBLE : View.INVISIBLE);
		addView(menu, 0);
	}

	public void setContent(View view) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		addView(content);
	}

	/** Opens the menu when closed, closes it when open. */
	public void toggle() {
		menuShowing = !menuShowing;
		if (menu != null) {
			menu.setVisibility(menuShowing ? View.VISIBLE : View.INVISIBLE);
		}
		requestLayout();
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
	}

	private int menuWidth() {
		return Math.max(0, getMeasuredWidth() - behindOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (menu != null) {
			menu.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY), exactHeight);
		}
		if (content != null) {
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), exactHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (menu != null) {
			menu.layout(0, 0, menuWidth(), b - t);
		}
		if (content != null) {
			int left = menuShowing ? menuWidth() : 0;
			content.layout(left, 0, left + r - l, b - t);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (menuShowing && shadow != null && content != null) {
			shadow.setBounds(content.getLeft() - shadowWidth, 0, content.getLeft(), getHeight());
			shadow.draw(canvas);
		}
	}
}
