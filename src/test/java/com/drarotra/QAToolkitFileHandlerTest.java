/*
 * Tests QAToolkitFileHandler against a QA toolkit content provider set up in Robolectric. Each
 * test starts the game activity and registers the provider. It then writes one save file into the
 * game's folder and initializes the handler. Requests to the toolkit go out as activities started
 * for a result, and toolkit_answers runs that round trip and checks the result code, so each step
 * that needs the toolkit is followed by toolkit_answers. Errors and warnings are checked through
 * the last line logged under MESSAGE_TAG_JAVA.
 */
package com.drarotra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.drarotra.CoreFramework.DraroTraLogger.Logger;
import com.drarotra.qatoolkit.QAToolkitFileProvider;
import com.galmero.CoinDozer.CoinDozerActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class QAToolkitFileHandlerTest {
    private CoinDozerActivity activity;
    private File game_folder;
    private final List<String[]> loaded = new ArrayList<>();

    @Before
    public void start_game_and_toolkit() throws Exception {
        activity = Robolectric.buildActivity(CoinDozerActivity.class).setup().get();
        Robolectric.setupContentProvider(QAToolkitFileProvider.class, QAToolkitFileProvider.AUTHORITY);
        game_folder = QAToolkitFileProvider.game_folder(activity, "coin_dozer");
        new File(game_folder, "saves").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(game_folder, "saves/slot1.json"))) {
            out.write("{\"coins\":10}".getBytes());
        }
        // The game's file list comes back only after the toolkit answers the request that
        // initialize sends.
        QAToolkitFileHandler.initialize("coin_dozer", loaded::add);
        toolkit_answers(Activity.RESULT_OK);
    }

    private void toolkit_answers(int expected_result) {
        // QAToolkitPlatform answers the activity's pending request and returns the result code,
        // which must match what the step expects.
        assertEquals(expected_result, QAToolkitPlatform.toolkit_answers(activity));
    }

    private static String last_java_log() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(Logger.MESSAGE_TAG_JAVA);
        // Taking the last entry checks the most recent message, without being fooled by earlier
        // ones.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void initialize_lists_the_game_files() {
        assertEquals(1, loaded.size());
        // The path is relative to the game folder, without the toolkit's prefix.
        assertArrayEquals(new String[]{ "saves/slot1.json" }, loaded.get(0));
    }

    @Test
    public void create_writes_the_data_once_the_toolkit_answers() throws Exception {
        // An unknown file is first created through the toolkit, so its data is only there after
        // the answer.
        QAToolkitFileHandler.write_data_to_file("notes.txt", "first");
        toolkit_answers(Activity.RESULT_OK);
        assertEquals("first", QAToolkitFileHandler.read_file("notes.txt"));

        // A known file is written in place, without another request.
        QAToolkitFileHandler.write_data_to_file("notes.txt", "second");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("second", new String(Files.readAllBytes(new File(game_folder, "notes.txt").toPath())));

        // Creating a file with empty content also starts no toolkit request.
        QAToolkitFileHandler.create_file("empty.txt", "");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // A write the toolkit refuses reaches the game as an error.
        new File(game_folder, "saves/slot1.json").delete();
        new File(game_folder, "saves").delete();
        QAToolkitFileHandler.write_data_to_file("saves/slot1.json", "lost");
        // The failure is logged as an error rather than thrown to the game.
        assertTrue(last_java_log().startsWith("Error: QAToolkitFileHandler: write_data_to_file: Exception writing to file"));
    }

    @Test
    public void read_returns_text_and_bytes() {
        assertEquals("{\"coins\":10}", QAToolkitFileHandler.read_file("saves/slot1.json"));
        assertArrayEquals("{\"coins\":10}".getBytes(), QAToolkitFileHandler.read_file_as_bytes("saves/slot1.json"));
        // A stream that hands its content over in parts is read to its end.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(QAToolkitFileProvider.uri_for("coin_dozer", "saves/slot1.json"),
                () -> new SequenceInputStream(new ByteArrayInputStream("{\"coins\"".getBytes()), new ByteArrayInputStream(":10}".getBytes())));
        // Both text and byte reads must loop until the stream ends, since one read call may return
        // only part of it.
        assertEquals("{\"coins\":10}", QAToolkitFileHandler.read_file("saves/slot1.json"));
        assertArrayEquals("{\"coins\":10}".getBytes(), QAToolkitFileHandler.read_file_as_bytes("saves/slot1.json"));
        // An unknown file reads as an empty string or a zero-length array, never as null.
        assertEquals("", QAToolkitFileHandler.read_file("unknown.json"));
        assertEquals(0, QAToolkitFileHandler.read_file_as_bytes("unknown.json").length);
    }

    @Test
    public void delete_and_load_go_to_the_toolkit() {
        QAToolkitFileHandler.load_file("saves/slot1.json");
        toolkit_answers(Activity.RESULT_OK);
        // The OK answer to a load carries an action the handler doesn't handle, so it only logs
        // it.
        assertTrue(last_java_log().endsWith("Unknown intent action received: com.drarotra.qatoolkit.ACTION_GET_FILE"));

        QAToolkitFileHandler.delete_file("saves/slot1.json");
        toolkit_answers(Activity.RESULT_OK);
        assertFalse(new File(game_folder, "saves/slot1.json").exists());
        // Once the toolkit has deleted the file, a read fails, logs an error and returns an empty
        // string.
        assertEquals("", QAToolkitFileHandler.read_file("saves/slot1.json"));
        assertTrue(last_java_log().startsWith("Error: QAToolkitFileHandler: read_file: Exception reading file"));

        QAToolkitFileHandler.load_file("saves/slot1.json");
        toolkit_answers(Activity.RESULT_CANCELED);
        // RESULT_CANCELED is 0, so a cancelled load is logged as an unexpected result.
        assertEquals("Warning: QAToolkitFileHandler: onActivityResult: Unexpected intent result: 0", last_java_log());
        // None of these steps sends the game another file list, so only the list from initialize
        // is there.
        assertEquals(1, loaded.size());
    }
}
