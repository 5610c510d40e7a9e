/*
 * Stand-in for the push SDK's helpers (com.drataro.sdk, not served). Server addresses and the
 * app user id are settings in the SDK's own store (Prefs), never addresses in code.
 */
package com.drataro.sdk.common.util;

import android.content.Context;

import com.drataro.sdk.IPMSConsts;

import org.json.JSONException;
import org.json.JSONObject;

public class PMSUtil implements IPMSConsts {

    /** The MQTT broker's URL, such as tcp://127.0.0.1:1883 ("" when not set). */
    public static String getMQTTServerUrl(Context context) {
        return new Prefs(context).getString(PREF_MQTT_SERVER_URL);
    }

    /** The id the push server gave this device ("" before the device is registered). */
    public static String getAppUserId(Context context) {
        return new Prefs(context).getString(PREF_APP_USER_ID);
    }

    /** One entry of a read receipt: {"msgId": id}. */
    public static JSONObject getReadParam(String msgId) {
        JSONObject read = new JSONObject();
        try {
            read.put("msgId", msgId == null ? "" : msgId);
        } catch (JSONException e) {
            CLog.e(e.getMessage());
        }
        return read;
    }
}
