/*
 * Robolectric tests drive the home-screen widget from placement to removal, checking the glass
 * picture, scheduled alarms, notifications, the stored count and the drink log. A widget is
 * created through the shadow AppWidgetManager, and its alarms and its icon click are then followed
 * into DashBoard, DrinkGraph and UpdateService. Statically imported Host helpers supply the
 * context, the preferences, a settable clock and day-relative timestamps. Each test sets the clock
 * to noon first and calls reset afterwards.
 */
package nl.ralrivan.free.drinkwater;

import static nl.ralrivan.free.drinkwater.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {
	/**
	 * JUnit builds a new instance for each test, so every test fetches this manager again; tests
	 * post a dummy notification through it and then check that it was cleared.
	 */
	NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void setUp() {
		// A fixed noon clock keeps dayAt values and the expected reminder time the same on every
		// run.
		clockAt(12, 0);
	}

	@After
	public void tearDown() {
		// Clears Host's shared state so the outcome of one test does not depend on another.
		reset();
	}

	/** Places the widget as the launcher does, taps its icon and opens the popup it asks for. */
	DashBoard openPopup(int widgetId) {
		// Clicking the view that the shadow built for this id fires whatever intent the widget
		// attached to its icon.
		shadowOf(widgets()).getViewFor(widgetId).findViewById(R.id.WidgetIcon).performClick();
		Intent popup = shadowOf(context()).getNextStartedActivity();
		assertEquals(DashBoard.class.getName(), popup.getComponent().getClassName());
		// The -1 default makes a missing widget id fail the assertion rather than pass by chance.
		assertEquals(widgetId, popup.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		// setup() runs the activity's lifecycle, so any work DashBoard does on opening happens
		// before the test continues.
		return Robolectric.buildActivity(DashBoard.class, popup).setup().get();
	}

	/**
	 * Counts today's entries in the log, while DrinkCount.get() returns the stored count; tests
	 * compare the two.
	 */
	int todaysLogCount() {
		return new DrinkCount(context()).readCount();
	}

	@Test
	public void placedWidgetShowsTodaysCountFromTheLogAndSchedulesItsAlarms() {
		prefs().edit().putString(key(R.string.drinktarget), "8").putBoolean(key(R.string.usealerts), true).commit();
		Drink.WriteToLog(context(), dayAt(0, 9, 0));
		Drink.WriteToLog(context(), dayAt(0, 11, 30));
		// This entry is from yesterday, so today's count is expected to be 2, not 3.
		Drink.WriteToLog(context(), dayAt(-1, 20, 0));

		int id = shadowOf(widgets()).createWidget(Widget.class, R.layout.widget);

		assertEquals(2, new DrinkCount(context()).get());
		// With target 8 and count 2, the widget shows glass 7.
		assertEquals(7, glassShown(id));
		ScheduledAlarm instructions = alarmFor(HtmlView.class);
		assertEquals(R.raw.openmessage, shadowOf(instructions.operation).getSavedIntent().getIntExtra("resourceKey", 0));
		assertNotNull(alarmFor(NotifierBroadcastReceiver.class));
		// The reset alarm fires one millisecond after the coming midnight.
		assertEquals(dayAt(1, 0, 0) + 1, alarmFor(ResetBroadcastReceiver.class).triggerAtTime);
		assertNotNull(alarmFor(UpdateService.class));
		assertNotNull(openPopup(id));
	}

	@Test
	public void glassFollowsCountOverTarget() {
		int id = shadowOf(widgets()).createWidget(Widget.class, R.layout.widget);
		// Each row gives a target, a count and the expected glass; with target 8 the glass is 9
		// minus the count and stays at 1 once the count reaches or passes the target, and a zero
		// target shows 1.
		String[][] cases = { { "8", "0", "9" }, { "8", "1", "8" }, { "8", "7", "2" }, { "8", "8", "1" },
				{ "8", "9", "1" }, { "0", "3", "1" } };
		for (String[] c : cases) {
			prefs().edit().putString(key(R.string.drinktarget), c[0])
					.putInt(DashBoard.DRINK_COUNT_KEY, Integer.parseInt(c[1])).commit();
			Widget.updateWidget(context(), id);
			assertEquals("target " + c[0] + ", count " + c[1], Integer.parseInt(c[2]), glassShown(id));
		}
	}

	@Test
	public void popupAddsAndUndoesDrinks() {
		prefs().edit().putBoolean(key(R.string.usealerts), true).commit();
		int id = shadowOf(widgets()).createWidget(Widget.class, R.layout.widget);
		DashBoard popup = openPopup(id);
		// A dummy notification that adding a drink is expected to clear.
		notifications.notify(1, new Notification());

		popup.findViewById(R.id.ImgButton1).performClick();
		popup.findViewById(R.id.ImgButton1).performClick();
		assertEquals(2, new DrinkCount(context()).get());
		assertEquals(2, todaysLogCount());
		assertEquals(6, glassShown(id));
		assertEquals(0, shadowOf(notifications).size());
		// Two hours after the noon clock, so 14:00, compared as whole minutes.
		assertEquals(dayAt(0, 14, 0) / 60000, reminderMinute());

		popup.findViewById(R.id.ImgButton2).performClick();
		assertEquals(1, new DrinkCount(context()).get());
		assertEquals(1, todaysLogCount());
		assertEquals(7, glassShown(id));
		popup.findViewById(R.id.ImgButton2).performClick();
		// The third undo comes after the count has reached zero, and the count stays at 0 instead
		// of going negative.
		popup.findViewById(R.id.ImgButton2).performClick();
		assertEquals(0, new DrinkCount(context()).get());
		assertEquals(9, glassShown(id));
	}

	@Test
	public void undoLeavesAnEarlierDaysEntry() {
		Drink.WriteToLog(context(), dayAt(-1, 23, 55));
		// Undo leaves this entry because it is from the previous day, so that day still counts 1.
		Drink.RemoveLastFromLog(context());
		assertEquals(1, (int) Drink.getDayCount(context(), dayAt(-1, 0, 0)));
	}

	@Test
	public void popupCorrectsTheStoredCountFromTheLog() {
		int id = shadowOf(widgets()).createWidget(Widget.class, R.layout.widget);
		Drink.WriteToLog(context(), dayAt(0, 8, 0));
		// The stored count of 5 disagrees with the single log entry, and opening the popup brings
		// it back to 1.
		new DrinkCount(context()).set(5);
		openPopup(id);
		assertEquals(1, new DrinkCount(context()).get());
		assertEquals(7, glassShown(id));
	}

	@Test
	public void graphShowsABarPerDayWithDrinksAndSettingsOpen() {
		for (int i = 0; i < 3; i++)
			Drink.WriteToLog(context(), dayAt(0, 9, i));
		Drink.WriteToLog(context(), dayAt(-2, 9, 0));
		int id = shadowOf(widgets()).createWidget(Widget.class, R.layout.widget);
		DashBoard popup = openPopup(id);

		popup.findViewById(R.id.ImgButton3).performClick();
		Intent graphIntent = shadowOf(context()).getNextStartedActivity();
		assertEquals(id, graphIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		Activity graph = Robolectric.buildActivity(DrinkGraph.class, graphIntent).setup().get();
		ImageView canvas = (ImageView) graph.findViewById(R.id.drinkGraphCanvas);
		Bitmap bars = ((BitmapDrawable) canvas.getDrawable()).getBitmap();
		// Background colour of the graph bitmap; each probe sits 20 px inside a bar.
		int grey = 0xffd9d9d9;
		// Today is the rightmost bar at x 392, yesterday at 329, two days ago at 266; 20 px a drink up from 249.
		assertNotEquals(grey, bars.getPixel(412, 200));
		// Yesterday has no drinks, so its bar is empty even 9 px above the baseline.
		assertEquals(grey, bars.getPixel(349, 240));
		// Two days ago had one drink, which fills up to 229, so 240 is coloured and 200 is not.
		assertNotEquals(grey, bars.getPixel(286, 240));
		assertEquals(grey, bars.getPixel(286, 200));
		canvas.performClick();
		// Tapping the graph closes it.
		assertTrue(graph.isFinishing());

		popup.findViewById(R.id.ImgButton4).performClick();
		Intent settings = shadowOf(context()).getNextStartedActivity();
		assertEquals(Preferences2.class.getName(), settings.getComponent().getClassName());
		assertEquals(id, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
	}

	@Test
	public void refreshRedrawsTheWidgetAndSchedulesTheNext() {
		int id = shadowOf(widgets()).createWidget(Widget.class, R.layout.widget);
		new DrinkCount(context()).set(6);
		// The alarm's saved intent is reused so the service receives exactly what the alarm would
		// deliver.
		Intent refresh = shadowOf(alarmFor(UpdateService.class).operation).getSavedIntent();
		Robolectric.buildService(UpdateService.class, refresh).create().startCommand(0, 1);
		assertEquals(1, glassShown(id));
		// The next refresh is scheduled 10 seconds after the current elapsed-realtime clock.
		assertEquals(SystemClock.elapsedRealtime() + 10000, alarmFor(UpdateService.class).triggerAtTime);
	}

	@Test
	public void removedWidgetCancelsItsAlarmsAndNotifications() {
		int id = shadowOf(widgets()).createWidget(Widget.class, R.layout.widget);
		notifications.notify(1, new Notification());
		// Sends the deletion broadcast straight to a Widget instance, as the system would.
		new Widget().onReceive(context(),
				new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		assertNull(alarmFor(UpdateService.class));
		assertNull(alarmFor(ResetBroadcastReceiver.class));
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void resetDrinkCountZeroesOnlyWithAStoredDate() {
		int id = shadowOf(widgets()).createWidget(Widget.class, R.layout.widget);
		new DrinkCount(context()).set(4);
		// With no stored date, the first reset only records today's midnight and keeps the count;
		// the second call finds a date and zeroes the count.
		prefs().edit().remove(DashBoard.CURENT_DATE_KEY).commit();
		DashBoard.ResetDrinkCount(context(), id);
		assertEquals(4, new DrinkCount(context()).get());
		assertEquals(dayAt(0, 0, 0), prefs().getLong(DashBoard.CURENT_DATE_KEY, 0));
		DashBoard.ResetDrinkCount(context(), id);
		assertEquals(0, new DrinkCount(context()).get());
	}
}
