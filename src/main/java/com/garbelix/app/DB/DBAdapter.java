/*
 * Keeps the user's apps, bookmarks and folders in one SQLite table, scoped by the env string from
 * JsonProperties, and arranges them as an ordered list. All state is static: open(Context) must
 * run first to set curCtx, jsonProperties and db, which the other methods share. A new row takes
 * an itemOrder one below the current minimum so it sorts first, and get() returns rows keyed by
 * position in itemOrder order. A folder is a row of type DIR, and its id is written into each
 * member's userappcategory.
 */
package com.garbelix.app.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garbelix.app.utils.JsonProperties;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DBAdapter {

	/**
	 * Holds five statements joined by ';' that onCreate splits and runs one at a time. The unique
	 * index rejects a second row with the same env, apptype, appurl and appid.
	 */
	private static final String DATABASE_CREATE = 
							"CREATE TABLE InstalledApps (" +
							"id integer primary key autoincrement, " +
							"account varchar(255) not null," +
							"env varchar(10) not null, " +
							"apptitle varchar(50) not null, " + 
							"apptype varchar(10) not null, " +
							"appid integer default 0, " +
							"appcategory varchar (30) not null, " +
							"appurl varchar(1024) default '',"+
							"userappcategory text default '', " +
							"ts long not null, " +
							"pushnotification boolean default 1, " + 
							"launches integer default 0, " + 
							"itemOrder int" +
							");" +
							
							"CREATE INDEX env on InstalledApps (env);" +
							"CREATE INDEX env_category on InstalledApps (env, appcategory);" +
							"CREATE INDEX env_title on InstalledApps (env, apptitle);" +
							"CREATE UNIQUE INDEX uniq_env_type_url_appid on InstalledApps (env, apptype,appurl,appid);";
	
	
	
	
	
	private static final String TABLE_NAME = "InstalledApps";
	private static String TAG = "AppsfuelOrganizer - DBAdaper: ";

	private static final String DATABASE_NAME = "organizer.db";
	/**
	 * Raising this runs onUpgrade, which drops and recreates the schema and discards every stored
	 * row.
	 */
	private static final int DATABASE_VERSION = 3;

	/**
	 * open(Context) sets these, and the dbTmp overloads also replace db.
	 */
	private static Context curCtx = null;
	private static SQLiteDatabase db = null;
	private static DatabaseHelper DBHelper = null;
	static	Cursor ret = null;
	private static JsonProperties jsonProperties;
	




	/**
	 * A new map is made on each get() call, so a map returned earlier is not changed by later
	 * calls.
	 */
	private static HashMap<Integer, AppInstalled> recordSet = new HashMap<Integer, AppInstalled>();
	
	/**
	 * Set only by a get() that found rows, so an empty result leaves the previous count in place.
	 */
	private static int count=0;
	private static String where="";
	
	private static class DatabaseHelper extends SQLiteOpenHelper {
		
		private static final String TAG = "Appsfuel / DBAdapter - ";

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * A failing statement ends the loop, and its exception is printed, not rethrown.
		 */
		@Override
		public void onCreate(SQLiteDatabase _db) {
			
			try {
				// split drops the empty piece after the final ';', which leaves the CREATE TABLE
				// and four CREATE INDEX statements; each gets its ';' back.
				String[] queries = DATABASE_CREATE.split(";");
				for (String query : queries) {
					_db.execSQL(query + ";");
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {

			// Runs the same way whatever the old version is. Dropping a table in SQLite also
			// removes its indexes, so the index drops that follow find nothing to drop.
			db.execSQL("DROP TABLE IF EXISTS InstalledApps;");
			db.execSQL("DROP INDEX IF EXISTS env;");
			db.execSQL("DROP INDEX IF EXISTS env_category;");
			db.execSQL("DROP INDEX IF EXISTS env_title;");
			db.execSQL("DROP INDEX IF EXISTS uniq_env_type_url_appid;");
			onCreate(db);
		}
	}    

	/**
	 * Reopens with the context from the last open(Context) call and returns the shared handle,
	 * which is null if opening failed.
	 */
	public static SQLiteDatabase open() throws SQLException {
		DBAdapter.open(curCtx);
		return db;
	} 	   

	/**
	 * jsonProperties is rebuilt on every call, but a new helper is made only when no open handle
	 * exists. If opening fails, db is set to null and the exception is printed, not thrown.
	 */
	public static void open(Context ctx) throws SQLException {
		curCtx = ctx;
		jsonProperties = new JsonProperties(ctx);
		if (db==null || !db.isOpen()){
			DBHelper = new DatabaseHelper(ctx);
			try
			{
				db = DBHelper.getWritableDatabase();
			}
			catch (Exception e)
			{
				db = null;
				e.printStackTrace();
			}
		}
	}

	  /**
	   * db keeps its closed object, which is why the other methods test isOpen before they reopen.
	   */
	  public static void close() {
		if (db!=null && db.isOpen()){
			DBHelper.close();
		}
	  }
	
	  /**
	   * app_id is read as a string and parsed, so a non-numeric value throws
	   * NumberFormatException, and a missing key throws JSONException.
	   */
	  public static long insert(JSONObject app) throws JSONException, SQLException{ 
		  
		  AppInstalled values = new AppInstalled();
		  values.appid = Integer.parseInt(app.getString("app_id"));
		  values.env = jsonProperties.getEnv();
		  values.apptitle = app.getString("app_name");
		  values.apptype = "APPSFUEL";
		  values.appcategory= app.getString("category_name");
		  // Unix time in seconds.
		  values.ts=System.currentTimeMillis()/1000;
		  values.notification = true;  //only when install
		  values.itemOrder= DBAdapter.getNextOrder();    
		  return DBAdapter.insert(values);
	  };
	  
	  /**
	   * A bookmark keeps appid 0 and its url_real in appurl, so under the unique index two
	   * bookmarks differ only by URL.
	   */
	  public static long insertBookmark(JSONObject app) throws JSONException, SQLException{ 
		  
		  AppInstalled values = new AppInstalled();
		  values.env = jsonProperties.getEnv();
		  values.apptitle = app.getString("app_name");
		  values.apptype = "BOOKMARK";
		  values.appurl = app.getString("url_real");
		  values.appcategory= app.getString("category_name");
		  values.ts=System.currentTimeMillis()/1000;
		  values.notification = false;  //only when install
		  values.itemOrder= DBAdapter.getNextOrder();    
		  return DBAdapter.insert(values);
	  };

	  public static void delete(long idVal){ 
	         db.execSQL("DELETE from " + TABLE_NAME+ " WHERE id = "+ idVal );
	  };
	  
	  /**
	   * appid is written into the SQL text, while env is bound, so only rows of the current env
	   * are removed.
	   */
	  public static void deleteByAppid(long appid){
	         db.execSQL("DELETE from " + TABLE_NAME+ " WHERE appid = "+ appid + " and env=?;", new Object[]{ String.valueOf(jsonProperties.getEnv()) });
	  };
	  
	  /**
	   * The database is closed on both return paths, so a caller must open it again before using
	   * db.
	   */
	  public static boolean isInstalled(int appid){
		  if (db == null || !db.isOpen()){
				DBAdapter.open(curCtx);
			}	
			String query = "SELECT * from " + TABLE_NAME+ " WHERE appid = "+ appid + " and env=?;";
			Cursor mCursor = db.rawQuery(query, new String[]{ String.valueOf(jsonProperties.getEnv()) });
		    if (mCursor != null) {
			 mCursor.moveToFirst();
		    int count = mCursor.getCount();
			 if (count>0){
				 mCursor.close();
				 DBAdapter.close();
				return true;
			 }
			}
			mCursor.close();
            DBAdapter.close();
			return false;
	  }
	  
	  /**
	   * db keeps pointing at dbTmp after this returns.
	   */
	  public static int getNextOrder(SQLiteDatabase dbTmp) throws SQLException {
		  db = dbTmp; 
		  return DBAdapter.getNextOrder();
	  }
	  /**
	   * Reads min(itemOrder)-1 across every env, so a new row sorts before all others: a minimum
	   * of -3 gives -4. db must already be non-null.
	   */
	  public static int getNextOrder() {
		int count=0;
		  if (!db.isOpen()){
				DBAdapter.open(curCtx);
			}	
			Cursor mCursor = db.rawQuery("select min(itemOrder)-1 from "+TABLE_NAME+";", null);
							    
		    if (mCursor != null) {
			 mCursor.moveToFirst();
			 count		= mCursor.getInt(0);
			mCursor.close();
			}
			return count;
	  }
	  public static long insert(SQLiteDatabase dbTmp, AppInstalled data) throws SQLException, JSONException {
		  db = dbTmp; 
		  return DBAdapter.insert(data);
	  }
	  /**
	   * Returns the id of an existing matching row without inserting. Otherwise it returns the new
	   * rowid from db.insert. account is always a fixed placeholder, and launches keeps its column
	   * default.
	   */
	  public static long insert(AppInstalled data) throws SQLException, JSONException{ 
		  
		  ContentValues initialValues = new ContentValues();
		  long _id = 0;
		  initialValues.put("account", "dummyEmail");
		  initialValues.put("appid", data.appid);
		  initialValues.put("env", data.env);
		  initialValues.put("apptitle", data.apptitle);
		  initialValues.put("apptype", data.apptype);
		  initialValues.put("appcategory", data.appcategory);
		  initialValues.put("appurl", data.appurl);
		  initialValues.put("userappcategory", data.userappcategory);
		  initialValues.put("ts", data.ts);
		  initialValues.put("pushnotification", data.notification?1:0);
		  initialValues.put("itemOrder", data.itemOrder);
		  //check if exists
		  get(" appid = "+ data.appid + ";");


		  
		  // env=? is bound twice, to the current env and to data.env, so a record whose env
		  // differs from the current one never matches and is inserted.
		  Cursor mCursor = db.rawQuery("select id from " + TABLE_NAME + " WHERE env=? and env=? and apptype=? and appurl=? and appid = " + data.appid + ";",
				  new String[]{ String.valueOf(jsonProperties.getEnv()), String.valueOf(data.env), String.valueOf(data.apptype), String.valueOf(data.appurl) });
		  boolean exists = false;
		  if (mCursor != null) {
			  if (mCursor.moveToFirst()) {
				  exists = true;
				  _id = mCursor.getInt(0);
			  }
			  mCursor.close();
		  }
		  if (!exists) {
			  // The second argument is nullColumnHack, which is consulted only when the values are
			  // empty, and here they never are. db.insert returns -1 on an error such as a
			  // unique-index conflict.
			  _id = db.insert(TABLE_NAME, "account, appid,env,apptitle,apptype,appcategory,appurl,ts,pushnotification,itemOrder", initialValues);
		  }
		  return _id;
	  };


	  
	  /**
	   * Key 0 is always "MY SITES", and the current env's distinct categories follow at keys 1..n;
	   * for example, GAMES and NEWS give {0:"MY SITES",1:GAMES,2:NEWS}. getCategory depends on
	   * these keys.
	   */
	  public static HashMap<Integer, String> getCategories() {
		  HashMap<Integer, String> categoryList = new HashMap<Integer, String>();
		  int counter = 0;
		  categoryList.put(counter,"MY SITES");
		  
		  if (!db.isOpen()){
				DBAdapter.open(curCtx);
			}	
			String query = "select distinct(appcategory) from " + TABLE_NAME+ " where env=?;";
			Cursor mCursor = db.rawQuery(query, new String[]{ String.valueOf(jsonProperties.getEnv()) });
		    if (mCursor != null) {
			 mCursor.moveToFirst();
		    if (mCursor.getCount() != 0) {
		     // loop thru rows
		     while(!mCursor.isAfterLast())
		     {
		    		 counter++;
		    		 categoryList.put(counter,mCursor.getString(0));
		    		 mCursor.moveToNext();
		      }
		     
		    }
		    mCursor.close();
		    }
		  return categoryList;
	  }
	  
	  public static HashMap<Integer, AppInstalled> get() throws SQLException {
		  return DBAdapter.get("");
	  }
	  /**
	   * The where fragment is appended as raw SQL after the env filter, and values are bound to
	   * its '?' after env. Results are keyed 0..n-1 in itemOrder order, and recordSet is replaced
	   * on every call.
	   */
	  public static HashMap<Integer, AppInstalled> get(String where, String... values) throws SQLException {
		    DBAdapter.where=where;	  
		    recordSet = new HashMap<Integer, AppInstalled>();
			if (db==null)
				DBAdapter.open(curCtx);

			if (!db.isOpen()){
				DBAdapter.open(curCtx);
			}

			// != compares references, so the "and" is left out only for the literal "" that get()
			// passes. For example, get("appcategory = ?", "GAMES") binds args [env, "GAMES"].
			String query = "select * from " + TABLE_NAME+ " WHERE env=? " + (where != ""? " and " + where:"") + " order by itemOrder" ;
            jsonProperties.log(TAG," get->" + query);

		    // env goes first because its ? comes before any ? in the where fragment.
		    String[] args = new String[values.length + 1];
		    args[0] = String.valueOf(jsonProperties.getEnv());
		    System.arraycopy(values, 0, args, 1, values.length);
		    Cursor mCursor = db.rawQuery(query, args);
		    if (mCursor != null) {
			 mCursor.moveToFirst();
		    if (mCursor.getCount() != 0) {
		     // loop thru rows
		     int counter = 0;
		     while(!mCursor.isAfterLast())
		     {
		    	 AppInstalled record = new AppInstalled();
		    	 counter++;
		    	 
		    	 record.appid = mCursor.getInt(mCursor.getColumnIndex("appid"));
		    	 record.id = mCursor.getInt(mCursor.getColumnIndex("id"));
		    	 record.env = mCursor.getString(mCursor.getColumnIndex("env"));
		    	 record.apptitle = mCursor.getString(mCursor.getColumnIndex("apptitle"));
		    	 record.apptype = mCursor.getString(mCursor.getColumnIndex("apptype"));
		    	 record.appcategory = mCursor.getString(mCursor.getColumnIndex("appcategory"));
		    	 record.appurl = mCursor.getString(mCursor.getColumnIndex("appurl"));
		    	 record.ts = mCursor.getLong(mCursor.getColumnIndex("ts"));
		    	 record.notification = (mCursor.getInt(mCursor.getColumnIndex("pushnotification")) == 1);
		    	 record.itemOrder = mCursor.getInt(mCursor.getColumnIndex("itemOrder"));
		    	 record.lanches = mCursor.getInt(mCursor.getColumnIndex("launches"));
		    	 // Keys run from 0 in cursor order, and the cursor is sorted by itemOrder.
		    	 recordSet.put(counter-1, record);
		        mCursor.moveToNext();
		      }
		    DBAdapter.count=counter;
		    }
		    mCursor.close();
		    }
		  return recordSet;
	  }

	  /**
	   * The apps of the category that getCategories() lists under key id.
	   */
	  public static HashMap<Integer, AppInstalled> getCategory(int id) {
		  // Runs the category query first, then binds the looked-up name to the ? in get.
		  return DBAdapter.get("appcategory = ?", getCategories().get(id));
	  }
	  
	  /**
	   * Swaps the itemOrder of two rows by primary key, so orders 5 and -2 become -2 and 5. The
	   * two updates run without a transaction, and both ids must exist because moveToFirst is not
	   * checked.
	   */
	  public static void swapApp(int startid, int destid) {
		  int startOrder = 0;
		  int endOrder = 0;
		  Cursor mCursor = db.rawQuery("select itemOrder from " + TABLE_NAME + " where id="+startid+";", null);
		  if (mCursor != null){
			  mCursor.moveToFirst();
			  startOrder = mCursor.getInt(0);
			  mCursor.close();
			  mCursor = db.rawQuery("select itemOrder from " + TABLE_NAME + " where id="+destid+";", null);

			  if (mCursor != null){
				  mCursor.moveToFirst();				  
				  endOrder = mCursor.getInt(0);
				  mCursor.close();
				  db.execSQL("UPDATE " + TABLE_NAME+ " SET itemOrder= " + endOrder + " WHERE id = "+ startid+";");
				  db.execSQL("UPDATE " + TABLE_NAME+ " SET itemOrder= " + startOrder + " WHERE id = "+ destid+";");
			  }
		  }
	  }


	  /**
	   * Turns the target row into a folder whose appurl is its own id. It files the dragged app
	   * under it and stores the target app again as a new row. Any throwable leaves the
	   * transaction unmarked, so endTransaction rolls it back and false is returned.
	   */
	  public static boolean updateToDir(AppInstalled appDest, AppInstalled startDragApp) throws JSONException {
		  boolean done = false;
		  try {
			  db.beginTransaction();
			  // The target row becomes the folder in place and keeps its id and itemOrder; row 12,
			  // for example, gets appurl '12'.
			  db.execSQL("UPDATE " + TABLE_NAME+ " SET appid=0, apptitle='', apptype='DIR', appurl='"+appDest.id+"' WHERE id = "+ appDest.id +";");
			  db.execSQL("UPDATE "+ TABLE_NAME + " SET userappcategory='"+appDest.id + "' WHERE id = "+startDragApp.id+";");
			  
			  // appDest still holds the target's old title, type and appid, so insert stores it as
			  // a new row inside the folder with the same itemOrder. The duplicate check finds no
			  // match because the original row now has apptype DIR.
			  appDest.userappcategory = String.valueOf(appDest.id);
			  DBAdapter.insert(appDest);	
			  db.setTransactionSuccessful();
			  done = true;
        } catch (Throwable i_excpt) {
                // a failure leaves the transaction unmarked, so it is rolled back and false is returned
        }
        // Commits only if setTransactionSuccessful ran; otherwise it rolls back.
        db.endTransaction();	

	  
		  return done;
	  }
	  
	  
	  
	  /**
	   * Always returns true.
	   */
	  public static boolean updateAppToDir(int dirID, AppInstalled startDragApp) {

		  db.execSQL("UPDATE "+ TABLE_NAME + " SET userappcategory='"+ dirID + "' WHERE id = "+startDragApp.id+";");
		  return true;
	  }
	  
	  
	  
	  
	  /**
	   * Returns the current env's members of the folder, ordered by itemOrder.
	   */
	  public static HashMap<Integer, AppInstalled> getDirList(int dirId) {
		  return DBAdapter.get("userappcategory = '" + dirId +"'");
	  }
		  
	  
	  
	  /**
	   * Moves the app to the end of the list and out of its folder. When at most one member
	   * remains, the folder row is deleted and any remaining member takes the folder's position.
	   * Returns true when the folder row was deleted.
	   */
	  public static boolean updateAppOutsideDir(int dirID, int appID) {
		  boolean deleted = false;
		  
		  //Get maxItemPosition
		  int maxItemPosition = 1;
		  
		  // The aggregate returns exactly one row across every env, so a maximum of 9 puts the app
		  // at 10.
		  Cursor mCursor = db.rawQuery("select max(itemOrder) from " + TABLE_NAME + ";", null);
		  if (mCursor != null){
			  int count = mCursor.getCount();
			  if (count == 1) {
				  mCursor.moveToFirst();
				  maxItemPosition = mCursor.getInt(0) + 1;
			  }
			  mCursor.close();
		  }
		  //Get dir position
		  mCursor = db.rawQuery("select itemOrder from "+ TABLE_NAME + " where id=" + dirID + ";", null);
		  // If no folder row is found, this fallback value is used.
		  int positionDirValue = maxItemPosition + 1;
		  if (mCursor != null) {
			  int count = mCursor.getCount();
			  if (count == 1) {
				  mCursor.moveToFirst();
				  positionDirValue = mCursor.getInt(0);
			  }
			  mCursor.close();
		  }
		  /*UPDATE APP*/
		  db.execSQL("UPDATE "+ TABLE_NAME + " SET userappcategory='', itemOrder=" + maxItemPosition + " WHERE id = "+appID+";");
		  /*REMOVE DIR LIST*/
		  mCursor = db.rawQuery("select * from " + TABLE_NAME + " where userappcategory='" + dirID + "';", null);
		  if (mCursor != null) {
			  int count = mCursor.getCount();
			  mCursor.close();
			  // Counts the members left after the move: in a two-app folder one remains, so the
			  // folder is dissolved.
			  if (count <= 1){
				  db.execSQL("delete from " + TABLE_NAME + " where id=" + dirID+ ";");
				  deleted = true;
				  // The remaining member, if any, takes the folder's itemOrder and its place in
				  // the list.
				  db.execSQL("update " + TABLE_NAME + " set userappcategory='', itemOrder=" + positionDirValue + " where userappcategory='" + dirID +"'");
			  }
		  }

		  return deleted;
	  }
	  public static void updateDirName(int dirID, String newTitle) {
		  // Doubling each single quote keeps it inside the SQL literal, so it's becomes it''s.
		  String newTitleClean = newTitle.replaceAll("'", "''");
		db.execSQL("update " + TABLE_NAME + " SET apptitle='"+newTitleClean+"' where id="+dirID+";");
	  }
	  
	  /**
	   * Counts the launch on every row with this appid, in every env.
	   */
	  public static void increaseLaunch(int appId) {
		  db.execSQL("update " + TABLE_NAME + " SET launches=launches +1 where appid="+appId+";");
	  }
}
