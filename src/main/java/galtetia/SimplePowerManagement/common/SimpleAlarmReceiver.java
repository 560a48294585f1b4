/*
 * Receives the watchdog broadcast that boot schedules (request code 2018 in BatteryServiceTest).
 * Each delivery asks the system to start SimpleBatteryManageService.
 */
package galtetia.SimplePowerManagement.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import galtetia.SimplePowerManagement.SimpleBatteryManageService;

/**
 * The watchdog alarm's receiver: starts the battery service again, as SimpleBootStart does.
 */
public class SimpleAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// From Android O, a service started from the background must be started as a
			// foreground service.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				context.startForegroundService(new Intent(context, SimpleBatteryManageService.class));
			} else {
				context.startService(new Intent(context, SimpleBatteryManageService.class));
			}
		} catch (Exception e) {
			// A failure to start is only printed, so onReceive always returns normally.
			e.printStackTrace();
		}
	}
}
