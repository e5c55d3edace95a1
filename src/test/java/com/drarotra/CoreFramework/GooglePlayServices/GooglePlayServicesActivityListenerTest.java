/*
 * Tests GooglePlayServicesActivityListener in the Robolectric environment, where Google Play
 * Services is not available. The first test follows the recovery prompt from the error dialog to
 * the declined-install state, then checks that the prompt doesn't come back on resume. The second
 * test checks that the advertising id falls back to the device's ANDROID_ID when no advertising
 * info can be read. It also checks that ad tracking then counts as off.
 */
package com.drarotra.CoreFramework.GooglePlayServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.provider.Settings;

import com.drarotra.CoreFramework.DevicePermissions.AndroidDangerousPermissions;
import com.drarotra.CoreFramework.DevicePermissions.DevicePermissions;
import com.galmero.CoinDozer.CoinDozerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayServicesActivityListenerTest {

    @Test
    public void missing_services_prompt_until_the_user_declines() {
        ActivityController<CoinDozerActivity> controller = Robolectric.buildActivity(CoinDozerActivity.class).setup();
        CoinDozerActivity activity = controller.get();
        // Setting up the activity already checked availability and showed the error dialog.
        assertFalse(GooglePlayServicesActivityListener.is_google_play_available());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Cancelling the dialog alone changes nothing; a cancelled recovery result stops the prompts.
        dialog.cancel();
        // An OK result on the recovery code, or a cancel on another request code, doesn't count as
        // declining.
        shadowOf(activity).callOnActivityResult(GooglePlayServicesActivityListener.REQUEST_CODE_RECOVER_PLAY_SERVICES, Activity.RESULT_OK, null);
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
        assertFalse(GooglePlayServicesActivityListener.has_user_declined_install());
        // Only a cancelled result for REQUEST_CODE_RECOVER_PLAY_SERVICES marks the install as
        // declined.
        shadowOf(activity).callOnActivityResult(GooglePlayServicesActivityListener.REQUEST_CODE_RECOVER_PLAY_SERVICES, Activity.RESULT_CANCELED, null);
        assertTrue(GooglePlayServicesActivityListener.has_user_declined_install());

        int shown = ShadowDialog.getShownDialogs().size();
        // After a decline, resume must not show the dialog again, so the shown count stays the
        // same.
        controller.pause().resume();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertFalse(GooglePlayServicesActivityListener.is_google_play_available());
    }

    @Test
    public void advertising_id_falls_back_to_the_android_id() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4");
        Robolectric.buildActivity(CoinDozerActivity.class).setup();
        // The id is filled in asynchronously, so the test polls for up to 100 tries of 50 ms,
        // about five seconds, before asserting.
        for (int tries = 0; tries < 100 && !"a1b2c3d4".equals(GooglePlayServicesActivityListener.get_google_advertising_id()); ++tries) {
            Thread.sleep(50);
        }
        assertEquals("a1b2c3d4", GooglePlayServicesActivityListener.get_google_advertising_id());
        assertFalse(GooglePlayServicesActivityListener.get_is_ad_tracking_enabled());
        assertFalse(DevicePermissions.is_permission_granted(AndroidDangerousPermissions.AD_TRACKING));
    }
}
