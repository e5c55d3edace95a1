/*
 * Holds one scheduled local notification and converts it to and from JSON. The constructor fills
 * channel, identifier and icon from defaults when their keys are absent. It reads fire date,
 * ticker, title and body with no default and copies any custom_data object into a Hashtable.
 * equals and hashCode use fixed sets of these fields, so two notifications built from the same
 * JSON compare equal and share a hash. The receivers use that hash as intent extra and request
 * code. to_json writes the same keys back, plus the pressed flag and target class.
 */
package com.drarotra.CoreFramework.LocalNotifications;

import com.drarotra.CoreFramework.DraroTraLogger.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

public class LocalNotification {
	/**
	 * One formatter serves both parsing in the constructor and formatting in to_json, so both
	 * directions use the same pattern.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:m:ss");

	public static final String DEFAULT_ALERT_TYPE     = "default";
	public static final String DEFAULT_CHANNEL_ID     = "game_circus";
	public static final String DEFAULT_CHANNEL_TITLE  = "Game Notifications";
	public static final String DEFAULT_ICON_NAME      = "default_notification_icon";
	public static final String JSON_KEY_CONTEXT_CLASS_NAME = "context_class_name";
	public static final String JSON_KEY_HASH_CODE     = "hash_code";

	private static final String JSON_KEY_ALERT_BODY      = "alert_body";
	private static final String JSON_KEY_ALERT_TITLE     = "alert_title";
	private static final String JSON_KEY_CHANNEL_ID      = "channel_id";
	private static final String JSON_KEY_CHANNEL_TITLE   = "channel_title";
	private static final String JSON_KEY_CUSTOM_DATA     = "custom_data";
	private static final String JSON_KEY_FIRE_DATE       = "fire_date";
	private static final String JSON_KEY_ICON_NAME       = "icon_name";
	private static final String JSON_KEY_IDENTIFIER      = "identifier_name";
	private static final String JSON_KEY_TICKER_TEXT     = "ticker_text";
	private static final String JSON_KEY_WAS_PRESSED     = "was_pressed";

	public boolean    m_was_pressed;
	public String     m_alert_body;
	public String     m_alert_title;
	public String     m_channel_id;
	public String     m_channel_title;
	public String     m_identifier;
	public String     m_icon_name;
	public String     m_target_class;
	public String     m_ticker_text;
	public Date       m_fire_date;
	/**
	 * Cached from m_fire_date at construction so schedulers can compare it directly with
	 * System.currentTimeMillis.
	 */
	public long       m_fire_time_ms_since_epoch;
	public Hashtable<String, Object> m_custom_data;

	public LocalNotification(String json_string_p) throws Exception {
		// new JSONObject throws on malformed text before the other constructor runs, so this
		// overload can fail where the JSONObject overload only logs.
		this(new JSONObject(json_string_p));
	}

	public LocalNotification(JSONObject json_object_p) {
		// Fields are assigned in order, so when a step throws, the catch below only logs and every
		// field after it keeps its default, null for references.
		try {
			m_channel_id      = json_object_p.has(JSON_KEY_CHANNEL_ID) ? json_object_p.getString(JSON_KEY_CHANNEL_ID) : DEFAULT_CHANNEL_ID;
			m_channel_title   = json_object_p.has(JSON_KEY_CHANNEL_TITLE) ? json_object_p.getString(JSON_KEY_CHANNEL_TITLE) : DEFAULT_CHANNEL_TITLE;
			m_identifier      = json_object_p.has(JSON_KEY_IDENTIFIER) ? json_object_p.getString(JSON_KEY_IDENTIFIER) : DEFAULT_ALERT_TYPE;
			m_icon_name       = json_object_p.has(JSON_KEY_ICON_NAME) ? json_object_p.getString(JSON_KEY_ICON_NAME) : DEFAULT_ICON_NAME;

			if(json_object_p.has(JSON_KEY_CONTEXT_CLASS_NAME)) {
				m_target_class = json_object_p.getString(JSON_KEY_CONTEXT_CLASS_NAME);
			} else {
				Logger.log_warning(
						"LocalNotification: constructor: local notification does not have a " +
								"valid entry for context class name."
				);

				m_target_class = "";
			}

			// These four keys have no default; getString throws when one is missing, and
			// construction stops at that point.
			m_fire_date       = DATE_FORMAT.parse(json_object_p.getString(JSON_KEY_FIRE_DATE));
			m_fire_time_ms_since_epoch = m_fire_date.getTime();
			m_ticker_text     = json_object_p.getString(JSON_KEY_TICKER_TEXT);
			m_alert_title     = json_object_p.getString(JSON_KEY_ALERT_TITLE);
			m_alert_body      = json_object_p.getString(JSON_KEY_ALERT_BODY);

			// Custom data is a JSON object itself.
			JSONObject custom_data_obj = json_object_p.optJSONObject(JSON_KEY_CUSTOM_DATA);

			if (custom_data_obj != null) {
				m_custom_data = new Hashtable<String, Object>();
				Iterator<String> keys = custom_data_obj.keys();
				while (keys.hasNext()) {
					String key_name = keys.next();
					m_custom_data.put(key_name, custom_data_obj.get(key_name));
				}
			}
		} catch(Exception e) {
			Logger.log_error("LocalNotification: constructor: error creating LocalNotification: " + e.getMessage());
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		if (obj == this) {
			return true;
		}

		if (obj.getClass() != this.getClass()) {
			return false;
		}

		LocalNotification ln = (LocalNotification)obj;
		// Custom data, target class and the pressed flag are not compared, so notifications that
		// differ only in those are equal.
		return m_fire_date.equals(ln.m_fire_date) &&
				m_channel_id.equals(ln.m_channel_id) &&
				m_channel_title.equals(ln.m_channel_title) &&
				m_identifier.equals(ln.m_identifier) &&
				m_ticker_text.equals(ln.m_ticker_text) &&
				m_alert_title.equals(ln.m_alert_title) &&
				m_alert_body.equals(ln.m_alert_body) &&
				m_icon_name.equals(ln.m_icon_name);
	}

	@Override
	public int hashCode() {
		// The cast keeps the low 32 bits of the fire time and the sum may wrap on overflow, which
		// a hash tolerates; every field summed here is also compared in equals, so equal objects
		// get equal hashes.
		return (int)m_fire_time_ms_since_epoch +
				m_ticker_text.hashCode() +
				m_alert_title.hashCode() +
				m_alert_body.hashCode() +
				m_channel_title.hashCode();
	}

	/**
	 * Notifications with the same identifier get the same id; e.g. all those using the default
	 * type share "default".hashCode().
	 */
	public int id() {
		return m_identifier.hashCode();
	}

	public String to_json() {
		JSONObject json_object = new JSONObject();
		try {
			json_object.put(JSON_KEY_CHANNEL_ID,       m_channel_id);
			json_object.put(JSON_KEY_CHANNEL_TITLE,    m_channel_title);
			json_object.put(JSON_KEY_IDENTIFIER,       m_identifier);
			json_object.put(JSON_KEY_FIRE_DATE,        DATE_FORMAT.format(m_fire_date));
			json_object.put(JSON_KEY_TICKER_TEXT,      m_ticker_text);
			json_object.put(JSON_KEY_ALERT_TITLE,      m_alert_title);
			json_object.put(JSON_KEY_ALERT_BODY,       m_alert_body);
			json_object.put(JSON_KEY_ICON_NAME,        m_icon_name);
			// The flag is written as the string "true" or "false", and the constructor does not
			// read it back.
			json_object.put(JSON_KEY_WAS_PRESSED,      m_was_pressed ? "true" : "false");
			json_object.put(JSON_KEY_CONTEXT_CLASS_NAME, m_target_class);

			if (m_custom_data != null) {
				JSONObject custom_object = new JSONObject();
				Enumeration<String> key_enum = m_custom_data.keys();

				while (key_enum.hasMoreElements()) {
					String key = key_enum.nextElement();
					custom_object.put(key, m_custom_data.get(key));
				}

				json_object.put(JSON_KEY_CUSTOM_DATA, custom_object);
			}
		} catch(Exception e) {
			Logger.log_error("LocalNotification: to_json: error converting LocalNotification to JSON: " + e.getMessage());
		}
		// If a put fails, whatever was added so far is still returned as a JSON string.
		return json_object.toString();
	}
}
