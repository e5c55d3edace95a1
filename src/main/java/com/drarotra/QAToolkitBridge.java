/*
 * Gives the QA toolkit code the activity that the game runs in.
 */
package com.drarotra;

import android.app.Activity;

import com.drarotra.CoreFramework.Utilities.NativeUtilities;

public class QAToolkitBridge
{
    public static Activity get_activity()
    {
        return NativeUtilities.get_activity();
    }
}
