/*
 * Wraps today's drink count stored in shared preferences and can recompute it from the log. get
 * and set read and write DRINK_COUNT_KEY directly, with 0 when it is missing, while readCount
 * counts today's log rows; DashBoard compares the two to repair the stored count.
 */
package nl.ralrivan.free.drinkwater;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DrinkCount {
	Context context;
	SharedPreferences settings;
	
	public DrinkCount(Context context){
		this.context=context;
        settings= context.getSharedPreferences(DashBoard.PREF_FILENAME, Context.MODE_PRIVATE);
	}
	
	public void reset() {
        SharedPreferences.Editor editor = settings.edit();
		editor.putInt(DashBoard.DRINK_COUNT_KEY, 0);                
		// commit writes synchronously, so a read right after sees the new value.
		editor.commit();
	}
	
	public int get() {
        return settings.getInt(DashBoard.DRINK_COUNT_KEY, 0);
	}

	public void set(int value) {
        SharedPreferences.Editor editor = settings.edit();
		editor.putInt(DashBoard.DRINK_COUNT_KEY, value);                
		editor.commit();
	}

	public int readCount() {
		GregorianCalendar calendar=new GregorianCalendar() ;
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Counts log rows after today's local midnight; a row stamped exactly at midnight is not
        // counted.
        return Drink.getDayCount(context, calendar.getTimeInMillis()) ;
	}
}
