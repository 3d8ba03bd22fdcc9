/*
 * Lets the user set the time of one drink log row. The row is the one whose id came in the intent,
 * or a new row when no id was passed. onCreate reads the stored timestamp, or takes the current
 * time, and turns its day, month, year, hour and minute into index positions of five SelectControl
 * pickers. When OK is pressed, getSelectedTime maps those indexes back to milliseconds and the
 * listener writes them with an update or an insert; Delete removes the row by id. The database
 * opened in onCreate stays open for the button listeners and is closed in onDestroy.
 */
package nl.ralrivan.free.drinkwater;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class EditDrinkEntry extends Activity {
	static final String EXTRA_IDKEY = "id";
	/**
	 * Opened in onCreate and shared by the button listeners; onDestroy closes it.
	 */
	SQLiteDatabase db;
	SelectControl daySpinner, monthSpinner, yearSpinner, hourSpinner, minuteSpinner;
	Integer _id;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.editdrinkentry);
        
        GregorianCalendar time = new GregorianCalendar();

        DatabaseHelper mDatabase = new DatabaseHelper(this);
        db = mDatabase.getReadableDatabase();
        
        Intent intent = getIntent();
        // Without the extra, _id equals INVALID_KEY and the screen works on a new entry.
        _id = intent.getIntExtra(EXTRA_IDKEY, DatabaseHelper.INVALID_KEY);

        if(_id != DatabaseHelper.INVALID_KEY) {
        	// Load existing entry.
        	String query = "select * from drinklog" +
        	" where _id=" + _id;

			Cursor c = db.rawQuery(query, null);
        	this.startManagingCursor(c);
        	// No row has that id, so the screen closes before any picker is set up.
        	if(!c.moveToFirst()) {
        		finish();
        		return;
        	}
        	
        	// Column index 1 is read as the drink time in milliseconds; for a new entry, time
        	// keeps the current moment.
        	time.setTimeInMillis(c.getLong(1));
        }
        
        daySpinner = (SelectControl) this.findViewById(R.id.spinner1);
        daySpinner.setHeader(this.getResources().getString(R.string.day));
        daySpinner.setListWidth(70);
        daySpinner.setItems(1, 31, 1);
        // Index 0 is day 1, so the 15th selects index 14; getSelectedTime adds the 1 back.
        daySpinner.setSelectedItem(time.get(Calendar.DAY_OF_MONTH) - 1);
        daySpinner.inflateLayout();

        monthSpinner = (SelectControl) this.findViewById(R.id.spinner2);
        monthSpinner.setHeader(this.getResources().getString(R.string.month));
        monthSpinner.setListWidth(85);
        monthSpinner.setItems(this.getResources().getStringArray(R.array.MMM));
        // Calendar months start at 0, which lines up with the first entry of the month names.
        monthSpinner.setSelectedItem(time.get(Calendar.MONTH));
        monthSpinner.inflateLayout();

        yearSpinner = (SelectControl) this.findViewById(R.id.spinner3);
        yearSpinner.setHeader(this.getResources().getString(R.string.year));
        yearSpinner.setListWidth(110);
        // Years from 2010 up to this one.
        yearSpinner.setItems(2010, new GregorianCalendar().get(Calendar.YEAR), 1);
        // The list starts at 2010, so a timestamp in 2012 selects index 2.
        yearSpinner.setSelectedItem(time.get(Calendar.YEAR) - 2010);
        yearSpinner.inflateLayout();

        hourSpinner = (SelectControl) this.findViewById(R.id.spinner4);
        hourSpinner.setHeader(this.getResources().getString(R.string.hour));
        hourSpinner.setListWidth(70);
        hourSpinner.setItems(0, 23, 1);
        hourSpinner.setSelectedItem(time.get(Calendar.HOUR_OF_DAY));
        hourSpinner.inflateLayout();

        minuteSpinner = (SelectControl) this.findViewById(R.id.spinner5);
        minuteSpinner.setHeader(this.getResources().getString(R.string.minute));
        minuteSpinner.setListWidth(70);
        minuteSpinner.setItems(0, 55, 5);
        // Steps are 5 minutes: 37 minutes gives index 7, which is saved back as 35, so minutes
        // round down.
        minuteSpinner.setSelectedItem(time.get(Calendar.MINUTE)/5);
        minuteSpinner.inflateLayout();

        Button btnCancel = (Button) this.findViewById(R.id.BtnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((Activity) v.getContext()).finish();
			}
        });

        Button btnOk = (Button) this.findViewById(R.id.BtnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String updQuery;
				// An existing row only has its timestamp changed; a new row gets an insert.
				if(_id != DatabaseHelper.INVALID_KEY) {
					updQuery = "update drinklog" +
					" set timestamp=" + getSelectedTime().toString() +
					" where _id="+ _id;
				}
				else {
		            // Insert new drink.
		            StringBuilder sqlCmd = new StringBuilder();
		            // No column list is given, so the values must follow the table's column order:
		            // NULL for the first column, then the time.
		            sqlCmd.append("INSERT INTO ").append("drinklog").append(" VALUES(");
		            sqlCmd.append("NULL, ");
		            // Long.toString gives the plain decimal milliseconds written into the SQL
		            // text.
		            sqlCmd.append(getSelectedTime().toString());
		            sqlCmd.append(");");
		            updQuery = sqlCmd.toString();
				}
				LogHelper.i(updQuery);
	            db.execSQL(updQuery);
				((Activity) v.getContext()).finish();
			}
        });

        Button btnDelete = (Button) this.findViewById(R.id.BtnDelete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Removes the row and closes the screen; ManageEntries requeries its list when it
				// is shown again.
				String updQuery = "delete from drinklog where _id=" + _id;
				LogHelper.i(updQuery);
	            db.execSQL(updQuery);
				((Activity) v.getContext()).finish();
			}
        });
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreate.
		db.close();
	}
	
	/**
	 * Gets the time using the spinners
	 */
	Long getSelectedTime(){
		LogHelper.i("Spinner 1: " + String.valueOf(daySpinner.getSelectedItem()));
		LogHelper.i("Spinner 2: " + String.valueOf(monthSpinner.getSelectedItem()));
		LogHelper.i("Spinner 3: " + String.valueOf(yearSpinner.getSelectedItem()));
		LogHelper.i("Spinner 4: " + String.valueOf(hourSpinner.getSelectedItem()));
		LogHelper.i("Spinner 5: " + String.valueOf(minuteSpinner.getSelectedItem()));
		
		// Starts from the current time, so seconds and milliseconds are those of the moment OK is
		// pressed, not zero. Each set undoes an offset from onCreate: the day adds 1, the year
		// adds 2010 and the minute multiplies by 5.
		GregorianCalendar cal = new GregorianCalendar();
		cal.set(Calendar.DAY_OF_MONTH, daySpinner.getSelectedItem() + 1);
		cal.set(Calendar.MONTH, monthSpinner.getSelectedItem());
		cal.set(Calendar.YEAR, yearSpinner.getSelectedItem() + 2010);
		cal.set(Calendar.HOUR_OF_DAY, hourSpinner.getSelectedItem());
		cal.set(Calendar.MINUTE, minuteSpinner.getSelectedItem() * 5);
		
		LogHelper.i("Time set to " + String.valueOf(cal.get(Calendar.DAY_OF_MONTH)) + " " +
				String.valueOf(cal.get(Calendar.MONTH)) + " " + 
				String.valueOf(cal.get(Calendar.YEAR)) + " " + 
				String.valueOf(cal.get(Calendar.HOUR_OF_DAY)) + " " +
				String.valueOf(cal.get(Calendar.MINUTE)));

		return cal.getTimeInMillis();
	}
}
