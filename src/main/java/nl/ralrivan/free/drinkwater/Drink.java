/*
 * Static helpers that read and write the drink log table. Each call opens its own DatabaseHelper
 * and closes the database before returning, so no connection is shared between calls. Rows hold
 * epoch-millisecond timestamps, and days are bounded by local midnight.
 */
package nl.ralrivan.free.drinkwater;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Drink {
	
    public static void WriteToLog(Context context, Long timestamp)
    {
        DatabaseHelper mDatabase = new DatabaseHelper(context);
        SQLiteDatabase db = mDatabase.getWritableDatabase() ;
        
        StringBuilder sqlCmd = new StringBuilder();
        // The NULL first value lets SQLite assign the next _id.
        sqlCmd.append("INSERT INTO ").append(DatabaseHelper.TABLENAME_DRINKLOG).append(" VALUES(");
        sqlCmd.append("NULL, ");
        sqlCmd.append(timestamp.toString());
        sqlCmd.append(");");

      	db.execSQL(sqlCmd.toString());
        db.close();
  }
    

    public static void RemoveLastFromLog(Context context) {
        DatabaseHelper mDatabase = new DatabaseHelper(context);
        SQLiteDatabase db = mDatabase.getWritableDatabase() ;
        // get MAX(timestamp)
        String sqlCmd = "select MAX(timestamp) from drinklog";
        Cursor c = db.rawQuery(sqlCmd, null);
        c.moveToFirst();
        if (!c.isAfterLast()) {
        	Long lastEntry=c.getLong(0);
        	c.close();
        	// Only delete todays entries
			GregorianCalendar today = new GregorianCalendar() ;
	        today.set(Calendar.HOUR_OF_DAY, 0);
	        today.set(Calendar.MINUTE, 0);
	        today.set(Calendar.SECOND, 0);
	        today.set(Calendar.MILLISECOND, 0);
        	// Strictly after midnight, so an empty table (0) or a row from an earlier day deletes
        	// nothing.
        	if (lastEntry > today.getTimeInMillis()) {
                StringBuilder deleteCmd = new StringBuilder();
                deleteCmd.append("DELETE FROM ").append(DatabaseHelper.TABLENAME_DRINKLOG)
                							.append(" WHERE timestamp=");
                // Deletes every row sharing the newest timestamp, not just one.
                deleteCmd.append(lastEntry.toString());
                deleteCmd.append(";");
              	db.execSQL(deleteCmd.toString());
        	} else {
        		LogHelper.i("Attempt to delete entry before today. Delete is ignored.") ;
        	}
        }
        db.close();
    }

	/**
	 * Counts log rows with timestamp strictly between day and the same time on the next day (23 or
	 * 25 h later when daylight saving time changes); day is expected to be a local midnight. A row
	 * at exactly midnight falls in neither day.
	 */
	public static Integer getDayCount(Context context, Long day) {
		Integer returnValue=0;
        GregorianCalendar nextDay = new GregorianCalendar();
        nextDay.setTimeInMillis(day);
        // Adding one calendar day keeps the local wall-clock time, which is why the span can be 23
        // or 25 hours.
        nextDay.add(Calendar.DATE, 1);
        Long endOfDay=nextDay.getTimeInMillis();
	    DatabaseHelper mDatabase = new DatabaseHelper(context);
        SQLiteDatabase db = mDatabase.getWritableDatabase() ;
		String sqlCmd="select COUNT(*) from " + DatabaseHelper.TABLENAME_DRINKLOG +
		 	 " WHERE timestamp > "+day.toString()+
		 	 " AND timestamp < "+endOfDay.toString();
        Cursor c = db.rawQuery(sqlCmd, null);
        c.moveToFirst();
        if(!c.isAfterLast()) {
        	returnValue=c.getInt(0);
        }
        c.close();
        db.close();
		return returnValue;
	}
	

	}
