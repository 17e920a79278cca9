/*
 * Gives a TextView the Oswald Regular typeface from the app's assets in each of its three
 * constructors, so code-built and XML-inflated instances look the same.
 */
package com.callaren.hdblog.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {

	public CustomTextView(Context context) {
		super(context);
		// Skipped when isInEditMode() is true, which means a layout tool is drawing the view; the
		// default typeface is kept then.
		if(!isInEditMode()) {
		    Typeface myTypeface = Typeface.createFromAsset( 
		    		context.getAssets(), "fonts/Oswald-Regular.ttf");
		    setTypeface(myTypeface);
		}
	}
	
	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(!isInEditMode()) {
			Typeface myTypeface = Typeface.createFromAsset( 
					context.getAssets(),"fonts/Oswald-Regular.ttf");
			setTypeface(myTypeface);
		}
	}

	public CustomTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context,attrs,defStyle);
		if(!isInEditMode()) {
		    Typeface myTypeface = Typeface.createFromAsset( 
		    		context.getAssets(), "fonts/Oswald-Regular.ttf");
		    setTypeface(myTypeface);
		}
	}
	

}
