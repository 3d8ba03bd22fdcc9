/*
 * Posts queued feedback entries from the shared preferences to a web endpoint as GET query
 * parameters. onStart checks the entry count written by Feedback. If there are entries, it runs
 * postFeedback on a new thread and then calls stopSelf at once, without waiting. postFeedback
 * reads each entry's status, email and text by number and sends them, with app, version and device
 * details, through HttpHelper. It then removes accepted entries and stores the lowered count.
 */
package nl.ralrivan.free.drinkwater;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import java.net.URLEncoder;

/**
 * This service tries to post any feedback commited into the application preferences.
 */
public class FeedbackService extends Service {
	/**
	 * Base of each request; parameters are appended to it as a query string.
	 */
	final String REQUEST_HOST = "http://feedback.example/android/feedback.aspx";

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		SharedPreferences settings = getSharedPreferences(DashBoard.PREF_FILENAME, 0);
		// Fetch Feedback
		int feedbackCount = settings.getInt(Feedback.FEEDBACK_COUNT_KEY, 0);

		if(feedbackCount > 0) {
			LogHelper.i(Feedback.FEEDBACK_COUNT_KEY + "= " + String.valueOf(feedbackCount));
	
			// The network work runs off the main thread.
			new Thread() {
	            public void run() {
	            	postFeedback();
	            	super.run();
	            }
	        }.start();
        }

		// Called right after the thread starts; the thread goes on posting by itself.
		stopSelf();
	}
	
	/**
	 * Posts every entry whose status is neither empty nor pending, newest first. Only entries the
	 * server accepts lose their status, email and text, so they are not posted again.
	 */
	private void postFeedback() {
		SharedPreferences settings = getSharedPreferences(DashBoard.PREF_FILENAME, 0);
		int feedbackCount = settings.getInt(Feedback.FEEDBACK_COUNT_KEY, 0);
		SharedPreferences.Editor editor = settings.edit();
				
		// Walk from the newest entry down; the count only shrinks while the top entries are done.
		for (int c = feedbackCount; c > 0; c--) {
			// Entry keys are a base key plus this number.
			String keyAdj = String.valueOf(c);
			String feedbackStatus = settings.getString(Feedback.FEEDBACK_STATUS_KEY + keyAdj, "");
			
			if (feedbackStatus.equals(Feedback.FEEDBACK_STATUS_UNKNOWN)) {
				// A gap at the top, such as an entry removed on an earlier run, also lowers the
				// count.
				if (c == feedbackCount)
					feedbackCount = feedbackCount - 1;
				LogHelper.i("FeedbackService.postFeedback Feedback status does not exist.");
				continue;
			}
			
			// A pending entry is skipped but kept, so the count cannot drop below it.
			if (feedbackStatus.equals(Feedback.FEEDBACK_STATUS_PENDING))
				continue; 

			String feedbackEmail = settings.getString(Feedback.FEEDBACK_EMAIL_KEY + keyAdj, "");
			String feedbackText = settings.getString(Feedback.FEEDBACK_TEXT_KEY + keyAdj, "");
			
			StringBuilder requestUrl = new StringBuilder();
			requestUrl.append(REQUEST_HOST);
			requestUrl.append("?program=").append(URLEncoder.encode(this.getResources().getString(R.string.app_name)));
			try {
				PackageInfo pi = this.getPackageManager().getPackageInfo("nl.ralrivan.free.drinkwater", 0);
				// If the package lookup fails, the version parameter is left out and the request
				// still goes ahead.
				requestUrl.append("&version=").append(pi.versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				LogHelper.e(e.toString());
			}
			requestUrl.append("&email=").append(URLEncoder.encode(feedbackEmail));
			requestUrl.append("&feedback=").append(URLEncoder.encode(feedbackText));
			requestUrl.append("&api=").append(String.valueOf(android.os.Build.VERSION.SDK_INT));
			String DeviceId = android.provider.Settings.Secure.getString(this.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			// Optional device values are added only when present, each URL-encoded.
			if (DeviceId != null)
				requestUrl.append("&id=").append(URLEncoder.encode(DeviceId));
			if (android.os.Build.MANUFACTURER != null)
				requestUrl.append("&manufacturer=").append(URLEncoder.encode(android.os.Build.MANUFACTURER));
			if (android.os.Build.MODEL != null)
				requestUrl.append("&model=").append(URLEncoder.encode(android.os.Build.MODEL));

			try {
				HttpHelper http = new HttpHelper();
				String response = http.httpGet(requestUrl.toString());
				
				// A null result, which httpGet returns for a non-200 status or an error, or a body
				// of "failed" in any letter case, keeps the entry for a later run.
				if (response == null || response.toLowerCase().equals("failed")) {
					LogHelper.i("FeedbackService.postFeedback Feedback posting failed.");
				} else {
					editor.remove(Feedback.FEEDBACK_STATUS_KEY + keyAdj);
					editor.remove(Feedback.FEEDBACK_EMAIL_KEY + keyAdj);
					editor.remove(Feedback.FEEDBACK_TEXT_KEY + keyAdj);
					// Example: with count 3, entry 3 accepted gives 2; entry 2 fails; entry 1
					// accepted leaves 2, because 1 is not the top.
					if (c == feedbackCount)
						feedbackCount = feedbackCount - 1;
					editor.commit();
					LogHelper.i("FeedbackService.postFeedback Feedback was posted.");
				}
			} catch (Exception e) {
				// An exception only skips this entry; the loop goes on to the next one.
				LogHelper.e("FeedbackService.postFeedback " + e.toString());
			}
			
		}
		// Written once after the loop, in the same commit as any removals not yet committed.
		editor.putInt(Feedback.FEEDBACK_COUNT_KEY, feedbackCount);
		editor.commit();

	}

}
