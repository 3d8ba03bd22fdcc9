package nl.ralrivan.free.drinkwater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.GregorianCalendar;

/**
 * Called when the alarm goes off at the 'daily reset time'
 */
public class ResetBroadcastReceiver extends BroadcastReceiver {
	
	// To be able to get the id we need to save it
	protected Integer appWidgetId = 0;
	
	/**
	 * Runs at the daily reset time. It zeroes the drink count and the reminder count, redraws the
	 * widget, and then schedules the next reset and reminder.
	 */
	public void onReceive(Context context, Intent intent)
	{
		// Get the appWidgetId from the intent      
    	this.appWidgetId = intent.getIntExtra("appWidgetId", 0);	
    	LogHelper.i("ResetBroadcastReceiver.onReceive called");
    	LogHelper.i("appWidgetId = " +appWidgetId);
		
    	// Reset our counter and display
		GregorianCalendar now = new GregorianCalendar();
		LogHelper.i("Reseting drinkcount at " + String.valueOf(now.get(GregorianCalendar.HOUR_OF_DAY)) + ":" + String.valueOf(now.get(GregorianCalendar.MINUTE)) + ":"  + String.valueOf(now.get(GregorianCalendar.SECOND)));
		
		DrinkCount cnt = new DrinkCount(context);
		cnt.reset();
		
    	// reset notification count as well
		SharedPreferences settings = context.getSharedPreferences(DashBoard.PREF_FILENAME, 0);
    	SharedPreferences.Editor editor = settings.edit();
	    // Zeroing this lets NotifierBroadcastReceiver post again after it reached its daily cap.
	    editor.putInt(DashBoard.NOTIFICATION_COUNT_KEY, 0);
	    editor.commit();
		
		// Runs after both counters are zeroed, so the widget shows the reset state. The next reset
		// is scheduled only after this reset is done.
		Widget.updateWidget(context, appWidgetId);
		
		// Now that our reset is done, schedule the next one
		Widget.scheduleReset(context, appWidgetId);
		
		// Make sure the notification alarm is rescheduled
		DashBoard.SheduleNotification(context);
	}
}
