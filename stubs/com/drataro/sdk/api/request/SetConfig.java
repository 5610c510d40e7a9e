/*
 * Stand-in for the push SDK's settings request (com.drataro.sdk, not served): tells the push
 * server whether this device takes messages (msgFlag) and notifications (notiFlag), "Y" or "N"
 * (api "setConfig").
 */
package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.api.APIManager;

import java.util.HashMap;
import java.util.Map;

public class SetConfig extends APIManager {

    public SetConfig(Context context) {
        super(context);
    }

    public void request(String msgFlag, String notiFlag, APICallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("msgFlag", msgFlag);
        params.put("notiFlag", notiFlag);
        call("setConfig", params, callback);
    }
}
