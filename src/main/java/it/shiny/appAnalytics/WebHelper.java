/*
 * Builds analytics request URLs from parameter maps and sends them with an asynchronous HTTP
 * client, or queues them in DbHelper's web table. Each event method sets a CODE and builds the URL
 * from the stored PREFIX, then key=value& pairs, then TIME and RND, and passes it to sendEvent. An
 * online send is followed by sendStoredData, which replays the queued URLs. A request that fails
 * is queued again by connectURL's failure handler. The OFFLINE system value, written by
 * setOffline, forces queuing.
 */
package it.shiny.appAnalytics;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class WebHelper {

	// tag for output
	static final String TAG="WebHelper:";
	
	public static String connectURL(final String httpUrl, final Context ctx)
	{
		// A malformed URL is only logged, and its exception text returned. The request is still
		// issued. A well-formed URL returns null before the request completes; the response
		// arrives later on the handler.
		String value=null;
		try{
			Log.i("WebHelper::connectURL", "Checking URL compliance");
			new URL(httpUrl);
		} 
		catch (MalformedURLException e) {
			value=e.toString();
			Log.e("WebHelper::connectURL", "MalformedURLException");
		}

		AsyncHttpClient client = new AsyncHttpClient();

		client.get(httpUrl, new AsyncHttpResponseHandler() 
		{
		    @Override
		    public void onSuccess(String response) 
		    {
		    	Log.i("WebHelper::connectURL", response);
		    }

		    @Override
		    public void onFailure(Throwable error, String content) 
		    {
		    	// keep the request in the DB, to be sent again later
		    	DbHelper db = new DbHelper(ctx);
		    	db.insertWebRow(httpUrl);
		    	db.close();
		    }
		});		
		return value;
	}	
	
	public static String composeMessage(HashMap<String,String> hMap,Context ctx){
		
		// Reads PREFIX from the system table. It also removes CUSTOMURL, CUSTOMSCRIPT and PREFIX
		// from the caller's map, so that map is changed in place.
		DbHelper databaseHelper = new DbHelper(ctx);
		
		String suffix="TIME="+Long.toString(System.currentTimeMillis())+"&RND="+Utils.rand();
		String out="";
		String prefix=databaseHelper.getSystemValue("PREFIX");
		
		// It's a fast fix to remove ugly fields from the string.
		if (hMap.containsKey("CUSTOMURL")){
			hMap.remove("CUSTOMURL");
		}
		
		if (hMap.containsKey("CUSTOMSCRIPT")){
			hMap.remove("CUSTOMSCRIPT");
		}
		
		if (hMap.containsKey("PREFIX")){
			hMap.remove("PREFIX");
		}
		
		// Build the query parameters between prefix and suffix
	    Iterator<Map.Entry<String, String>> it = hMap.entrySet().iterator();
	    // Values are URL-encoded and keys are not. The pair order follows HashMap iteration.
	    // Example: {A:"x y"} gives prefix + "A=x+y&TIME=…&RND=…".
	    while (it.hasNext()) {
	        Map.Entry<String, String> pairs = it.next();
	        out+=pairs.getKey()+"="+URLEncoder.encode(pairs.getValue().toString())+"&";
	    }
	    
	    String output=prefix+out+suffix;
	    databaseHelper.close();
	    
		return output;
	}
	
	
	/*
	 * Fast methods to simplify the process of communication
	 */
	public static void firstStart(HashMap<String,String> map, Context ctx){
		
		String TAG="WebHelper:firstStart";
		
		// Works on a copy, so the caller's map gains neither NEW nor CODE and loses no keys in
		// composeMessage.
		HashMap<String,String> hMap = new HashMap<String,String>();
		hMap.putAll(map);
		hMap.put("NEW", Integer.toString(1));
		hMap.put("CODE", "x00");
		
		String webCmd=WebHelper.composeMessage(hMap,ctx);
		
		Log.d(TAG, webCmd);
		sendEvent(webCmd, ctx);
	}
	
	public static void openSession(HashMap<String,String> hMap, Context ctx){
		
		// Unlike firstStart, this writes CODE into the caller's own map.
		hMap.put("CODE", "x01");
		
		String webCmd=WebHelper.composeMessage(hMap,ctx);
		sendEvent(webCmd, ctx);
	}
	
	public static boolean closeSession(Context ctx){
		String TAG="WebHelper:closeSession";

		DbHelper databaseHelper= new DbHelper(ctx);
		boolean isDB=true;
		
		if(databaseHelper.existDB()){
			// The stored identity from defaultHmap is used, with END=1 added and GUID removed. If
			// the database is missing, nothing is sent and false is returned.
			HashMap<String,String> hMap=Utils.defaultHmap(ctx);
			hMap.put("END", Integer.toString(1));
			hMap.put("CODE", "x05");
			hMap.remove("GUID");

			String webCmd=WebHelper.composeMessage(hMap,ctx);
			// Composing again for the log produces new TIME and RND values, so the logged text
			// differs from the one sent.
			Log.d(TAG, composeMessage(hMap,ctx));
			sendEvent(webCmd, ctx);
		}else{
			Log.d(TAG, "DB does not exists, are you sure of what you do?");
			isDB=false;
		}
		databaseHelper.close();
		return isDB;		
	}
	
	public static boolean viewPage(HashMap<String,String> hUser,Context ctx){
		String TAG="WebHelper:viewPage";
		
		Vector<String> reqParams = new Vector<String>();

		// CAT, PAG and VIEW are required. Other keys in hUser are ignored, and if any required key
		// is missing nothing is sent and false is returned.
		reqParams.add("CAT");
		reqParams.add("PAG"); 
		reqParams.add("VIEW");
 
		HashMap<String,String> hMap=Utils.defaultHmap(ctx);

		hMap.put("CODE", "x02");
		hMap.remove("GUID");
		
		boolean isComplete = Utils.appendHmap(reqParams, hMap,hUser);
		boolean isOK;
		
		if(isComplete){
			String webCmd=WebHelper.composeMessage(hMap,ctx);
			Log.d(TAG, composeMessage(hMap,ctx));
			sendEvent(webCmd, ctx);	
			isOK=true;
		}else{
			Log.d(TAG, "viewPage: SYNTAX ERROR, message not generated");
			isOK=false;
		}
		return isOK;
	}
	
	public static boolean logEvent(HashMap<String,String> hUser,Context ctx){
		String TAG="WebHelper:acquireEvent";

		Vector<String> reqParams = new Vector<String>();
		// EVENT and VALUE are required and are handled as in viewPage.
		reqParams.add("EVENT"); 
		reqParams.add("VALUE"); 

		HashMap<String,String> hMap=Utils.defaultHmap(ctx);
		hMap.put("CODE", "x04");
		hMap.remove("GUID");
		
		boolean isComplete=Utils.appendHmap(reqParams, hMap,hUser);
		boolean isOK;
		
		if(isComplete){
			String webCmd=WebHelper.composeMessage(hMap,ctx);
			Log.d(TAG, webCmd);		
			sendEvent(webCmd, ctx);		
			isOK=true;
		}else{
			Log.d(TAG, "SYNTAX ERROR, message not generated");
			isOK=false;
		}
		return isOK;	
	}
	
	private static void sendEvent(String webCmd,Context ctx){
				
		String TAG="WebHelper:sendEvent";
		
		// The request is sent only when not flagged offline and a network is present, and then the
		// stored queue is replayed. Otherwise the URL is inserted into the web table for a later
		// replay.
		if (!isOffline(ctx)){
			if(Utils.isNwAvailable(ctx)){
				connectURL(webCmd, ctx);
				Log.d(TAG, "Online mode, Sending a web connect request \n REQUEST: "+webCmd);
				// Now we try restoring DB data
				Log.d("swapDB: ","start swapping DB");
				sendStoredData(ctx);			
				Log.d("swapDB: ","end swapping DB");
			}else{
				DbHelper db = new DbHelper(ctx);
				if (!db.insertWebRow(webCmd))Log.e(TAG,"Table TB_Webdoes not exists");
				Log.d(TAG, "Offline mode, putting a row into db \n ROW: "+webCmd);
				db.close();
			} 
		}else{
			DbHelper db = new DbHelper(ctx);
			if (!db.insertWebRow(webCmd))Log.e(TAG,"Table TB_Webdoes not exists");
			Log.d(TAG, "Offline mode, putting a row into db \n ROW: "+webCmd);
			db.close();
		} 
	}
	
	
	private static void sendStoredEvent(Context ctx, String webCmd){
		// Goes through connectURL, so a replayed request that fails is queued again.
		connectURL(webCmd, ctx);
	}

	
	public static void setOffline(boolean isOffline,Context ctx){		
		String TAG = "WebHelper:setOffline";
		
		DbHelper db = new DbHelper(ctx);
		if (isOffline){ 						
			// isOffline treats only "1" as offline.
			db.insertSystemRow("OFFLINE","1");
		}else{
			db.insertSystemRow("OFFLINE","0");
		}
		Log.d(TAG, "putting OFFLINE to "+isOffline);
		db.close();
	}
	
	public static boolean isOffline(Context ctx){				
		Log.d("WebHelper:isOFFLN", "retrieving OFFLINE status from DB");
		
		boolean offline=false;	
		DbHelper db = new DbHelper(ctx);		
		// With no system table or no OFFLINE value, the result is online.
		if (db.existSystemTable()){
			String offlineValue=db.getSystemValue("OFFLINE");
			if ((offlineValue!=null) && (offlineValue.equals("1")))offline=true;
		}
		db.close();
		return offline;
	}

	/**
	 * Sends the requests stored in the DB while not offline, removing each row before sending it;
	 * a request that fails is stored again by connectURL.
	 */
	public static Integer sendStoredData(Context ctx){
		
		String TAG="WebHelper:sendStoredData";
		int count=0;
		
		DbHelper db= new DbHelper(ctx);		
		HashMap<String,String> hMap=new HashMap<String,String>();			
		hMap=db.getWebData();
		
		// isOffline is checked before each row, so setOffline(true) stops a replay in progress.
		// Each row is removed before its request is issued, and a failed removal ends the loop.
		// The count is of requests issued, since connectURL finishes asynchronously.
		for (String eventId: hMap.keySet()){

			if (!isOffline(ctx)){
				String webCmd=hMap.get(eventId).toString();
								
				if (db.removeWebRow(eventId)){
					sendStoredEvent(ctx, webCmd);
					count+=1;
				}else{
					Log.d(TAG,"troubles in removing a row");
					break;
				}
			}else{
				Log.d(TAG,"troubles with the connection");
				break;
			}
		}
		
		db.close();
		return count;
	}

}
