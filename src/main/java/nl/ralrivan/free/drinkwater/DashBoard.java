/*
 * Main popup screen: four buttons record a drink, undo the last one, open the seven-day graph or
 * open preferences, and a tap anywhere else closes it. Today's drink count is kept in shared
 * preferences under DRINK_COUNT_KEY, while each drink is also stored as a timestamped row through
 * Drink; onStart rebuilds the stored count from those rows when the two disagree. After each add
 * or undo, the widget whose id came with the launching intent is refreshed and SheduleNotification
 * re-arms one reminder alarm. ResetDrinkCount and SheduleNotification are static and need only a
 * Context, so they can run without this activity.
 */
package nl.ralrivan.free.drinkwater;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DashBoard extends Activity {

	/**
	 * Name of the shared preferences file that DrinkCount and DatabaseHelper also open, so every
	 * class reads and writes the same settings.
	 */
	public static String PREF_FILENAME="preferences";
	public static String DRINK_COUNT_KEY="drinkcount";
	public static String CURENT_DATE_KEY="currentdate";
	public static String ALARM_DELAY_KEY="alarmdelay";
	public static String NOTIFICATION_COUNT_KEY="notificationcountkey";
	public static String INSTRUCTIONS_SHOWN_KEY="areinstructionsshown";
	
	public static Integer DAILY_CONSUMPTION_DEFAULT=6;
	public static Boolean USE_ALERTS_DEFAULT=false;
	public static Boolean INSTRUCTIONS_SHOWN_DEFAULT=false;
	/**
	 * Used by SheduleNotification when no delay is stored; it is multiplied by 60 000 to get
	 * milliseconds, so 120 gives a two-hour spacing between reminders.
	 */
	public static Integer ALARM_DELAY_DEFAULT=120; // Minutes
	/**
	 * 60*60*1000 = 3 600 000 ms.
	 */
	public static Long NOTIFICATION_DELAY=Long.valueOf(60*60*1000); // Default 1 hour
	
	ImageButton addButton ;	
	/**
	 * Re-read from the launching intent in each handler; it is INVALID_APPWIDGET_ID when the
	 * activity was not started with that extra.
	 */
	protected Integer appWidgetId=0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.dashboard);
	    appWidgetId=this.getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
	    LogHelper.i("Dashboard.onCreate appWidgetId="+this.appWidgetId);
	    RelativeLayout fullScreen = (RelativeLayout)findViewById(R.id.PopupLayout);
	    addButton = (ImageButton)findViewById(R.id.ImgButton1);
	    ImageButton undoButton = (ImageButton)findViewById(R.id.ImgButton2);
	    ImageButton graphButton = (ImageButton)findViewById(R.id.ImgButton3);
	    ImageButton preferencesButton = (ImageButton)findViewById(R.id.ImgButton4);

	    // A tap on the background layout closes the popup.
	    fullScreen.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {  
				finish();
			}
		});
	    
	    addButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {  
				appWidgetId=getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
			    LogHelper.i("Dashboard.onClick + appWidgetId="+appWidgetId);
				//=======================================================================================
				// Increase count 
				//=======================================================================================
				DrinkCount drinkCount = new DrinkCount(DashBoard.this);
				int count = drinkCount.get();
				count++;
				// The count is committed before SheduleNotification runs, because that method
				// reads DRINK_COUNT_KEY from preferences to place the next alarm.
				drinkCount.set(count);
                
		        // Write to log
		        Drink.WriteToLog(DashBoard.this, System.currentTimeMillis());

		        updateWidget();
                
                // cancel remaining notifications for previous drinks.
				LogHelper.i("Cancel notifications");
				NotificationManager mNotificationManager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		    	// Clears reminders already shown; the alarm armed next lives in AlarmManager, so
		    	// this call does not remove it.
		    	mNotificationManager.cancelAll();
                
		    	// Schedule next notification
		    	SheduleNotification(DashBoard.this);

                postAction();
                
			}
		});
	    
	    undoButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {  
				appWidgetId=getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
			    LogHelper.i("Dashboard.onClick - appWidgetId="+appWidgetId);
				DrinkCount drinkCount = new DrinkCount(DashBoard.this);
				int count = drinkCount.get();				
				// Undo does nothing at zero, so the count never goes negative.
				if (count>=1) {  
					 // Decrement count
					count--;
					drinkCount.set(count);
			        updateWidget();

			        // Removes the newest log row only if it is from today, so an undo just after
			        // midnight lowers the count without touching yesterday's log.
			        Drink.RemoveLastFromLog(DashBoard.this);
			        
                    // Schedule a next notification
			        SheduleNotification(DashBoard.this);

                    // cancel remaining notifications for previous drink ;-).
                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    LogHelper.i("Cancel notifications");
                    // Running cancelAll after the new alarm is armed is harmless, since it only
                    // clears notifications already on screen.
                    mNotificationManager.cancelAll();                    

					postAction();
				}
			}
		});
	    
	    graphButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {  
				appWidgetId=getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
				Intent intent = new Intent(DashBoard.this,DrinkGraph.class);
				// The widget id is passed on so the opened screen can act on the same widget.
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				startActivity(intent);
				postAction();
			}
		});
	    
	    preferencesButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {  
				appWidgetId=getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
				Intent intent = new Intent(DashBoard.this,Preferences2.class);
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				startActivity(intent);
				postAction();
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		appWidgetId=this.getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
	    LogHelper.i("Dashboard.onStart appWidgetId="+this.appWidgetId);
	    //==========================================================================
	    // Correct count if needed.
	    //==========================================================================
	    DrinkCount drinkCount=new DrinkCount(DashBoard.this);
		Integer countActual=drinkCount.get();
		// The count of today's log rows is the reference value; the preference count is
		// overwritten with it whenever they differ, and the widget is then redrawn.
		Integer countExpected=drinkCount.readCount();
		if (countActual != countExpected) {
        	LogHelper.e("Dashboard.onCreate: Drink count expected "+countExpected.toString()+
        					",  actual is "+countActual.toString()+". Value is corrected.");
        	drinkCount.set(drinkCount.readCount());
			Widget.updateWidget(DashBoard.this, appWidgetId);
		} 
	}
	
   void postAction() {
    }

   /**
    * Once a date has been stored, every call sets the count to zero and records today's midnight;
    * the very first call, when no date is stored yet (read as 0), only stores the date and leaves
    * the count alone.
    */
   public static void ResetDrinkCount(Context context, int appWidgetId) {
    	LogHelper.i("ResetDrinkCount called");
		SharedPreferences settings = context.getSharedPreferences(PREF_FILENAME,MODE_PRIVATE);
        Long currentDate = settings .getLong(CURENT_DATE_KEY, 00);
        
        GregorianCalendar calendar = new GregorianCalendar() ;
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Local midnight of the current day in epoch milliseconds.
        Long today = calendar.getTimeInMillis() ;
        if (currentDate == 0 ) {
        	LogHelper.i("Current date is null");
    		SharedPreferences.Editor editor = settings.edit();			    
            editor.putLong(CURENT_DATE_KEY, today); 
    		editor.commit();
        } else {
        	LogHelper.i(currentDate.toString()+"="+today.toString()) ;
        	LogHelper.i("Resetting drinkcount");
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(DRINK_COUNT_KEY, 0);
            editor.putLong(CURENT_DATE_KEY, today);
            editor.commit();
            Widget.updateWidget(context, appWidgetId);
		}

    }

    
    private void updateWidget(){
        Widget.updateWidget(this, appWidgetId);
    }
    
    /**
     * Keeps at most one pending reminder: any alarm for NotifierBroadcastReceiver with request
     * code 0 is cancelled first, and a new one is set only when alerts are enabled, the delay is
     * positive and the computed time is no later than 22:00 today.
     */
    public static void SheduleNotification(Context context) {
    	// cancel notifications scheduled for previous drink ;-).
    	PendingIntent pendingIntent=PendingIntent.getBroadcast(context, 0, new Intent(context,NotifierBroadcastReceiver.class), 0);
    	AlarmManager alarmManager;
		alarmManager=(AlarmManager)context.getSystemService(ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);

		SharedPreferences settings = context.getSharedPreferences(PREF_FILENAME, MODE_PRIVATE);
		Integer alarmDelay = settings.getInt(ALARM_DELAY_KEY,DashBoard.ALARM_DELAY_DEFAULT);
    	// alarmDelay is unboxed and multiplied by long literals, so the product is computed in
    	// long arithmetic.
    	Long alarmDelayTime = Long.valueOf(alarmDelay * 60L * 1000L) ;
      	LogHelper.i("DrinkWater.SheduleNotification: AlarmDelay ="+alarmDelay);
      	String useAlertsKey = context.getResources().getString(R.string.usealerts);
      	Boolean useAlerts = settings.getBoolean(useAlertsKey,DashBoard.USE_ALERTS_DEFAULT);
      	LogHelper.i("DashBoard.ScheduleNotification: Use alerts value = "+useAlerts);
      	
    	// The alerts flag is read from the key named by the usealerts string resource and defaults
    	// to false, so reminders stay off until the user turns them on.
    	if (alarmDelay > 0 && settings.getBoolean(context.getResources().getString(R.string.usealerts), DashBoard.USE_ALERTS_DEFAULT)) {
    		Integer drinkCount=settings.getInt(DashBoard.DRINK_COUNT_KEY, 0);
    		// Calculate time of next alarm. First drink is at 8:00 am. 
			GregorianCalendar calendar = new GregorianCalendar();
			LogHelper.i("Current time is "+ 	String.valueOf(calendar.get(Calendar.HOUR_OF_DAY))
							+ ":" + String.valueOf(calendar.get(Calendar.MINUTE))			
							+ ":" + String.valueOf(calendar.get(Calendar.SECOND)));
	        calendar.set(Calendar.HOUR_OF_DAY,8);
	        calendar.set(Calendar.MINUTE,0);
	        calendar.set(Calendar.SECOND,0);
	        // Reminders follow a schedule starting at 8:00: with 2 drinks and a 120-minute delay
	        // the target is 8:00 + 3 × 2 h = 14:00.
	        Long notificationTime =calendar.getTimeInMillis()+(drinkCount + 1)*alarmDelayTime;
			GregorianCalendar now =  new GregorianCalendar() ;
			// Make sure time of notification is in the future.
			if (notificationTime < now.getTimeInMillis()+alarmDelayTime) {
				// If the scheduled time is earlier than one delay from now, it moves to now plus
				// the delay; at 15:30 with the example above that gives 17:30.
				notificationTime=now.getTimeInMillis()+alarmDelayTime ;
			}
			// Make sure time of notification is not after "going to sleep" time 22:00pm
			GregorianCalendar latest = new GregorianCalendar();
			latest.set(Calendar.HOUR_OF_DAY, 22);
			latest.set(Calendar.MINUTE,0);
			latest.set(Calendar.SECOND,0);
			// No alarm is set past 22:00 today; the earlier cancel still applies, so no reminder
			// is left pending.
			if (notificationTime > latest.getTimeInMillis()) {
			  	LogHelper.i("Notification after latest time");				
			} else {
				GregorianCalendar cal = new GregorianCalendar();
				cal.setTimeInMillis(notificationTime);
			  	LogHelper.i("Notification set for "	+ String.valueOf(cal.get(Calendar.HOUR_OF_DAY)) 
					   								+ ":" + String.valueOf(cal.get(Calendar.MINUTE))
					   								+ ":" + String.valueOf(cal.get(Calendar.SECOND)));		
				// Set the alarm. Use RTC_WAKEUP (CpuOn), "real time clock"
				alarmManager.set(AlarmManager.RTC_WAKEUP, notificationTime , pendingIntent);
			}
		} else {
	        // Don't bother the boss
		  	LogHelper.i("DashBoard.ScheduleNotification: Notifications are off");
		}
	
    }
    
	
}
