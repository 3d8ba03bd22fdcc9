/*
 * Shows an HTML page read from a raw resource in a WebView, inside a dialog-style window with an
 * info icon. The resource id comes from the intent and falls back to the opening message. Opening
 * the screen also records that the instructions were shown, and a click on the page closes it.
 */
package nl.ralrivan.free.drinkwater;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import java.io.InputStream;

/**
 * Shows some HTML.
 */
public class HtmlView extends Activity {
	final int INVALID_RESOURCE = 0;
	public static final String RESOURCE_KEY = "resourceKey";
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	// Mark the instructions as shown.
    	SharedPreferences settings = getSharedPreferences(DashBoard.PREF_FILENAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		// Set on every open, whichever page is shown.
		editor.putBoolean(DashBoard.INSTRUCTIONS_SHOWN_KEY, true);
		editor.commit();
        
		// Set Dialog theme.
		final Window w = getWindow();
		// Must come before setContentView; the icon is set after it.
		w.requestFeature(Window.FEATURE_LEFT_ICON);
        this.setContentView(R.layout.htmlview);
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_dialog_info);

		Intent intent = getIntent();
		int htmlResource = intent.getIntExtra(RESOURCE_KEY, INVALID_RESOURCE);

		// Android resource ids are never 0, so 0 marks a missing extra.
		if(htmlResource == INVALID_RESOURCE)
			htmlResource = R.raw.openmessage;

		InputStream offerText = getResources().openRawResource(htmlResource);
		String content = restclient.convertStreamToString(offerText);

		WebView htmlMsg = (WebView) this.findViewById(R.id.webviewMsg);
		// Relative links and images in the page resolve against the app's assets folder.
		htmlMsg.loadDataWithBaseURL("file:///android_asset", content, "text/html", "utf-8", null);

        htmlMsg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
	    });
    	
    }
}
