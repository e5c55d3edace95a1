/*
 * Reads the stored local notifications: one file in the app's files directory holding a JSON
 * array of the objects that LocalNotification.to_json writes.
 */
package com.drarotra.CoreFramework.LocalNotifications;

import android.content.Context;

import com.drarotra.CoreFramework.DraroTraLogger.Logger;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONArray;

public class NotificationsFileHelper {
	public static final String NOTIFICATIONS_FILE_NAME = "local_notifications.json";

	/**
	 * The stored notification whose hashCode is hash_code, or null when none has it.
	 */
	public static LocalNotification get_notification_from_file(int hash_code, Context context) {
		for (LocalNotification local_note : get_notifications_from_file(context)) {
			if (local_note.hashCode() == hash_code) {
				return local_note;
			}
		}
		return null;
	}

	/**
	 * Every stored notification; an empty list when the file is missing or unreadable.
	 */
	public static ArrayList<LocalNotification> get_notifications_from_file(Context context) {
		ArrayList<LocalNotification> notifications = new ArrayList<>();
		File file = new File(context.getFilesDir(), NOTIFICATIONS_FILE_NAME);
		if (!file.exists()) {
			return notifications;
		}
		try {
			byte[] file_data = new byte[(int) file.length()];
			try (DataInputStream file_stream = new DataInputStream(new FileInputStream(file))) {
				file_stream.readFully(file_data);
			}
			JSONArray json_array = new JSONArray(new String(file_data, "UTF-8"));
			for (int i = 0; i < json_array.length(); ++i) {
				notifications.add(new LocalNotification(json_array.getJSONObject(i)));
			}
		} catch (Exception e) {
			Logger.log_error("NotificationsFileHelper: get_notifications_from_file: error reading " + file + ": " + e);
		}
		return notifications;
	}
}
