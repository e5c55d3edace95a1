/*
 * Stand-in for the Unity engine's UnityPlayerActivity, which the game brings: an empty activity
 * that becomes UnityPlayer.currentActivity when it is created.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity
{
    @Override
    protected void onCreate(Bundle saved_instance_state)
    {
        super.onCreate(saved_instance_state);
        UnityPlayer.currentActivity = this;
    }
}
