/*
 * Applies the Oswald Bold typeface from the app's assets in every constructor, so the view gets
 * the bold font whether it is built in code or inflated from a layout.
 */
package com.callaren.hdblog.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomBoldTextView extends TextView {

	public CustomBoldTextView(Context context) {
		super(context);
	    Typeface myTypeface = Typeface.createFromAsset( 
	    		context.getAssets(), "fonts/Oswald-Bold.ttf");
	    setTypeface(myTypeface);
	}
	
	/**
	 * Called when inflated from XML; unlike CustomTextView, there is no isInEditMode guard here.
	 */
	public CustomBoldTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Typeface myTypeface = Typeface.createFromAsset( 
				context.getAssets(),"fonts/Oswald-Bold.ttf");
		setTypeface(myTypeface);
	}

	public CustomBoldTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context,attrs,defStyle);
	    Typeface myTypeface = Typeface.createFromAsset( 
	    		context.getAssets(), "fonts/Oswald-Bold.ttf");
	    setTypeface(myTypeface);
	}
	

}
