/*
 * Checks the older target pickers, Settings and SelectNumber, and the SettingsV2 screen. Each
 * picker opens at the stored target and takes a new value from a scroll. It writes that value,
 * with the derived reminder delay, when the activity pauses. Settings also schedules alarms and
 * follows its reminders check box. Each test starts at 7:00 with a target of 8 and reminders on.
 */
package nl.ralrivan.free.drinkwater;

import static nl.ralrivan.free.drinkwater.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OldSettingsTest {
	int widgetId;

	@Before
	public void setUp() {
		clockAt(7, 0);
		widgetId = shadowOf(widgets()).createWidget(Widget.class, R.layout.widget);
		prefs().edit().putString(key(R.string.drinktarget), "8").putBoolean(key(R.string.usealerts), true).commit();
	}

	@After
	public void tearDown() {
		reset();
	}

	ActivityController<Settings> openSettings() {
		// Settings reads the widget id under the plain "appWidgetId" key and passes it on to
		// Feedback.
		return Robolectric.buildActivity(Settings.class, new Intent().putExtra("appWidgetId", widgetId)).setup();
	}

	@Test
	public void settingsTakesANewTargetAndSchedules() {
		ActivityController<Settings> controller = openSettings();
		Settings screen = controller.get();
		assertTrue(((CheckBox) screen.findViewById(R.id.chk_use_notifications)).isChecked());
		ListView picker = (ListView) screen.findViewById(R.id.list);
		// The first visible row equals the target, 8, so scrolling three rows up picks 5.
		assertEquals(8, picker.getFirstVisiblePosition());
		scroll(picker, -3);

		screen.findViewById(R.id.BtnFeedback).performClick();
		Intent feedback = shadowOf(screen).getNextStartedActivity();
		assertEquals(Feedback.class.getName(), feedback.getComponent().getClassName());
		assertEquals(widgetId, feedback.getIntExtra("appWidgetId", -1));
		assertTrue(screen.isFinishing());
		// Nothing is checked until pause, which is when the choice is written.
		controller.pause();

		assertEquals("5", prefs().getString(key(R.string.drinktarget), null));
		// The expected delays across these tests are 840 divided by the target: 840 / 5 = 168
		// here, and 840 / 10 = 84 below.
		assertEquals(168, prefs().getInt(DashBoard.ALARM_DELAY_KEY, -1));
		// 10:48 is 8:00 plus one 168-minute delay, as the clock reads 7:00 and no glass is
		// counted.
		assertEquals(dayAt(0, 10, 48) / 60000, reminderMinute());
		assertNotNull(alarmFor(ResetBroadcastReceiver.class));
	}

	@Test
	public void settingsWithRemindersOffCancelsThePendingReminder() {
		DashBoard.SheduleNotification(context());
		assertNotNull(alarmFor(NotifierBroadcastReceiver.class));
		ActivityController<Settings> controller = openSettings();
		((CheckBox) controller.get().findViewById(R.id.chk_use_notifications)).setChecked(false);
		controller.pause();
		assertNull(alarmFor(NotifierBroadcastReceiver.class));
		assertFalse(prefs().getBoolean(key(R.string.usealerts), true));
	}

	@Test
	public void selectNumberTakesANewTarget() {
		ActivityController<SelectNumber> controller = Robolectric.buildActivity(SelectNumber.class).setup();
		ListView picker = (ListView) controller.get().findViewById(R.id.list);
		assertEquals(8, picker.getFirstVisiblePosition());
		scroll(picker, 2);
		controller.pause();
		assertEquals("10", prefs().getString(key(R.string.drinktarget), null));
		assertEquals(84, prefs().getInt(DashBoard.ALARM_DELAY_KEY, -1));
	}

	@Test
	public void settingsV2ShowsItsLayout() {
		SettingsV2 screen = Robolectric.buildActivity(SettingsV2.class).setup().get();
		assertEquals(1, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount());
		assertFalse(screen.isFinishing());
	}
}
