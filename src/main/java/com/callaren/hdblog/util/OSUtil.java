/*
 * Answers whether the running device's API level falls inside one named release family, each check
 * comparing Build.VERSION.SDK_INT to both ends of an inclusive range of version codes.
 */
package com.callaren.hdblog.util;

import android.os.Build;

public class OSUtil {

	public static boolean isEclair() {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
				&& (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1);
	}

	/**
	 * Froyo has a single API level, so only this check uses equality instead of a range.
	 */
	public static boolean isFroyo() {
		return (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO);
	}

	public static boolean isGingerbread() {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				&& (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1);
	}

	public static boolean isHoneycomb() {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				&& (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2);
	}

	public static boolean isICS() {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				&& (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1);
	}

}
