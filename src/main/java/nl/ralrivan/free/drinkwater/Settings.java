/*
 * An Activity combining the drink-target picker with an alerts checkbox and a feedback button,
 * tied to one widget by the appWidgetId extra. onStart restores both values from shared
 * preferences. onPause saves them with a derived alarm delay and refreshes the widget. It then
 * schedules notifications when alerts are on and the target is above zero, or cancels the pending
 * alarm otherwise, and finally schedules a widget reset. The list uses filler-padded rows 0 to 20
 * and a pixel probe, so drinkTarget equals the number shown at the probe point.
 */
package nl.ralrivan.free.drinkwater;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class Settings extends Activity {

	Integer appWidgetId;
	Integer drinkTarget=DashBoard.DAILY_CONSUMPTION_DEFAULT;
	
	ListView list;
	
	CheckBox useAlerts;
	TextView target;
	
	DisplayMetrics metrics;
	
	static String[] numbers = new String[22];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Window w = getWindow();
		w.requestFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.my_settings);
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.ic_dialog_menu_generic);
		
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	
		Intent in= this.getIntent();
		// Without the extra the id is 0, and that 0 is passed on to the feedback screen and to the
		// widget calls in onPause.
		appWidgetId= in.getIntExtra("appWidgetId",0);
		
		useAlerts=(CheckBox)findViewById(R.id.chk_use_notifications);
		
		int c;
		ArrayList<String> nrs = new ArrayList<String>();
		nrs.add("  ");
		for (c = 0; c < 21; c++) {
			String item = String.valueOf(c);
			if(item.length()==1) item="0"+item;
			nrs.add(item);
		}
		nrs.add("  ");
		// The 23 entries exceed the 22 preset slots, so toArray allocates a new array for the
		// static field.
		numbers=nrs.toArray(numbers);
		list=(ListView)findViewById(R.id.list);
		

		list.setAdapter(new ArrayAdapter<String>(this, R.layout.selectnumberrow,
				numbers));
		
		
		list.setOnScrollListener(new AbsListView.OnScrollListener (){

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				
			}

			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				Log.i("scrollSelect",String.valueOf(scrollState));
				if(scrollState==SCROLL_STATE_IDLE){
					positionList();		
				}
			}
			
		});
		

		list.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				boolean scrollStopped = (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL);

				if(scrollStopped){
					positionList();		
				}
				
				
				return false;
			}
		});


		
		Button BtnFeedBack = (Button) findViewById(R.id.BtnFeedback);
		BtnFeedBack.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(Settings.this, Feedback.class);
				intent.putExtra("appWidgetId", appWidgetId);
				startActivity(intent);
				// Leaving pauses the activity, so onPause saves the settings and updates alarms on
				// this path too.
				Settings.this.finish();

			}
		});

	}

	protected void positionList() {

		Log.i("scrollSelect",String.valueOf(list.pointToPosition(30,70)));
		
		int selectedPosition;
		// Pixel probe points per density; any density other than high and medium uses the last
		// point.
		if(metrics.densityDpi==DisplayMetrics.DENSITY_HIGH){
			selectedPosition=list.pointToPosition(60,100);
		} else
			if(metrics.densityDpi==DisplayMetrics.DENSITY_MEDIUM){
				LogHelper.i("Running on medium density display");
				selectedPosition=list.pointToPosition(40,65);
			} else {
				LogHelper.i("Running on low density display");
				selectedPosition=list.pointToPosition(30,46);
			}

		
		// No row at the point: the selection stays as it was.
		if (selectedPosition == ListView.INVALID_POSITION)
			return;
		list.setSelection(selectedPosition-1);
		// Position p shows the number p-1 because of the leading filler; hitting position 13
		// ("12") sets the target to 12.
		drinkTarget = selectedPosition-1;
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Restore preferences
	    SharedPreferences settings = getSharedPreferences(DashBoard.PREF_FILENAME, 0);
	    boolean alarms = settings.getBoolean(getResources().getString(R.string.usealerts),DashBoard.USE_ALERTS_DEFAULT);
	    useAlerts.setChecked(alarms);
	    
	    drinkTarget = Integer.parseInt(settings.getString(getResources().getString(R.string.drinktarget),DashBoard.DAILY_CONSUMPTION_DEFAULT.toString()));
	    LogHelper.i("Settings.onStart: Drinktarget= "+drinkTarget);
	    
		// Puts row drinkTarget at the top, so the row below it shows the restored number.
		list.setSelection(drinkTarget);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		SharedPreferences settings = getSharedPreferences(DashBoard.PREF_FILENAME, 0);
	    SharedPreferences.Editor editor = settings.edit();

	    editor.putString(getResources().getString(R.string.drinktarget), drinkTarget.toString());

	    LogHelper.i("Settings.onPause: Drinktarget= "+drinkTarget);
	    editor.putBoolean(getResources().getString(R.string.usealerts), useAlerts.isChecked());
	    
		Integer alarmDelayMinutes = 0;
		// 840 divided by the target in whole minutes: a target of 12 gives 70, and a target of 0
		// stores 0 and skips the division.
		if (drinkTarget > 0) {
			//totalAwakeMinutes= 14 * 60 => 840 minutes
			alarmDelayMinutes = 840 / drinkTarget;
		} 

		editor.putInt(DashBoard.ALARM_DELAY_KEY, alarmDelayMinutes);
		
		// Commit the edits!
		editor.commit();
		
		// commit writes synchronously, so the widget update and the scheduling below run only
		// after the new values are stored.
		Widget.updateWidget(this, appWidgetId);
		 
		// Notifications need both the checkbox on and a positive target; in every other case the
		// scheduled broadcast is cancelled.
		if (useAlerts.isChecked() && drinkTarget>0 ) {
			DashBoard.SheduleNotification(this);
		} else {
			// Cancel only finds the alarm if this PendingIntent matches the scheduled one: same
			// receiver class and request code 0.
			PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, new Intent(
                    this, NotifierBroadcastReceiver.class), 0);
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(alarmIntent);
		}
		
		Widget.scheduleReset(this, appWidgetId);
		
		
	}
	
	
}
