/*
 * Stand-in for the separate QA toolkit app's FileProviderActivity: carries out one file request
 * for a game (list all, create, get or delete a file) and answers with RESULT_OK, the request's
 * action and the files' content URIs as ClipData, or RESULT_CANCELED when the file is missing or
 * the game has no files.
 */
package com.drarotra.qatoolkit.activities;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;

import com.drarotra.qatoolkit.QAToolkitFileProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FileProviderActivity extends Activity
{
    @Override
    protected void onCreate(Bundle saved_instance_state)
    {
        super.onCreate(saved_instance_state);
        Intent request = getIntent();
        String action = request.getAction();
        String game_id = request.getStringExtra("GAME_ID");
        String file_path = request.getStringExtra("FILE_NAME");
        File folder = QAToolkitFileProvider.game_folder(this, game_id);
        ArrayList<String> paths = new ArrayList<>();

        if ("com.drarotra.qatoolkit.ACTION_GET_ALL_FILES".equals(action))
        {
            list_files(folder, "", paths);
        }
        else
        {
            File file = new File(folder, file_path);
            if ("com.drarotra.qatoolkit.ACTION_CREATE_FILE".equals(action))
            {
                try
                {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                catch (IOException e)
                {
                    // Not created: answered as a missing file below.
                }
            }
            if (file.isFile() && (!"com.drarotra.qatoolkit.ACTION_DELETE_FILE".equals(action) || file.delete()))
            {
                paths.add(file_path);
            }
        }

        if (!paths.isEmpty())
        {
            ClipData clip_data = ClipData.newRawUri(paths.get(0), QAToolkitFileProvider.uri_for(game_id, paths.get(0)));
            for (String path : paths.subList(1, paths.size()))
            {
                clip_data.addItem(new ClipData.Item(QAToolkitFileProvider.uri_for(game_id, path)));
            }
            Intent reply = new Intent(action);
            reply.setClipData(clip_data);
            reply.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            setResult(RESULT_OK, reply);
        }
        finish();
    }

    private static void list_files(File folder, String prefix, ArrayList<String> paths)
    {
        File[] files = folder.listFiles();
        if (files == null)
        {
            return;
        }
        for (File file : files)
        {
            if (file.isDirectory())
            {
                list_files(file, prefix + file.getName() + "/", paths);
            }
            else
            {
                paths.add(prefix + file.getName());
            }
        }
    }
}
