/*
 * Checks the Preferences2 screen by calling its listeners directly. choose runs a change listener
 * and keeps the value only when the listener agrees; click runs a click listener and returns the
 * activity it started. Summaries, enabled states, the reminder delay and the pages opened are
 * compared after each step. The clock reads 10:00, and a widget is placed before the screen opens
 * with its id, so leaving the screen can redraw it. HtmlView is checked here as well.
 */
package nl.ralrivan.free.drinkwater;

import static nl.ralrivan.free.drinkwater.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.webkit.WebView;

import java.io.InputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreferencesTest {
	int widgetId;
	ActivityController<Preferences2> controller;
	Preferences2 screen;

	@Before
	public void setUp() {
		clockAt(10, 0);
		widgetId = shadowOf(widgets()).createWidget(Widget.class, R.layout.widget);
		controller = Robolectric.buildActivity(Preferences2.class,
				new Intent(context(), Preferences2.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup();
		screen = controller.get();
	}

	@After
	public void tearDown() {
		reset();
	}

	Preference pref(String key) {
		return screen.findPreference(key);
	}

	/** Picks a value as the list dialog does: the change listener first, then the value is kept. */
	void choose(Preference preference, Object value) {
		// A false return leaves the stored value as it was; the listener sees the new value only
		// as its argument.
		if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value))
			preference.getEditor().putString(preference.getKey(), value.toString()).commit();
	}

	Intent click(String key) {
		pref(key).getOnPreferenceClickListener().onPreferenceClick(pref(key));
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void dailyTargetSetsSummaryAndAlarmDelay() {
		Preference target = pref(key(R.string.drinktarget));
		// With nothing stored the summary shows 6, and one glass takes the singular.
		assertEquals("6 glasses per day", target.getSummary());
		choose(target, "1");
		assertEquals("1 glass per day", target.getSummary());
		// Delays are 840 divided by the target: 840 for 1, 105 for 8, and 0 when the target is 0.
		assertEquals(840, prefs().getInt(DashBoard.ALARM_DELAY_KEY, -1));
		choose(target, "8");
		assertEquals("8 glasses per day", target.getSummary());
		assertEquals(105, prefs().getInt(DashBoard.ALARM_DELAY_KEY, -1));
		assertEquals("8", prefs().getString(key(R.string.drinktarget), null));
		choose(target, "0");
		assertEquals(0, prefs().getInt(DashBoard.ALARM_DELAY_KEY, -1));
	}

	@Test
	public void maxRemindersSummary() {
		Preference max = pref(key(R.string.maxNotificationsKey));
		assertEquals("No maximum", max.getSummary());
		choose(max, "1");
		assertEquals("1 notification per day", max.getSummary());
		choose(max, "4");
		assertEquals("4 notifications per day", max.getSummary());
		choose(max, "0");
		assertEquals("No maximum", max.getSummary());
	}

	@Test
	public void remindersSwitchEnablesTheirOptions() {
		Preference reminders = pref(key(R.string.reminderscreen));
		Preference[] options = { pref(key(R.string.maxNotificationsKey)), pref(key(R.string.notificationSoundKey)),
				pref(key(R.string.vibrateKey)) };
		assertEquals("Reminders are off", reminders.getSummary());
		for (Preference option : options)
			assertFalse(option.isEnabled());
		Preference useAlerts = pref(key(R.string.usealerts));
		// Only the listener is called, so usealerts itself stays unstored; the options' enabled
		// states follow the value passed in.
		useAlerts.getOnPreferenceChangeListener().onPreferenceChange(useAlerts, true);
		assertEquals("Reminders are on", reminders.getSummary());
		for (Preference option : options)
			assertTrue(option.isEnabled());
	}

	@Test
	public void entriesOpenTheirPages() {
		Intent page = click("productPage");
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://m.facebook.com/pages/example-page/000000000000000", page.getDataString());
		assertEquals(Feedback.class.getName(), click("feedbackActivity").getComponent().getClassName());
		Intent notes = click("releaseNotes");
		assertEquals(HtmlView.class.getName(), notes.getComponent().getClassName());
		assertEquals(R.raw.releasenotes, notes.getIntExtra(HtmlView.RESOURCE_KEY, 0));
		assertEquals(ManageEntries.class.getName(), click(key(R.string.manageEntriesPrefKey)).getComponent().getClassName());
		// The version entry only shows the version and is disabled.
		assertEquals("1.0", pref("softwareVersion").getSummary());
		assertFalse(pref("softwareVersion").isEnabled());
	}

	@Test
	public void leavingRedrawsTheWidgetAndSchedules() {
		prefs().edit().putBoolean(key(R.string.usealerts), true).putInt(DashBoard.DRINK_COUNT_KEY, 1).commit();
		// With 1 glass counted out of a target of 3, the delay becomes 280 minutes.
		choose(pref(key(R.string.drinktarget)), "3");
		// The widget redraw and the alarms are expected once the screen is paused and stopped.
		controller.pause().stop();
		assertEquals(6, glassShown(widgetId));
		assertNotNull(alarmFor(ResetBroadcastReceiver.class));
		// 17:20 is 8:00 plus one 280-minute delay for the glass drunk, giving 12:40, plus one more
		// delay.
		assertEquals(dayAt(0, 17, 20) / 60000, reminderMinute());
	}

	@Test
	public void htmlViewShowsItsPageAndMarksTheInstructionsShown() throws Exception {
		HtmlView view = Robolectric.buildActivity(HtmlView.class).setup().get();
		WebView page = (WebView) view.findViewById(R.id.webviewMsg);
		InputStream message = context().getResources().openRawResource(R.raw.openmessage);
		// Without a resource extra HtmlView loads the open message, and its text is compared in
		// full as UTF-8.
		assertEquals(new String(message.readAllBytes(), "UTF-8"), shadowOf(page).getLastLoadDataWithBaseURL().data);
		page.performClick();
		assertTrue(view.isFinishing());

		Intent notes = new Intent(context(), HtmlView.class).putExtra(HtmlView.RESOURCE_KEY, R.raw.releasenotes);
		view = Robolectric.buildActivity(HtmlView.class, notes).setup().get();
		page = (WebView) view.findViewById(R.id.webviewMsg);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Release notes"));

		((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).cancel(alarmFor(HtmlView.class).operation);
		shadowOf(widgets()).createWidget(Widget.class, R.layout.widget);
		assertNull(alarmFor(HtmlView.class));
	}
}
