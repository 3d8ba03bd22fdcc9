/*
 * Checks the drink-log screens against the real database. ManageEntries lists entries newest first
 * and opens EditDrinkEntry with a row's id. The editor writes, deletes or leaves an entry, and
 * creates one when no id is given. Entries are written with Drink.WriteToLog at times from dayAt,
 * and log and idOf read the drinklog table back to compare. The clock reads 12:12 in each test, so
 * the morning times used are earlier the same day.
 */
package nl.ralrivan.free.drinkwater;

import static nl.ralrivan.free.drinkwater.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EntriesTest {

	@Before
	public void setUp() {
		clockAt(12, 12);
	}

	@After
	public void tearDown() {
		reset();
	}

	/** The logged times, newest first. */
	static String log() {
		// Each timestamp is formatted as day-month and 24-hour time in the current default zone,
		// joined by spaces. Two entries on 5 March at 14:35 and 8:00 give "5-3 14:35 5-3 08:00",
		// and an empty table gives an empty string.
		Cursor c = new DatabaseHelper(context()).getReadableDatabase()
				.rawQuery("select timestamp from drinklog order by timestamp desc", null);
		StringBuilder times = new StringBuilder();
		while (c.moveToNext())
			times.append(android.text.format.DateFormat.format("d-M HH:mm ", c.getLong(0)));
		c.close();
		return times.toString().trim();
	}

	/**
	 * A row with exactly this timestamp must exist; the first match's _id is returned.
	 */
	static int idOf(long timestamp) {
		Cursor c = new DatabaseHelper(context()).getReadableDatabase()
				.rawQuery("select _id from drinklog where timestamp = ?", new String[] { String.valueOf(timestamp) });
		c.moveToFirst();
		int id = c.getInt(0);
		c.close();
		return id;
	}

	/**
	 * A null id leaves the extra out, which opens the editor for a new entry rather than an
	 * existing one.
	 */
	static Activity edit(Integer id) {
		Intent intent = new Intent(context(), EditDrinkEntry.class);
		if (id != null)
			intent.putExtra(EditDrinkEntry.EXTRA_IDKEY, id);
		return Robolectric.buildActivity(EditDrinkEntry.class, intent).setup().get();
	}

	@Test
	public void entriesAreListedNewestFirstAndOpenForEditing() {
		Drink.WriteToLog(context(), dayAt(0, 9, 0));
		Drink.WriteToLog(context(), dayAt(0, 11, 0));
		Drink.WriteToLog(context(), dayAt(-1, 20, 0));
		ActivityController<ManageEntries> controller = Robolectric.buildActivity(ManageEntries.class).setup();
		ManageEntries entries = controller.get();
		ListView list = (ListView) entries.findViewById(R.id.DrinkEntriesList);
		// Lets work posted to the main thread run before the rows are counted and read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(3, list.getAdapter().getCount());
		Date newest = new Date(dayAt(0, 11, 0));
		assertEquals(android.text.format.DateFormat.getDateFormat(entries).format(newest) + " "
				+ android.text.format.DateFormat.getTimeFormat(entries).format(newest),
				((TextView) list.getChildAt(0).findViewById(R.id.DrinkEntry)).getText().toString());
		// Row 1 is the 9:00 entry, since the order is 11:00, 9:00, then yesterday's 20:00.
		shadowOf(list).performItemClick(1);
		Intent editing = shadowOf(entries).getNextStartedActivity();
		assertEquals(idOf(dayAt(0, 9, 0)), editing.getIntExtra(EditDrinkEntry.EXTRA_IDKEY, -1));
		shadowOf(entries).clickMenuItem(Menus.MENU_ADD_DRINK);
		Intent adding = shadowOf(entries).getNextStartedActivity();
		assertEquals(EditDrinkEntry.class.getName(), adding.getComponent().getClassName());
		assertFalse(adding.hasExtra(EditDrinkEntry.EXTRA_IDKEY));

		// The screen is stopped and restarted around the delete, so the count of 2 shows that the
		// list picks up changes made while it was hidden.
		controller.pause().stop();
		edit(idOf(dayAt(0, 9, 0))).findViewById(R.id.BtnDelete).performClick();
		controller.restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void okWritesThePickedTimeDeleteRemovesCancelLeaves() {
		String today = android.text.format.DateFormat.format("d-M", dayAt(0, 0, 0)).toString();
		Drink.WriteToLog(context(), dayAt(0, 10, 37));
		Drink.WriteToLog(context(), dayAt(0, 8, 0));
		Activity editor = edit(idOf(dayAt(0, 10, 37)));
		SelectControl hour = (SelectControl) editor.findViewById(R.id.spinner4);
		// The hour picker opens at the entry's hour, and four rows down moves it to 14. The
		// expected 14:35 shows that the 37 minutes are not written back as they were.
		assertEquals(10, hour.getSelectedItem());
		scroll(hour.list, 4);
		assertEquals(14, hour.getSelectedItem());
		editor.findViewById(R.id.BtnOk).performClick();
		assertTrue(editor.isFinishing());

		edit(idOf(dayAt(0, 8, 0))).findViewById(R.id.BtnCancel).performClick();
		assertEquals(today + " 14:35 " + today + " 08:00", log());
		edit(idOf(dayAt(0, 8, 0))).findViewById(R.id.BtnDelete).performClick();
		assertEquals(today + " 14:35", log());
	}

	@Test
	public void newEntryIsAddedAtThePickedTimeAndAnUnknownIdCloses() {
		Activity editor = edit(null);
		// The expected 10:10 follows from the 12:12 clock set in setUp, with the hour moved two
		// rows up.
		scroll(((SelectControl) editor.findViewById(R.id.spinner4)).list, -2);
		editor.findViewById(R.id.BtnOk).performClick();
		assertEquals(android.text.format.DateFormat.format("d-M", dayAt(0, 0, 0)) + " 10:10", log());
		// 99 matches no row, and the editor is expected to close at once.
		assertTrue(edit(99).isFinishing());
	}

	@Test
	public void theYearPickerHoldsThisYearAndTheOnesBefore() {
		Drink.WriteToLog(context(), dayAt(0, 9, 0));
		Activity editor = edit(idOf(dayAt(0, 9, 0)));
		// One row up on the year picker is the year before, while the 9:00 hour stays.
		scroll(((SelectControl) editor.findViewById(R.id.spinner3)).list, -1);
		editor.findViewById(R.id.BtnOk).performClick();
		Cursor c = new DatabaseHelper(context()).getReadableDatabase().rawQuery("select timestamp from drinklog", null);
		c.moveToFirst();
		GregorianCalendar saved = new GregorianCalendar();
		saved.setTimeInMillis(c.getLong(0));
		c.close();
		assertEquals(new GregorianCalendar().get(Calendar.YEAR) - 1, saved.get(Calendar.YEAR));
		assertEquals(9, saved.get(Calendar.HOUR_OF_DAY));
	}
}
