package nl.ralrivan.free.drinkwater;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.util.Date;

/**
 * Rows of the drink log: each shows its entry's local date and time, and its tag holds the
 * entry's _id for EditDrinkEntry.
 */
public class DrinkEntryAdapter extends CursorAdapter {

	public DrinkEntryAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.drinkentryrow, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		Date time = new Date(cursor.getLong(cursor.getColumnIndex("timestamp")));
		TextView entry = (TextView) view.findViewById(R.id.DrinkEntry);
		entry.setText(DateFormat.getDateFormat(context).format(time) + " "
				+ DateFormat.getTimeFormat(context).format(time));
		view.setTag(cursor.getInt(cursor.getColumnIndex("_id")));
	}
}
