/*
 * Keeps a local SQLite store of three tables behind one SQLiteOpenHelper: web events, log events
 * and key/value system settings. onCreate builds nothing, so callers must run the init*Table
 * methods first, and each of those drops and recreates its table, erasing earlier rows. The three
 * insert methods first confirm their table through existTable, which looks for the database file
 * in the app's list before opening it, and return false when the table is missing. Each method
 * that touches the database opens its own connection, wraps its statements in a transaction and
 * closes the connection before returning, so no handle stays open between calls.
 */
package it.shiny.appAnalytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.MessageFormat;
import java.util.HashMap;

public class DbHelper extends SQLiteOpenHelper {
	
	// Database settings
	private final static int SCHEMA_VERSION = 1;
    /**
     * Used only to read the app's database file list in listDB and existDB.
     */
    private Context context = null;
    private final static String DATABASE_NAME= "shinyStatAppAnalytics.1.2.3.db";
    /**
     * Holds the same value as DATABASE_NAME; existDB() searches the file list for this name.
     */
    private String databaseName = "";
    
    /***
     * Constructor
     * @param context
     */
    public DbHelper(Context context) {
        // SQLiteOpenHelper opens the file lazily, so building the helper does not yet create the
        // database.
        super(context, DATABASE_NAME, null, SCHEMA_VERSION);
        this.context=context;
        this.databaseName=DATABASE_NAME;
    }
    
    /**
     * Closes any connection the helper still holds when the object is garbage collected.
     */
    protected void finalize() throws Throwable {
        close();
    }
    
	/**
	 * No migration runs here, so an existing database keeps its tables whatever version it was
	 * made with.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/* 
	 * Tables are created by the init*Table methods
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	
	/***
	 * Drop ALL STATS TABLES 
	 */
	public void dropTables() {
		SQLiteDatabase db =	this.getWritableDatabase();
	
		String queryFormat="";
	
		queryFormat = "DROP TABLE IF EXISTS {0}";
		// The three drops commit together at setTransactionSuccessful; IF EXISTS means a table
		// that is already gone raises no error.
		db.beginTransaction();        
		db.execSQL(MessageFormat.format(queryFormat,TbWeb.TABLE_NAME));
		db.execSQL(MessageFormat.format(queryFormat,TbLogs.TABLE_NAME));
		db.execSQL(MessageFormat.format(queryFormat,TbSystem.TABLE_NAME));
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	
	/***
	 * Initialize LOGS Table initLogTable
	 * If existing it will DROP it and CREATE a new one
	 */
	public void initLogTable() {

		SQLiteDatabase db = null;
		String queryFormat = "";

		try {
			db = this.getWritableDatabase();

			// Drop and create share one transaction, so the table is replaced by an empty one and
			// any old log rows are lost.
			db.beginTransaction();
			queryFormat = "DROP TABLE IF EXISTS {0}";
			db.execSQL(MessageFormat.format(queryFormat, TbLogs.TABLE_NAME));

			// Schema is an autoincrement _id plus timestamp and event, both TEXT NOT NULL; IF NOT
			// EXISTS cannot skip the create here because the table was just dropped.
			queryFormat = "CREATE TABLE IF NOT EXISTS {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT NOT NULL,{3} TEXT NOT NULL);";

			db.execSQL(MessageFormat.format(queryFormat, TbLogs.TABLE_NAME,
					TbLogs._ID, TbLogs.TIMESTAMP, TbLogs.EVENT));

			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		} catch (Exception e) {
			// Failures are only logged; the caller gets no signal that the table was not created.
			Log.e("initLogTable", "Database ERROR");
			if (db != null)
				db.close();
		}
	}
	
	/***
	 * Initialize WEB Stats Table initWebTable
	 * If existing it will DROP it and CREATE a new one
	 */
	public void initWebTable() {

		SQLiteDatabase db = null;
		String queryFormat = "";
		try {
			db = this.getWritableDatabase();

			queryFormat = "DROP TABLE IF EXISTS {0}";
			// Same drop-then-create sequence as initLogTable, for the web table whose event column
			// holds URLs.
			db.beginTransaction();
			db.execSQL(MessageFormat.format(queryFormat, TbWeb.TABLE_NAME));

			queryFormat = "CREATE TABLE IF NOT EXISTS {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT NOT NULL,{3} TEXT NOT NULL);";
			db.execSQL(MessageFormat.format(queryFormat, TbWeb.TABLE_NAME,
					TbWeb._ID, TbWeb.TIMESTAMP, TbWeb.EVENT));

			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		} catch (Exception e) {
			Log.e("initWebTable", "Database ERROR");
			if (db != null)
				db.close();
		}
	}
	
	/***
	 * Initialize SYSTEM Stats Table 
	 * If existing it will DROP it and CREATE a new one
	 */
	public void initSystemTable() {

		SQLiteDatabase db = null;
		String queryFormat = "";
		try {
			db = this.getWritableDatabase();
			queryFormat = "DROP TABLE IF EXISTS {0}";

			db.beginTransaction();
			db.execSQL(MessageFormat.format(queryFormat, TbSystem.TABLE_NAME));

			queryFormat = "CREATE TABLE IF NOT EXISTS {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT NOT NULL,{3} TEXT NOT NULL);";
			// Here the two text columns are key and value, with no uniqueness constraint on key;
			// dbInsertSystemRow is what keeps one row per key.
			db.execSQL(MessageFormat.format(queryFormat, TbSystem.TABLE_NAME,
					TbSystem._ID, TbSystem.KEY, TbSystem.VALUE));

			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		} catch (Exception e) {
			Log.e("initSystemTable", "Database ERROR");
			if (db != null)
				db.close();
		}
	}
	
	/****
	 * insertWebRow()
	 * Insert one row to the WEB Table STATS if table exists
	 * 
	 * @param event
	 */
	public boolean insertWebRow(String event) {
		// No connection is opened when the table is missing; false is returned in that case and
		// when the insert fails or throws.
		if (existWebTable()) {
			SQLiteDatabase db = null;
			try {
				db=getWritableDatabase();
				// True only if the row received an id, that is, insert did not report -1.
				boolean result=dbInsertWebRow(db, event);
				db.close();
				return result;
			} catch (Exception e) {
				Log.e("insertWebRow", "Database ERROR");
				if (db != null) db.close();
			}
		}
		return false;
	}
	
	/****
	 * removeWebRow()
	 * remove one row from the WEB Table STATS
	 * 
	 * @param idEvent - id (le primary key) of the event to delete
	 */
	public boolean removeWebRow(String idEvent) {
		SQLiteDatabase db = null;
		boolean result=false;
		
		try {
			db=getWritableDatabase();
			// Success means only that the database opened and the delete ran without escaping an
			// exception; a delete that matched no row still returns true.
			dbRemoveWebRow(db, idEvent);
			db.close();
			result=true;
		} catch (Exception e) {
			Log.e("removeWebRow", "Database ERROR");
			if (db != null) db.close();
		}
		return result;
	}
	
	/****
	 * insertSystemRow()
	 * Insert one row to the SYSTEM Table STATS if table exists
	 * 
	 * @param KEY
	 * @param VALUE
	 */
	public boolean insertSystemRow(String KEY,String VALUE) {
		
		boolean result = false;
		String TAG="insertSystemRow";
		
	  	// existTable opens and closes its own connection before this method opens the writable
	  	// one.
	  	if (existTable(TbSystem.TABLE_NAME)) {
	  		SQLiteDatabase db = null;
	  		try {
	  			db=getWritableDatabase();
	  			dbInsertSystemRow(db, KEY, VALUE);
	  			db.close();
	  			result=true;
	  		} catch (Exception e) {
	  			Log.e(TAG, "Database ERROR - suspected race condition");
	  			if (db != null) db.close(); 
	  		}
	  	} else {
	  		Log.e(TAG, "Database ERROR - table does not exists"); 
	  	}
	  	return result;		
	}

	/****
	 * removeSystemRow(KEY)
	 * 
	 * remove one row for a given KEY from the SYSTEM Table STATS 
	 * @param KEY
	 */
	public boolean removeSystemRow(String KEY) {
		String TAG="removeSystemRow";
		SQLiteDatabase db = null;
		boolean result=false;
		
		try {
			db=getWritableDatabase();
			// As in removeWebRow, true means the call completed, not that a row with this key
			// existed.
			dbRemoveSystemRow(db, KEY);
			db.close();
			result=true;
		} catch (Exception e) {
			Log.e(TAG, "Database ERROR");
			if (db != null) db.close(); 
		}
		return result;
	}

	/**
	 * Returns the insert result, or false when the logs table is missing or an exception escapes;
	 * the database is closed on every path.
	 */
	public boolean insertLogRow(String event) {
		SQLiteDatabase db = null;
		String TAG="insertLogRow";
		
	  	if (existLogTable()) {
	  		try {
	  			db=getWritableDatabase();
	  			boolean result=dbInsertLogRow(db, event);
	  			db.close();
	  			return result;
	  		} catch (Exception e) {
	  			Log.e(TAG, "Database ERROR - suspected race condition");
	  			 
	  		}
	  	} else {
	  		Log.e(TAG, "Database ERROR - table does not exists");
	  	}
	  	if (db != null) db.close();
	  	return false;		
	}

	protected boolean dbInsertWebRow(SQLiteDatabase db,String event) {
		
		String TAG="dbInsertWebRow";
        ContentValues values = new ContentValues();
        // The millisecond clock goes into a TEXT column, so SQLite stores it as its decimal
        // string.
        values.put(TbWeb.TIMESTAMP, System.currentTimeMillis());
        values.put(TbWeb.EVENT, event);

        boolean return_bool=false;
        try {
        	db.beginTransaction();
        	// insert() reports failure by returning -1 instead of throwing, which the check below
        	// turns into false.
        	long id=db.insert(TbWeb.TABLE_NAME, null, values);
        	db.setTransactionSuccessful();
        	db.endTransaction();
        	return_bool=(id != -1);
        } catch (Exception e) {
            Log.d(TAG, "some trouble in inserting row");
        	Log.d(TAG, e.toString());
        }
        return return_bool;
    }

	protected boolean dbRemoveWebRow(SQLiteDatabase db,String idEvent) {
		
		boolean return_bool=true;
		String TAG="dbRemoveWebRow";
        try {
        	db.beginTransaction();
        	// idEvent is bound as a parameter, so passing "5" deletes only the row whose _id is 5.
        	db.delete(TbWeb.TABLE_NAME, TbWeb._ID + "=?", new String[]{idEvent});
        	db.setTransactionSuccessful();
        	db.endTransaction();
        	Log.d(TAG, "deleted row with ID = "+idEvent);
        } catch (Exception e) {
            Log.d(TAG, "some trouble in deleting row");
        	Log.d(TAG, e.toString());
        	return_bool=false;
        }
        return return_bool;
    }
	
	protected boolean dbInsertSystemRow(SQLiteDatabase db,String key,String value) {
		
		String TAG="dbInsertSystemRow";
        ContentValues values = new ContentValues();
        values.put(TbSystem.KEY, key);
        values.put(TbSystem.VALUE, value);

        boolean return_bool=false;
        try {
        	db.beginTransaction();
        	// First delete any row with the "key" then INSERT replace
        	db.delete(TbSystem.TABLE_NAME, TbSystem.KEY+" = ?", new String[]{String.valueOf(key)});
        	// With no unique constraint on key, replace() alone would just add a row; the delete
        	// above keeps one row per key, so storing (k, 2) after (k, 1) leaves only (k, 2).
        	db.replace(TbSystem.TABLE_NAME, null, values);
        	db.setTransactionSuccessful();
        	db.endTransaction();
        	return_bool=true;
        } catch (Exception e) {
            Log.d(TAG, "some trouble in inserting row");
        	Log.d(TAG, e.toString());
        }
        return return_bool;
    }
	
	protected boolean dbRemoveSystemRow(SQLiteDatabase db,String KEY) {
		
		boolean return_bool=true;
		String TAG="dbRemoveSystemRow";
        try {
        	db.beginTransaction();
        	// Removes every row for KEY, which is at most one when rows were written through
        	// dbInsertSystemRow.
        	db.delete(TbSystem.TABLE_NAME, TbSystem.KEY + "=?", new String[]{KEY});
        	db.setTransactionSuccessful();
        	db.endTransaction();
        	Log.d(TAG, "deleted row with TAG = "+KEY);
        } catch (Exception e) {
            Log.d(TAG, "some trouble in deleting row");
        	Log.d(TAG, e.toString());
        	return_bool=false;
        }
        return return_bool;
    }
	
	protected boolean dbInsertLogRow(SQLiteDatabase db,String event) {
		
		String TAG="dbInsertLogRow";
        ContentValues values = new ContentValues();
        values.put(TbLogs.TIMESTAMP, System.currentTimeMillis());
        values.put(TbLogs.EVENT, event);

        boolean return_bool=false;
        try {
        	db.beginTransaction();
        	// Same -1 check as dbInsertWebRow; here the row goes to the logs table.
        	long id=db.insert(TbLogs.TABLE_NAME, null, values);
        	db.setTransactionSuccessful();
        	db.endTransaction();
        	return_bool=(id != -1);
        } catch (Exception e) {
            Log.d(TAG, "some trouble in inserting row");
        	Log.d(TAG, e.toString());
        }
        return return_bool;
    }

	/***
	 * getWebCursor()
	 * Get ALL the data in the WEB Table
	 * 
	 * @return a Cursor Object
	 */
    public Cursor getWebCursor() {
    	
    	SQLiteDatabase db=null;
    	Cursor cur=null;
    	try {
    		db=getReadableDatabase();
        	
        	db.beginTransaction();
        	// Rows come back ordered by timestamp, oldest first.
        	cur=db.query(TbWeb.TABLE_NAME, TbWeb.COLUMNS,
        			null, null, null,null,TbWeb.TIMESTAMP);
        	db.setTransactionSuccessful();
        	db.endTransaction();
        	cur.getCount(); // fills the cursor window while the database is open
        	// The cursor outlives the closed database; the caller must close it, and receives null
        	// on any error.
        	db.close();          
        } catch (Exception e) {
        	Log.e("getWebData: ", e.toString());
        	if (cur != null) cur.close();
        	if (db != null) db.close();
        	cur=null;
        }
        return cur;
    }

    /**
     * Same pattern as getWebCursor for the logs table: rows ordered by timestamp, or null on
     * error, with the caller owning the cursor.
     */
    public Cursor getLogData() {
    	
    	SQLiteDatabase db=null;
    	Cursor cur=null;
    	try {
    		db=getReadableDatabase();
        	
        	db.beginTransaction();
        	cur=db.query(TbLogs.TABLE_NAME, TbLogs.COLUMNS,
        			null, null, null,null,TbLogs.TIMESTAMP);
        	db.setTransactionSuccessful();
        	db.endTransaction();
        	cur.getCount(); // fills the cursor window while the database is open
        	db.close();          
        } catch (Exception e) {
        	Log.e("getLogData: ", e.toString());
        	if (cur != null) cur.close();
        	if (db != null) db.close();
        	cur=null;
        }
        return cur;
    }

    /**
     * Same pattern again, but rows are ordered by the value column, not by key.
     */
    public Cursor getSystemCursor() {
    	
    	SQLiteDatabase db=null;
    	Cursor cur=null;
    	try {
    		db=getReadableDatabase();
        	
        	db.beginTransaction();
        	cur=db.query(TbSystem.TABLE_NAME, TbSystem.COLUMNS,
        			null, null, null,null,TbSystem.VALUE);
        	db.setTransactionSuccessful();
        	db.endTransaction();
        	cur.getCount(); // fills the cursor window while the database is open
        	db.close();          
        } catch (Exception e) {
        	Log.e("getSystemData: ", e.toString());
        	if (cur != null) cur.close();
        	if (db != null) db.close();
        	cur=null;
        }
        return cur;
    }
    
    public HashMap<String, String> getSystemData() {
    	
    	HashMap<String, String>  hMap= new HashMap<String, String>();
    	SQLiteDatabase db=null;
    	Cursor cur=null;
    	String TAG="getSystemData";
    	try {
    		db=getReadableDatabase();
        	db.beginTransaction();
        	cur=db.query(TbSystem.TABLE_NAME, TbSystem.COLUMNS,
        			null, null, null,null,TbSystem.VALUE);
        	db.setTransactionSuccessful();
        	db.endTransaction();
        	  
        	// On an empty table moveToFirst leaves isAfterLast true, so the loop does not run and
        	// the map stays empty.
        	cur.moveToFirst();
        	while( !cur.isAfterLast() ) {
        		Log.d(TAG, " | "+cur.getString(0)+" | "
        				+cur.getString(1)+" | "+
        				cur.getString(2)+" | ");
			
                    // Maps column 1 (key) to column 2 (value) of the COLUMNS projection; if two
                    // rows shared a key, the later one in value order would overwrite the earlier.
                    String mapKey=cur.getString(1);
                    String mapValue=cur.getString(2);
                    hMap.put(mapKey, mapValue);
                      
                    cur.moveToNext();
                  
        	}
        	cur.close();
        	
        } catch (Exception e) {
        	// On error the map built so far is still returned, possibly empty or partial.
        	Log.e("getSystemData: ", e.toString());
        	
        } finally {
        	if (cur != null) cur.close();
        	if (db != null) db.close();	
        }
        return hMap;
    }
  
    
    public HashMap<String, String> getWebData() {
    	
    	HashMap<String, String>  hMap= new HashMap<String, String>();
    	SQLiteDatabase db=null;
    	Cursor cur=null;
    	String TAG="getWebData";
    	try {
    		db=getReadableDatabase();
        	db.beginTransaction();
        	
        	cur=db.query(TbWeb.TABLE_NAME, TbWeb.COLUMNS,
        			null, null, null,null,TbWeb.TIMESTAMP);
        	db.setTransactionSuccessful();
        	db.endTransaction();
        	  
        	cur.moveToFirst();
        	while( !cur.isAfterLast() ) {
        		Log.d(TAG, " | "+cur.getString(0)+" | "
        				+cur.getString(1)+" | "+
        				cur.getString(2)+" | ");
			
                    // Keyed by row _id (column 0) and mapped to the URL (column 2); the timestamp
                    // is logged but not kept.
                    String mapKey=cur.getString(0);
                    String mapValue=cur.getString(2);
                    hMap.put(mapKey, mapValue);
                      
                    cur.moveToNext();
                  
        	}
        	cur.close();
        	
        } catch (Exception e) {
        	Log.e("getWebData: ", e.toString());
        	
        } finally {
        	if (cur != null) cur.close();
        	if (db != null) db.close();	
        }
        return hMap;
    }

	public String  getSystemValue(String key) {
		
		String value=null;
		Cursor c=null;
		SQLiteDatabase db=null;
		try {
			
			db=getReadableDatabase();
	    	db.beginTransaction();
	    	c=db.query(TbSystem.TABLE_NAME, new String[] { TbSystem.VALUE}, 
					TbSystem.KEY + "=?",
	                new String[] { key }, null, null, null);
	        db.setTransactionSuccessful();
	        db.endTransaction();
	        
	        if (c!= null) {
	        	// With no matching row, moveToFirst fails and getString throws
	        	// CursorIndexOutOfBoundsException, which sends control to the catch below.
	        	c.moveToFirst();
	        	value=c.getString(0);
	        }	
	        
			c.close();
			db.close();
		} catch (Exception e) {
			// A missing key is stored with the default value "-1"
			Log.e("Exception", e.toString());
			Log.e("getSystemValue: ", "Key '"+key+"' does not exists");
			
			Log.e("getSystemValue: ", "adding Key :'"+key);
			value="-1";
			// Only that exception stores the default: for an absent key "k" the catch returns "-1"
			// and inserts ("k", "-1"), so the next call finds the row and reads "-1" from the
			// table; other errors return "-1" without storing anything.
			if (e instanceof CursorIndexOutOfBoundsException) insertSystemRow(key,value);
			
	        if (c != null) c.close();
	        if (db != null) db.close();	
	  	}
		return value;
		
	}
	
	@Override
	public String getDatabaseName() {
		// Returns the constant directly, the same name handed to the superclass constructor.
		return DATABASE_NAME;
	}
	
	/***
	 * listDB()
	 * 
	 * list all present databases in this application instance
	 * 
	 */
    public void listDB() {
		String[] appDB;
		
		appDB=context.databaseList();
		Log.d("listDB", "retrieving database list");
		Log.d("listDB",appDB.toString());
		
		// Logs each database file name of the app, fetching the list again on each pass of the
		// loop.
		for (int i=0; i < (context.databaseList()).length; i++) {
			Log.d("listDB",context.databaseList()[i]);
		}
	}
	
	/***
	 * existDB()
	 * 
	 * check if this helper's database exists in this application instance
	 * 
	 * @return boolean 
	 */
	public boolean existDB() {
		String TAG="existDB";
		boolean result = false;
		
		Log.d(TAG, "looking for database Name");
		if (databaseName== null) {
			Log.e(TAG, "Strange BEHAVIOR: undefined database name");
		} else { 
			// Delegates to the string overload with this helper's own file name.
			result=existDB(databaseName); 
		} 
		return result;
	}
	
	/***
	 * existDB(String db)
	 * 
	 * check if a database exists in this application instance
	 * 
	 * @return boolean 
	 */
	public boolean existDB(String db) {
		boolean result = false;
		String TAG="existDB";
		
		Log.d(TAG, "looking for database:"+db);
		if (context.databaseList()!= null) {
			for (int i=0; i < (context.databaseList()).length; i++) {
				
				// Exact, case-sensitive name comparison; the method returns on the first match.
				if (context.databaseList()[i].toString().equals(db)) {
					Log.d(TAG, db+" matches with "+
							context.databaseList()[i]);
					return true;
				}
			}
			//if we reach this line there is not a perfect match
			Log.d(TAG, db+" does not match with any existing DB");
		} else {
			Log.e(TAG, "Strange BEHAVIOR: undefined database list");
		} 
		return result;
	}	
	
	/***
	 * listTables()
	 * 
	 * list all tables within this database
	 * it will return true if both the LOGS and SYSTEM tables exist
	 * 
	 * @return boolean
	 */
	public boolean listTables() {
		
		String TAG="DB - ListTables";
		SQLiteDatabase db=null;
		boolean checkLog,checkSys;
		checkLog=checkSys=false;
		boolean result = false;
		try {

			db=getReadableDatabase();
			Cursor cur=null;
			// sqlite_master has one row per table, so this lists every table name in the file.
			String sqlQuery = "select name from sqlite_master where type = 'table'";
			
			db.beginTransaction();
			cur=db.rawQuery(sqlQuery, null);
			db.setTransactionSuccessful();
			db.endTransaction();
			
			cur.moveToFirst();
			String tmpTbl="";
			Log.d(TAG, "listTables" );
			while( !cur.isAfterLast() ) {
				tmpTbl=cur.getString(0);
				if (tmpTbl.compareTo(TbLogs.TABLE_NAME)==0) {
					checkLog=true;
					Log.d(TAG, "found "+tmpTbl);
				}
				if (tmpTbl.compareTo(TbSystem.TABLE_NAME)==0) {
					checkSys=true;
					Log.d(TAG, "found "+tmpTbl);
				}
				cur.moveToNext();
			}
			cur.close();	

		} catch (Exception e) {
			Log.e(TAG, "Some trouble in managing DB");
		} finally {
			db.close();
		}

		// True only when both the logs and system tables exist; the web table is not checked.
		if (checkLog && checkSys) {
			result=true;
		}
		return result;
	}
	
	/***
	 * existTable(String tableName)
	 * 
	 * @return boolean if table exists
	 */
	public boolean existTable(String tableName) {

		String TAG = "DB - existTable";
		SQLiteDatabase db = null;

		boolean isFound = false;
		boolean result = false;
		// Checking the file list first keeps getReadableDatabase from creating an empty database
		// just to answer the question; a missing file gives false.
		boolean isDBexisting = existDB();

		if (isDBexisting) {
			Cursor cur = null;
			try {
				db = getReadableDatabase();
				String sqlQuery = "select name from sqlite_master where type = 'table'";

				db.beginTransaction();
				cur = db.rawQuery(sqlQuery, null);
				db.setTransactionSuccessful();
				db.endTransaction();

				cur.moveToFirst();
				String tmpTbl;
				if (cur != null) {
					// Stops at the first exact name match or at the end of the list.
					while (!cur.isAfterLast() && !isFound) {
						tmpTbl = cur.getString(0);
						if (tmpTbl == null) {
							Log.d(TAG, "not found " + tableName);
							break;
						} else {
							if (tmpTbl.compareTo(tableName) == 0) {
								Log.d(TAG, "found " + tableName);
								isFound = true;
							}
							cur.moveToNext();
						}
					}
				} else {
					Log.e(TAG, "STRANGE: database exists but is empty ");
				}
				cur.close();
			} catch (Exception e) {
				Log.e(TAG, "Database exists but is empty ");
			} finally {
				if (cur != null)
					cur.close();
				if (db != null)
					db.close();
				// Set in finally so an exception still returns whether a match was found before
				// it.
				result = isFound;
			}
		} else {
			Log.e(TAG, "Database does not exists");
		}
		return result;
	}
	
	
	/***
	 * Control functions
	 * 
	 * Used to check if required tables are present.
	 * 
	 * @return boolean if table exists
	 */
	public boolean existLogTable() {
		// Thin wrappers that pass each table's name constant to existTable.
		return existTable(TbLogs.TABLE_NAME);
	}
	
	public boolean existSystemTable() {
		return existTable(TbSystem.TABLE_NAME);
	}

	public boolean existWebTable() {
		return existTable(TbWeb.TABLE_NAME);
	}
	
}
