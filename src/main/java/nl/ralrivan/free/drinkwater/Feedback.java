/*
 * Collects an email address and a message and queues them in the shared preferences for
 * FeedbackService to post. Entries are numbered by a counter stored under FEEDBACK_COUNT_KEY, and
 * each key of an entry is a base key with that number appended. The email field starts with the
 * address of the entry at the current count. A submit commits a new entry and starts the service,
 * and the screen closes either way.
 */
package nl.ralrivan.free.drinkwater;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Submits new feedback.
 */
public class Feedback extends Activity {
	/**
	 * Base key names; the entry number is appended, so entry 3 uses feedbackstatus3,
	 * feedbackemail3 and feedbacktext3.
	 */
	public static final String FEEDBACK_STATUS_KEY = "feedbackstatus";
	public static final String FEEDBACK_EMAIL_KEY = "feedbackemail";
	public static final String FEEDBACK_TEXT_KEY = "feedbacktext";
	public static final String FEEDBACK_COUNT_KEY = "feedbackcount";
	public static final String FEEDBACK_STATUS_UNKNOWN = "";
	/**
	 * Written for every new entry; FeedbackService posts any entry whose status is neither
	 * FEEDBACK_STATUS_UNKNOWN nor FEEDBACK_STATUS_PENDING.
	 */
	public static final String FEEDBACK_STATUS_NEW = "new";
	public static final String FEEDBACK_STATUS_PENDING = "pending";
	public static final String FEEDBACK_STATUS_FAILED = "failed";

	EditText emailInput, feedbackInput;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set Dialog theme.
		final Window w = getWindow();
		// Window features must be requested before setContentView, and the icon can only be set
		// after it.
		w.requestFeature(Window.FEATURE_LEFT_ICON);
		this.setContentView(R.layout.feedback);
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_dialog_menu_generic);
		this.getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);

		// Get last email address.
		emailInput = (EditText) this.findViewById(R.id.EditEmail);
		SharedPreferences settings = getSharedPreferences(DashBoard.PREF_FILENAME, 0);
		// Get last feedback.
		int feedbackCount = settings.getInt(FEEDBACK_COUNT_KEY, 0);
		// With count 2 this reads feedbackemail2, the address of the last queued entry; with count
		// 0 no entry has been written by this screen, so the default is used.
		emailInput.setText(settings.getString(FEEDBACK_EMAIL_KEY + String.valueOf(feedbackCount), ""));

		feedbackInput = (EditText) this.findViewById(R.id.EditFeedback);

		Button btnSubmitFeedback = (Button) this.findViewById(R.id.BtnFeedbackSubmit);
		btnSubmitFeedback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String feedbackMsg = feedbackInput.getText().toString().trim();

				// Whitespace-only input counts as empty and queues nothing.
				if (feedbackMsg.length() > 0) {
					SharedPreferences settings = getSharedPreferences(DashBoard.PREF_FILENAME, 0);
					int feedbackCount = settings.getInt(FEEDBACK_COUNT_KEY, 0);
					
					// We got feedback, stick this in our preferences so our service can handle posting.
					SharedPreferences.Editor editor = settings.edit();
					// The new entry takes the next number: a count of 2 becomes 3.
					feedbackCount = feedbackCount + 1;
					String feedbackAdj = String.valueOf(feedbackCount);
					editor.putInt(FEEDBACK_COUNT_KEY, feedbackCount);
					editor.putString(FEEDBACK_STATUS_KEY + feedbackAdj, FEEDBACK_STATUS_NEW);
					editor.putString(FEEDBACK_EMAIL_KEY + feedbackAdj, emailInput.getText().toString());
					editor.putString(FEEDBACK_TEXT_KEY + feedbackAdj, feedbackInput.getText().toString());
					// Committed before startService, so the service reads the new entry and the
					// raised count.
					editor.commit();
					
					Intent intent = new Intent(Feedback.this, FeedbackService.class);
					startService(intent);
					
					Toast t = Toast.makeText(Feedback.this,
							getResources().getText(R.string.feedbackthankyou),
							Toast.LENGTH_SHORT);
					t.show();
				} else {
					Toast t = Toast.makeText(Feedback.this,
							getResources().getText(R.string.nofeedback),
							Toast.LENGTH_SHORT);
					t.show();
				}
				// Closes the screen whether or not feedback was queued.
				finish();
			}
		});
	}
}
