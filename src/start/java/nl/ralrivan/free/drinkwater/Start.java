/*
 * Drives the app once under Robolectric as a run to look at rather than a check. It asserts
 * nothing, and leaves two PNG images and a printed drink count for a person to inspect. The intent
 * from the widget click is what builds the dashboard. save renders any view to a file, and lays
 * the view out itself when no window has sized it.
 */
package nl.ralrivan.free.drinkwater;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, as a launcher would: places the widget, taps its icon, presses the
 * add button once and writes pictures of the widget and the popup to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// The returned id is how the widget's view is fetched again after the button press.
		int widgetId = shadowOf(manager).createWidget(Widget.class, R.layout.widget);
		shadowOf(manager).getViewFor(widgetId).findViewById(R.id.WidgetIcon).performClick();

		// The icon click only records an activity start. Building DashBoard from that same intent
		// hands it whatever the widget put in it.
		Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity dashBoard = Robolectric.buildActivity(DashBoard.class, popup).setup().get();
		dashBoard.findViewById(R.id.ImgButton1).performClick();

		save(shadowOf(manager).getViewFor(widgetId), "widget.png");
		save(dashBoard.getWindow().getDecorView(), "dashboard.png");
		System.out.println("The widget shows the count "
				+ context.getSharedPreferences(DashBoard.PREF_FILENAME, 0).getInt(DashBoard.DRINK_COUNT_KEY, 0));
	}

	static void save(View view, String name) throws Exception {
		// A width of 0 means no layout pass has run, as for the widget's view, and createBitmap
		// rejects a zero size. UNSPECIFIED lets the view take its natural size.
		if (view.getWidth() == 0) {
			view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote " + file.getAbsolutePath());
	}
}
