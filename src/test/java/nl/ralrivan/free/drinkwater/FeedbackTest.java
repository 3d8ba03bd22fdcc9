/*
 * Checks feedback end to end. Feedback stores each submission in the shared preferences under
 * numbered keys and starts FeedbackService, which posts new entries and removes the ones it sent.
 * A Python script from stubs/ runs for the whole class and appends what it receives to the
 * received file, which the tests read back. Because that file is shared, only texts unique to a
 * test are checked in it. A second, in-process socket server checks that HttpHelper keeps cookies
 * per instance and returns null for a non-200 answer.
 */
package nl.ralrivan.free.drinkwater;

import static nl.ralrivan.free.drinkwater.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
	/**
	 * Both live for the whole class, and the file gathers posts from every test in the order they
	 * ran.
	 */
	static Process server;
	static File received;

	/** Starts the stand-in feedback server of stubs/ and waits until it listens. */
	@BeforeClass
	public static void startServer() throws Exception {
		received = File.createTempFile("feedback", ".jsonl");
		server = new ProcessBuilder("python3", "stubs/feedback_server.py", received.getPath()).inheritIO().start();
		// Polls every 100 ms, for up to about ten seconds, until a connection to port 80 succeeds;
		// each probe socket is closed at once.
		for (int i = 0; i < 100; i++) {
			try (Socket probe = new Socket("127.0.0.1", 80)) {
				return;
			} catch (Exception notYet) {
				Thread.sleep(100);
			}
		}
		fail("the feedback stand-in does not listen");
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	static Feedback submit(String text) {
		Feedback screen = Robolectric.buildActivity(Feedback.class).setup().get();
		// With null the fields keep their defaults. Otherwise an email address and the given text
		// are typed in, and an empty text still counts as typed.
		if (text != null) {
			((EditText) screen.findViewById(R.id.EditEmail)).setText("me@example.org");
			((EditText) screen.findViewById(R.id.EditFeedback)).setText(text);
		}
		screen.findViewById(R.id.BtnFeedbackSubmit).performClick();
		assertTrue(screen.isFinishing());
		return screen;
	}

	/** Runs FeedbackService as it is started and waits for its posting thread. */
	static void post(Intent start) throws Exception {
		Robolectric.buildService(FeedbackService.class, start).create().startCommand(0, 1);
		// The posting runs on threads of classes nested in FeedbackService, found by name prefix.
		// Each is joined for up to 20 s before the tests read the file.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getClass().getName().startsWith(FeedbackService.class.getName()))
				thread.join(20000);
	}

	@Test
	public void submittedFeedbackIsPostedAndCleared() throws Exception {
		submit("More glasses please");
		assertEquals(context().getString(R.string.feedbackthankyou), ShadowToast.getTextOfLatestToast());
		Feedback second = Robolectric.buildActivity(Feedback.class).setup().get();
		// The second screen is expected to open with the address typed in the first.
		assertEquals("me@example.org", ((EditText) second.findViewById(R.id.EditEmail)).getText().toString());
		submit("Second note");
		assertEquals(2, prefs().getInt(Feedback.FEEDBACK_COUNT_KEY, 0));
		// Entries are numbered from 1, so the second submission's status sits under the status key
		// plus "2".
		assertEquals(Feedback.FEEDBACK_STATUS_NEW, prefs().getString(Feedback.FEEDBACK_STATUS_KEY + "2", ""));

		Intent start = shadowOf(context()).getNextStartedService();
		assertEquals(FeedbackService.class.getName(), start.getComponent().getClassName());
		post(start);

		String posted = new String(Files.readAllBytes(received.toPath()), StandardCharsets.UTF_8);
		assertTrue(posted, posted.contains("\"email\": \"me@example.org\", \"feedback\": \"More glasses please\""));
		assertTrue(posted, posted.contains("\"feedback\": \"Second note\""));
		assertEquals(0, prefs().getInt(Feedback.FEEDBACK_COUNT_KEY, -1));
		assertFalse(prefs().contains(Feedback.FEEDBACK_TEXT_KEY + "1"));
		assertFalse(prefs().contains(Feedback.FEEDBACK_EMAIL_KEY + "2"));
	}

	@Test
	public void emptyPendingAndRefusedFeedbackStays() throws Exception {
		submit("");
		assertEquals(context().getString(R.string.nofeedback), ShadowToast.getTextOfLatestToast());
		assertEquals(0, prefs().getInt(Feedback.FEEDBACK_COUNT_KEY, 0));

		// Three entries are planted by hand: 1 is pending, 2 is new but blank, and 3 is new with
		// text. Afterwards only entry 3 is gone, so the count drops from 3 to 2 while the pending
		// and blank entries and their texts stay.
		prefs().edit().putInt(Feedback.FEEDBACK_COUNT_KEY, 3)
				.putString(Feedback.FEEDBACK_STATUS_KEY + "1", Feedback.FEEDBACK_STATUS_PENDING)
				.putString(Feedback.FEEDBACK_TEXT_KEY + "1", "Later")
				.putString(Feedback.FEEDBACK_STATUS_KEY + "2", Feedback.FEEDBACK_STATUS_NEW)
				.putString(Feedback.FEEDBACK_TEXT_KEY + "2", " ")
				.putString(Feedback.FEEDBACK_STATUS_KEY + "3", Feedback.FEEDBACK_STATUS_NEW)
				.putString(Feedback.FEEDBACK_TEXT_KEY + "3", "Fine").commit();
		post(new Intent(context(), FeedbackService.class));

		assertEquals(2, prefs().getInt(Feedback.FEEDBACK_COUNT_KEY, -1));
		assertEquals(" ", prefs().getString(Feedback.FEEDBACK_TEXT_KEY + "2", null));
		assertEquals("Later", prefs().getString(Feedback.FEEDBACK_TEXT_KEY + "1", null));
		assertFalse(prefs().contains(Feedback.FEEDBACK_TEXT_KEY + "3"));
		String posted = new String(Files.readAllBytes(received.toPath()), StandardCharsets.UTF_8);
		assertFalse(posted, posted.contains("Later"));
	}

	/** A small local server: /set/V sets the cookie session=V, /missing is 404, others echo the Cookie header. */
	static ServerSocket cookieServer() throws Exception {
		// Port 0 lets the system choose a free port, bound to loopback only, with a backlog of 5.
		ServerSocket local = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			// Serves one request per connection until the socket is closed, when accept throws and
			// the thread ends.
			while (true) {
				try (Socket client = local.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
					String path = in.readLine().split(" ")[1], cookie = null;
					for (String line = in.readLine(); !line.isEmpty(); line = in.readLine())
						if (line.startsWith("Cookie: "))
							cookie = line.substring(8);
					// String.valueOf turns a missing Cookie header into the text "null", which the
					// last assertion relies on. The ASCII body makes its length equal the byte
					// count.
					String body = path.startsWith("/set/") ? "line one\nline two\n" : String.valueOf(cookie);
					client.getOutputStream().write(((path.equals("/missing") ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
							+ (path.startsWith("/set/") ? "\r\nSet-Cookie: session=" + path.substring(5) : "")
							+ "\r\nContent-Length: " + body.length() + "\r\nConnection: close\r\n\r\n" + body).getBytes());
				} catch (Exception closed) {
					return;
				}
			}
		}).start();
		return local;
	}

	@Test
	public void httpHelperKeepsCookiesByNameAndGivesNullUnlessOk() throws Exception {
		try (ServerSocket local = cookieServer()) {
			String base = "http://127.0.0.1:" + local.getLocalPort();
			HttpHelper http = new HttpHelper();
			assertEquals("line one\nline two\n", http.httpGet(base + "/set/abc"));
			// The cookie from /set/abc goes back on the next request from the same helper, and
			// /set/def replaces it under the same name.
			assertEquals("session=abc", http.httpGet(base + "/echo"));
			http.httpGet(base + "/set/def");
			assertEquals("session=def", http.httpGet(base + "/echo"));
			assertNull(http.httpGet(base + "/missing"));
			// A fresh helper has no cookies, so the echo sends back "null".
			assertEquals("null", new HttpHelper().httpGet(base + "/echo"));
		}
	}
}
