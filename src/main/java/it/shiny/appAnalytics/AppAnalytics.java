/*
 * Tracks app usage for analytics. start checks a local database through DbHelper, normalizes the
 * caller's identifiers, and opens a session through WebHelper. stop logs the stop, closes the
 * session and records a stop timestamp; logEvent and viewPage pass their maps straight to
 * WebHelper. Static state is shared by all calls: the databaseHelper field, replaced by each
 * method that opens the database, the firstRun flag, set by checkDB and consumed by start, and the
 * params map, whose entries are added to every session. start is expected before any events or
 * page views, and stop after them.
 */
package it.shiny.appAnalytics;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AppAnalytics {


	private static final String defaultScript = "shinystatm.cgi";
	private static final String defaultURL = "http://app.analytics.example/cgi-bin/";
	private static DbHelper databaseHelper;
	private static long DELTA = 1000*40;
	private static long EPSILON = 500;
	private static String RELEASE = "1.2.3";
	private static String START = "STARTTS";
	private static String STOP = "STOPTS";
	private static String LAST = "LASTCHECK";
	private static Timer timerTimeout  = null;
	private static Timer timerWeb  = null;
	private static int TIMEOUTINTERVAL = 1000*20;
	private static int SWAPINTERVAL = 1000*100;

	/**
	 * Set by checkDB when any table had to be created; start reads it in the same call to do
	 * first-run setup, then resets it to false.
	 */
	private static boolean firstRun = false;

	/**
	 * Lives for the whole process, so keys from earlier sessions stay unless overwritten. It is
	 * replaced with default values on a first run and has each validated user map merged into it
	 * by startSession.
	 */
	private static HashMap<String, String> params = new HashMap<String, String>();
	private enum AppStatus { ALIVE, EXPIRING, EXPIRED, DEAD };



	/**
	 * Sends the stored log events to the remote collection endpoint,
	 * unless the network is unavailable or offline mode is set.
	 */

	private static void doSwapDB(final Context ctx) {
		if (Utils.isNwAvailable(ctx) && !WebHelper.isOffline(ctx)) {
			Log.d("swapDB: ", "start swapping DB");
			WebHelper.sendStoredData(ctx);
			Log.d("swapDB: ", "end swapping DB");
		} else Log.d("swapDB: ", "offline mode: no swapping");

	}

	private static void startSwapThread(final Context ctx) {
	if (timerWeb == null) {
		Log.d("Swap thread", "STARTING SWAP THREAD");
		timerWeb = new Timer();
		timerWeb.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				doSwapDB(ctx);
			}
		}, 0, SWAPINTERVAL);	
		} else Log.d("Swap thread", "TIMER IS ALREADY RUNNING");

	}

	public static void start(Context ctx, String USER, String APP, String GUID) {

		start(ctx, USER,  APP, GUID, null, null, null);

	}
	/**
	 * Only the optional AGE, SEX and GEO are dropped when null; USER, APP and GUID are put in the
	 * map as given, even if null.
	 */
	public static void start(final Context ctx, String USER, String APP, 
			String GUID, 
			String AGE, String SEX, String GEO) {

		HashMap<String, String> userMap = new HashMap<String, String>();
		userMap.put("USER", USER);
		userMap.put("APP", APP);
		userMap.put("GUID", GUID);

		if (AGE != null) userMap.put("AGE", AGE);
		if (SEX != null) userMap.put("SEX", SEX);
		if (GEO != null) userMap.put("GEO", GEO);
		start(ctx, userMap);

	}

	public static void start(final Context ctx, HashMap<String, String> userMap) {


		start(ctx, userMap, true);


	}


	/**
	 * Opens the database and creates whichever tables are missing. A missing database gets all
	 * three tables; otherwise each absent table is rebuilt alone. Either case sets firstRun so
	 * start stores the identifiers again.
	 */
	private static void checkDB(Context ctx) {
		String TAG = "checkDB";
		String status = "";
		databaseHelper = new DbHelper(ctx);
		if (!databaseHelper.existDB()) {
			databaseHelper.initSystemTable();	
			databaseHelper.initLogTable();
			databaseHelper.initWebTable();
			status = " FIRST RUN";
			Log.d(TAG, status);
			firstRun = true;	
		}
		else {
			status = " NOT THE FIRST RUN";			
			Log.d(TAG, status);
			if (!databaseHelper.existSystemTable()) 
			{	databaseHelper.initSystemTable();
			status = " Something went wrong: Recreating System table";
			Log.w(TAG, status);
			firstRun = true;	
			}
			if (!databaseHelper.existLogTable()) {	databaseHelper.initLogTable();
			status = " Something went wrong: Recreating Data table";
			Log.w(TAG, status);
			firstRun = true;	

			}
			if (!databaseHelper.existWebTable()) 
			{	databaseHelper.initWebTable();
			status = " Something went wrong: Recreating Data table";
			Log.w(TAG, status);
			firstRun = true;	
			}
		}

		databaseHelper.close();
	}

	public static void startSession(final Context ctx, HashMap<String, String> userMap) {

		String TAG = "startSession";
		HashMap<String, String> hMap = new HashMap<String, String>();
		databaseHelper = new DbHelper(ctx);

		// If Utils.extendedHmap returns null, the user sees a toast, the thread waits 10 seconds
		// and the whole process ends with exit code -1, instead of an exception reaching the
		// caller.
		if (Utils.extendedHmap(userMap) == null) {
			Log.e("onStart: ", "Syntax error, missing params");
			Toast.makeText(ctx, "Syntax error, missing params", Toast.LENGTH_SHORT).show();
			try {
				Thread.sleep(1000*10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			System.exit(-1);
		} else params.putAll(Utils.extendedHmap(userMap));

		// Each call makes a new session id and saves it both in params and in the system table.
		String UUID = Utils.randomUuid();
		params.put("SESSION", UUID);

		databaseHelper.insertSystemRow("SESSION", UUID);

		hMap.putAll(params);
		hMap.putAll(Utils.sysInfo(ctx));		

		// Each period is checked on its own. When it is the first hit, the period is marked and
		// FD, FW or FM is set to "1"; an exception for one period is logged and the loop moves on
		// to the next.
		String[] uniques = {"day", "week", "month"};	
		for (String u : uniques) {
			try {
				if (Utils.isFirstHit(ctx, u)) {
					Log.d(TAG, "first " + u + "ly HIT, updating DB");
					Utils.setFirstHit(ctx, u);
					if (u.equals("day")) 
						hMap.put("FD", "1");
					else if (u.equals("week")) 
						hMap.put("FW", "1");
					else hMap.put("FM", "1");
				} else Log.d(TAG, "Sorry, NOT THE first " + u + "ly HIT");
			} catch (Exception e) {
				Log.d(TAG, "attempt failed " + e.toString());
			}
		}

		// The stored CRASH value is sent only when the last exit was not clean.
		if (!Utils.isCleanExit(ctx)) {
			hMap.put("CRASH", databaseHelper.getSystemValue("CRASH"));
		}
		
		WebHelper.openSession(hMap, ctx);
		// Marks the session as open. stop calls setCrash(ctx, false), so the two calls bracket one
		// session.
		Utils.setCrash(ctx, true);
		

		databaseHelper.close();

	}


	public static void start(final Context ctx, HashMap<String, String> _userMap, boolean isThread) {

		// Suffixes and defaults are applied to this copy, so the caller's map is never changed.
		HashMap<String, String> userMap = new HashMap<String, String>();
		userMap.putAll(_userMap);

		String TAG = "start";
		String Prefix ;
		String outMsg;
		boolean isTablet = false;
		String ANDROIDSUFFIX = "-android";
		String TABSUFFIX = "-tab";		
		checkDB(ctx);
		
		Prefix = "Device in use: ";
		outMsg = "Android Platform";
		
		// If detection throws, isTablet stays false and the log line still says "Android
		// Platform".
		try {
			isTablet = Utils.isTabletDevice(ctx);
			outMsg = ((isTablet) ? " TABLET" : " SMARTPHONE");


		} catch (Exception e) {
			Log.d(TAG, "isTabletDevice: ERROR");
		}
		
		Log.i(TAG, "=====================================================================");
		Log.i(TAG, "Shinystat AppAnalytics Android Async library - rel. " + RELEASE);
		Log.i(TAG, "Copyright (c) 2012 by ShinyStat");
		Log.i(TAG, "support@analytics.example\n");
		Log.i(TAG, "");
		Log.d(TAG,  Prefix + outMsg);
		Log.i(TAG, "=====================================================================");

		// CHECK PARAMETERS
		// a) APPNAME
		if (userMap.containsKey("APP")) {
			Log.i(TAG, "a \"APP\" tag has been specified, checking suffix:");
			String APPNAME = (userMap.get("APP")).toString();
			// The check uses contains, not endsWith. For example "news" becomes "news-android",
			// while "news-android" and "my-android-app" are left as they are.
			if (APPNAME.contains(ANDROIDSUFFIX)) 
				Log.i(TAG, "The suffix \"" + ANDROIDSUFFIX + "\" has been found, Going on...");
			else {
				Log.i(TAG, "\"" + ANDROIDSUFFIX + "\"not found, Appending...");
				userMap.remove("APP");
				APPNAME += ANDROIDSUFFIX;
				userMap.put("APP", APPNAME);
			}

			// The tablet suffix goes after the Android one, so on a tablet "news" ends up as
			// "news-android-tab".
			if (isTablet) {
				Log.i(TAG, "This is a tablet, let's tell it to the system");
				APPNAME = (userMap.get("APP")).toString();	
				if (APPNAME.contains(TABSUFFIX)) 
					Log.i(TAG, "The suffix \"" + TABSUFFIX + "\" has been found, Going on...");
				else {
					userMap.remove("APP");
					APPNAME += TABSUFFIX;
					userMap.put("APP", APPNAME);
				}			
			}
		} 	else Log.e(TAG, "APPNAME not found");
		// b) CUSTOMURL
		
		if (userMap.containsKey("CUSTOMURL")) {
			Log.i(TAG, "a \"CUSTOMURL\" has been specified, using script: \"" 
					+ userMap.get("CUSTOMURL") + "\"");
		} else {
			Log.i(TAG, "no \"CUSTOMURL\" specified, using default URL: \""
					+ defaultURL + "\"");
			userMap.put("CUSTOMURL", defaultURL);
		}
		
		// c) CUSTOMSCRIPT
		if (userMap.containsKey("CUSTOMSCRIPT")) {
			Log.i(TAG, "a \"CUSTOMSCRIPT\" has been specified, using script: \"" 
					+ userMap.get("CUSTOMSCRIPT") + "\"");
		}	else {
			Log.i(TAG, "no \"CUSTOMSCRIPT\" specified, using default URL: \""
					+ defaultScript + "\"");
			userMap.put("CUSTOMSCRIPT", defaultScript);
		}
		// end CHECK PARAMETERS 
		
		// SET PREFIX
		String prefix = userMap.get("CUSTOMURL") + userMap.get("CUSTOMSCRIPT") + "?";
		databaseHelper.insertSystemRow("PREFIX", prefix);
		// END SET PREFIX  
		
		// always use the device GUID
		userMap.put("GUID", Utils.uuid(ctx));
		
		// The loop stores USER, APP and GUID from the map. PREFIX is stored only if the map holds
		// that key; it was already saved above.
		if (firstRun == true) {
			
			String[] key = {"USER", "APP", "GUID", "PREFIX"};

			for (int i = 0; i < key.length; i++) {
				if (userMap.containsKey(key[i]))  databaseHelper.insertSystemRow(key[i], userMap.get(key[i]));			
			}

			// The defaults replace any params from earlier calls. Each entry, including OFFLINE
			// "0", is sent to WebHelper.firstStart and then saved as a system row.
			params = Utils.defaultHmap(ctx);
			params.put("OFFLINE", "0");	
			WebHelper.firstStart(params, ctx);

			for (Map.Entry<String, String> entry : params.entrySet()) {
				databaseHelper.insertSystemRow(entry.getKey().toString(), entry.getValue().toString());
				Log.d("OnStart", "firstRun: populating DB, " + entry.getKey().toString() + "--" + entry.getValue().toString());   
			}

			firstRun = false;	
		}

		HashMap<String, String> hMap = new HashMap<String, String>();
		hMap.putAll(userMap);
		Utils.getAppInfo(ctx, hMap);
		// getAppInfo adds app details to hMap, and any NEW key is removed before the session
		// opens.
		if (hMap.containsKey("NEW")) hMap.remove("NEW");
		startSession(ctx, hMap);


		// The start time is stored EPSILON (500 ms) ahead: a call at 1,000,000 ms stores
		// 1,000,500, while the log line shows the unshifted time.
		databaseHelper.insertSystemRow(START,"" + (System.currentTimeMillis() + EPSILON));
		Log.d(START,"" + System.currentTimeMillis());
		databaseHelper.close();		

	}


	@SuppressWarnings("unused")
	private static void testDB(Context ctx) {

		{
			boolean isGood = false;

			databaseHelper = new DbHelper(ctx);
			if (databaseHelper.insertSystemRow("TEST", "TEST0") && databaseHelper.getSystemValue("TEST0") != null) isGood = true;
			if (!isGood) { 
				Log.e("WTF!!!", "REMOVING CORRUPTED DB");
				try {
					ctx.deleteDatabase(databaseHelper.getDatabaseName());
				} catch (Exception e) { Log.e("WTF!!!", "DB not present");
				}
				checkDB(ctx);

			}

			databaseHelper.close();
		}

	}



	/**
	 * Order here: log the stop, close the session, clear the crash mark, then store the stop
	 * timestamp in the STOP system row.
	 */
	public static void stop(Context ctx, boolean isThread) {

		databaseHelper = new DbHelper(ctx);
		databaseHelper.insertLogRow("Event STOP invoked");
		WebHelper.closeSession(ctx);
		Utils.setCrash(ctx, false);
		databaseHelper.insertSystemRow(STOP,"" + System.currentTimeMillis());
		Log.d(STOP,"" + System.currentTimeMillis());		
		
		databaseHelper.close();
	}


	public static void stop(Context ctx) {

		stop(ctx, true);		

	}

	/**
	 * Both values are placed under the keys EVENT and VALUE, even if null.
	 */
	public static void logEvent(Context ctx, String EVENT, String VALUE) {
		HashMap<String, String> userMap = new HashMap<String, String>();
		userMap.put("EVENT", EVENT);
		userMap.put("VALUE", VALUE);
		logEvent(ctx, userMap);
	}


	public static void logEvent(Context ctx, HashMap<String, String> hMap) {

		WebHelper.logEvent(hMap, ctx);
	}


	/**
	 * The view name, category and page go under the keys VIEW, CAT and PAG for WebHelper.
	 */
	public static void viewPage(Context ctx, String VIEW, String CAT, String PAG) {

		HashMap<String, String> userMap = new HashMap<String, String>();
		userMap.put("VIEW", VIEW);
		userMap.put("CAT", CAT);
		userMap.put("PAG", PAG);
		viewPage(ctx, userMap);

	}




	public static void viewPage(Context ctx, HashMap<String, String> hMap) {
	WebHelper.viewPage(hMap, ctx);
	}

	/**
	 * The flag is passed to WebHelper.setOffline; doSwapDB reads it back through
	 * WebHelper.isOffline before sending.
	 */
	public static void setOffline(Context ctx, boolean isOffline) {
		WebHelper.setOffline(isOffline, ctx);
	}

}
