/*
 * Opens the SQLite database holding the drink log, a single table with one row per drink: an
 * auto-increment _id and a timestamp in epoch milliseconds. Creating the database also stores the
 * system default notification sound URI in the shared preferences. Going from version 1 to 2
 * stores that sound URI too and rewrites the drink target preference from an int to a String under
 * the same key.
 */
package nl.ralrivan.free.drinkwater;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String TABLENAME_DRINKLOG = "drinklog";
	public static final int INVALID_KEY = -1;
    /**
     * Changing this number makes SQLiteOpenHelper call onUpgrade with the old and new versions.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "drinklog.db";

    protected Context context;
    
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }
    
    public void onCreate(SQLiteDatabase db) {      
        createDatabase(db);
        SharedPreferences settings = context.getSharedPreferences(DashBoard.PREF_FILENAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();			    
        // Runs only when the database file is first created, so the sound preference is seeded
        // once per install.
        String defaultSoundUri = android.provider.Settings.System.DEFAULT_NOTIFICATION_URI.toString();
        editor.putString(context.getResources().getString(R.string.notificationSoundKey), defaultSoundUri);
		editor.commit();
    	LogHelper.i("Notification sound set to: "+defaultSoundUri);

    }

	private void createDatabase(SQLiteDatabase db) {
		StringBuilder sqlCmd = new StringBuilder();
		
		// Gives CREATE TABLE drinklog (_id INTEGER PRIMARY KEY AUTOINCREMENT,timestamp INTEGER);
		sqlCmd.append("CREATE TABLE ").append(TABLENAME_DRINKLOG).append(" (");
		sqlCmd.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sqlCmd.append("timestamp INTEGER");
		sqlCmd.append(");");
		db.execSQL(sqlCmd.toString());

	}
    
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	if(oldVersion == 1 && newVersion == 2) {
    		try {
    			// Get settings
    			SharedPreferences settings = context.getSharedPreferences(DashBoard.PREF_FILENAME,Context.MODE_PRIVATE);
    			SharedPreferences.Editor editor = settings.edit();			    
    			// V2 : add notificationSound preference
    			String defaultSoundUri = android.provider.Settings.System.DEFAULT_NOTIFICATION_URI.toString();
    			editor.putString(context.getResources().getString(R.string.notificationSoundKey), defaultSoundUri);
    			editor.commit();
    			LogHelper.i("Notification sound set to: "+defaultSoundUri);
	    		// drinktarget into String type instead of Integer
    	        String currentValue = String.valueOf(settings.getInt(context.getResources().getString(R.string.drinktarget),DashBoard.DAILY_CONSUMPTION_DEFAULT));
 				editor.putString(context.getResources().getString(R.string.drinktarget), currentValue);
 				editor.commit();
			    LogHelper.i("Consumption target succesfully converted to String type");
    		}catch (Exception e){
    			e.printStackTrace();
    	    	LogHelper.i("Consumption target could not be converted to String type: "+e.toString());
    		}
    	}
    	
        // For a target version of 1, the log table is dropped and recreated, and every stored
        // drink is lost.
        if (newVersion == 1) {
            StringBuilder sqlCmd = new StringBuilder();
            sqlCmd.append("DROP TABLE ").append(TABLENAME_DRINKLOG);
            db.execSQL(sqlCmd.toString());
            
            createDatabase(db);
            
        }
        
    }
    
	/**
	 * Maps true to 1 and false to 0; a null argument throws NullPointerException when it is
	 * unboxed.
	 */
	public static Integer databaseBoolean(Boolean value) {
		if (value) {
			return Integer.valueOf(1) ;
		} else {
			return Integer.valueOf(0) ;
		}
	}
}
