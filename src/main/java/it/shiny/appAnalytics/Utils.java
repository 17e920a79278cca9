/*
 * Static helpers for the analytics code: random identifiers, building and filtering parameter
 * maps, reading device, network and app details, and keeping per-period first-hit and crash
 * markers. Every method that touches storage creates its own DbHelper, checks existDB and then
 * existSystemTable, logs and falls back to a default result when either is missing, and closes the
 * helper before returning. defaultHmap and appendHmap supply the parameter maps that WebHelper
 * turns into request URLs. isTabletDevice combines three screen checks by vote.
 */
package it.shiny.appAnalytics;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;
import java.util.Vector;

@TargetApi(Build.VERSION_CODES.DONUT)
public class Utils {
	
	// character sets used to build random strings
	private static final String charset="0123456789abcdefghijklmnopqrstuvwxyz";
	private static final String numset="0123456789";

	/**
	 * Draws length characters uniformly from numset or charset, using a new Random on each call. A
	 * length of zero or less skips the loop and gives an empty string. For example,
	 * getRandomString(4, true) yields four digits such as "0372".
	 */
	public static String getRandomString(int length, boolean onlyNumbers) 
	{ 	
		Random rand = new Random();  
		StringBuffer sb = new StringBuffer();  
		String set;

		if(onlyNumbers){
			set = numset;
		}else{
			set = charset;
		}
		for (int i = 0; i < length; i++){ 
			int pos = rand.nextInt(set.length()); 
			sb.append(set.charAt(pos)); 
		} 
		return sb.toString().trim(); 
	} 

	public static String getRandomString(int length) 
	{ 
		return getRandomString(length, false); 
	} 

	/**
	 * Returns the device's Settings.Secure ANDROID_ID, not a random value. It is synchronized on
	 * the Utils class.
	 */
	public static synchronized String uuid (Context context)
	{
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);        
	}

	/**
	 * Gives a new random java.util.UUID in its 36-character text form, which defaultHmap uses as a
	 * placeholder GUID.
	 */
	public static String randomUuid(){
		return UUID.randomUUID().toString();
	}

	public static String rand(){
		// Takes the absolute value of a random UUID's hash as a decimal string, which
		// composeMessage appends as RND.
		return Integer.toString(Math.abs(UUID.randomUUID().hashCode()));
	}

	/*
	 * Append the requested fields from source HashMap into the dest one
	 * It's used to filter the user fields and to check if method's call syntax is OK. 
	 */
	public static boolean appendHmap(Vector<String> v, HashMap<String,String> h, HashMap<String,String> hUser)
	{
		String key;
		boolean isComplete = true;

		// Copies each key listed in v that exists in hUser into h, overwriting any value h already
		// holds. A missing key clears the result flag, but the loop goes on, so later keys are
		// still copied. Example: v=[USER, APP] with hUser holding only USER puts USER into h and
		// returns false.
		for (int i=0;i<v.size();i++)
		{
			key=v.get(i);
			if (hUser.containsKey(key))
			{
				h.put(key, hUser.get(key));
			}
			else
			{
				isComplete=false;
				Log.d("appendHmap: ", key+"key not found");
			}
		}

		return isComplete;
	}

	/*
	 * Generate the default HashMap from the DB
	 * Retrieve the stored data that uniquely identify a user and he's online status 
	 */
	public static HashMap<String,String> defaultHmap(Context ctx){

		String TAG="defaultHmap";	
		
		HashMap<String,String> tmphMap=new HashMap<String,String>();

		// Placeholder values for GUID, USER and APP. They are kept only when the system table
		// lacks those keys. serialVersionUID is declared because the anonymous subclass inherits
		// HashMap's Serializable.
		HashMap<String,String> hMap = new HashMap<String,String>() {
			private static final long serialVersionUID = 1L;

			// inner initializer to put initial keys
			{
				put("GUID", randomUuid()); 
				put("USER", "fakeUser"); 
				put("APP", "fakeApp");
			}
		};

		// Whitelist of system-table keys allowed into the map. Other stored rows, such as PREFIX,
		// CRASH or the lastDayHit markers, stay out. SESSION and OFFLINE appear only if they are
		// stored.
		Vector<String> DEFAULT_TAGS = new Vector<String>();
		DEFAULT_TAGS.add("GUID");
		DEFAULT_TAGS.add("USER");
		DEFAULT_TAGS.add("APP");
		DEFAULT_TAGS.add("SESSION");
		DEFAULT_TAGS.add("OFFLINE");	

		DbHelper databaseHelper= new DbHelper(ctx);

		if(databaseHelper.existDB()){
			if(databaseHelper.existSystemTable()){
				tmphMap = databaseHelper.getSystemData();

				// Stored values replace the placeholders key by key. With no database or no system
				// table, the three placeholders are returned unchanged, so callers always get
				// GUID, USER and APP.
				for (String mapKey : tmphMap.keySet()) {
					if (DEFAULT_TAGS.contains(mapKey)){
						String mapValue = tmphMap.get(mapKey).toString();
						hMap.put(mapKey, mapValue);
					}
				}
			}else{
				Log.e(TAG,"STRANGE BEHAVIOR: db does not exists, generated a fake HashMap (did U init the shinystat engine?)");				
			}
			databaseHelper.close();
		}else{
			Log.e(TAG,"STRANGE BEHAVIOR: db does not exists, generated a fake HashMap (did U init the shinystat engine?)");
		}
		databaseHelper.close();
		return hMap;
	}

	/*
	 * This method merge the default HashMap with a customized one, filtering the user data.
	 */
	public static HashMap<String, String> extendedHmap(HashMap<String,String> userHmap){
		String TAG="extendedHmap";	

		// USER, APP, GUID and VER are required. The six optional keys are copied only after every
		// required key has been found.
		Vector<String> params = new Vector<String>();
		Vector<String> optParams = new Vector<String>();

		params.add("USER");
		params.add("APP");	
		params.add("GUID");
		params.add("VER");
		optParams.add("AGE");
		optParams.add("SEX");
		optParams.add("GEO");
		optParams.add("CUSTOM1");
		optParams.add("CUSTOM2");
		optParams.add("CUSTOM3");

		HashMap<String, String> hMap = new HashMap<String, String>();		
		// If any required key is missing, the result is null instead of a partial map, so callers
		// must check for null. A missing optional key is only logged. Example: USER, APP, GUID,
		// VER and AGE present gives a map of those five.
		boolean isComplete = Utils.appendHmap(params, hMap, userHmap);

		if (isComplete){
			Utils.appendHmap(optParams, hMap, userHmap);
		}else{
			Log.e(TAG,"Syntax error, missing parameter");
			hMap = null;
		}
		return hMap;
	}

	/*
	 * Simple routine that get phone data that can be useful for statistic.
	 */
	public static HashMap<String,String> sysInfo(Context ctx){

		HashMap<String,String> hMap = new HashMap<String,String>();

		TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
		ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo activeNW = connectivity.getActiveNetworkInfo();

		// DEV, MOD, FIR and OS are always filled from Build. CARRIER depends on the active network
		// below.
		hMap.put("DEV", android.os.Build.DEVICE);
		hMap.put("MOD", android.os.Build.MODEL);
		hMap.put("FIR", android.os.Build.VERSION.RELEASE); 
		hMap.put("OS", "Android");

		// No active network info means no connection, and CARRIER is set to "N.A.".
		if ( activeNW == null ) {
			//network not available
			Log.d("sysInfo:",">>> NO connection available <<<");
			hMap.put("CARRIER", "N.A.");
		}
		else{
			String ntw = activeNW.getTypeName();
			Log.d("sysInfo: ","CARRIER >>>"+ntw+"<<<");

			// A "mobile" network type is reported as CARRIER "3G". The operator name is only
			// logged, and any exception while reading it is caught. Other types, such as "WIFI",
			// are stored as the type name.
			if(ntw.equalsIgnoreCase("mobile")){
				try{
					Log.d("sysInfo: ","OPERATOR >>>"+tm.getNetworkOperatorName()+"<<<");
				}
				catch(Exception e){
					Log.e("sysInfo: ","OPERATOR info not available");
				}
				ntw="3G";
				Log.d("sysInfo: ","Setting CARRIER to: \""+ntw+"\"");
			}
			hMap.put("CARRIER", ntw);
		}

		return hMap;
	}

	/*
	 * Check if a network is available!
	 */	
	public static boolean isNwAvailable(Context ctx){

		ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Counts the network as available whenever active network info exists; its connected state
		// is not checked.
		NetworkInfo activeNW = connectivity.getActiveNetworkInfo();

		if ( activeNW == null ) {
			//network not available

			Log.d("checkNwStatus:",">>> NO connection available <<<");
			return false;
		}
		else{
			Log.d("checkNwStatus: ",">>>"+activeNW.getTypeName()+"<<<");
			return true;
		}
	}

	/* 
	 * Put the app version (and the package name, if APP is missing) into the map
	 * and return a short description of them.
	 */
	public static String getAppInfo(Context ctx, HashMap<String,String> hMap){

		String outStr;

		// On success, VER is always written. APP is written only if absent, so an app name set by
		// the caller wins over the package name. The result looks like "App: name - Ver:1.2". If
		// the package lookup fails, the map is left untouched and "(unknown)" is returned.
		try {
			PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);

			hMap.put("VER", pinfo.versionName); 

			if(!hMap.containsKey("APP")){ 
				hMap.put("APP", pinfo.packageName);
			}

			outStr = "App: "+hMap.get("APP")+" - Ver:"+hMap.get("VER"); 

		} catch (PackageManager.NameNotFoundException e) {
			Log.d("getAppInfo", "Ver not present");
			outStr="(unknown)";
		}

		return outStr;
	}

	/* 
	 * Check for the very first start. Day, week and month precision.
	 */	
	public static boolean isFirstHit(Context ctx, String dayOfxx){
		String TAG="isFirstHit";

		Calendar cal = Calendar.getInstance();
		int timeStamp;

		String lastHit;
		boolean isFirstHit=false;

		// dayOfxx must be non-null. "week" and "month" are matched case-insensitively, and any
		// other value selects day precision. The stored marker is only the period number:
		// WEEK_OF_YEAR 1–53, MONTH 0–11, or DAY_OF_YEAR 1–366.
		if (dayOfxx.toLowerCase().equals("week")){
			lastHit="lastWeekHit";
			timeStamp=cal.get(Calendar.WEEK_OF_YEAR);
		}else if (dayOfxx.toLowerCase().equals("month")){
			lastHit="lastMonthHit";
			timeStamp=cal.get(Calendar.MONTH);
		}else{
			lastHit="lastDayHit";
			timeStamp=cal.get(Calendar.DAY_OF_YEAR);
		}

		DbHelper databaseHelper= new DbHelper(ctx);

		if(databaseHelper.existDB()){
			if(databaseHelper.existSystemTable()){
				// Returns true only when a marker is stored and differs from the current number.
				// Example: stored "12" in week 13 gives true. With no stored marker, or no table,
				// the result is false.
				if(databaseHelper.getSystemValue(lastHit)!=null){
					String str_timeStamp=databaseHelper.getSystemValue(lastHit);

					if (!Integer.toString(timeStamp).equals(str_timeStamp)){
						Log.i(TAG,"THIS IS THE VERY FIRST "+dayOfxx.toUpperCase()+"LY RUN" );
						isFirstHit=true;
					}
					else{
						Log.i(TAG,"THIS IS NOT THE FIRST "+dayOfxx.toUpperCase()+"LY RUN: last HIT = "+str_timeStamp);
					}	
				}
			}else{
				Log.e(TAG,"STRANGE BEHAVIOR: db does not exists (did U init the shinystat engine?)");				
			}
			databaseHelper.close();
		}else{
			Log.e(TAG,"STRANGE BEHAVIOR: db does not exists (did U init the shinystat engine?)");
		}
		databaseHelper.close();
		return isFirstHit;		
	}

	/* 
	 * Register the new timeStamp for the new day, week or month.
	 */	
	public static void setFirstHit(Context ctx, String dayOfxx){
		String TAG="setFirstHit";

		Calendar cal = Calendar.getInstance();
		int timeStamp;
		String lastHit;

		// Uses the same key and number mapping as isFirstHit, so a marker written here is what
		// isFirstHit compares against.
		if (dayOfxx.toLowerCase().equals("week")){
			lastHit="lastWeekHit";
			timeStamp=cal.get(Calendar.WEEK_OF_YEAR);
		}else if (dayOfxx.toLowerCase().equals("month")){
			lastHit="lastMonthHit";
			timeStamp=cal.get(Calendar.MONTH);
		}else{
			lastHit="lastDayHit";
			timeStamp=cal.get(Calendar.DAY_OF_YEAR);
		}	

		DbHelper databaseHelper= new DbHelper(ctx);
		if(databaseHelper.existDB()){
			if(databaseHelper.existSystemTable()){
				// insertSystemRow stores the current period number under lastDayHit, lastWeekHit
				// or lastMonthHit.
				databaseHelper.insertSystemRow(lastHit, Integer.toString(timeStamp));				
			}else{
				Log.e(TAG,"STRANGE BEHAVIOR: db does not exists (did U init the shinystat engine?)");				
			}
			databaseHelper.close();
		}else{
			Log.e(TAG,"STRANGE BEHAVIOR: db does not exists (did U init the shinystat engine?)");
		}	
		databaseHelper.close();
	}

	/* 
	 * It's a brute force crash check.
	 */		
	public static boolean isCleanExit(Context ctx){
		String TAG="isCleanExit";

		boolean isCleanExit=false;

		DbHelper databaseHelper= new DbHelper(ctx);
		if(databaseHelper.existDB()){
			if(databaseHelper.existSystemTable()){
				// A missing CRASH row or the value "-1" counts as a clean exit. Any other value is
				// taken as the session stored by setCrash(true) and gives false. A missing
				// database or table also gives false.
				String hasCrashed = databaseHelper.getSystemValue("CRASH");

				if (hasCrashed==null){
					isCleanExit=true;
					Log.d(TAG,"We got a clean exit");
				}else if (hasCrashed.equals("-1")){
					isCleanExit=true;
					Log.d(TAG,"We got a clean exit");
				}else{
					Log.i(TAG,"We got a CRASH for SESSION: "+hasCrashed);
				}
			}else{
				Log.e(TAG,"STRANGE BEHAVIOR: db does not exists (did U init the shinystat engine?)");				
			}
			databaseHelper.close();
		}else{
			Log.e(TAG,"STRANGE BEHAVIOR: db does not exists (did U init the shinystat engine?)");
		}
		databaseHelper.close();
		return isCleanExit;
	}

	/* 
	 * It's a brute force crash report. 
	 */		
	public static boolean setCrash(Context ctx,boolean isCrash){
		String TAG="setCleanExit";

		DbHelper databaseHelper= new DbHelper(ctx);
		boolean isDone=true;

		if(databaseHelper.existDB()){	
			if(databaseHelper.existSystemTable()){		
				// true stores the current SESSION value under CRASH, which isCleanExit then
				// reports. false removes the CRASH row if one exists. The result is false only
				// when the database or the system table is missing.
				if (isCrash){
					databaseHelper.insertSystemRow("CRASH",databaseHelper.getSystemValue("SESSION"));
				}else{
					String hasCrashed = databaseHelper.getSystemValue("CRASH");
					
					if (hasCrashed==null){
						Log.i(TAG,"STRANGE BEHAVIOR: no CRASH VALUE ");
					}else{
						Log.i(TAG,"REMOVING CRASH TAG");
						databaseHelper.removeSystemRow("CRASH");
					}
				}
			}else{
				Log.e(TAG,"STRANGE BEHAVIOR: db does not exists (did U init the shinystat engine?)");
				isDone=false;
			}
			databaseHelper.close();
		}else{
			Log.e(TAG,"STRANGE BEHAVIOR: db does not exists (did U init the shinystat engine?)");
			isDone=false;
		}
		databaseHelper.close();
		return isDone;
	}

	public static boolean isTabletDevice(Context ctx) {
		// Voting: each check that throws is dropped from total. The result is true when at least
		// one check passes and at most one counted check disagrees. Example: all three counted
		// with two passing gives true, but only one passing gives false. With two checks throwing,
		// the single remaining check decides.
		int count=0;
		int total=3;
		
		try{
			if (isXLargeLayout(ctx)){
				count += 1;
			}
		}catch(Exception e){
			total -= 1;
		}
		
		try{
		if (isDiagonalAtLeastSixInches(ctx)){
				count += 1;
			}
		}catch(Exception e){
			total -= 1;
		}
		
		try{
			if (isLargeLayout(ctx)){
				count += 1;
			}
		}catch(Exception e){
			total -= 1;
		}
		
		if (count!=0){
			if (count==total){
				return true;
			}else if ((total-count)==1){
				return true; //only one check disagrees, is a tablet
			}
			else{
				return false;
			}
		} else{
			return false;
		}
	}

	private static boolean isXLargeLayout(Context ctx) {

		// From Honeycomb on, isLayoutSizeAtLeast(SCREENLAYOUT_SIZE_XLARGE) is called through
		// reflection, so the class holds no direct reference to a method older API levels lack.
		// Earlier versions and any reflection failure give false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Configuration con = ctx.getResources().getConfiguration();
			try {
				Method mIsLayoutSizeAtLeast = con.getClass().getMethod("isLayoutSizeAtLeast", int.class);
				return (Boolean) mIsLayoutSizeAtLeast.invoke(con, Configuration.SCREENLAYOUT_SIZE_XLARGE);
			} catch (Exception x) {
				x.printStackTrace();
				return false;
			}
		}
		return false;
	}

	private static boolean isDiagonalAtLeastSixInches(Context ctx){
		
		String TAG="__isTabletDevice";
		
		try {
			DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
			// Physical size in inches is pixels divided by dots per inch on each axis. Example:
			// 1280x800 at 160 dpi is 8 x 5 in, a diagonal of about 9.43, so true. 720x1280 at 320
			// dpi is 2.25 x 4 in, about 4.59, so false.
			float screenWidth = dm.widthPixels / dm.xdpi;
			float screenHeight = dm.heightPixels / dm.ydpi;
			double size = Math.sqrt(Math.pow(screenWidth, 2) +
					Math.pow(screenHeight, 2));
			if(size >= 6){
				return true; // screen diagonal of at least 6 inches
			}else{
				return false;
			}
		} catch(Throwable t) {
			Log.e(TAG,"Failed to compute screen size", t);
			return false;
		}
	}

		private static boolean isLargeLayout(Context ctx) {
	    // Masks the size bits of screenLayout. LARGE and XLARGE both pass, because the size
	    // constants increase with size.
	    return (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		}

}
