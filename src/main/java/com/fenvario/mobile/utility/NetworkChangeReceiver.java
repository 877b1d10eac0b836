/*
 * Reacts to connectivity broadcasts, and only on BlackBerry devices. It cancels the repeating
 * AlarmReceiver alarm and, if the network is reachable, schedules it again. The repeat interval
 * depends on whether the app is in the foreground, which is found through the top task on API
 * levels below 21 and through foreground processes on newer levels. With no network the alarm
 * stays cancelled.
 */
package com.fenvario.mobile.utility;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NetworkChangeReceiver extends BroadcastReceiver {
	public static int TYPE_WIFI = 1;
	public static int TYPE_MOBILE = 2;
	public static int TYPE_NOT_CONNECTED = 0;

	@Override
	public void onReceive(final Context context, final Intent intent) {

		if (CommonFunctions.isBlackBerry()) {
			final ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			boolean appRunning=false;
			if (Build.VERSION.SDK_INT < 21) {
				@SuppressWarnings("deprecation")
				final List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
				final ComponentName componentInfo = taskInfo.get(0).topActivity;
				appRunning= componentInfo.getPackageName().contains(
						context.getPackageName());
			} else {
				final Set<String> activePackages = new HashSet<String>();
				final List<ActivityManager.RunningAppProcessInfo> processInfos = am
						.getRunningAppProcesses();
				for (final ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
					if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						activePackages.addAll(Arrays
								.asList(processInfo.pkgList));
						appRunning=activePackages.contains(context.getPackageName());
					}
				}
			}
			final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			final Intent intent1 = new Intent(context, AlarmReceiver.class);
			// FLAG_CANCEL_CURRENT and the fixed request code 0 make this the same alarm each time,
			// so cancel removes any earlier schedule before a new one is set.
			final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent1, PendingIntent.FLAG_CANCEL_CURRENT);
			alarmManager.cancel(pendingIntent);
			if (CommonFunctions.checkNetworkRechability(context)) {
				if (appRunning) {
					// A foreground app repeats every 900000 / 15 = 60000 ms, one minute. Trigger
					// time 0 lies in the past, so the first alarm fires right away.
					alarmManager.setInexactRepeating(AlarmManager.RTC, 0, AlarmManager.INTERVAL_FIFTEEN_MINUTES/15, pendingIntent);
				}else{
					// In the background the interval is 300000 ms, five minutes.
					alarmManager.setInexactRepeating(AlarmManager.RTC, 0, 300000L, pendingIntent);

				}
			}
			}


	}

}
