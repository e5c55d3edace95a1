/*
 * Sends file requests from the game to another app's file-provider activity through explicit
 * intents, and handles its replies. initialize stores the game id and callback, then asks for
 * every file. That reply fills s_permitted_files with short paths mapped to content URIs, and
 * reads and writes only work on paths found there. Writing to an unknown path becomes a create
 * request: the bytes wait in s_pending_create_files under the file name until the create reply
 * brings a URI, and are then written. Every reply comes back through the static onActivityResult,
 * so the host activity has to forward its results here.
 */
package com.drarotra;

import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.drarotra.CoreFramework.DraroTraLogger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class QAToolkitFileHandler
{
    // Intent actions.
    private static final String INTENT_ACTION_GET_ALL_FILES = "com.drarotra.qatoolkit.ACTION_GET_ALL_FILES";
    /**
     * Each action is set on the outgoing request, and onActivityResult compares the reply intent's
     * action with these same strings to choose a handler.
     */
    private static final String INTENT_ACTION_GET_FILE = "com.drarotra.qatoolkit.ACTION_GET_FILE";
    private static final String INTENT_ACTION_CREATE_FILE = "com.drarotra.qatoolkit.ACTION_CREATE_FILE";
    private static final String INTENT_ACTION_DELETE_FILE = "com.drarotra.qatoolkit.ACTION_DELETE_FILE";

    // Intent data keys.
    private static final String INTENT_DATA_KEY_INTERNAL_GAME_ID = "GAME_ID";
    private static final String INTENT_DATA_KEY_FILE_NAME = "FILE_NAME";

    // Other constants.
    private static final String QA_TOOLKIT_FILE_PROVIDER_ACTIVITY = "com.drarotra.qatoolkit.activities.FileProviderActivity";
    /**
     * One request code serves every request; onActivityResult drops any other code and tells
     * replies apart by their action instead.
     */
    private static final int INTENT_REQUEST_CODE = 3000;
    private static String QATOOLKIT_PATH_PREFIX = "/QAToolkit/";
    /**
     * Must equal the length of QATOOLKIT_PATH_PREFIX: "/QAToolkit/saves/a.json".substring(11)
     * gives "saves/a.json".
     */
    private static int QATOOLKIT_PATH_PREFIX_LENGTH = QATOOLKIT_PATH_PREFIX.length();

    // Static variables.
    private static String s_game_id;
    /**
     * parse_loaded_files calls this without a null check, so initialize has to run before a
     * file-list reply arrives.
     */
    private static QAToolkitAndroidCallback s_callback_object;
    /**
     * Maps a short path (prefix removed) to its content URI. parse_loaded_files and
     * handle_created_file fill it, and a repeated path keeps the newest URI. It is the only source
     * of URIs for reads and writes.
     */
    private static HashMap<String, Uri> s_permitted_files = new HashMap<>();
    /**
     * Bytes waiting for a create reply, keyed by bare file name. A second create with the same
     * name before the reply replaces the first bytes.
     */
    private static HashMap<String, byte[]> s_pending_create_files = new HashMap<>();

    public static void create_file(String file_path,
                                   String file_contents)
    {
        // TextUtils.isEmpty rejects both null and "". The bytes come from the platform default
        // charset.
        if (TextUtils.isEmpty(file_contents))
        {
            Logger.log_error("QAToolkitFileHandler: create_file: No data provided.");
            return;
        }
        create_file(file_path, file_contents.getBytes());
    }

    public static void create_file(String file_path,
                                   byte[] file_data)
    {
        if ((file_data == null) || (file_data.length <= 0))
        {
            Logger.log_error("QAToolkitFileHandler: create_file: No data provided.");
            return;
        }

        Activity current_activity = QAToolkitBridge.get_activity();
        // File is used only to take the last path segment, so "saves/a.json" is stored under
        // "a.json". That is the same key handle_created_file gets from Uri.getLastPathSegment.
        File new_file = new File(file_path);
        s_pending_create_files.put(new_file.getName(), file_data);

        Intent intent = new Intent();
        intent.setAction(INTENT_ACTION_CREATE_FILE);
        intent.setComponent(new ComponentName("com.drarotra.qatoolkit", QA_TOOLKIT_FILE_PROVIDER_ACTIVITY));
        intent.putExtra(INTENT_DATA_KEY_INTERNAL_GAME_ID, s_game_id);
        intent.putExtra(INTENT_DATA_KEY_FILE_NAME, file_path);
        // Returns at once; the data is written only when the reply reaches handle_created_file.
        current_activity.startActivityForResult(intent, INTENT_REQUEST_CODE);
    }

    /**
     * Only sends the request; the path stays in s_permitted_files.
     */
    public static void delete_file(String file_path)
    {
        Activity current_activity = QAToolkitBridge.get_activity();
        Intent intent = new Intent();
        intent.setAction(INTENT_ACTION_DELETE_FILE);
        intent.setComponent(new ComponentName("com.drarotra.qatoolkit", QA_TOOLKIT_FILE_PROVIDER_ACTIVITY));
        intent.putExtra(INTENT_DATA_KEY_INTERNAL_GAME_ID, s_game_id);
        intent.putExtra(INTENT_DATA_KEY_FILE_NAME, file_path);
        current_activity.startActivityForResult(intent, INTENT_REQUEST_CODE);
    }

    private static void handle_created_file(ClipData clip_data)
    {
        try
        {
            // Only the first clip item is used.
            ClipData.Item item = clip_data.getItemAt(0);
            Uri file_uri = item.getUri();
            String file_path = file_uri.getPath();

            // Provide a shortened path, without the /QAToolkit/ prefix.
            if (file_path.startsWith(QATOOLKIT_PATH_PREFIX))
            {
                file_path = file_path.substring(QATOOLKIT_PATH_PREFIX_LENGTH);
            }
            // The path must be registered before the write below. Otherwise write_data_to_file
            // would not find it and would send another create request instead of writing.
            s_permitted_files.put(file_path, file_uri);

            String file_name = file_uri.getLastPathSegment();
            // If nothing is pending under this name, the lookup gives null and write_data_to_file
            // logs and returns. The remove below still runs.
            byte[] data_to_write = s_pending_create_files.get(file_name);
            write_data_to_file(file_path, data_to_write);
            s_pending_create_files.remove(file_name);
        }
        catch (Exception e)
        {
            // An item without a URI throws on getPath and lands here. The pending bytes then stay
            // in s_pending_create_files.
            Logger.log_error("QAToolkitFileHandler: set_created_file_contents: Exception writing to file: " + e.getMessage());
            return;
        }
    }

    public static void initialize(String game_id,
                                  QAToolkitAndroidCallback callback_object)
    {
        Logger.log_debug("QAToolkitFileHandler: initialize");
        // Must be set before load_all_files, because every request carries it.
        s_game_id = game_id;
        s_callback_object = callback_object;
        load_all_files();
    }

    private static void load_all_files()
    {
        Activity current_activity = QAToolkitBridge.get_activity();

        Intent intent = new Intent();
        intent.setAction(INTENT_ACTION_GET_ALL_FILES);
        intent.setComponent(new ComponentName("com.drarotra.qatoolkit", QA_TOOLKIT_FILE_PROVIDER_ACTIVITY));
        intent.putExtra(INTENT_DATA_KEY_INTERNAL_GAME_ID, s_game_id);
        current_activity.startActivityForResult(intent, INTENT_REQUEST_CODE);
    }

    /**
     * Only sends the request; onActivityResult has handlers for the all-files and create replies
     * only.
     */
    public static void load_file(String file_name)
    {
        Activity current_activity = QAToolkitBridge.get_activity();
        Intent intent = new Intent();
        intent.setAction(INTENT_ACTION_GET_FILE);
        intent.setComponent(new ComponentName("com.drarotra.qatoolkit", QA_TOOLKIT_FILE_PROVIDER_ACTIVITY));
        intent.putExtra(INTENT_DATA_KEY_INTERNAL_GAME_ID, s_game_id);
        intent.putExtra(INTENT_DATA_KEY_FILE_NAME, file_name);
        current_activity.startActivityForResult(intent, INTENT_REQUEST_CODE);
    }

    public static void onActivityResult(int request_code,
                                        int result_code,
                                        Intent intent)
    {
        // Checks run in this order, and each failure returns early: request code, result code,
        // intent, clip data, action.
        if (request_code != INTENT_REQUEST_CODE)
        {
            Logger.log_debug("QAToolkitFileHandler: onActivityResult: Intent request_code does not match: " + request_code);
            return;
        }

        if (result_code != Activity.RESULT_OK)
        {
            Logger.log_warning("QAToolkitFileHandler: onActivityResult: Unexpected intent result: " + result_code);
            return;
        }

        if (intent == null)
        {
            Logger.log_error("QAToolkitFileHandler: onActivityResult: No data provided in response.");
            return;
        }

        ClipData clip_data = intent.getClipData();
        if (clip_data == null)
        {
            Logger.log_error("QAToolkitFileHandler: onActivityResult: No ClipData provided in response.");
            return;
        }

        // The action is read from the reply, so the provider has to set it on its result for
        // dispatch to work.
        String intent_action = intent.getAction();
        if (TextUtils.isEmpty(intent_action))
        {
            Logger.log_error("QAToolkitFileHandler: onActivityResult: Unknown intent action received.");
            return;
        }

        if (intent_action.equals(INTENT_ACTION_GET_ALL_FILES))
        {
            parse_loaded_files(clip_data);
        }
        else if (intent_action.equals(INTENT_ACTION_CREATE_FILE))
        {
            handle_created_file(clip_data);
        }
        else
        {
            Logger.log_error("QAToolkitFileHandler: onActivityResult: Unknown intent action received: " + intent_action);
        }
    }

    /**
     * Builds an array the size of the clip and fills slot i from item i, so the order matches the
     * reply. An item that throws leaves its slot null. Example: items "/QAToolkit/a.txt" and
     * "/x/b.txt" give ["a.txt", "/x/b.txt"], and both are added to s_permitted_files.
     */
    private static void parse_loaded_files(ClipData clip_data)
    {
        String[] file_paths = new String[clip_data.getItemCount()];

        for (int i = clip_data.getItemCount() - 1; i >= 0; --i)
        {
            try
            {
                ClipData.Item item = clip_data.getItemAt(i);
                Uri file_uri = item.getUri();
                String file_path = file_uri.getPath();

                // Provide a shortened path, without the /QAToolkit/ prefix.
                if (file_path.startsWith(QATOOLKIT_PATH_PREFIX))
                {
                    file_path = file_path.substring(QATOOLKIT_PATH_PREFIX_LENGTH);
                }
                s_permitted_files.put(file_path, file_uri);
                file_paths[i] = file_path;
            }
            catch (Exception e)
            {
                Logger.log_error("QAToolkitFileHandler: parse_loaded_files: Exception reading file: " + e.getMessage());
            }
        }

        // An empty clip still triggers the callback, with a zero-length array.
        s_callback_object.files_loaded_callback(file_paths);
    }

    /**
     * Looks up the URI registered for the short path and reads through the content resolver. A
     * path not in s_permitted_files gives a null URI, and any exception returns "". The stream is
     * read to its end and decoded with the default charset.
     */
    public static String read_file(String file_path)
    {
        String file_contents = "";
        try
        {
            Uri file_uri = s_permitted_files.get(file_path);
            InputStream file_stream = QAToolkitBridge.get_activity().getContentResolver().openInputStream(file_uri);
            ByteArrayOutputStream file_data = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int count; (count = file_stream.read(buffer)) != -1; )
            {
                file_data.write(buffer, 0, count);
            }
            file_stream.close();
            file_contents = new String(file_data.toByteArray());
        }
        catch (Exception e)
        {
            Logger.log_error("QAToolkitFileHandler: read_file: Exception reading file: " + e.getMessage());
        }
        return file_contents;
    }

    /**
     * Same steps as read_file but returns raw bytes; any failure returns an empty array, never
     * null.
     */
    public static byte[] read_file_as_bytes(String file_path)
    {
        byte[] file_data = new byte[0];
        try
        {
            Uri file_uri = s_permitted_files.get(file_path);
            InputStream file_stream = QAToolkitBridge.get_activity().getContentResolver().openInputStream(file_uri);
            ByteArrayOutputStream file_bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int count; (count = file_stream.read(buffer)) != -1; )
            {
                file_bytes.write(buffer, 0, count);
            }
            file_stream.close();
            file_data = file_bytes.toByteArray();
        }
        catch (Exception e)
        {
            Logger.log_error("QAToolkitFileHandler: read_file_as_bytes: Exception reading file: " + e.getMessage());
            return new byte[0];
        }
        return file_data;
    }

    public static void write_data_to_file(String file_path,
                                          String data)
    {
        if (TextUtils.isEmpty(data))
        {
            Logger.log_error("QAToolkitFileHandler: write_data_to_file: No data provided.");
            return;
        }
        write_data_to_file(file_path, data.getBytes());
    }

    public static void write_data_to_file(String file_path,
                                          byte[] data)
    {
        if ((data == null) || (data.length <= 0))
        {
            Logger.log_error("QAToolkitFileHandler: write_data_to_file: No data provided.");
            return;
        }

        // An unregistered path becomes a create request. handle_created_file writes the data
        // later, once the provider replies with a URI.
        if (!s_permitted_files.containsKey(file_path))
        {
            create_file(file_path, data);
            return;
        }

        try
        {
            Uri file_uri = s_permitted_files.get(file_path);
            OutputStream output_stream = QAToolkitBridge.get_activity().getContentResolver().openOutputStream(file_uri);
            output_stream.write(data);
            output_stream.close();
        }
        catch (Exception e)
        {
            Logger.log_error("QAToolkitFileHandler: write_data_to_file: Exception writing to file: " + e.getMessage());
            return;
        }
    }
}
