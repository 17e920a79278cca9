/*
 * Names the logs table and its columns; COLUMNS is the projection, in order _id, ts, event, that
 * getLogData queries.
 */
package it.shiny.appAnalytics;

import android.provider.BaseColumns;

/*
 *  Definition for TB_Logs 
 */
public interface TbLogs extends BaseColumns {
	
	public static final String TABLE_NAME = "TB_Logs";
	
	// Columns names
	public static final String TIMESTAMP = "ts";
	public static final String EVENT = "event";
	
	public static final String[] COLUMNS= new String[] 
       {_ID, TIMESTAMP, EVENT};
}
