/*
 * An Activity that lets the user pick a number from 0 to 20 on a snapping scroll list and stores
 * it as the daily drink target in shared preferences. onCreate builds the list and wires the
 * snapping listeners, and onStart reads the stored target and scrolls to it. positionList updates
 * the target whenever the list comes to rest, and onPause writes the target back along with an
 * alarm delay derived from it.
 */
package nl.ralrivan.free.drinkwater;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class SelectNumber extends Activity {

	Integer drinkTarget=DashBoard.DAILY_CONSUMPTION_DEFAULT;
	
	ListView list;
		
	DisplayMetrics metrics;
	
	/**
	 * Static, so all instances share one array, which each onCreate replaces.
	 */
	static String[] numbers = new String[22];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
	
		super.onCreate(savedInstanceState);
		Window w = getWindow();
		w.requestFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.selectnumber);
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.ic_dialog_menu_generic);
		
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int c;
		ArrayList<String> nrs = new ArrayList<String>();
		nrs.add("  ");
		for (c = 0; c < 21; c++) {
			String item = String.valueOf(c);
			if(item.length()==1) item="0"+item;
			nrs.add(item);
		}
		nrs.add("  ");
		// The list holds 23 entries (a blank filler, "00" to "20", and another filler), which do
		// not fit the 22 preset slots, so toArray returns a new array.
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
	}

	protected void positionList() {

		Log.i("scrollSelect",String.valueOf(list.pointToPosition(30,70)));
		
		int selectedPosition;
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
		// Because position 0 is a filler, position p shows the number p-1; a probe hitting
		// position 9 ("08") sets the target to 8.
		drinkTarget = selectedPosition-1;
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Restore preferences
	    SharedPreferences settings = getSharedPreferences(DashBoard.PREF_FILENAME, 0);
	        
	    // The target is stored as a string, so it is parsed back here; the default applies when
	    // nothing has been saved yet.
	    drinkTarget = Integer.parseInt(settings.getString(getResources().getString(R.string.drinktarget),DashBoard.DAILY_CONSUMPTION_DEFAULT.toString()));
	    LogHelper.i("Settings.onStart: Drinktarget= "+drinkTarget);
	    
		// Scrolling row drinkTarget to the top puts the row showing that number right below it,
		// matching where positionList leaves it.
		list.setSelection(drinkTarget);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		SharedPreferences settings = getSharedPreferences(DashBoard.PREF_FILENAME, 0);
	    SharedPreferences.Editor editor = settings.edit();

	    editor.putString(getResources().getString(R.string.drinktarget), drinkTarget.toString());

	    LogHelper.i("Settings.onPause: Drinktarget= "+drinkTarget);
	 	    
		Integer alarmDelayMinutes = 0;
		// Integer division spreads the target over 840 minutes: a target of 8 gives 105 minutes,
		// and a target of 0 stores 0 and skips the division by zero.
		if (drinkTarget > 0) {
			//totalAwakeMinutes= 14 * 60 => 840 minutes
			alarmDelayMinutes = 840 / drinkTarget;
		} 

		editor.putInt(DashBoard.ALARM_DELAY_KEY, alarmDelayMinutes);
		
		// Commit the edits!
		editor.commit();
		
	}
	
	
}
