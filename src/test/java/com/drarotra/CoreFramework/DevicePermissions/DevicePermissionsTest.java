/*
 * Tests DevicePermissions through the real game activity under Robolectric. Each test builds
 * CoinDozerActivity and installs a request callback that records "code:state" strings. It then
 * requests permissions and answers them the way the platform does, so results travel through
 * CoinDozerActivity.onRequestPermissionsResult to RequestPermissionActivityListener. The tests
 * cover the state checks, the reports to the game, both buttons of the coarse-location rationale
 * dialog, and the AD_TRACKING entry. That entry's state follows a flag in
 * GooglePlayServicesActivityListener, not a grant.
 */
package com.drarotra.CoreFramework.DevicePermissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.drarotra.CoreFramework.GooglePlayServices.GooglePlayServicesActivityListener;
import com.drarotra.CoreFramework.R;
import com.galmero.CoinDozer.CoinDozerActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DevicePermissionsTest {
    private CoinDozerActivity activity;
    private final List<String> results = new ArrayList<>();

    @Before
    public void start_game() {
        activity = Robolectric.buildActivity(CoinDozerActivity.class).setup().get();
        // The callback turns each report into "code:state" so a whole sequence of results can be
        // compared as one list.
        DevicePermissions.set_request_callback((code, result) -> results.add(code + ":" + result));
    }

    /** Answers the activity's last permission request as the platform does, through the activity. */
    public static void answer(Activity activity, int request_code, int grant_result) {
        // Only the most recent request can be answered, and its request code must match, so a test
        // can't silently answer the wrong request.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(request_code, request.requestCode);
        // The intent carries the requested names and one grant result, since every request here
        // asks for a single permission.
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{ grant_result });
        // The "@android:requestPermissions:" marker makes Activity.dispatchActivityResult call
        // onRequestPermissionsResult, just as the platform does, so the answer passes through
        // CoinDozerActivity and not straight to the listener.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request_code, Activity.RESULT_OK, answer);
    }

    private void answer(int request_code, int grant_result) {
        answer(activity, request_code, grant_result);
    }

    @Test
    public void state_follows_the_grant() {
        // No permission is granted at the start, so CAMERA reads as denied but can still be
        // requested; AD_TRACKING can never be requested through the dialog flow.
        assertEquals(DevicePermissions.PERMISSION_STATE_DENIED, DevicePermissions.get_permission_state(AndroidDangerousPermissions.CAMERA));
        assertTrue(DevicePermissions.can_request_permission(AndroidDangerousPermissions.CAMERA));
        assertFalse(DevicePermissions.can_request_permission(AndroidDangerousPermissions.AD_TRACKING));

        // After the grant, the state flips to authorized and a further request is no longer
        // offered.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(DevicePermissions.PERMISSION_STATE_AUTHORIZED, DevicePermissions.get_permission_state(AndroidDangerousPermissions.CAMERA));
        assertFalse(DevicePermissions.can_request_permission(AndroidDangerousPermissions.CAMERA));
    }

    @Test
    public void request_results_reach_the_game() {
        DevicePermissions.request_permission(AndroidDangerousPermissions.RECORD_AUDIO);
        answer(AndroidDangerousPermissions.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
        // A grant also reaches the Unity game object, logged by the player under the "Unity" tag
        // with the permission's code as argument.
        assertEquals("UnitySendMessage DraroTraNativeUtilities.onRequestPermissionsResultGranted(8)",
                ShadowLog.getLogsForTag("Unity").get(0).msg);

        DevicePermissions.request_permission(AndroidDangerousPermissions.CAMERA);
        answer(AndroidDangerousPermissions.CAMERA, PackageManager.PERMISSION_DENIED);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        // READ_SMS is granted beforehand, so this request is expected to report at once without
        // being answered.
        DevicePermissions.request_permission(AndroidDangerousPermissions.READ_SMS);
        // One entry per request, in order: the granted RECORD_AUDIO, the refused CAMERA, and the
        // already granted READ_SMS.
        assertEquals(List.of("8:2", "2:1", "19:2"), results);
        // Neither the denial nor the already-held READ_SMS adds another Unity message.
        assertEquals(1, ShadowLog.getLogsForTag("Unity").size());
    }

    @Test
    public void refused_coarse_location_shows_the_rationale() {
        // The first refusal, with no rationale wanted, is reported straight away as denied and
        // opens no dialog.
        DevicePermissions.request_permission(AndroidDangerousPermissions.ACCESS_COARSE_LOCATION);
        answer(AndroidDangerousPermissions.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_DENIED);
        assertEquals(List.of("7:1"), results);

        // Once the platform says a rationale should be shown, a refusal starts
        // DialogPermissionRationaleActivity instead of reporting.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        DevicePermissions.request_permission(AndroidDangerousPermissions.ACCESS_COARSE_LOCATION);
        answer(AndroidDangerousPermissions.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_DENIED);
        Intent dialog_intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DialogPermissionRationaleActivity.class.getName(), dialog_intent.getComponent().getClassName());

        // The dialog is built from the very intent the listener started, so it gets the permission
        // code that listener put in.
        DialogPermissionRationaleActivity dialog = Robolectric.buildActivity(DialogPermissionRationaleActivity.class, dialog_intent).setup().get();
        assertEquals(activity.getString(R.string.activity_dialog_permission_rationale_message_access_coarse_location),
                ((TextView) dialog.findViewById(R.id.text_permission_rationale_message)).getText().toString());
        // "No thanks" reports the same denial as a plain refusal and closes the dialog.
        dialog.findViewById(R.id.button_no_thanks).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(List.of("7:1", "7:1"), results);

        // A fresh dialog is needed because the first one is finishing.
        dialog = Robolectric.buildActivity(DialogPermissionRationaleActivity.class, dialog_intent).setup().get();
        ShadowActivity.PermissionsRequest refused = shadowOf(activity).getLastRequestedPermission();
        dialog.findViewById(R.id.button_try_again).performClick();
        assertTrue(dialog.isFinishing());
        // "Try again" must start a new platform request, not reuse the refused one; answering it
        // with a grant then reports authorized.
        assertNotSame(refused, shadowOf(activity).getLastRequestedPermission());
        answer(AndroidDangerousPermissions.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
        assertEquals(List.of("7:1", "7:1", "7:2"), results);
    }

    @Test
    public void ad_tracking_state_follows_the_tracking_flag() throws Exception {
        // The flag is private static state, so it is set by reflection and restored in finally so
        // later tests see tracking off.
        Field flag = GooglePlayServicesActivityListener.class.getDeclaredField("s_is_ad_tracking_enabled");
        flag.setAccessible(true);
        flag.set(null, true);
        try {
            assertEquals(DevicePermissions.PERMISSION_STATE_AUTHORIZED, DevicePermissions.get_permission_state(AndroidDangerousPermissions.AD_TRACKING));
        } finally {
            flag.set(null, false);
        }
        assertEquals(DevicePermissions.PERMISSION_STATE_DENIED, DevicePermissions.get_permission_state(AndroidDangerousPermissions.AD_TRACKING));
    }

    @Test
    public void ad_tracking_opens_the_privacy_settings() {
        // Only AD_TRACKING opens a settings screen; for CAMERA nothing is started.
        DevicePermissions.open_device_settings(AndroidDangerousPermissions.CAMERA);
        assertNull(shadowOf(activity).getNextStartedActivity());
        DevicePermissions.open_device_settings(AndroidDangerousPermissions.AD_TRACKING);
        assertEquals(Settings.ACTION_PRIVACY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
