/*
 * Settings screen that works on the same preference file the reminder receivers read. It keeps the
 * summaries of the daily glass target and the notification cap in step with their values. It
 * enables the sound, vibrate and cap items only while reminders are on, with the field useAlerts
 * shared by onCreate, the switch listener and setRemindersSummary. Some items open other screens
 * when clicked. onStop reschedules the reminder alarm and the widget reset, then redraws the
 * widget with whatever was saved.
 */
package nl.ralrivan.free.drinkwater;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;

public class Preferences2 extends PreferenceActivity {

	Preference ConsumptionPref;
	Preference maxNotificationsPref;
	
	Preference NotificationSoundPref;
	Preference VibratePref;
	Preference UseAlertsPref;

	PreferenceScreen reminderScreen;
	
	Boolean useAlerts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before the XML is inflated so the preferences load from and save to
		// DashBoard.PREF_FILENAME instead of the default file.
		getPreferenceManager().setSharedPreferencesName(DashBoard.PREF_FILENAME);
		addPreferencesFromResource(R.xml.preferences);
		
		// add summary listener 
		Preference ConsumptionPref = findPreference(getResources().getString(R.string.drinktarget));
		// List values are stored as strings, so the default integer is turned into text to match.
		String sVal = ConsumptionPref.getSharedPreferences().getString(ConsumptionPref.getKey(), DashBoard.DAILY_CONSUMPTION_DEFAULT.toString());

		
		// Set correct summary text
		Integer text = R.string.glasses;
		// Only exactly 1 takes the singular: "1" reads as one glass per day, while "8" uses the
		// plural string.
		if (Integer.parseInt(sVal) == 1)
			text = R.string.glass;
		
		ConsumptionPref.setSummary(sVal + " " + getResources().getString(text) +" " + getResources().getString(R.string.perday));
		
		ConsumptionPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// set summary to new value
				
				Integer sel = Integer.parseInt((String) newValue);
				Integer text = R.string.glasses;
				if (sel == 1)
					text = R.string.glass;
				preference.setSummary(((String) newValue) + " " + getResources().getString(text) +" " + getResources().getString(R.string.perday));
				
				// save new value as 'alarmdelay'
				sel = 0;
				// newValue is not saved yet when this runs; returning true at the end lets the
				// preference save it.
				if(Integer.parseInt((String) newValue) > 0)
				{
					// Turns the target into a derived interval: "8" gives 840 / 8 = 105. A target
					// of 0 keeps sel at 0 and avoids dividing by zero.
					sel = (14 * 60) / Integer.parseInt((String) newValue);
				}
				
				SharedPreferences settings = preference.getSharedPreferences();
				SharedPreferences.Editor edit = settings.edit();
				// The derived int goes under its own key, next to the string value the list
				// preference saves for itself.
				edit.putInt(DashBoard.ALARM_DELAY_KEY, sel);
				edit.commit();	
				LogHelper.i("alarmdelay set to " + sel);
				return true;
			}
		});
		
		// add summary listener 
		maxNotificationsPref = findPreference(getResources().getString(R.string.maxNotificationsKey));
		sVal = maxNotificationsPref.getSharedPreferences().getString(maxNotificationsPref.getKey(), "0");
		
		// Set correct summary text
		Integer txt = R.string.notifications;
		// "0" means no cap, which matches the max == 0 test in NotifierBroadcastReceiver, so it
		// shows the no-limit text instead of a count.
		if (sVal.equalsIgnoreCase("0"))
		{
			maxNotificationsPref.setSummary(getResources().getString(R.string.noMaxNotifications));
		}
		else
		{	
			if (Integer.parseInt(sVal) == 1)
				txt = R.string.notification;
									
			maxNotificationsPref.setSummary(sVal + " " + getResources().getString(txt) +" " + getResources().getString(R.string.perday));
		}
		
		maxNotificationsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// set summary to new value
				
				Integer txt = R.string.notifications;
				if (((String) newValue).equalsIgnoreCase("0"))
				{
					preference.setSummary(getResources().getString(R.string.noMaxNotifications));
				}
				else
				{	
					if (Integer.parseInt((String) newValue) == 1)
						txt = R.string.notification;
										
					preference.setSummary(((String) newValue) + " " + getResources().getString(txt) +" " + getResources().getString(R.string.perday));
				}
				
				return true;
			}
		});		
		
		
		// Get Settings Prefs, and disable them when reminders are off:

		NotificationSoundPref = findPreference(getResources().getString(R.string.notificationSoundKey));
		VibratePref = findPreference(getResources().getString(R.string.vibrateKey));
		UseAlertsPref = findPreference(getResources().getString(R.string.usealerts));

		// get preference screen to set summary text for when they are enable / disabled.
		reminderScreen = (PreferenceScreen) findPreference(getResources().getString(R.string.reminderscreen));
		
	
		if(UseAlertsPref != null){
			// An unset switch counts as off here. useAlerts stays null if the preference is
			// missing.
			useAlerts = UseAlertsPref.getSharedPreferences().getBoolean(UseAlertsPref.getKey(), false);
			setRemindersSummary();
			
		}
		else LogHelper.i("Preference2.updateSummaries : Preference not found");
		
		// The cap, sound and vibrate items only matter while reminders are on, so they are greyed
		// out otherwise.
		maxNotificationsPref.setEnabled(useAlerts);
		NotificationSoundPref.setEnabled(useAlerts);

		Boolean vibrateOn = VibratePref.getSharedPreferences().getBoolean(VibratePref.getKey(), false);
		VibratePref.setEnabled(useAlerts);
		// set listener to refresh when reminders are switched on or off
		UseAlertsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The new value has not been saved yet, so the field carries it to
				// setRemindersSummary.
				useAlerts = (Boolean) newValue;
				
				maxNotificationsPref.setEnabled(useAlerts);
				NotificationSoundPref.setEnabled(useAlerts);
				VibratePref.setEnabled(useAlerts);
				setRemindersSummary();
				
				return true;
			}
		});
		
		
		
		// Set product page link
		Preference ProductPagePref = findPreference("productPage");
		ProductPagePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		    @Override
		    public boolean onPreferenceClick(Preference preference) {
		    	Uri productPage = Uri.parse("http://m.facebook.com/pages/example-page/000000000000000");
		    	startActivity(new Intent(Intent.ACTION_VIEW, productPage));
		        return true;
		    }
		});
		
		// Set feedback page link
		Preference feedbackPref = findPreference("feedbackActivity");
		feedbackPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		    @Override
		    public boolean onPreferenceClick(Preference preference) {
		    	Intent feedbackIntent = new Intent(Preferences2.this, Feedback.class);
				startActivity(feedbackIntent);
		        return true;
		    }
		});
		
		// Set release notes link
		Preference releasePref = findPreference("releaseNotes");
		releasePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		    @Override
		    public boolean onPreferenceClick(Preference preference) {
		    	Intent htmlShow = new Intent(Preferences2.this, HtmlView.class);
				// HtmlView reads the raw resource id to show from the "resourceKey" extra.
				htmlShow.putExtra("resourceKey", R.raw.releasenotes);
				startActivity(htmlShow);
		        return true;
		    }
		});
		
		// Set manage entries link
		Preference entriesPref = findPreference(getResources().getString(R.string.manageEntriesPrefKey));
		
		entriesPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		    @Override
		    public boolean onPreferenceClick(Preference preference) {
		    	Intent manageEntriesIntent = new Intent(Preferences2.this, ManageEntries.class);
		    	startActivity(manageEntriesIntent);
		        return true;
		    }
		});
		
		// Set software version
		Preference VersionPref = findPreference("softwareVersion");
		// Disabled so the version acts as display-only text and cannot be clicked.
		VersionPref.setEnabled(false);
		
		try {
			// Shows the installed versionName; if the package lookup fails, the summary keeps its
			// XML text.
			VersionPref.setSummary(getPackageManager().getPackageInfo("nl.ralrivan.free.drinkwater", 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the nested reminder screen's summary from useAlerts, which must be set before this
	 * call. onContentChanged then makes the list redraw so the parent row shows the new text.
	 */
	private void setRemindersSummary() {
		if (useAlerts)
		{
			reminderScreen.setSummary(getResources().getString(R.string.remindersOn));
			LogHelper.i("Preference2.setRemindersSummary : Reminders are on");
		}
		else
		{
			reminderScreen.setSummary(getResources().getString(R.string.remindersOff));
			LogHelper.i("Preference2.setRemindersSummary : Reminders are off");
		}
		
		onContentChanged();
	}
	
	/**
	 * Called at the end so the widget can update
	 */
	public void onStop()
	{
		super.onStop();	
		LogHelper.i("Preferences2.OnStop");
		

        SharedPreferences settings = this.getSharedPreferences(DashBoard.PREF_FILENAME, 0);
        String defaultUri = Settings.System.DEFAULT_NOTIFICATION_URI.toString();
        // The fallback text is only for the log line and is never saved.
        String curSound = settings.getString(getResources().getString(R.string.notificationSoundKey), " Key not found");
        
        LogHelper.i("Notification sound is: " + curSound);
        LogHelper.i("Notification system default is: " + defaultUri);
		
		Intent intent = getIntent();
		// Takes the widget id from the intent that opened the screen, with 0 when there is none.
		Integer appWidgetId = intent.getIntExtra("appWidgetId", 0);

		// Make sure the notification alarm is rescheduled
		DashBoard.SheduleNotification(this);		
		
		// Reschedules the daily reset first, then redraws the widget so it reflects any changed
		// target.
		Widget.scheduleReset(this, appWidgetId); 
		Widget.updateWidget(this, appWidgetId);

	}
}
