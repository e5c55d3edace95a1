/*
 * Tests Logger's level filtering, where messages go and when the game's error callback is called.
 * Logger keeps its state in static fields that initialize sets only once, so each test first
 * clears them by reflection. Robolectric's ShadowLog records every Log call, and the tests compare
 * these against "type message" strings built by logged. Java-side messages carry a level prefix
 * and go under MESSAGE_TAG_JAVA. Game-side and raw messages use MESSAGE_TAG or a given tag and
 * skip the release filter and the callback.
 */
package com.drarotra.CoreFramework.DraroTraLogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import com.galmero.CoinDozer.CoinDozerActivity;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    private final List<String> errors = new ArrayList<>();

    /** The game initializes the logger once a process; each test starts as a new process. */
    @Before
    public void reset_logger() throws Exception {
        for (String name : new String[]{ "s_initialized", "s_is_debug_build", "s_callback_object" }) {
            Field field = Logger.class.getDeclaredField(name);
            field.setAccessible(true);
            // Boolean fields go back to false and the rest to null; a primitive field needs the
            // boxed false, hence the cast to Object.
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
    }

    private static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Prefixing the Log priority lets one string check both the level and the text.
            messages.add(item.type + " " + item.msg);
        }
        return messages;
    }

    @Test
    public void release_build_keeps_warnings_and_errors_and_reports_them() {
        // A release build drops verbose and debug and sends each warning and error to the
        // callback.
        Logger.initialize(errors::add, false);
        Logger.log_verbose("v");
        Logger.log_debug("d");
        Logger.log_warning("w");
        Logger.log_error("e");
        assertEquals(List.of(Log.WARN + " Warning: w", Log.ERROR + " Error: e"), logged(Logger.MESSAGE_TAG_JAVA));
        assertEquals(2, errors.size());
        // Gson would read a JSON number as a Double, so matching the string "4" shows the level is
        // written as a JSON string.
        Map<?, ?> error = new Gson().fromJson(errors.get(1), Map.class);
        assertEquals(Map.of(Logger.JSON_KEY_LOG_LEVEL, "4", Logger.JSON_KEY_ERROR_MESSAGE, "e"), error);
    }

    @Test
    public void debug_build_keeps_every_level() {
        Logger.initialize(errors::add, true);
        // The second initialize is ignored and only logged; verbose and debug still appear, which
        // shows the first call's debug flag was kept.
        Logger.initialize(null, false);
        Logger.log_verbose("v");
        Logger.log_debug("d");
        assertEquals(List.of(Log.DEBUG + " Debug: DraroTraLogger has already been initialized.",
                Log.VERBOSE + " Verbose: v", Log.DEBUG + " Debug: d"), logged(Logger.MESSAGE_TAG_JAVA));
        assertTrue(errors.isEmpty());
    }

    @Test
    public void messages_from_the_game_skip_the_filter_and_the_callback() {
        Logger.initialize(errors::add, false);
        Logger.log_msg_from_unity(Logger.LogLevel.Debug.get_id(), "u");
        Logger.log_msg_from_unity(Logger.LogLevel.Error.get_id(), "x");
        // A level id that matches no LogLevel is dropped without any log line.
        Logger.log_msg_from_unity(7, "dropped");
        // log_raw adds no level prefix, and a null tag falls back to MESSAGE_TAG.
        Logger.log_raw(Logger.LogLevel.Warning.get_id(), "raw", null);
        Logger.log_raw(Logger.LogLevel.Warning.get_id(), "tagged", "Game");
        assertEquals(List.of(Log.DEBUG + " Debug: u", Log.ERROR + " Error: x", Log.WARN + " raw"), logged(Logger.MESSAGE_TAG));
        assertEquals(List.of(Log.WARN + " tagged"), logged("Game"));
        assertTrue(errors.isEmpty());
    }

    @Test
    public void long_messages_are_split() {
        // 9000 characters are cut into 4000-character pieces: 4000, 4000, then the remaining 1000,
        // each labeled with its index and the count of three.
        String message = "a".repeat(4000) + "b".repeat(4000) + "c".repeat(1000);
        Logger.log_raw(Logger.LogLevel.Error.get_id(), message, "Long");
        assertEquals(List.of(Log.ERROR + " [Message 1/3]: " + "a".repeat(4000),
                Log.ERROR + " [Message 2/3]: " + "b".repeat(4000),
                Log.ERROR + " [Message 3/3]: " + "c".repeat(1000)), logged("Long"));
        // Exactly 4000 characters fit in one piece, so the message is written once without a
        // label.
        Logger.log_raw(Logger.LogLevel.Error.get_id(), "a".repeat(4000), "Short");
        assertEquals(List.of(Log.ERROR + " " + "a".repeat(4000)), logged("Short"));
    }

    @Test
    public void fatal_assert_throws_on_the_ui_thread() throws Exception {
        Robolectric.buildActivity(CoinDozerActivity.class).setup();
        // fatal_assert runs off the main thread here, as it would from the game's thread.
        Thread game_thread = new Thread(() -> Logger.fatal_assert(null));
        game_thread.start();
        game_thread.join();
        try {
            // The exception only appears when the main looper runs, so fatal_assert hands the
            // throw to the UI thread instead of throwing in game_thread.
            shadowOf(Looper.getMainLooper()).idle();
            fail("fatal_assert did not throw");
        } catch (RuntimeException e) {
            assertEquals("DraroTraLogger: fatal_assert: Assertion failed with an unknown error; null string passed in.", e.getMessage());
        }
    }
}
