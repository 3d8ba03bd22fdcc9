/*
 * Lists every drink log row, newest first, and opens EditDrinkEntry for the tapped row. The cursor
 * from loadCursor feeds a DrinkEntryAdapter. onRestart requeries it, so changes made in the editor
 * show on return. The options menu offers adding a drink through Menus.
 */
package nl.ralrivan.free.drinkwater;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class ManageEntries extends Activity {
	SQLiteDatabase db;
	DrinkEntryAdapter drinkEntryAdapter;
	ListView list;
	Cursor c;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.drinkentrieslist);
		list = (ListView) findViewById(R.id.DrinkEntriesList);

		DatabaseHelper mDatabase = new DatabaseHelper(this);
		db = mDatabase.getReadableDatabase();

		// Sets c, so it must run before the cursor is managed and handed to the adapter.
		loadCursor();
		startManagingCursor(c);
		drinkEntryAdapter = new DrinkEntryAdapter(this, c);
		list.setAdapter(drinkEntryAdapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent editEntryIntent = new Intent(ManageEntries.this,
						EditDrinkEntry.class);
				// The row id is read from the row view's tag as an Integer.
				editEntryIntent.putExtra(EditDrinkEntry.EXTRA_IDKEY, (Integer) view.getTag());
				startActivity(editEntryIntent);
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Show the entries as they were edited meanwhile.
		c.requery();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreate.
		db.close();
	}

	private void loadCursor() {
		String sqlCmd = "select * " + " from drinklog";

		// Newest timestamps come first, so the latest drink heads the list.
		sqlCmd += " ORDER by timestamp DESC";
		
		c = db.rawQuery(sqlCmd, null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Menus.addMenuItem(this, menu, Menus.MENU_ADD_DRINK);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Passes isWithResult as true; items Menus does not know return false.
		return Menus.startDefaultAction(ManageEntries.this, item.getItemId(), true);
	}

}
