package nl.ralrivan.free.drinkwater;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	Context context = RuntimeEnvironment.getApplication();

	@Test
	public void placedWidgetShowsTheGlass() {
		int id = shadowOf(AppWidgetManager.getInstance(context)).createWidget(Widget.class, R.layout.widget);
		ImageView icon = (ImageView) shadowOf(AppWidgetManager.getInstance(context)).getViewFor(id).findViewById(R.id.WidgetIcon);
		assertNotNull(icon.getDrawable());
	}
}
