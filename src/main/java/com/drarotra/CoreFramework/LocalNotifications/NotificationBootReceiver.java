/*
 * Re-registers alarms for stored notifications whose fire time is still ahead when this broadcast
 * arrives. Each alarm targets NotificationAlarmReceiver and carries the two extras that receiver
 * reads: the notification's hash code and its target class name.
 */
package com.drarotra.CoreFramework.LocalNotifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.drarotra.CoreFramework.DraroTraLogger.Logger;

public class NotificationBootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			AlarmManager alarm_manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			if(alarm_manager == null) {
				Logger.log_error("NotificationBootReceiver: onReceive: alarm manager is null");
				return;
			}

			for(LocalNotification local_note : NotificationsFileHelper.get_notifications_from_file(context)) {
				// Notifications whose time has already passed are skipped, not fired late.
				if(local_note.m_fire_time_ms_since_epoch > System.currentTimeMillis()) {
					Intent notification_intent = new Intent(context, NotificationAlarmReceiver.class);
					notification_intent.putExtra(LocalNotification.JSON_KEY_HASH_CODE, local_note.hashCode());
					notification_intent.putExtra(LocalNotification.JSON_KEY_CONTEXT_CLASS_NAME,
							local_note.m_target_class);

					// The hash as request code gives each stored notification its own
					// PendingIntent, and FLAG_ONE_SHOT lets it be sent only once.
					int pending_intent_flags = PendingIntent.FLAG_ONE_SHOT;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
						// API 31+ requires a mutability flag on PendingIntents.
						pending_intent_flags |= PendingIntent.FLAG_IMMUTABLE;
					}

					PendingIntent notification_pending_intent = PendingIntent.getBroadcast(
							context,
							local_note.hashCode(),
							notification_intent,
							pending_intent_flags
					);
					// RTC_WAKEUP takes wall-clock milliseconds, matching the stored epoch time,
					// and wakes the device if it is asleep.
					alarm_manager.set(AlarmManager.RTC_WAKEUP, local_note.m_fire_time_ms_since_epoch,
							notification_pending_intent);
				}
			}
		} catch(Exception e) {
			Logger.log_error("NotificationBootReceiver: onReceive: error restarting notifications: " + e.getMessage());
		}
	}
}
