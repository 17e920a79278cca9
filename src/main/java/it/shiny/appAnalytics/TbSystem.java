/*
 * Names the system key/value table; getSystemData reads COLUMNS by position, so index 1 is the key
 * and 2 the value.
 */
package it.shiny.appAnalytics;

import android.provider.BaseColumns;

/*
 *  Definition for TB_System
 */
public interface TbSystem extends BaseColumns {
	public static final String TABLE_NAME = "TB_System";
    
	// Columns names
	public static final String KEY = "key";
	public static final String VALUE = "value";
	
	public static final String[] COLUMNS= new String[] 
        {_ID, KEY, VALUE};
}
