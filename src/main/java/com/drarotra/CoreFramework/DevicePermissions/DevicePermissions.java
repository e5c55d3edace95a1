/*
 * Checks, requests and reports Android runtime permissions named by the integer codes from
 * AndroidDangerousPermissions. The ad-tracking code goes to the ad-tracking flag and the privacy
 * settings screen instead. can_request_permission reads the app's declared permission list once
 * and caches it. request_permission either reports an already granted permission at once through
 * the stored callback, or hands the request to the platform.
 */
package com.drarotra.CoreFramework.DevicePermissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.drarotra.CoreFramework.DraroTraLogger.Logger;
import com.drarotra.CoreFramework.GooglePlayServices.GooglePlayServicesActivityListener;
import com.drarotra.CoreFramework.Utilities.NativeUtilities;

public class DevicePermissions
{
    /**
     * get_permission_state returns only AUTHORIZED, DENIED or UNKNOWN, and request_permission
     * reports only AUTHORIZED or UNKNOWN to the callback.
     */
    public static int PERMISSION_STATE_UNKNOWN = -1;
    public static int PERMISSION_STATE_NOT_DETERMINED = 0;
    public static int PERMISSION_STATE_DENIED = 1;
    public static int PERMISSION_STATE_AUTHORIZED = 2;
    public static int PERMISSION_STATE_UNAVAILABLE = 3;
    public static int PERMISSION_STATE_RESTRICTED = 4;

    /**
     * True only when the permission string is among the manifest's requested permissions and is
     * not yet granted. False if the list could not be loaded or is empty. Example:
     * ACCESS_COARSE_LOCATION declared but not granted gives true, and once granted gives false.
     */
    public static boolean can_request_permission(int permission_request_code)
    {
        // See if there is a reference to the requested permission in the permissions defined in AndroidManifest.
        load_defined_permissions();
        if ((s_defined_permissions != null) && (s_defined_permissions.length > 0))
        {
            String permission_id = AndroidDangerousPermissions.get_permission_id(permission_request_code);
            for (int index = 0; index < s_defined_permissions.length; ++index)
            {
                if (s_defined_permissions[index].equals(permission_id))
                {
                    // Only require the permission request if it has not been granted already.
                    return !is_permission_granted(permission_request_code);
                }
            }
        }
        return false;
    }

    public static PermissionRequestCallback get_callback_object()
    {
        return s_callback_object;
    }

    public static int get_permission_state(int permission_request_code)
    {
        // Ad tracking has no manifest string; its state comes from the ad-tracking flag.
        if (permission_request_code == AndroidDangerousPermissions.AD_TRACKING)
        {
            return GooglePlayServicesActivityListener.get_is_ad_tracking_enabled() ? PERMISSION_STATE_AUTHORIZED : PERMISSION_STATE_DENIED;
        }
        String permission_id = AndroidDangerousPermissions.get_permission_id(permission_request_code);
        try
        {
            Logger.log_debug("DevicePermissions: is_permission_granted: checking permission: " + permission_id);
            int check_result = ContextCompat.checkSelfPermission(NativeUtilities.get_activity(), permission_id);
            // checkSelfPermission gives GRANTED or DENIED, which map to 2 and 1. Any other value,
            // or an exception, gives -1.
            if (check_result == PackageManager.PERMISSION_GRANTED)
            {
                return PERMISSION_STATE_AUTHORIZED;
            }
            else if (check_result == PackageManager.PERMISSION_DENIED)
            {
                return PERMISSION_STATE_DENIED;
            }
            return PERMISSION_STATE_UNKNOWN;
        }
        catch (Exception e)
        {
            Logger.log_error("DevicePermissions: is_permission_granted: Error checking permission: " + permission_id + " Exception: " + e.toString());
            return PERMISSION_STATE_UNKNOWN;
        }
    }

    public static boolean is_permission_granted(int permission_request_code)
    {
        // Checked before the string lookup because this code has no manifest string;
        // get_permission_id would give "UNKNOWN_PERMISSION".
        if (permission_request_code == AndroidDangerousPermissions.AD_TRACKING)
        {
            // This is separate from standard runtime permissions and it is handled differently.
            return GooglePlayServicesActivityListener.get_is_ad_tracking_enabled();
        }

        String permission_id = AndroidDangerousPermissions.get_permission_id(permission_request_code);
        return is_permission_granted(permission_id);
    }

    /**
     * Any exception counts as not granted.
     */
    public static boolean is_permission_granted(String permission_id)
    {
        try
        {
            Logger.log_debug("DevicePermissions: is_permission_granted: checking permission: " + permission_id);
            return (ContextCompat.checkSelfPermission(NativeUtilities.get_activity(), permission_id) == PackageManager.PERMISSION_GRANTED);
        }
        catch (Exception e)
        {
            Logger.log_error("DevicePermissions: is_permission_granted: Error checking permission: " + permission_id + " Exception: " + e.toString());
            return false;
        }
    }

    /**
     * The flag is set only when the lookup succeeds, so a failed lookup is retried on the next
     * call. A null PackageInfo still sets the flag and leaves the array null, so
     * can_request_permission returns false from then on.
     */
    private static void load_defined_permissions()
    {
        if (s_loaded_definition)
        {
            return;
        }
        try
        {
            Activity current_activity = NativeUtilities.get_activity();
            PackageInfo package_info = current_activity.getPackageManager().getPackageInfo(current_activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (package_info != null)
            {
                s_defined_permissions = package_info.requestedPermissions;
            }
            s_loaded_definition = true;
        }
        catch (Exception e)
        {
            Logger.log_error("DevicePermissions: load_defined_permissions: Exception loading permissions defined in AndroidManifest: " + e.toString());
        }
    }

    public static void open_device_settings(int permission_request_code)
    {
        if (permission_request_code != AndroidDangerousPermissions.AD_TRACKING)
        {
            // Any other code is only logged.
            Logger.log_error("DevicePermissions: open_device_settings: Requested permission not provided with settings option. Permission: " + permission_request_code);
            return;
        }

        // Note: This functionality is specifically for turning off the ad_tracking permission.
        // There is a separate section in Android Device Settings that handles controlling this permission.
        Intent intent = new Intent(Settings.ACTION_PRIVACY_SETTINGS);
        // startActivity returns no result, so no callback follows.
        NativeUtilities.get_activity().startActivity(intent);
    }

    public static void request_permission(int permission_request_code)
    {
        final String permission_id = AndroidDangerousPermissions.get_permission_id(permission_request_code);
        // When not granted, the request goes to the platform and the method returns without
        // calling the callback. The outcome arrives through the activity's permission-result
        // handling, with permission_request_code as its request code.
        if (!is_permission_granted(permission_request_code))
        {
            try
            {
                Logger.log_debug("DevicePermissions: request_permission: Now requesting permission " + permission_id + " request code: " + permission_request_code);
                ActivityCompat.requestPermissions(NativeUtilities.get_activity(), new String[]{ permission_id }, permission_request_code);
                return;
            }
            catch (Exception e)
            {
                Logger.log_error("DevicePermissions: request_permission: Error requesting permission " + permission_id + ", request code: " + permission_request_code + ". Exception: " + e.toString());
                if (s_callback_object != null)
                {
                    // A request that throws still produces one callback, with -1.
                    s_callback_object.request_permission_result_callback(permission_request_code, PERMISSION_STATE_UNKNOWN);
                }
                return;
            }
        }
        Logger.log_debug("DevicePermissions: request_permission: Permission " + permission_id + " already granted! Request code: " + permission_request_code);
        if (s_callback_object != null)
        {
            // Already granted: the callback fires synchronously with 2, before request_permission
            // returns.
            s_callback_object.request_permission_result_callback(permission_request_code, PERMISSION_STATE_AUTHORIZED);
        }
    }

    // The set_request_callback function should be called before the DevicePermissions
    // are used if you are planning to use the callback object.
    public static void set_request_callback(final PermissionRequestCallback callback_object)
    {
        s_callback_object = callback_object;
    }

    /**
     * Requested-permission names from the manifest; null until load_defined_permissions succeeds.
     */
    private static String[] s_defined_permissions;
    /**
     * May be null; every call through it here is guarded, and get_callback_object can return null.
     */
    private static PermissionRequestCallback s_callback_object;
    /**
     * True once the manifest lookup has run without an exception.
     */
    private static boolean s_loaded_definition = false;

    /**
     * Handed in by the game through set_request_callback.
     */
    public interface PermissionRequestCallback
    {
        void request_permission_result_callback(int permission_code, int result);
    }
}
