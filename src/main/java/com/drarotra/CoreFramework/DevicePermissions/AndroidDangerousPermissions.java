/*
 * Assigns an integer code to each Android runtime permission plus an ad-tracking entry. Two fixed
 * lookup tables convert between these codes and the manifest permission strings. DevicePermissions
 * passes the code as the platform request code. A lookup that misses falls back to the string
 * "UNKNOWN_PERMISSION" or the int -1.
 */
package com.drarotra.CoreFramework.DevicePermissions;

import android.Manifest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AndroidDangerousPermissions
{
    /**
     * Codes run from 0 to 25 with no gaps or repeats. They must stay distinct, or one table entry
     * would overwrite another.
     */
    public static final int READ_CALENDAR = 0;
    public static final int WRITE_CALENDAR = 1;
    public static final int CAMERA = 2;
    public static final int READ_CONTACTS = 3;
    public static final int WRITE_CONTACTS = 4;
    public static final int GET_ACCOUNTS = 5;
    public static final int ACCESS_FINE_LOCATION = 6;
    public static final int ACCESS_COARSE_LOCATION = 7;
    public static final int RECORD_AUDIO = 8;
    public static final int READ_PHONE_STATE = 9;
    public static final int CALL_PHONE = 10;
    public static final int READ_CALL_LOG = 11;
    public static final int WRITE_CALL_LOG = 12;
    public static final int ADD_VOICEMAIL = 13;
    public static final int USE_SIP = 14;
    public static final int PROCESS_OUTGOING_CALLS = 15;
    public static final int BODY_SENSORS = 16;
    public static final int SEND_SMS = 17;
    public static final int RECEIVE_SMS = 18;
    public static final int READ_SMS = 19;
    public static final int RECEIVE_WAP_PUSH = 20;
    public static final int RECEIVE_MMS = 21;
    public static final int READ_EXTERNAL_STORAGE = 22;
    public static final int WRITE_EXTERNAL_STORAGE = 23;
    /**
     * Has no entry in either table, so get_permission_id(24) returns "UNKNOWN_PERMISSION" and
     * get_request_code never yields 24. DevicePermissions checks this code on its own path.
     */
    public static final int AD_TRACKING = 24;
    public static final int POST_NOTIFICATIONS = 25;

    /**
     * The int fallback. The string fallback in get_permission_id is the text "UNKNOWN_PERMISSION",
     * not this value.
     */
    public static final int UNKNOWN_PERMISSION = -1;

    /**
     * Example: 7 gives the ACCESS_COARSE_LOCATION string. Any code without an entry, such as -1,
     * 24 or 26, gives the fallback.
     */
    public static String get_permission_id(final int permission_request_code)
    {
        final String result = REQUEST_CODE_TO_PERMISSION_ID_MAP.get(permission_request_code);
        return (result != null) ? result : "UNKNOWN_PERMISSION";
    }

    /**
     * Exact, case-sensitive match: Manifest.permission.CAMERA gives 2, while null or an unlisted
     * string gives -1.
     */
    public static int get_request_code(final String permission_id)
    {
        final Integer result = PERMISSION_ID_TO_REQUEST_CODE_MAP.get(permission_id);
        return (result != null) ? result : UNKNOWN_PERMISSION;
    }

    /**
     * Built once in the static block below and wrapped unmodifiable, so put or remove on it throws
     * UnsupportedOperationException.
     */
    public final static Map<Integer, String> REQUEST_CODE_TO_PERMISSION_ID_MAP;
    /**
     * Static blocks run in source order during class initialization. This finishes before another
     * class can call a static method here, so the lookups never see a null table.
     */
    static
    {
        final Map<Integer, String> tempMap = new HashMap<>();
        // Each entry has a mirror in PERMISSION_ID_TO_REQUEST_CODE_MAP. A new permission needs a
        // constant and an entry in both tables, or lookups in one direction miss.
        tempMap.put(READ_CALENDAR, Manifest.permission.READ_CALENDAR);
        tempMap.put(WRITE_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        tempMap.put(CAMERA, Manifest.permission.CAMERA);
        tempMap.put(READ_CONTACTS, Manifest.permission.READ_CONTACTS);
        tempMap.put(WRITE_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        tempMap.put(GET_ACCOUNTS, Manifest.permission.GET_ACCOUNTS);
        tempMap.put(ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        tempMap.put(ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        tempMap.put(RECORD_AUDIO, Manifest.permission.RECORD_AUDIO);
        tempMap.put(READ_PHONE_STATE, Manifest.permission.READ_PHONE_STATE);
        tempMap.put(CALL_PHONE, Manifest.permission.CALL_PHONE);
        tempMap.put(READ_CALL_LOG, Manifest.permission.READ_CALL_LOG);
        tempMap.put(WRITE_CALL_LOG, Manifest.permission.WRITE_CALL_LOG);
        tempMap.put(ADD_VOICEMAIL, Manifest.permission.ADD_VOICEMAIL);
        tempMap.put(USE_SIP, Manifest.permission.USE_SIP);
        tempMap.put(PROCESS_OUTGOING_CALLS, Manifest.permission.PROCESS_OUTGOING_CALLS);
        tempMap.put(BODY_SENSORS, Manifest.permission.BODY_SENSORS);
        tempMap.put(SEND_SMS, Manifest.permission.SEND_SMS);
        tempMap.put(RECEIVE_SMS, Manifest.permission.RECEIVE_SMS);
        tempMap.put(READ_SMS, Manifest.permission.READ_SMS);
        tempMap.put(RECEIVE_WAP_PUSH, Manifest.permission.RECEIVE_WAP_PUSH);
        tempMap.put(RECEIVE_MMS, Manifest.permission.RECEIVE_MMS);
        tempMap.put(READ_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        tempMap.put(WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tempMap.put(POST_NOTIFICATIONS, Manifest.permission.POST_NOTIFICATIONS);
        REQUEST_CODE_TO_PERMISSION_ID_MAP = Collections.unmodifiableMap(tempMap);
    }


    /**
     * Inverse of the table above: a string maps back to the same code that maps forward to it.
     */
    public final static Map<String, Integer> PERMISSION_ID_TO_REQUEST_CODE_MAP;
    static
    {
        final Map<String, Integer> tempMap = new HashMap<>();
        tempMap.put(Manifest.permission.READ_CALENDAR, READ_CALENDAR);
        tempMap.put(Manifest.permission.WRITE_CALENDAR, WRITE_CALENDAR);
        tempMap.put(Manifest.permission.CAMERA, CAMERA);
        tempMap.put(Manifest.permission.READ_CONTACTS, READ_CONTACTS);
        tempMap.put(Manifest.permission.WRITE_CONTACTS, WRITE_CONTACTS);
        tempMap.put(Manifest.permission.GET_ACCOUNTS, GET_ACCOUNTS);
        tempMap.put(Manifest.permission.ACCESS_FINE_LOCATION, ACCESS_FINE_LOCATION);
        tempMap.put(Manifest.permission.ACCESS_COARSE_LOCATION, ACCESS_COARSE_LOCATION);
        tempMap.put(Manifest.permission.RECORD_AUDIO, RECORD_AUDIO);
        tempMap.put(Manifest.permission.READ_PHONE_STATE, READ_PHONE_STATE);
        tempMap.put(Manifest.permission.CALL_PHONE, CALL_PHONE);
        tempMap.put(Manifest.permission.READ_CALL_LOG, READ_CALL_LOG);
        tempMap.put(Manifest.permission.WRITE_CALL_LOG, WRITE_CALL_LOG);
        tempMap.put(Manifest.permission.ADD_VOICEMAIL, ADD_VOICEMAIL);
        tempMap.put(Manifest.permission.USE_SIP, USE_SIP);
        tempMap.put(Manifest.permission.PROCESS_OUTGOING_CALLS, PROCESS_OUTGOING_CALLS);
        tempMap.put(Manifest.permission.BODY_SENSORS, BODY_SENSORS);
        tempMap.put(Manifest.permission.SEND_SMS, SEND_SMS);
        tempMap.put(Manifest.permission.RECEIVE_SMS, RECEIVE_SMS);
        tempMap.put(Manifest.permission.READ_SMS, READ_SMS);
        tempMap.put(Manifest.permission.RECEIVE_WAP_PUSH, RECEIVE_WAP_PUSH);
        tempMap.put(Manifest.permission.RECEIVE_MMS, RECEIVE_MMS);
        tempMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        tempMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        tempMap.put(Manifest.permission.POST_NOTIFICATIONS, POST_NOTIFICATIONS);
        PERMISSION_ID_TO_REQUEST_CODE_MAP = Collections.unmodifiableMap(tempMap);
    }
}
