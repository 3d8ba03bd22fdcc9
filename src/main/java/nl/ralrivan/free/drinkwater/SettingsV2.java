/*
 * An Activity that only shows the settingsv2 layout, with no behavior of its own.
 */
package nl.ralrivan.free.drinkwater;

import android.app.Activity;
import android.os.Bundle;

public class SettingsV2 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingsv2);
	}

	
	
}
