/*
 * A short-lived Service that, for the widget id in its start intent (0 if absent), refreshes the
 * widget, schedules the next update and then stops itself. Binding returns null, so the service
 * only runs when started.
 */
package nl.ralrivan.free.drinkwater;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class UpdateService extends Service {

	protected Integer appWidgetId = 0;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public void onCreate() {
        super.onCreate();
        
    }
	

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		LogHelper.i("UpdateService.onStart called");
		appWidgetId= intent.getIntExtra("appWidgetId", 0);	
		LogHelper.i("appWidgetId = "+appWidgetId );
		Widget.updateWidget(this, appWidgetId);
		Widget.scheduleUpdate(this, appWidgetId);
		stopSelf();
	}

}
