/*
 * Tracks whether Google Play Services is usable and gathers the advertising ID, exposing both
 * through static getters. onCreate starts a background thread that fills in the advertising ID and
 * tracking flag, falling back to the Android ID if the query fails. Each onResume re-checks
 * availability. If the problem is one the user can fix and they have not cancelled before, it
 * shows the platform's error dialog. A cancelled dialog comes back through onActivityResult and
 * turns off later prompts.
 */
package com.drarotra.CoreFramework.GooglePlayServices;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.drarotra.CoreFramework.DraroTraLogger.Logger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.unity3d.player.UnityPlayer;

public class GooglePlayServicesActivityListener {
	public static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 648512;
	/**
	 * Written by the background thread started in onCreate, so it is null until that thread
	 * finishes.
	 */
	private static volatile String s_google_advertising_id;
	/**
	 * Stays false when the advertising ID query fails, since the fallback path does not set it.
	 */
	private static volatile boolean s_is_ad_tracking_enabled;
	private static boolean s_is_google_play_installed = false;
	
	/**
	 * Set when the recovery dialog is cancelled and never cleared, so prompts stop for the rest of
	 * the process.
	 */
	private static boolean s_has_user_declined_install = false;

	public static String get_google_advertising_id() {
		return s_google_advertising_id;
	}

	public static boolean get_is_ad_tracking_enabled() {
		return s_is_ad_tracking_enabled;
	}

	public static boolean has_user_declined_install() {
		return s_has_user_declined_install;
	}

	public static boolean is_google_play_available() {
		return s_is_google_play_installed;
	}

	/**
	* Catches the activity results for this activity.
	* @param requestCode The code that was sent with the request.
	* @param resultCode Whether the activity was successful or not.
	* @param data Any data received back in the activity.
	*/
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(Logger.MESSAGE_TAG,
				"GooglePlayServicesActivityListener: Got activity result with code " + requestCode);
		// Only a result carrying REQUEST_CODE_RECOVER_PLAY_SERVICES together with RESULT_CANCELED
		// changes state; any other result is just logged.
		if (requestCode == REQUEST_CODE_RECOVER_PLAY_SERVICES) {
			if (resultCode == Activity.RESULT_CANCELED) {
				/*
				 *  The resolution activity has returned a result indicating that resolution was canceled;
				 *  either because the device doesn't support it, or the user decided not to try and
				 *  update Google Play Services.
				 */
				Log.v(Logger.MESSAGE_TAG, "GooglePlayServicesActivityListener: Google Play Services " +
						"installer was canceled; will not attempt to install it again.");

				// Never do this again.
				 s_has_user_declined_install = true;
				 
				return;
			}
		}
	}

	public static void onCreate(Bundle savedInstanceState) {
		/*
		Get the Google Advertising ID asynchronously, off the UI thread.
		 */
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The context comes from the current Unity activity, which must be set by the time
				// this thread runs.
				Context context = UnityPlayer.currentActivity.getApplicationContext();
				try {
					// getAdvertisingIdInfo must not be called on the main thread, so the query
					// stays inside this thread.
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

					s_google_advertising_id = adInfo.getId();
					// Tracking counts as enabled when the user has not turned on limit ad
					// tracking.
					s_is_ad_tracking_enabled = !adInfo.isLimitAdTrackingEnabled();

					Log.v(Logger.MESSAGE_TAG, "Google Advertising ID set: " + s_google_advertising_id);
				} catch (Exception e) {
					// Any failure in the query lands here and leaves the tracking flag untouched.
					e.printStackTrace();

					// Fall back to the Android ID.
					s_google_advertising_id = Settings.Secure.getString(
							context.getContentResolver(),
							Settings.Secure.ANDROID_ID
					);

					Log.v(Logger.MESSAGE_TAG,
							"Google Advertising ID unable to be queried; falling back to " +
									"Android ID: " + s_google_advertising_id);
				}
			}
		}).start();
	}

	public static void onDestroy() {
	}

	public static void onPause() {
	}

	public static void onResume() {
		process_google_play_availability();
	}

	/**
	* This should either make sure the user gets Google Play Services installed, or
	* let the product know it is safe to proceed.
	*/
	public static void process_google_play_availability() {
		Log.v(Logger.MESSAGE_TAG, "Processing Google Play availability for GooglePlayServices.");
		
		Activity our_activity = UnityPlayer.currentActivity;
		
		// Runs on every resume, so availability is re-evaluated each time the game returns to the
		// foreground, e.g. after the user installs or updates Play Services.
		int availability = GoogleApiAvailability.getInstance()
				.isGooglePlayServicesAvailable(our_activity.getApplicationContext());
		if (availability == ConnectionResult.SUCCESS) {
			Log.v(Logger.MESSAGE_TAG, "Google Play was available for GooglePlayServices.");
			s_is_google_play_installed = true;
			return;
		}

		Log.w(Logger.MESSAGE_TAG, "Google Play was unavailable. Trying to recover...");
		s_is_google_play_installed = false;

		// Errors the user cannot resolve get no dialog; the installed flag simply stays false.
		if (GoogleApiAvailability.getInstance().isUserResolvableError(availability) &&
				!s_has_user_declined_install) {
			/*
			Prompt with a dialog asking the user to install Google Play Services.
			 */

			Dialog error_dialog = GoogleApiAvailability.getInstance().getErrorDialog(our_activity, availability,
					REQUEST_CODE_RECOVER_PLAY_SERVICES);
			// getErrorDialog can return null, so a dialog is shown only when one was built; its
			// result returns to onActivityResult under the recovery request code.
			if (error_dialog != null) {
				error_dialog.show();
			}
		}
	}
}
