/*
 * Explains why a refused permission is needed. "Try again" requests it once more through
 * DevicePermissions; "No thanks" reports it to the game as denied, as a refused request does.
 * Either button closes the dialog.
 */
package com.drarotra.CoreFramework.DevicePermissions;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.drarotra.CoreFramework.R;

public class DialogPermissionRationaleActivity extends Activity {

    @Override
    protected void onCreate(Bundle saved_instance_state) {
        super.onCreate(saved_instance_state);
        setContentView(R.layout.activity_dialog_permission_rationale);

        // Put in by RequestPermissionActivityListener; only coarse location gets this dialog.
        final int permission_code = getIntent().getIntExtra("com.drarotra.permission_code",
                AndroidDangerousPermissions.UNKNOWN_PERMISSION);
        ((TextView) findViewById(R.id.text_permission_rationale_message)).setText(
                R.string.activity_dialog_permission_rationale_message_access_coarse_location);

        findViewById(R.id.button_try_again).setOnClickListener(view -> {
            DevicePermissions.request_permission(permission_code);
            finish();
        });
        findViewById(R.id.button_no_thanks).setOnClickListener(view -> {
            if (DevicePermissions.get_callback_object() != null) {
                DevicePermissions.get_callback_object().request_permission_result_callback(
                        permission_code, DevicePermissions.PERMISSION_STATE_DENIED);
            }
            finish();
        });
    }
}
