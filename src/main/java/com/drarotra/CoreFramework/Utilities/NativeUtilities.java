/*
 * The plug-in's link to the Unity game: the activity that the game runs in, and messages handed to
 * the game object that receives the plug-in's callbacks.
 */
package com.drarotra.CoreFramework.Utilities;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class NativeUtilities
{
    /**
     * The game object in the Unity scene whose methods receive send_message calls.
     */
    public static final String GAME_OBJECT_NAME = "DraroTraNativeUtilities";

    public static Activity get_activity()
    {
        return UnityPlayer.currentActivity;
    }

    public static void send_message(String method, String message)
    {
        UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, method, message);
    }
}
