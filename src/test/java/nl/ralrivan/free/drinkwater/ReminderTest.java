/*
 * Checks reminders and the midnight reset through the alarms the code sets.
 * DashBoard.SheduleNotification sets the reminder alarm, NotifierBroadcastReceiver and the
 * Notifier service post or cancel notification 1, and ResetBroadcastReceiver zeroes the counts.
 * Before each test the clock reads 10:00, reminders are on with a fixed sound, and two glasses are
 * counted. The last test covers creating the database and opening one left at version 1.
 */
package nl.ralrivan.free.drinkwater;

import static nl.ralrivan.free.drinkwater.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;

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
public class ReminderTest {
	static final String SOUND = "content://media/internal/audio/media/7";
	NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void setUp() {
		clockAt(10, 0);
		Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
		prefs().edit().putBoolean(key(R.string.usealerts), true).putString(key(R.string.notificationSoundKey), SOUND)
				.putInt(DashBoard.DRINK_COUNT_KEY, 2).commit();
	}

	@After
	public void tearDown() {
		reset();
	}

	void fire(ScheduledAlarm alarm) {
		AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
		shadowOf(alarms).fireAlarm(alarm);
		// Without idling, work that the receiver posted to the main thread would not have run yet.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void reminderIsScheduledFromEightOClockWithinTheDay() {
		DashBoard.SheduleNotification(context());
		// The expected times match 8:00 plus one delay per glass counted, taken no earlier than
		// now, plus one more delay. With no delay stored, that delay is 120 minutes: 8:00 + 2 ×
		// 120 = 12:00, then 14:00. At 13:30 the same gives 15:30.
		assertEquals(dayAt(0, 14, 0) / 60000, reminderMinute());

		clockAt(13, 30);
		DashBoard.SheduleNotification(context());
		assertEquals(dayAt(0, 15, 30) / 60000, reminderMinute());

		clockAt(20, 30);
		DashBoard.SheduleNotification(context());
		// At 20:30 no reminder is expected within the day, and a delay of 0 below sets none
		// either.
		assertEquals(-1, reminderMinute());

		clockAt(10, 0);
		prefs().edit().putInt(DashBoard.ALARM_DELAY_KEY, 60).commit();
		DashBoard.SheduleNotification(context());
		assertEquals(dayAt(0, 11, 0) / 60000, reminderMinute());
		prefs().edit().putInt(DashBoard.ALARM_DELAY_KEY, 0).commit();
		DashBoard.SheduleNotification(context());
		assertEquals(-1, reminderMinute());

		prefs().edit().putInt(DashBoard.ALARM_DELAY_KEY, 60).commit();
		DashBoard.SheduleNotification(context());
		// Turning reminders off and scheduling again removes the reminder set just before.
		prefs().edit().putBoolean(key(R.string.usealerts), false).commit();
		DashBoard.SheduleNotification(context());
		assertEquals(-1, reminderMinute());
	}

	@Test
	public void firedReminderPostsTheNotificationAndSchedulesTheNext() {
		prefs().edit().putBoolean(key(R.string.vibrateKey), true).commit();
		DashBoard.SheduleNotification(context());
		fire(alarmFor(NotifierBroadcastReceiver.class));

		Notification shown = shadowOf(notifications).getNotification(1);
		assertEquals(context().getString(R.string.app_name), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(context().getString(R.string.notifybehindschedule),
				shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(SOUND, shown.sound.toString());
		assertEquals(Notification.DEFAULT_VIBRATE, shown.defaults & Notification.DEFAULT_VIBRATE);
		// The fired reminder is counted, and the next one is set for the same 14:00, as the glass
		// count did not change.
		assertEquals(1, prefs().getInt(DashBoard.NOTIFICATION_COUNT_KEY, 0));
		assertEquals(dayAt(0, 14, 0) / 60000, reminderMinute());
	}

	@Test
	public void dailyCapStopsRemindersAndZeroMeansNoCap() {
		prefs().edit().putString(key(R.string.maxNotificationsKey), "2").putInt(DashBoard.NOTIFICATION_COUNT_KEY, 1).commit();
		// Calling onReceive directly skips the alarm. With a cap of 2 and one reminder counted,
		// this one is still posted, and without vibration, as the vibrate option is unset.
		new NotifierBroadcastReceiver().onReceive(context(), new Intent());
		assertEquals(0, shadowOf(notifications).getNotification(1).defaults & Notification.DEFAULT_VIBRATE);
		notifications.cancelAll();
		DashBoard.SheduleNotification(context());
		assertNotEquals(-1, reminderMinute());
		prefs().edit().putInt(DashBoard.DRINK_COUNT_KEY, 3).commit();

		// No notification this time, and the reminder set earlier at 14:00 is left as it was.
		new NotifierBroadcastReceiver().onReceive(context(), new Intent());
		assertEquals(0, shadowOf(notifications).size());
		assertEquals(dayAt(0, 14, 0) / 60000, reminderMinute());

		// A cap of "0" means no cap, so even 50 counted reminders do not stop one.
		prefs().edit().putString(key(R.string.maxNotificationsKey), "0").putInt(DashBoard.NOTIFICATION_COUNT_KEY, 50).commit();
		new NotifierBroadcastReceiver().onReceive(context(), new Intent());
		assertNotNull(shadowOf(notifications).getNotification(1));

		prefs().edit().putBoolean(key(R.string.usealerts), false).commit();
		// With reminders off, the receiver removes the notification posted just before.
		new NotifierBroadcastReceiver().onReceive(context(), new Intent());
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void notifierServicePostsWithoutCapAndCancelsWhenOff() {
		// The service posts although 5 counted reminders exceed the cap of 1.
		prefs().edit().putString(key(R.string.maxNotificationsKey), "1").putInt(DashBoard.NOTIFICATION_COUNT_KEY, 5).commit();
		Robolectric.buildService(Notifier.class).create().startCommand(0, 1);
		Notification shown = shadowOf(notifications).getNotification(1);
		assertEquals(context().getString(R.string.notifybehindschedule),
				shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(dayAt(0, 14, 0) / 60000, reminderMinute());

		prefs().edit().putBoolean(key(R.string.usealerts), false).commit();
		Robolectric.buildService(Notifier.class).create().startCommand(0, 2);
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void midnightResetZeroesCountsAndSchedulesTheNext() {
		int id = shadowOf(widgets()).createWidget(Widget.class, R.layout.widget);
		prefs().edit().putInt(DashBoard.DRINK_COUNT_KEY, 6).putInt(DashBoard.NOTIFICATION_COUNT_KEY, 3).commit();
		// Six glasses against the default target show glass 1, the full one.
		Widget.updateWidget(context(), id);
		assertEquals(1, glassShown(id));
		// The clock moves to 0:01, so dayAt below counts from the new day.
		clockAt(0, 1);
		fire(alarmFor(ResetBroadcastReceiver.class));

		assertEquals(0, new DrinkCount(context()).get());
		assertEquals(0, prefs().getInt(DashBoard.NOTIFICATION_COUNT_KEY, -1));
		assertEquals(9, glassShown(id));
		// The next reset is 1 ms past the coming midnight; with the counts at 0, the reminder is
		// 8:00 plus the 120-minute delay.
		assertEquals(dayAt(1, 0, 0) + 1, alarmFor(ResetBroadcastReceiver.class).triggerAtTime);
		assertEquals(dayAt(0, 10, 0) / 60000, reminderMinute());
	}

	@Test
	public void freshDatabaseAndUpgradeFromVersionOne() {
		Cursor tables = new DatabaseHelper(context()).getReadableDatabase()
				.rawQuery("select name from sqlite_master where name = ?", new String[] { DatabaseHelper.TABLENAME_DRINKLOG });
		assertEquals(1, tables.getCount());
		assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI.toString(), prefs().getString(key(R.string.notificationSoundKey), null));
		context().deleteDatabase("drinklog.db");

		// Builds the version-1 schema by hand with one drink at 9:00 today, and stores the target
		// as an int. The counts and preferences seen next therefore come from opening that old
		// file.
		SQLiteDatabase old = context().openOrCreateDatabase("drinklog.db", 0, null);
		old.execSQL("CREATE TABLE drinklog (_id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER)");
		old.execSQL("INSERT INTO drinklog VALUES(NULL, ?)", new Object[] { dayAt(0, 9, 0) });
		old.setVersion(1);
		old.close();
		prefs().edit().clear().putInt(key(R.string.drinktarget), 8).commit();

		// The 9:00 row counts as today's one glass. The target is expected back as the string "8",
		// with the default sound filled in again.
		assertEquals(1, new DrinkCount(context()).readCount());
		assertEquals("8", prefs().getString(key(R.string.drinktarget), null));
		assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI.toString(), prefs().getString(key(R.string.notificationSoundKey), null));
	}
}
