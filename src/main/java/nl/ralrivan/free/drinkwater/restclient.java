package nl.ralrivan.free.drinkwater;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a whole stream as UTF-8 text, exactly as it was sent.
 */
public class restclient {

	/**
	 * Returns the stream's text, or null when it cannot be read.
	 */
	public static String convertStreamToString(InputStream is) {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			for (int n = is.read(buffer); n != -1; n = is.read(buffer))
				text.write(buffer, 0, n);
			return text.toString("UTF-8");
		} catch (IOException e) {
			LogHelper.e(e.toString());
			return null;
		}
	}
}
