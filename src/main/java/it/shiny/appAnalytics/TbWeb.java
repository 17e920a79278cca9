/*
 * Names the web table, whose EVENT constant is the URL column; getWebData reads COLUMNS index 0 as
 * id and 2 as URL.
 */
package it.shiny.appAnalytics;

import android.provider.BaseColumns;

/*
 *  Definition for TB_Web 
 */

public interface TbWeb extends BaseColumns {
  	
	public static final String TABLE_NAME = "TB_Web";
  	
	// Columns names
	public static final String TIMESTAMP = "ts";
	public static final String EVENT = "URL";
	
	public static final String[] COLUMNS= new String[] 
       {_ID, TIMESTAMP, EVENT};
}
