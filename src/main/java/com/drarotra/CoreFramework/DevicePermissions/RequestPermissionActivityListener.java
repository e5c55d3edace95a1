/*
 * Routes the result of a runtime permission request back to the game. It logs the raw result and
 * decides granted or denied from the first grant entry. It then reports the outcome through the
 * callback object held by DevicePermissions. The coarse location request code takes its own path:
 * if the user denied but the platform still allows a rationale, it opens a rationale activity
 * instead of reporting a result. Every other code also sends a granted message to Unity through
 * NativeUtilities before the callback runs.
 */
package com.drarotra.CoreFramework.DevicePermissions;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.drarotra.CoreFramework.DraroTraLogger.Logger;
import com.drarotra.CoreFramework.Utilities.NativeUtilities;

public class RequestPermissionActivityListener {

	/**
	* Processes the user's response and sends the result back to the callback object in Unity.
	*/
    public static void onRequestPermissionsResult(int request_code,
                                                  String[] permissions, 
												  int[] grant_results) {
        // Boxing into Integer[] is needed because TextUtils.join takes an Object array or an
        // Iterable, and an int[] is neither; an empty input gives an empty array and an empty
        // joined string.
        Integer[] int_results = new Integer[grant_results.length];
        for (int i = 0; i < grant_results.length; i++) {
            int_results[i] = grant_results[i];
        }
		
        Logger.log_debug(String.format(
                "RequestPermissionActivityListener: onRequestPermissionsResult: " +
                "request_code: %s, permissions: %s, grant_results: %s",
                request_code, TextUtils.join(",", permissions),
                TextUtils.join(",", int_results)
        ));

        // The coarse location request gets special handling.
        if(request_code == AndroidDangerousPermissions.ACCESS_COARSE_LOCATION) {
            // Only the first grant entry is checked, so a request for several permissions is
            // judged by its first one alone; an empty array, as when the request is interrupted,
            // counts as not granted.
            if (grant_results.length > 0 &&
                    grant_results[0] == PackageManager.PERMISSION_GRANTED) {
                // We have coarse location access.
                Logger.log_debug("RequestPermissionActivityListener: onRequestPermissionsResult: Granted " +
                        AndroidDangerousPermissions
                                .get_permission_id(request_code)
                );
                
                // When no callback object is set, the result is only logged and nothing is
                // notified.
                if (DevicePermissions.get_callback_object() != null) {
                    DevicePermissions.get_callback_object().request_permission_result_callback(
                            request_code, DevicePermissions.PERMISSION_STATE_AUTHORIZED);
                }
            } else if(ActivityCompat.shouldShowRequestPermissionRationale(
                    NativeUtilities.get_activity(),
                    Manifest.permission.ACCESS_COARSE_LOCATION
            )) {
                // Explain to the user why the access is needed.
                show_rationale_dialog_activity(request_code);
            } else {
                // Denied; report it immediately.
                Logger.log_debug("RequestPermissionActivityListener: onRequestPermissionsResult: Denied " +
                        AndroidDangerousPermissions
                                .get_permission_id(request_code));
                
                // Reached only when shouldShowRequestPermissionRationale returned false for coarse
                // location; the rationale branch above makes no callback and passes the request
                // code to the rationale activity instead.
                if (DevicePermissions.get_callback_object() != null) {
                    // Denied!
                    DevicePermissions.get_callback_object().request_permission_result_callback(
                            request_code, DevicePermissions.PERMISSION_STATE_DENIED);
                }
            }
        } else {
            // Generic handling.
            if (grant_results.length > 0 && grant_results[0] == PackageManager.PERMISSION_GRANTED) {
                // We have access right now.
                Logger.log_debug("RequestPermissionActivityListener: onRequestPermissionsResult: Granted " +
                        AndroidDangerousPermissions
                                .get_permission_id(request_code)
                );
                // Unlike the coarse location path, a grant here is also announced to Unity with
                // the request code as a string, e.g. "12" for code 12, before the callback runs;
                // denials send no such message.
                NativeUtilities.send_message("onRequestPermissionsResultGranted", String.valueOf(request_code));

                if (DevicePermissions.get_callback_object() != null) {
                    // Access granted.
                    DevicePermissions.get_callback_object().request_permission_result_callback(
                            request_code, DevicePermissions.PERMISSION_STATE_AUTHORIZED);
                }
            } else {
                // Denied
                Logger.log_debug("RequestPermissionActivityListener: onRequestPermissionsResult: Denied " +
                        AndroidDangerousPermissions
                                .get_permission_id(request_code)
                );
                // Denials in the generic path go straight to the callback with no rationale check.
                if (DevicePermissions.get_callback_object() != null) {
                    // Access denied.
                    DevicePermissions.get_callback_object().request_permission_result_callback(
                            request_code, DevicePermissions.PERMISSION_STATE_DENIED);
                }
            }
        }
    }
    
    /**
	* Shows an Activity to explain why permission is required.
	*/
    private static void show_rationale_dialog_activity(int request_code) {
    	// The activity from NativeUtilities serves both as the Intent's context and as the
    	// starter, so it must be non-null when this runs.
    	Activity current_activity = NativeUtilities.get_activity();
    	Intent dialog_intent = new Intent(current_activity, DialogPermissionRationaleActivity.class);
    	// The request code travels as an int extra under this key so the rationale activity knows
    	// which permission it is explaining.
    	dialog_intent.putExtra("com.drarotra.permission_code", request_code);
    	current_activity.startActivity(dialog_intent);
    }
}
