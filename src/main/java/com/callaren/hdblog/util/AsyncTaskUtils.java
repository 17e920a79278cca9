/*
 * Starts an AsyncTask on the shared thread pool executor, falling back to plain execute() on
 * Eclair, Froyo and Gingerbread.
 */
package com.callaren.hdblog.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

public class AsyncTaskUtils {

	@SuppressLint("NewApi")
	public static void launchAsyncTask(AsyncTask task, Object... params) {
		if (!OSUtil.isFroyo() && !OSUtil.isEclair() && !OSUtil.isGingerbread()) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			task.execute(params);
		}

	}
}
