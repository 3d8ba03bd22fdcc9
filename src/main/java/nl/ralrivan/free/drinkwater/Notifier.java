package nl.ralrivan.free.drinkwater;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.provider.Settings.Secure;

/**
 * Started service that posts or clears the reminder notification, reschedules the next alarm only
 * when alerts are on, and then stops itself.
 */
public class Notifier extends Service {
	
	final int STATUS_ICON = R.drawable.notificationwhite48x48;
	/**
	 * NotifierBroadcastReceiver uses the same ID 1, so a new reminder from either one replaces the
	 * previous reminder and either one can cancel it.
	 */
	final int NOTIFIER_ID = 1;

	@Override
	public IBinder onBind(Intent intent) {
		// This is a started service only, so no binding
		return null;
	}

    public void onStart(Intent intent, int startid) {
        super.onStart(intent, startid);
        LogHelper.i("Notifier.onStart");
        
        SharedPreferences settings = getSharedPreferences(DashBoard.PREF_FILENAME, 0);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		// With alerts off, the notification is cancelled and no alarm is rescheduled from here, so
		// reminders stay stopped until something else schedules one.
		if (settings.getBoolean(getResources().getString(R.string.usealerts), DashBoard.USE_ALERTS_DEFAULT) == false)
		{
			// If no notification needed, remove notification
	
			mNotificationManager.cancel(NOTIFIER_ID);
			LogHelper.i("Notifications are off");
		}
		else
		{
	        // Create the notification to be displayed in statusbar
	        Context context = getApplicationContext();
	        CharSequence tickerText = "Drink water";
	        long when = System.currentTimeMillis();
	        
	        try {
		        Notification notification = new Notification(STATUS_ICON, tickerText, when);
		       
		        // Tapping the notification also dismisses it.
		        notification.flags |= Notification.FLAG_AUTO_CANCEL;
		        
		        LogHelper.i("Notifier.OnStart: Get id");
		        String android_id = Secure.getString(getContentResolver(),Secure.ANDROID_ID);
		        // Sound, vibration and LED are added only when ANDROID_ID can be read; otherwise
		        // the notification is posted silently.
		        if (android_id != null){
		      	   LogHelper.i("Notifier.OnStart: Set sound & vibrate");
		        	notification.defaults |= Notification.DEFAULT_SOUND;
		        	notification.defaults |= Notification.DEFAULT_VIBRATE;
		        	
		        	LogHelper.i("Notifier.OnStart: Set leds");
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
		        CharSequence contentTitle = getResources().getText(R.string.app_name); 
		        CharSequence contentText = getResources().getText(R.string.notifybehindschedule);
		        Intent notificationIntent = new Intent();
		        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		        
		        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);      
		      
		        // Notify the status bar of our notification
		        mNotificationManager.notify(NOTIFIER_ID, notification); 
	        }
	        catch (Exception ex)
	        {
	        	// A failure is only logged, and the reschedule below still runs, so one failed
	        	// reminder does not end the series.
	        	LogHelper.e(ex.toString());
	        }
        
	        // Make sure the alarm is rescheduled
	      	DashBoard.SheduleNotification(this);
 
        }
        // Runs on both branches, so each start does one pass and ends the service.
        stopSelf(); // Stop the service since we are done
    }
    
    public void onCreate() {
        super.onCreate();
        LogHelper.i("Notifier.onCreate");
    }
}
