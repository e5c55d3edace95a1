package com.drarotra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.drarotra.qatoolkit.activities.FileProviderActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Plays the platform between the game and the QA toolkit app under Robolectric. */
public class QAToolkitPlatform {

    /** Runs the toolkit's activity on the game's last request and hands its answer back; returns the result code. */
    public static int toolkit_answers(Activity game_activity) {
        ShadowActivity.IntentForResult request = shadowOf(game_activity).getNextStartedActivityForResult();
        if (!"com.drarotra.qatoolkit".equals(request.intent.getComponent().getPackageName())) {
            throw new AssertionError("not a QA toolkit request: " + request.intent);
        }
        ShadowActivity toolkit = shadowOf(Robolectric.buildActivity(FileProviderActivity.class, request.intent).create().get());
        shadowOf(game_activity).receiveResult(request.intent, toolkit.getResultCode(), toolkit.getResultIntent());
        return toolkit.getResultCode();
    }
}
