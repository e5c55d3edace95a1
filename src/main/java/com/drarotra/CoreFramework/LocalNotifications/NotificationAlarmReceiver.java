/*
 * Posts a local notification when its alarm broadcast arrives. The hash code in the intent selects
 * the stored LocalNotification through NotificationsFileHelper. The receiver then builds a tap
 * intent for the activity class named in the extras and resolves the icon. On Android 8.0 and
 * later it makes sure a channel exists, then shows the notification. Failures are logged and the
 * broadcast is otherwise dropped.
 */
package com.drarotra.CoreFramework.LocalNotifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import com.drarotra.CoreFramework.DraroTraLogger.Logger;

public class NotificationAlarmReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra reads as 0, which then goes to the file lookup like any other hash.
		int notification_hash = intent.getIntExtra(LocalNotification.JSON_KEY_HASH_CODE, 0);
		LocalNotification local_note = NotificationsFileHelper.get_notification_from_file(notification_hash, context);

		if(local_note != null) {
			try {
				Bundle extras = intent.getExtras();

				// The class name is read from the broadcast extras, not from the stored
				// notification, so whoever schedules the alarm must put it there.
				ComponentName activity_name = new ComponentName(context.getPackageName(),
						extras.getString(LocalNotification.JSON_KEY_CONTEXT_CLASS_NAME));

				Intent stub_notification = new Intent().setComponent(activity_name);
				stub_notification.putExtra(LocalNotification.JSON_KEY_HASH_CODE, local_note.hashCode());

				int pending_intent_flags = 0;
				// Below API 31 no flags are passed at all; from 31 on the intent is also one-shot.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					// API 31+ requires a mutability flag on PendingIntents.
					pending_intent_flags |= PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
				}

				// The notification's hash as request code keeps PendingIntents for different
				// notifications apart, since the system reuses a PendingIntent whose request code
				// and intent match.
				PendingIntent stub_pending_intent = PendingIntent.getActivity(
						context,
						local_note.hashCode(),
						stub_notification,
						pending_intent_flags
				);

				Resources resources = context.getResources();
				int resource_id = resources.getIdentifier(local_note.m_icon_name, "drawable",
						context.getPackageName());

				// getIdentifier returns 0 when no drawable has that name, so the default icon name
				// is tried instead.
				if(resource_id == 0) {
					Logger.log_error(
							"NotificationAlarmReceiver: onReceive: could not find matching " +
									"icon resource for identifier: " + local_note.m_icon_name
					);
					resource_id = resources.getIdentifier(LocalNotification.DEFAULT_ICON_NAME,
							"drawable", context.getPackageName());
				}

				NotificationManager note_manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification.Builder builder;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// Creating a channel that already exists does not reset its importance, so
					// this can run for every notification.
					NotificationChannel channel = new NotificationChannel(
							local_note.m_channel_id, local_note.m_channel_title,
							NotificationManager.IMPORTANCE_HIGH);
					note_manager.createNotificationChannel(channel);
					builder = new Notification.Builder(context, local_note.m_channel_id);
				} else {
					builder = new Notification.Builder(context);
				}

				builder.setContentTitle(local_note.m_alert_title);
				builder.setTicker(local_note.m_ticker_text);
				builder.setContentText(local_note.m_alert_body);
				builder.setSmallIcon(resource_id);
				builder.setContentIntent(stub_pending_intent);
				builder.setDefaults(Notification.DEFAULT_ALL);
				builder.setAutoCancel(true);

				// The notify id comes from the identifier, so a newer notification with the same
				// identifier replaces the one already shown.
				note_manager.notify(local_note.id(), builder.build());
			} catch (Exception e) {
				Logger.log_error("NotificationAlarmReceiver: onReceive: error sending " +
						"notification: " + e);
				e.printStackTrace();
			}
		} else {
			Logger.log_error("NotificationAlarmReceiver: onReceive: couldn't get notification " +
					"from file for hash code: " + intent.getIntExtra(LocalNotification.JSON_KEY_HASH_CODE, 0));
		}
	}
}
