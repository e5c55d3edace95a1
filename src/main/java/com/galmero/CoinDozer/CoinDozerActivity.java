/*
 * The game's activity, which the manifest launches. It hands the activity results, permission
 * results and lifecycle calls on to the plug-in's listeners.
 */
package com.galmero.CoinDozer;

import android.content.Intent;
import android.os.Bundle;

import com.drarotra.CoreFramework.DevicePermissions.RequestPermissionActivityListener;
import com.drarotra.CoreFramework.GooglePlayServices.GooglePlayServicesActivityListener;
import com.drarotra.QAToolkitFileHandler;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Every override calls the Unity activity's own handler and forwards the same call to the
 * plug-in's static listeners, so the listeners see the activity's lifecycle and results without
 * holding their own activity subclass.
 */
public class CoinDozerActivity extends UnityPlayerActivity
{
    /**
     * super runs first so the activity is fully created before the listener acts on it.
     */
    @Override
    protected void onCreate(Bundle saved_instance_state)
    {
        super.onCreate(saved_instance_state);
        GooglePlayServicesActivityListener.onCreate(saved_instance_state);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        GooglePlayServicesActivityListener.onResume();
    }

    /**
     * On the way down the order flips: the listener pauses before the activity does, mirroring
     * onResume.
     */
    @Override
    protected void onPause()
    {
        GooglePlayServicesActivityListener.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        GooglePlayServicesActivityListener.onDestroy();
        super.onDestroy();
    }

    /**
     * Each result goes to both listeners whatever its request code, so each listener must tell its
     * own requests apart.
     */
    @Override
    protected void onActivityResult(int request_code, int result_code, Intent data)
    {
        super.onActivityResult(request_code, result_code, data);
        GooglePlayServicesActivityListener.onActivityResult(request_code, result_code, data);
        QAToolkitFileHandler.onActivityResult(request_code, result_code, data);
    }

    /**
     * The only route by which permission answers reach DevicePermissions; DevicePermissionsTest
     * drives results through here.
     */
    @Override
    public void onRequestPermissionsResult(int request_code, String[] permissions, int[] grant_results)
    {
        super.onRequestPermissionsResult(request_code, permissions, grant_results);
        RequestPermissionActivityListener.onRequestPermissionsResult(request_code, permissions, grant_results);
    }
}
