/*
 * Drives the framework's permission, logging, Google Play Services, local notification, QA toolkit
 * file and crypto calls from a Robolectric-built CoinDozerActivity, printing each answer. print
 * shares one static counter with the Unity log, so every message logged under the "Unity" tag
 * appears once, just before the next printed line, keeping the output in the order things
 * happened. The steps run in a fixed order: the logger and device id are set before the activity
 * is built, and each QA toolkit call that starts a toolkit request is followed by
 * QAToolkitPlatform.toolkit_answers, which delivers that request's result.
 */
package com.galmero.CoinDozer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.drarotra.CoreFramework.Crypto.CryptoUtilities;
import com.drarotra.CoreFramework.DevicePermissions.AndroidDangerousPermissions;
import com.drarotra.CoreFramework.DevicePermissions.DevicePermissions;
import com.drarotra.CoreFramework.DevicePermissions.DevicePermissionsTest;
import com.drarotra.CoreFramework.DraroTraLogger.Logger;
import com.drarotra.CoreFramework.GooglePlayServices.GooglePlayServicesActivityListener;
import com.drarotra.CoreFramework.LocalNotifications.LocalNotification;
import com.drarotra.CoreFramework.LocalNotifications.NotificationAlarmReceiver;
import com.drarotra.CoreFramework.LocalNotifications.NotificationsFileHelper;
import com.drarotra.QAToolkitFileHandler;
import com.drarotra.QAToolkitPlatform;
import com.drarotra.qatoolkit.QAToolkitFileProvider;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the Unity game's part: starts the host activity, hands in the callbacks and calls each job
 * the way the game does, printing what comes back. Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * Index of the first "Unity" log item not yet printed; it starts at 0, so the first print also
     * shows anything logged while the activity was being set up.
     */
    private static int s_messages_shown = 0;

    /** Prints the messages sent to the game since the last line, then the line. */
    private static void print(String line) {
        List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag("Unity");
        // Advancing the shared counter here means a message printed once is never printed again by
        // a later call.
        for (; s_messages_shown < messages.size(); ++s_messages_shown) {
            System.out.println("  [to the game] " + messages.get(s_messages_shown).msg);
        }
        System.out.println(line);
    }

    @Test
    public void run_the_game() throws Exception {
        // Set before the activity is built so the error callback is already in place for
        // everything that follows.
        Logger.initialize(json -> print("  [native_logic_error_log_callback] " + json), true);
        // Puts a fixed ANDROID_ID into Robolectric's secure settings before setup, so code reading
        // the device id sees this value instead of an unset one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // setup() takes the activity through create, start and resume, so it is running before any
        // job is called.
        Activity activity = Robolectric.buildActivity(CoinDozerActivity.class).setup().get();
        print("Started " + activity.getClass().getName());

        print("-- Permissions");
        DevicePermissions.set_request_callback((code, result) -> print("  [request_permission_result_callback] code " + code + ", result " + result));
        print("CAMERA state " + DevicePermissions.get_permission_state(AndroidDangerousPermissions.CAMERA)
                + ", can request " + DevicePermissions.can_request_permission(AndroidDangerousPermissions.CAMERA));
        DevicePermissions.request_permission(AndroidDangerousPermissions.CAMERA);
        print("The player allows the camera");
        // The grant is made in the shadow application before the result is answered, so the state
        // read afterwards comes from the granted permission.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DevicePermissionsTest.answer(activity, AndroidDangerousPermissions.CAMERA, PackageManager.PERMISSION_GRANTED);
        print("CAMERA state " + DevicePermissions.get_permission_state(AndroidDangerousPermissions.CAMERA));

        print("-- Logging");
        Logger.log_msg_from_unity(Logger.LogLevel.Debug.get_id(), "a message from the game");
        Logger.log_error("an error the game shows");

        print("-- Google Play Services");
        Thread.sleep(500);
        print("available " + GooglePlayServicesActivityListener.is_google_play_available()
                + ", user declined install " + GooglePlayServicesActivityListener.has_user_declined_install()
                + ", advertising id " + GooglePlayServicesActivityListener.get_google_advertising_id()
                + ", ad tracking " + GooglePlayServicesActivityListener.get_is_ad_tracking_enabled());

        print("-- Local notification");
        // fire_date is formatted from the current time, so the note is due at once.
        LocalNotification note = new LocalNotification(new JSONObject()
                .put("context_class_name", CoinDozerActivity.class.getName())
                .put("fire_date", LocalNotification.DATE_FORMAT.format(new Date()))
                .put("ticker_text", "Coins!").put("alert_title", "Free coins").put("alert_body", "Your daily coins are waiting."));
        // The notifications file is written with the note as a one-element JSON array before the
        // broadcast, which names the note only by its hash code and target class.
        try (FileOutputStream out = activity.openFileOutput(NotificationsFileHelper.NOTIFICATIONS_FILE_NAME, 0)) {
            out.write(("[" + note.to_json() + "]").getBytes("UTF-8"));
        }
        activity.sendBroadcast(new Intent(activity, NotificationAlarmReceiver.class)
                .putExtra(LocalNotification.JSON_KEY_HASH_CODE, note.hashCode())
                .putExtra(LocalNotification.JSON_KEY_CONTEXT_CLASS_NAME, note.m_target_class));
        // Broadcasts and posted work run only when the main looper is idled, so nothing is posted
        // before this line.
        shadowOf(Looper.getMainLooper()).idle();
        for (Notification posted : shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications()) {
            print("posted: " + posted.extras.getString(Notification.EXTRA_TITLE) + " / " + posted.extras.getString(Notification.EXTRA_TEXT));
        }

        print("-- QA toolkit");
        // Registers the stub provider under its authority so that the content URIs in the
        // toolkit's replies can be opened.
        Robolectric.setupContentProvider(QAToolkitFileProvider.class, QAToolkitFileProvider.AUTHORITY);
        QAToolkitFileHandler.initialize("coin_dozer", paths -> print("  [files_loaded_callback] " + Arrays.toString(paths)));
        // toolkit_answers needs a pending toolkit request from the call before it; with none it
        // fails instead of returning a result code.
        QAToolkitPlatform.toolkit_answers(activity);
        QAToolkitFileHandler.create_file("saves/slot1.json", "{\"coins\":250}");
        QAToolkitPlatform.toolkit_answers(activity);
        // Initializing a second time after the create gets a fresh answer from the game folder,
        // which now holds saves/slot1.json.
        QAToolkitFileHandler.initialize("coin_dozer", paths -> print("  [files_loaded_callback] " + Arrays.toString(paths)));
        QAToolkitPlatform.toolkit_answers(activity);
        print("read saves/slot1.json: " + QAToolkitFileHandler.read_file("saves/slot1.json")
                + " (" + QAToolkitFileHandler.read_file_as_bytes("saves/slot1.json").length + " bytes)");
        QAToolkitFileHandler.delete_file("saves/slot1.json");
        // The stub toolkit deletes the file while answering, so the read below runs after the file
        // is gone.
        QAToolkitPlatform.toolkit_answers(activity);
        print("after delete, read gives \"" + QAToolkitFileHandler.read_file("saves/slot1.json") + "\"");

        print("-- Crypto");
        print("md5_string(\"CoinDozer\") = " + CryptoUtilities.md5_string("CoinDozer"));
    }
}
