/*
 * Stand-in for the Unity engine's UnityPlayer, which the game brings: it holds the current
 * activity and, in place of handing a message to a game object, logs it under the tag "Unity".
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
    public static Activity currentActivity;

    public static void UnitySendMessage(String game_object, String method, String message)
    {
        Log.i("Unity", "UnitySendMessage " + game_object + "." + method + "(" + message + ")");
    }
}
