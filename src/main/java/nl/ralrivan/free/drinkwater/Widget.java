/*
 * Home-screen widget provider that draws a glass icon, filled in proportion to today's drink count
 * against the daily target, with the count shown in a red circle. onUpdate handles each distinct
 * widget id once: it lets DrinkCount refresh the stored count, redraws through updateWidget, then
 * arms a notification via DashBoard, a one-shot reset broadcast just after the next midnight and a
 * one-shot update service ten seconds later. Deletion is routed through onReceive to onDeleted,
 * which cancels both alarms and every notification. The count and target are read from the
 * preferences file named by DashBoard.PREF_FILENAME.
 */
package nl.ralrivan.free.drinkwater;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public class Widget extends AppWidgetProvider {
	/**
	 * Scheme of the data URI set on each popup intent; PendingIntent matching ignores extras, so
	 * the URI carrying the widget id is what gives each widget its own click intent.
	 */
	public final static String URI_SCHEME = "images_widget";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		// Ids handled during this call, so a duplicate id in appWidgetIds is processed only once.
		ArrayList<Integer> widgetIds = new ArrayList<Integer>();  
		LogHelper.i("Widget.onUpdate");
		
	    SharedPreferences settings = context.getSharedPreferences(
	            DashBoard.PREF_FILENAME, 0);

	    Boolean areInstructionsShown = settings.getBoolean(DashBoard.INSTRUCTIONS_SHOWN_KEY,
	    		DashBoard.INSTRUCTIONS_SHOWN_DEFAULT);
	    if (!areInstructionsShown){ //show an initial message explaining how to open the application
	    	Intent htmlShow = new Intent(context,HtmlView.class);
	    	htmlShow.putExtra("resourceKey", R.raw.openmessage);
	    	// An RTC alarm at the current time starts the activity right away. The flag is only
	    	// read in this method, so the message is scheduled on every update while the flag
	    	// stays false.
	    	PendingIntent intent = PendingIntent.getActivity(context, 0, htmlShow,0);
	    	AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	    	alarmManager.set(AlarmManager.RTC, new GregorianCalendar().getTimeInMillis(),intent);
	    	
	    }
		
		//set up the update and reset for each distinct widget id
		for (int appWidgetId : appWidgetIds) { 
			if (!widgetIds.contains(appWidgetId) ){ //check if this widget was already processed

				widgetIds.add(appWidgetId);
				LogHelper.i("widgetid=" + String.valueOf(appWidgetId));
				
				DrinkCount drinkCount = new DrinkCount(context);
				// Runs before updateWidget so the bitmap shows the count after any reset.
				drinkCount.set(drinkCount.readCount()); //cause drinkcount to reset if necessary
				
				LogHelper.i("Calling updateWidget");
				updateWidget(context,appWidgetId);
			
				DashBoard.SheduleNotification(context);
				scheduleReset(context,appWidgetId);
				scheduleUpdate(context,appWidgetId);
			}
		}
	}

	/**
	 * Builds the click intent that opens DashBoard with the widget id both as an extra and at the
	 * end of a data URI. With request code 0 and flags 0, an existing PendingIntent with the same
	 * URI is reused.
	 */
	private static PendingIntent getPopupPendingIntent(Context context,int appWidgetId){
		// Blank intent just to open the dashboard
		Intent PopupIntent = new Intent(context, DashBoard.class);

		// Set the widgetId as additional parameter
		PopupIntent.putExtra("appWidgetId", appWidgetId);
		Uri data = Uri.withAppendedPath(Uri.parse(  
				URI_SCHEME + "://widget/id/#"), String.valueOf(appWidgetId));  
		PopupIntent.setData(data);  

		//Pending to tie it with widget button
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				PopupIntent, 0);

		return pendingIntent;
	}

	/** Catches DELETE message */
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Deletion is handled here and not passed to the base class; a missing id falls back to
		// INVALID_APPWIDGET_ID and is ignored.
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			final int appWidgetId = intent.getIntExtra(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				this.onDeleted(context, new int[] { appWidgetId });
			}

		} else {
			// Other actions, such as updates, go to the base class, which dispatches to onUpdate
			// and the other callbacks.
			super.onReceive(context, intent);
		}

	}

	/**
	 * One-shot, non-waking alarm ten seconds of elapsed time ahead. Extras are ignored when
	 * PendingIntents are matched, so each call replaces the earlier pending update whatever the
	 * widget id, and onDeleted can cancel it without the extra.
	 */
	public static void scheduleUpdate(Context context,int appWidgetId) {
		Intent intentUpdate = new Intent(context, UpdateService.class);
		intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		PendingIntent pending = PendingIntent.getService(context, 0,
				intentUpdate, 0);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		// schedule the alarm to go off once
		alarmManager.set(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + 10000, pending);

	}

	/**
	 * Computes the next midnight plus one millisecond. For example, at 22:30 on the 5th, adding a
	 * day gives 22:30 on the 6th, and zeroing the fields gives 00:00:00.001 on the 6th.
	 */
	public static void scheduleReset(Context context,int appWidgetId) {

		GregorianCalendar resetTime = new GregorianCalendar();
		resetTime.add(GregorianCalendar.DATE, 1); // next day
		resetTime.set(GregorianCalendar.HOUR_OF_DAY, 00); // 0.00
		resetTime.set(GregorianCalendar.MINUTE, 00);
		resetTime.set(GregorianCalendar.SECOND, 00);
		resetTime.set(GregorianCalendar.MILLISECOND, 1); // to make sure always
															// give next day
															// (if user resets
															// exactly at
															// 00.00)
		
		if (resetTime.getTimeInMillis() < System.currentTimeMillis()) { //if reset would happen is the past, then schedule it for tomorrow
			resetTime.add(GregorianCalendar.DATE, 1);

		}

		Intent intentUpdate = new Intent(context, ResetBroadcastReceiver.class);
		intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Request code 0 with the extra ignored in matching means a new reset alarm replaces any
		// earlier one rather than adding to it.
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, intentUpdate, 0);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// schedule the alarm to go off once
		alarmManager.set(AlarmManager.RTC, resetTime.getTimeInMillis(), pending);

		// MONTH is zero-based in GregorianCalendar, hence the +1.
		LogHelper.i("Reset is scheduled for " + String.valueOf(resetTime.get((GregorianCalendar.DAY_OF_MONTH)) + "-"
				+ String.valueOf(resetTime.get(GregorianCalendar.MONTH)+1) + " "
				+ String.valueOf(resetTime.get(GregorianCalendar.HOUR_OF_DAY)) + ":"
				+ String.valueOf(resetTime.get(GregorianCalendar.MINUTE)) + ":"
				+ String.valueOf(resetTime.get(GregorianCalendar.SECOND))));

	}

	/**
	 * Cancels by matching the same component intents used when scheduling; this stops the shared
	 * alarms and clears all of the app's notifications, whichever ids were deleted.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		Intent intent = new Intent(context, UpdateService.class);

		PendingIntent pending = PendingIntent.getService(context, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		LogHelper.i("Cancel UpdateService");
		alarmManager.cancel(pending);

		intent = new Intent(context, ResetBroadcastReceiver.class);

		pending = PendingIntent.getBroadcast(context, 0, intent, 0);
		LogHelper.i("Cancel ResetBroadcastReceiver");
		alarmManager.cancel(pending);
		
		NotificationManager mNotificationManager = (NotificationManager) 
				context.getSystemService(Context.NOTIFICATION_SERVICE);
		LogHelper.i("Cancel notifications");
		mNotificationManager.cancelAll();

	}

	/**
	 * Renders a 120x120 bitmap offscreen: the glass drawable, a gradient circle at the lower right
	 * and the count as text, then pushes it to the widget with a click intent that opens
	 * DashBoard.
	 */
	public static void updateWidget(Context context, int appWidgetId) {

		LogHelper.i("Widget.updateWidget: appWidgetId=" + appWidgetId);

		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Style.STROKE);
		p.setStrokeWidth(1);
		p.setColor(0xffff0000);
		
		int ICON_SIZE=120;
		Bitmap bitmap = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);

	    SharedPreferences settings = context.getSharedPreferences(
	            DashBoard.PREF_FILENAME, 0);
	    
	    Integer drinkCount = settings.getInt(DashBoard.DRINK_COUNT_KEY, 0);
	    
	    // The target is stored as a string under a key taken from a string resource and parsed
	    // here; a non-numeric value makes parseInt throw NumberFormatException.
	    Integer drinkTarget = Integer.parseInt(settings.getString(
	    		context.getResources().getString(R.string.drinktarget),
	    		DashBoard.DAILY_CONSUMPTION_DEFAULT.toString()));		
	    
	    //Calculate what glass icon to show
	    Integer glassIndex=0;
	    // Worked cases: target 8, count 3 gives 0.875*3 = 2.625, rounded up to 3; count 7 of 8
	    // gives 6.125, so 7; count 8 equals target, so 8; target 4, count 6 gives 10.5, so 11,
	    // which takes the default case. A count of 0, or a negative target, leaves index 0 (empty
	    // glass).
	    if (drinkTarget > 0 && drinkCount > 0) {
			Float scale = (float)7.0/(float)drinkTarget;  //spread 7 fill levels over the daily target
			Float result = (scale * (float)drinkCount);
			glassIndex = (int) Math.ceil(result);
			if (drinkCount == drinkTarget){
				glassIndex = 8;		
			}
			if (glassIndex >= 8 && drinkCount < drinkTarget) { //if drinkcount is below target, than show a glass at least a little less filled 
				glassIndex = 7;
			}
			LogHelper.i("Glass index set to "+glassIndex);
	    }else if (drinkTarget==0){
	    	glassIndex=8;
	    }

	    
	    LogHelper.i("Drinkcount for update = "+drinkCount);
	    
	    Integer iconId = 0;
	    // The index runs opposite to the drawable numbers: index n selects glass(9-n), and
	    // anything above 8 shows the full glass1.
	    switch(glassIndex)
	    {
	       case 0:  iconId=R.drawable.glass9;break;  //9 is the empty icon
	       case 1:  iconId=R.drawable.glass8;break;
	       case 2:  iconId=R.drawable.glass7;break;
	       case 3:  iconId=R.drawable.glass6;break;
	       case 4:  iconId=R.drawable.glass5;break;
	       case 5:  iconId=R.drawable.glass4;break;
	       case 6:  iconId=R.drawable.glass3;break;
	       case 7:  iconId=R.drawable.glass2;break;
	       case 8:  iconId=R.drawable.glass1;break;
	       default: iconId=R.drawable.glass1;break;

	    }

	    Bitmap bo = BitmapFactory.decodeResource(context.getResources(),iconId);
	    BitmapDrawable bmp = new BitmapDrawable(bo);
	    // The glass fills the left and upper part of the bitmap, leaving room for the circle at
	    // the lower right.
	    bmp.setBounds(5, 2, ICON_SIZE-20, 97);
	    bmp.draw(canvas);

	    // Diagonal gradient from dark to bright red, mirrored beyond 40,40, so it shades the
	    // circle centred at 80,90.
	    LinearGradient bar = new LinearGradient (14, 14, 40, 40,
	    Color.parseColor("#aa0000"),
	    Color.parseColor("#ff0000"),
	    Shader.TileMode.MIRROR);

	    LogHelper.i("Widget.updateWidget: Setshader");
	    p.setShader (bar);
		p.setStyle(Style.FILL);
	    canvas.drawCircle (80,90,22, p);
		
	    p.setShader (null);
		p.setStyle(Style.FILL);
	    p.setAntiAlias(true);
	    p.setTextSize(25);
	    p.setColor(0xffffffff);
	    
	    // Moves two-digit counts left so they stay centred in the radius-22 circle; counts of 100
	    // or more get no extra shift.
	    Integer xPos=73;
	    if (drinkCount>9){
	    	xPos=66;
	    }
	    canvas.drawText(drinkCount.toString(), xPos, 100, p);

		LogHelper.i("Widget.updateWidget: Get remoteviews");
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.widget);

		views.setImageViewBitmap(R.id.WidgetIcon, bitmap);

		//Pending intent to popup dashboard
		PendingIntent pendingIntent = getPopupPendingIntent(context,appWidgetId);

		//Handle click event
		views.setOnClickPendingIntent(R.id.WidgetIcon, pendingIntent);

		LogHelper.i("Widget.updateWidget: Update widget");
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// Replaces the widget's whole view with the new bitmap and click handler.
		appWidgetManager.updateAppWidget(appWidgetId, views);

	}

}
