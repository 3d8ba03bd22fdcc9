/*
 * Handles the reminder alarm broadcast by reading the app's shared preferences and either removing
 * the reminder or posting it. When alerts are off it cancels notification 1 and does nothing else.
 * When alerts are on and the daily cap is not reached, it posts the reminder, adds one to the
 * count stored under DashBoard.NOTIFICATION_COUNT_KEY and asks DashBoard.SheduleNotification for
 * the next alarm. ResetBroadcastReceiver sets that count back to 0. Once the cap is reached,
 * neither the notification nor the rescheduling happens.
 */
package nl.ralrivan.free.drinkwater;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.provider.Settings.Secure;

public class NotifierBroadcastReceiver extends BroadcastReceiver {
	
	final int STATUS_ICON = R.drawable.notificationwhite48x48;
	/**
	 * notify and cancel both use this id, so each new reminder replaces the one still shown.
	 */
	final int NOTIFIER_ID = 1;

    public void onReceive(Context context, Intent intent) {
        LogHelper.i("NotifierBroadcastReceiver.onStart");
        
        SharedPreferences settings = context.getSharedPreferences(DashBoard.PREF_FILENAME, 0);
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		if (settings.getBoolean(context.getResources().getString(R.string.usealerts), DashBoard.USE_ALERTS_DEFAULT) == false)
		{
			// If no notification needed, remove notification
	
			mNotificationManager.cancel(NOTIFIER_ID);
			LogHelper.i("Notifications are off");
		}
		else
		{
			// Counts the reminders posted since the last daily reset; it starts at 0 when the key
			// is missing.
			int cnt = settings.getInt(DashBoard.NOTIFICATION_COUNT_KEY, 0);
			// The cap is stored as a string, with "0" when unset. This parse sits outside the try,
			// so a non-numeric value throws out of onReceive.
			int max = Integer.parseInt(settings.getString(context.getResources().getString(R.string.maxNotificationsKey), "0"));
	
			// A cap of 0 means no limit. With max 3 and cnt 2 a reminder is posted and cnt becomes
			// 3; the next alarm finds 3 < 3 false and skips everything.
			if (max == 0 || cnt < max) // check if we have reached the maximum number of notifications for today
			{
		        // Create notification
		        
		        CharSequence tickerText = "Drink water";
		        long when = System.currentTimeMillis();
		        
		        try {
			        Notification notification = new Notification(STATUS_ICON, tickerText, when);
			       
			        notification.flags |= Notification.FLAG_AUTO_CANCEL;
			        
			        LogHelper.i("NotifierBroadcastReceiver.OnReceive: Get id");
			        // Sound, vibration and LED are set only when an ANDROID_ID is returned;
			        // otherwise the reminder is posted silently.
			        String android_id = Secure.getString(context.getContentResolver(),Secure.ANDROID_ID);
			        if (android_id != null){
			      	   LogHelper.i("NotifierBroadcastReceiver.OnReceive: Set sound & vibrate");
			      	   
			      	   // Set notification sound:

			      	   String defaultUri = Settings.System.DEFAULT_NOTIFICATION_URI.toString();
			        	// Uses the ringtone URI the user stored, falling back to the system
			        	// default notification sound when none is stored.
			        	notification.sound = Uri.parse(settings.getString(context.getResources().getString(R.string.notificationSoundKey), defaultUri));
			        	
					 // Set vibrate:

				     String prefVibrate = context.getResources().getString(R.string.vibrateKey);
					Boolean vibrate = settings.getBoolean(prefVibrate, false);
					// Vibration is added only when the preference is true; an unset preference
					// counts as off.
					if (vibrate == true) notification.defaults |= Notification.DEFAULT_VIBRATE;
			        	
			        	LogHelper.i("NotifierBroadcastReceiver.OnReceive: Set leds");
			           //Sets the color of the LED
			           notification.ledARGB = 0xff00ff00; 
			           //Sets the duration of the LED on
			           notification.ledOnMS = 600; 
			           //Sets the duration of the LED off
			           notification.ledOffMS = 1000; 
			           //Turns on the LED indicator
			           notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			        }
			        
			        // Create a pending intent to be delivered when selected.
			        CharSequence contentTitle = context.getResources().getText(R.string.app_name); 
			        CharSequence contentText = context.getResources().getText(R.string.notifybehindschedule);
			        Intent notificationIntent = new Intent();
			        // Wraps an empty intent with request code 0 and no flags; this becomes the
			        // action when the reminder is tapped.
			        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
			        
			        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);      
			      
			        // Notify the status bar of our notification
			        mNotificationManager.notify(NOTIFIER_ID, notification); 
			        
			        // increase counter
			        SharedPreferences.Editor editor = settings.edit();
					// The count goes up only after notify returns. An exception earlier in the try
					// leaves the count unchanged.
					cnt++;
					editor.putInt(DashBoard.NOTIFICATION_COUNT_KEY, cnt);
					editor.commit();
		           
			    }
		        catch (Exception ex)
				{
		        	// Exceptions while building or posting are logged and swallowed, so the alarm
		        	// below is still rescheduled.
		        	LogHelper.e(ex.toString());
				}
		        
				// Make sure the alarm is rescheduled
		        DashBoard.SheduleNotification(context);
			}
	        
        } // 'if useAlerts'
     }
}
