/*
 * Wraps Android logging under one tag; verbose and info output is switched by compile-time flags,
 * and errors are always logged.
 */
package nl.ralrivan.free.drinkwater;

import android.util.Log;

public class LogHelper {
	private static final String LOG_TAG = "DrinkWater";
	/**
	 * Both flags are false, so v and i log nothing.
	 */
	private static final boolean VERBOSE = false;
	private static final boolean INFO = false;
	private static final boolean ERRORS = true;
	
	public static void v(String msg) {
		if (VERBOSE)
			Log.v(LOG_TAG,  msg);
	}
	
	public static void i(String msg) {
		if (INFO)
			Log.i(LOG_TAG, msg);
	}

	public static void e(String msg) {
		e(msg, ERRORS);
	}
	
	public static void e(String msg, boolean emailAlert) {
		Log.e(LOG_TAG, msg);
	}

}
