package nl.ralrivan.free.drinkwater;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** What the tests ask of the host: the app's context, its alarms, its widget and the clock. */
class Host {
	static final int[] GLASSES = { R.drawable.glass1, R.drawable.glass2, R.drawable.glass3, R.drawable.glass4,
			R.drawable.glass5, R.drawable.glass6, R.drawable.glass7, R.drawable.glass8, R.drawable.glass9 };

	static Application context() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return context().getSharedPreferences(DashBoard.PREF_FILENAME, 0);
	}

	static String key(int id) {
		return context().getString(id);
	}

	static AppWidgetManager widgets() {
		return AppWidgetManager.getInstance(context());
	}

	/** The pending alarm whose intent goes to the given class, or null. */
	static ScheduledAlarm alarmFor(Class<?> target) {
		AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
			if (target.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
				return alarm;
		return null;
	}

	/** The minute the pending reminder is set for, or -1 when none is. */
	static long reminderMinute() {
		ScheduledAlarm alarm = alarmFor(NotifierBroadcastReceiver.class);
		return alarm == null ? -1 : Math.round(alarm.triggerAtTime / 60000.0);
	}

	/** Which glass, 1 (full) to 9 (empty), the widget shows. Needs native graphics. */
	static int glassShown(int widgetId) {
		ImageView icon = (ImageView) shadowOf(widgets()).getViewFor(widgetId).findViewById(R.id.WidgetIcon);
		int pixel = ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(52, 49);
		for (int i = 0; i < GLASSES.length; i++)
			if (BitmapFactory.decodeResource(context().getResources(), GLASSES[i]).getPixel(48, 48) == pixel)
				return i + 1;
		return 0;
	}

	/** Sets the local time of day to hour:minute (within 30 s) by moving the default time zone; undo with reset(). */
	static void clockAt(int hour, int minute) {
		long day = 24 * 3600000L;
		long offset = Math.round(((hour * 60 + minute) * 60000L - System.currentTimeMillis() % day + day) % day / 60000.0) * 60000;
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "test"));
	}

	static final TimeZone ZONE = TimeZone.getDefault();

	static void reset() {
		TimeZone.setDefault(ZONE);
	}

	/** Today (offset 0) or another day at hour:minute, local time. */
	static long dayAt(int offset, int hour, int minute) {
		GregorianCalendar time = new GregorianCalendar();
		time.add(GregorianCalendar.DATE, offset);
		time.set(GregorianCalendar.HOUR_OF_DAY, hour);
		time.set(GregorianCalendar.MINUTE, minute);
		time.set(GregorianCalendar.SECOND, 0);
		time.set(GregorianCalendar.MILLISECOND, 0);
		return time.getTimeInMillis();
	}

	/** Scrolls a picker's list by some rows, a little past them, and lets go, as a finger would. */
	static void scroll(ListView list, int rows) {
		int pitch = list.getChildAt(1).getTop() - list.getChildAt(0).getTop();
		for (int i = 0; i < Math.abs(rows); i++)
			list.scrollListBy(Integer.signum(rows) * pitch);
		list.scrollListBy(10);
		shadowOf(Looper.getMainLooper()).idle();
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 40, 65, 0));
	}
}
