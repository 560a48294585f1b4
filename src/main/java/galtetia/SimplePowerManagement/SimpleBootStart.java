/*
 * Runs on ACTION_BOOT_COMPLETED to restart the battery management service and book one alarm that
 * later delivers to SimpleAlarmReceiver. The service is started in the foreground form on Android
 * O and above, then scheduleAlarm picks an alarm call by API level and, on Android 12 and above,
 * by whether exact alarms are allowed. Any exception during either step is printed and otherwise
 * ignored.
 */
package galtetia.SimplePowerManagement;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import galtetia.SimplePowerManagement.common.SimpleAlarmReceiver;

public class SimpleBootStart extends BroadcastReceiver {

	private void scheduleAlarm(Context context) {

		Log.d("ddolcat", "############## BootStartReceiver alarmManager Start");

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent(context, SimpleAlarmReceiver.class);
		PendingIntent pendingIntent;

		// Android 12(API 31)+ 대응: 명시적 Intent + 불변/가변 명시
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
			// Android 12 and above need the mutability flag stated; FLAG_UPDATE_CURRENT reuses the
			// pending intent that matches this request code and target instead of adding another.
			pendingIntent = PendingIntent.getBroadcast(
					context,
					2018,
					alarmIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
			);
		} else {
			pendingIntent = PendingIntent.getBroadcast(
					context,
					2018,
					alarmIntent,
					PendingIntent.FLAG_UPDATE_CURRENT
			);
		}

		// 30 × 60 × 1000 = 1,800,000 ms, so exact alarms fire 30 minutes after boot handling.
		int intervalMills = 30 * 60 * 1000;

		// Android 12 대응: 권한 상태 확인 후 스케줄링 방식 분기
		long triggerAtTime = System.currentTimeMillis();

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
			// Without exact-alarm permission the alarm may fire anywhere in a one-hour window that
			// starts now rather than after the 30-minute delay.
			if (alarmManager.canScheduleExactAlarms()) {
				alarmManager.setExactAndAllowWhileIdle(
						AlarmManager.RTC_WAKEUP,
						triggerAtTime + intervalMills,
						pendingIntent
				);
			} else {
				// 권한이 없다면 정확한 시계에 매달리지 않도록 변경
				alarmManager.setWindow(AlarmManager.RTC_WAKEUP, triggerAtTime, 60000 * 60, pendingIntent);
			}
			// Android 12 and above stop here, skipping the older-API branches below.
			return;
		}

		if(alarmManager != null) {
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				// Heavy Doze 대응
				alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtTime+intervalMills, pendingIntent);
			}else if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				// setExact is used here because plain set may be deferred on these versions.
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtTime+intervalMills, pendingIntent);
			}else {
				alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTime+intervalMills, pendingIntent);
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions delivered to this receiver are ignored.
		if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

			try {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					// From Android O a service started at boot must use startForegroundService,
					// which obliges the service to post its foreground notification shortly after
					// starting.
					context.startForegroundService(new Intent(context, SimpleBatteryManageService.class));
				} else {
					context.startService(new Intent(context, SimpleBatteryManageService.class));
				}

				// 알람예약
				scheduleAlarm(context);
			} catch (IllegalStateException e) {
				// Thrown, for example, when the system refuses to start a service in the current
				// state; the alarm is then not scheduled either.
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
