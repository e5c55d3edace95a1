/*
 * Stand-in for the separate QA toolkit app's file provider: serves the files that
 * FileProviderActivity lists and creates, kept in one folder per game id under the files
 * directory, as content://com.drarotra.qatoolkit.files/QAToolkit/<path>?game_id=<id>.
 */
package com.drarotra.qatoolkit;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class QAToolkitFileProvider extends ContentProvider
{
    public static final String AUTHORITY = "com.drarotra.qatoolkit.files";
    private static final String PATH_PREFIX = "/QAToolkit/";

    public static File game_folder(Context context, String game_id)
    {
        return new File(context.getFilesDir(), "qatoolkit/" + game_id);
    }

    public static Uri uri_for(String game_id, String file_path)
    {
        return new Uri.Builder().scheme("content").authority(AUTHORITY).path(PATH_PREFIX + file_path)
                .appendQueryParameter("game_id", game_id).build();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
    {
        File file = new File(game_folder(getContext(), uri.getQueryParameter("game_id")),
                uri.getPath().substring(PATH_PREFIX.length()));
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public boolean onCreate()
    {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selection_args, String sort_order)
    {
        return null;
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selection_args)
    {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selection_args)
    {
        return 0;
    }
}
