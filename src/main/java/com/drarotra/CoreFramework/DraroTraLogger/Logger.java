/*
 * Wraps Android's LogCat with level filtering, splitting of long messages and forwarding of
 * warnings and errors to a native callback. Java-side messages pass through internal_log. It drops
 * verbose and debug output unless initialize marked the build as debug, hands warning- and
 * error-level text to the callback as a JSON map, then logs it under the Java tag. Messages from
 * Unity skip that filter and callback and go straight to process_log_msg. That method cuts
 * anything over 4000 characters into numbered pieces before each reaches the matching Log call.
 */
package com.drarotra.CoreFramework.DraroTraLogger;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.drarotra.CoreFramework.Utilities.NativeUtilities;
import com.google.gson.Gson;

import java.util.HashMap;

/**
* This class is a utility wrapper for logging to LogCat for local and remote debugging.
* It also accepts messages from native Unity to send in-game error messages.
*/
public class Logger {
	public static final String MESSAGE_TAG_JAVA = "DraroTra/Java";
	public static final String MESSAGE_TAG = "DraroTra";

	public static final String JSON_KEY_LOG_LEVEL = "GC_LOG_LEVEL";
	public static final String JSON_KEY_ERROR_MESSAGE = "GC_ERROR_MESSAGE";

	private static final String PLAYER_CLASS_NAME = "com.unity3d.player.UnityPlayer";
	private static final int LOGCAT_MESSAGE_LIMIT = 4000;

	/**
	 * State is static, so one logger configuration is shared by the whole process; until
	 * initialize succeeds the debug flag is false and only warnings and errors are logged.
	 */
	private static boolean s_initialized = false;
	private static boolean s_is_debug_build;
	private static AndroidCallback s_callback_object = null;

	/**
	* Allows us to properly handle debug builds, and pass in our native callback object.
	*/
	public static void initialize(AndroidCallback callback_object, boolean is_debug_build) {
		if (s_initialized) {
			log_debug("DraroTraLogger has already been initialized.");
			return;
		}

		// A null callback returns before anything is stored, so the logger stays uninitialized,
		// the debug flag keeps its default of false, and a later call to initialize can still
		// succeed.
		if (callback_object == null) {
			log_error("DraroTraLogger: initialize: received a null callback_object.  Native level " +
					"errors will not be displayed through the in game error display without it.");
			return;
		}

		s_callback_object = callback_object;
		s_initialized = true;

		s_is_debug_build = is_debug_build;
	}

	/**
	* Throws an assertion failure on the UI thread.
	*/
	public static void fatal_assert(final String message) {
		Activity main_activity = NativeUtilities.get_activity();

		// The exception is thrown inside a Runnable posted to the UI thread, so it surfaces there
		// and not in the caller, which returns normally; get_activity must return an activity or
		// this line itself throws.
		main_activity.runOnUiThread(new Runnable() {
		    public void run() {
				throw new RuntimeException((message != null) ? message : "DraroTraLogger: fatal_assert: Assertion failed with an unknown error; null string passed in.");
		    }
		});
	}

	/**
	* How much information you want logged to LogCat.
	*/
	public enum LogLevel {
		Invalid(-1),
		None(0),
		Verbose(1),
		Debug(2),
		Warning(3),
		Error(4);

		/**
		 * Linear search over the six constants; an id with no match, such as 7, maps to Invalid,
		 * which log_native ignores.
		 */
		public static LogLevel from_id(int level_id) {
			for (LogLevel level : LogLevel.values()) {
				if (level.get_id() == level_id) {
					return level;
				}
			}
			return LogLevel.Invalid;
		}

		private int m_level;

		LogLevel(int level) {
			m_level = level;
		}

		public int get_id() {
			return m_level;
		}
	}

	private static void internal_log(LogLevel level_p, String message_p) {
		// Non-debug builds only log warnings and errors.
		if (!s_is_debug_build && level_p.get_id() < LogLevel.Warning.get_id()) {
			return;
		}

		// If this message is at warning level or higher, display it to the user.
		if (s_callback_object != null &&
			level_p.get_id() >= LogLevel.Warning.get_id())
		{
			// Build the JSON message for the native message display. Set up the JSON.
			String json_message;
			// Example: an error "disk full" becomes a JSON object with GC_LOG_LEVEL "4" and
			// GC_ERROR_MESSAGE "disk full"; the level is stored as a string, not a number.
			HashMap<String, String> map = new HashMap<>();
			map.put(JSON_KEY_LOG_LEVEL, String.valueOf(level_p.get_id()));
			map.put(JSON_KEY_ERROR_MESSAGE, message_p);

			// Convert to a JSON string using the Gson library.
			Gson gson = new Gson();
			json_message = gson.toJson(map);

			s_callback_object.native_logic_error_log_callback(json_message);
		}

		// The callback does not replace LogCat output: the message is still logged, prefixed with
		// its level name, such as "Warning: ".
		process_log_msg(
				level_p,
				level_p.toString() + ": " + message_p,
				MESSAGE_TAG_JAVA
		);
	}

	/**
	* Logs a debug message.
	*/
	public static void log_debug(String message_p) {
		internal_log(LogLevel.Debug, message_p);
	}

	/**
	* Logs an error message.
	*/
	public static void log_error(String message_p) {
		internal_log(LogLevel.Error, message_p);
	}

	/**
	* Logs a message sent from Unity at the given level.
	*/
	public static void log_msg_from_unity(int log_level, String message_p) {
		// Unlike the Java-side helpers, this path ignores the debug-build flag and never calls the
		// native callback.
		LogLevel level_param = LogLevel.from_id(log_level);
		process_log_msg(
				level_param,
				level_param.toString() + ": " + message_p,
				MESSAGE_TAG
		);
	}

	private static void log_native(LogLevel level_p, String message_p, String tag_p) {
		// None and Invalid have no case, so messages at those levels are silently dropped.
		switch (level_p) {
			case Verbose:
				Log.v(tag_p, message_p);
				break;

			case Debug:
				Log.d(tag_p, message_p);
				break;

			case Warning:
				Log.w(tag_p, message_p);
				break;

			case Error:
				Log.e(tag_p, message_p);
				break;
		}

	}

	/**
	* For output direct from Unity.
	*/
	public static void log_raw(int log_level, String message, String tag) {
		// A null or empty tag falls back to the Unity tag, and the message is logged as given,
		// with no level prefix.
		process_log_msg(
				LogLevel.from_id(log_level),
				message,
				TextUtils.isEmpty(tag) ? MESSAGE_TAG : tag
		);
	}

	/**
	* Logs a verbose message.
	*/
	public static void log_verbose(String message_p) {
		internal_log(LogLevel.Verbose, message_p);
	}

	/**
	* Logs a warning message.
	*/
	public static void log_warning(String message_p) {
		internal_log(LogLevel.Warning, message_p);
	}

	private static void process_log_msg(LogLevel level_p, String message_p, String tag_p) {
		if (message_p.length() > LOGCAT_MESSAGE_LIMIT) {
			StringBuilder message_piece = new StringBuilder(LOGCAT_MESSAGE_LIMIT + 20);
			// Example: a 9000-character message gives (9000 + 3999)/4000 = 3 pieces covering 0–4000,
			// 4000–8000 and 8000–9000, each prefixed like "[Message 2/3]: ".
			int num_messages = (message_p.length() + LOGCAT_MESSAGE_LIMIT - 1) / LOGCAT_MESSAGE_LIMIT;

			for (int i = 0; i < num_messages; ++i) {
				int start_position = i * LOGCAT_MESSAGE_LIMIT;
				int end_position = (i + 1) * LOGCAT_MESSAGE_LIMIT;
				message_piece.append("[Message ").append(i + 1).append("/").append(num_messages).append("]: ");

				// The last piece takes the remainder with substring(start), so end_position is
				// never used past the string's length.
				message_piece.append(
						end_position < message_p.length() ?
								message_p.substring(start_position, end_position) :
								message_p.substring(start_position));

				log_native(level_p, message_piece.toString(), tag_p);

				// Clearing the builder lets the next piece reuse the same buffer.
				message_piece.setLength(0);
			}
		} else {
			log_native(level_p, message_p, tag_p);
		}
	}
}
