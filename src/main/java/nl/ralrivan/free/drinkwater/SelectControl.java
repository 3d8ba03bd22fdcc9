/*
 * A RelativeLayout holding a header, an image and a scrolling ListView of strings that snaps to
 * the row under a fixed probe point and remembers that row as the selected index. Callers set the
 * header, the list width in dip, the items and the starting selection, then call inflateLayout.
 * inflateLayout reads those fields once to build and size the views, so setter calls made
 * afterwards do not change views already built. The items are padded with a blank filler row at
 * each end, so list position p holds the caller's item p-1, and selectedItem stays in the caller's
 * indexing.
 */
package nl.ralrivan.free.drinkwater;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SelectControl extends RelativeLayout {

	ListView list;
	int listWidth = 100;
	int selectedItem = 0;

	String[] items;
	String header ="";

	DisplayMetrics metrics;
	Context context;
	
	/**
	 * The context must be an Activity, or the cast throws; its display metrics drive both the
	 * dip-to-pixel conversion and the choice of probe point.
	 */
	public SelectControl(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		metrics = new DisplayMetrics();
		((Activity) context).getWindowManager()
				.getDefaultDisplay().getMetrics(metrics);
	}

	public void inflateLayout() {
		LayoutInflater mInflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		addView(mInflater.inflate(R.layout.selectnumber, this,
				false));
		list = (ListView) findViewById(R.id.list);
		ImageView img = (ImageView) findViewById(R.id.ImageView01);
		TextView hdr = (TextView) findViewById(R.id.selectControlHeader);
		hdr.setText(header);

		// Image width is the list width plus 18 dip; at density 1.5 and the default width of 100,
		// that is 118 dip, or 177 px.
		int width = dipToPx(listWidth+18);

		android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(
				width,
				LayoutParams.WRAP_CONTENT
				);

		int topmargin = dipToPx(14);
		lp.setMargins(0, topmargin, 0, 0);
		
		img.setLayoutParams(lp);
		
		lp = new android.widget.RelativeLayout.LayoutParams(
				width,
				LayoutParams.WRAP_CONTENT);
		topmargin = dipToPx(20);
		// The list itself is listWidth dip wide and 140 dip high; at density 1.5 with the default
		// width, that is 150 by 210 px.
		lp.width = dipToPx(listWidth);
		lp.height = dipToPx(140);
		int leftmargin = dipToPx(10);
		lp.setMargins(leftmargin, topmargin, 0, 0);

		list.setLayoutParams(lp);
		
		list.setAdapter(new ArrayAdapter<String>(context, R.layout.selectnumberrow,
				items));
		
		// Puts the selected position at the top of the list, so the row below it, position
		// selectedItem+1, shows the caller's item selectedItem.
		list.setSelection(selectedItem);
		
		list.setOnScrollListener(new AbsListView.OnScrollListener (){

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				
			}

			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				Log.i("scrollSelect",String.valueOf(scrollState));
				// Snapping happens only once a fling has fully stopped.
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
				
				
				// Returning false leaves the touch to the ListView, so scrolling still works; the
				// snap runs when the finger lifts or the touch is cancelled, as well as after a
				// fling stops.
				return false;
			}
		});
	}

	/**
	 * Probes a fixed pixel point per density and takes the row one above it. When no row is at the
	 * point, the selection is kept.
	 */
	protected void positionList() {

		Log.i("scrollSelect",String.valueOf(list.pointToPosition(30,70)));
		
		int selectedPosition;
		// Probe coordinates are in pixels; every density other than high and medium takes the last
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
		// Example: the probe hits position 5, the list scrolls so position 4 is on top, and
		// selectedItem becomes 4, the index of the caller's item shown at position 5.
		list.setSelection(selectedPosition-1);
		selectedItem = selectedPosition-1;
	}
	
	/**
	 * The cast truncates toward zero; at density 0.75, 10 dip gives 7 px.
	 */
	int dipToPx(int intDip) {
		return (int) (intDip * metrics.density);
	}
	
	public int getListWidth() {
		return listWidth;
	}

	public void setListWidth(int listWidth) {
		this.listWidth = listWidth;
	}

	public String[] getItems() {
		return items;
	}

	/**
	 * Initializes listcontrol with items of the passed array of strings. Adds
	 * filler items before and after the list.
	 */
	public void setItems(String[] items) {
		// Each filler is two spaces, so input index i ends up at list position i+1.
		ArrayList<String> itemList = new ArrayList<String>();
		itemList.add("  ");
		for (String item : items) {
			itemList.add(item);
		}
		itemList.add("  ");
		String[] numbers = new String[itemList.size()];
		this.items = itemList.toArray(numbers);

	}

	/**
	 * Example: first 0, last 20, step 5 gives "00", "05", "10", "15", "20" between the fillers,
	 * each padded with zeros to the digit count of last.
	 */
	public void setItems(int first,int last,int step) {
		int stringLen = String.valueOf(last).length();
		ArrayList<String> nrs = new ArrayList<String>();
		nrs.add("  ");
		for (int c = first; c <= last; c+=step) {
			String item = String.valueOf(c);
			while (item.length() < stringLen)
				item = "0" + item;
			nrs.add(item);
		}
		nrs.add("  ");
		String[] numbers = new String[nrs.size()];
		items = nrs.toArray(numbers);
	}

	public int getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}
	
}
