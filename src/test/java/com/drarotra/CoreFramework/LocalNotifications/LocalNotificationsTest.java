/*
 * Tests local notifications from their JSON form to the posted notification. note builds a
 * LocalNotification from the JSON keys that the class reads, and store writes notifications to the
 * file in the form NotificationsFileHelper reads. alarm builds the intent that an alarm gives
 * NotificationAlarmReceiver, carrying a hash code and the target class. The receiver looks up the
 * stored notification by that hash code and posts it. A boot broadcast reschedules alarms for
 * stored notifications still due in the future.
 */
package com.drarotra.CoreFramework.LocalNotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galmero.CoinDozer.CoinDozerActivity;
import com.galmero.CoinDozer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notification_manager = context.getSystemService(NotificationManager.class);

    private static LocalNotification note(String title, long fire_time_ms) throws Exception {
        JSONObject json = new JSONObject()
                .put("identifier_name", title)
                .put("icon_name", "missing_icon")
                .put("context_class_name", CoinDozerActivity.class.getName())
                .put("fire_date", LocalNotification.DATE_FORMAT.format(new Date(fire_time_ms)))
                .put("ticker_text", "ticker " + title)
                .put("alert_title", title)
                .put("alert_body", "body of " + title)
                .put("custom_data", new JSONObject().put("reward", 5));
        return new LocalNotification(json.toString());
    }

    /** Stores the notifications as the game's scheduler does. */
    private void store(LocalNotification... notes) throws Exception {
        JSONArray array = new JSONArray();
        for (LocalNotification local_note : notes) {
            // to_json gives a string, so each entry is parsed back into an object to make a real
            // JSON array, not an array of strings.
            array.put(new JSONObject(local_note.to_json()));
        }
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), NotificationsFileHelper.NOTIFICATIONS_FILE_NAME))) {
            out.write(array.toString().getBytes("UTF-8"));
        }
    }

    private Intent alarm(int hash_code) {
        // Only the hash code and class name are put in the intent; everything else must come from
        // the stored file.
        return new Intent(context, NotificationAlarmReceiver.class)
                .putExtra(LocalNotification.JSON_KEY_HASH_CODE, hash_code)
                .putExtra(LocalNotification.JSON_KEY_CONTEXT_CLASS_NAME, CoinDozerActivity.class.getName());
    }

    @Test
    public void json_round_trip_keeps_the_fields() throws Exception {
        LocalNotification original = note("Coins", System.currentTimeMillis());
        LocalNotification copy = new LocalNotification(original.to_json());
        // Comparing the reparsed JSON strings makes the check strict about every written field,
        // beyond what equals looks at.
        assertEquals(new JSONObject(original.to_json()).toString(), new JSONObject(copy.to_json()).toString());
        assertEquals(original, copy);
        assertEquals(original.hashCode(), copy.hashCode());
        // The nested reward comes back as the Integer 5, so assertEquals with an int literal
        // matches.
        assertEquals(5, copy.m_custom_data.get("reward"));
        // No channel was given, so the parsed copy uses the default channel.
        assertEquals(LocalNotification.DEFAULT_CHANNEL_ID, copy.m_channel_id);
        assertNotEquals(original, note("Gems", System.currentTimeMillis()));

        // Missing fields fall back to the default icon, an empty target class and a null title
        // instead of failing.
        LocalNotification incomplete = new LocalNotification("{\"fire_date\":\"2026-12-24 10:5:00\"}");
        assertEquals(LocalNotification.DEFAULT_ICON_NAME, incomplete.m_icon_name);
        assertEquals("", incomplete.m_target_class);
        assertNull(incomplete.m_alert_title);
    }

    @Test
    public void alarm_posts_the_stored_notification() throws Exception {
        LocalNotification coins = note("Coins", System.currentTimeMillis());
        store(note("Gems", System.currentTimeMillis()), coins);

        // A hash code matching no stored notification posts nothing.
        new NotificationAlarmReceiver().onReceive(context, alarm(coins.hashCode() + 1));
        assertTrue(shadowOf(notification_manager).getAllNotifications().isEmpty());

        new NotificationAlarmReceiver().onReceive(context, alarm(coins.hashCode()));
        // The notification is posted under coins.id(), and the other stored note is left unposted.
        Notification posted = shadowOf(notification_manager).getNotification(coins.id());
        assertEquals("Coins", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("body of Coins", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.default_notification_icon, posted.getSmallIcon().getResId());
        // Posting needs a channel, so the default channel exists by now.
        assertNotNull(notification_manager.getNotificationChannel(LocalNotification.DEFAULT_CHANNEL_ID));
        assertEquals(1, shadowOf(notification_manager).getAllNotifications().size());
    }

    @Test
    public void boot_reschedules_future_notifications() throws Exception {
        LocalNotification future = note("Later", System.currentTimeMillis() + 3600_000);
        // One note is an hour past and one an hour ahead, so only the future one should be
        // rescheduled.
        store(note("Earlier", System.currentTimeMillis() - 3600_000), future);

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // The alarm is set for the note's own fire time, in milliseconds since the epoch.
        assertEquals(future.m_fire_time_ms_since_epoch, scheduled.get(0).triggerAtTime);

        // When the alarm goes off, the alarm receiver posts the notification.
        alarms.fireAlarm(scheduled.get(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Later", shadowOf(notification_manager).getNotification(future.id()).extras.getString(Notification.EXTRA_TITLE));
    }
}
