/*
 * Stand-in for the push SDK's login request (com.drataro.sdk, not served): ties the shop's
 * member id to this device on the push server (api "loginPms"). On success the id is kept in
 * the SDK's store.
 */
package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.common.util.Prefs;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class LoginPms extends APIManager {

    public LoginPms(Context context) {
        super(context);
    }

    public void request(final String custId, JSONObject userData, final APICallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("custId", custId);
        if (userData != null) {
            params.put("userData", userData.toString());
        }
        call("loginPms", params, new APICallback() {
            @Override
            public void response(String code, JSONObject json) {
                if (CODE_SUCCESS.equals(code)) {
                    new Prefs(mContext).putString(PREF_CUST_ID, custId);
                }
                if (callback != null) {
                    callback.response(code, json);
                }
            }
        });
    }
}
