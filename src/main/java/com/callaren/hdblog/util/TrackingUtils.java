/*
 * Reports tracking as always enabled; the context is never read.
 */
package com.callaren.hdblog.util;

import android.content.Context;

public class TrackingUtils {

	public static boolean isEnabled(Context ctx) {
		return true;
	}
}
