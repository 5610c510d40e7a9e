/*
 * Stand-in for the push SDK (com.drataro.sdk), which is not served: the constants its other
 * stand-ins share. Written from the app's calls, not from the maker's code.
 */
package com.drataro.sdk;

public interface IPMSConsts {

    /** Keys of the SDK's own store (Prefs, file "pref_pms"): the settings that point it at servers. */
    String PREF_API_SERVER_URL = "api_server_url";
    String PREF_MQTT_SERVER_URL = "mqtt_server_url";
    String PREF_APP_USER_ID = "app_user_id";
    String PREF_CUST_ID = "cust_id";

    /** Result codes handed to APIManager.APICallback. */
    String CODE_SUCCESS = "000";
    String CODE_NO_SERVER = "900";
    String CODE_CONNECT_ERROR = "901";
    String CODE_BAD_ANSWER = "902";

    /** Extras of a push message (PushMsg). */
    String KEY_MSG_ID = "msgId";
    String KEY_NOTI_TITLE = "notiTitle";
    String KEY_NOTI_MSG = "notiMsg";
    String KEY_DATA = "data";
}
