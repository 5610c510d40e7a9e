/*
 * Stand-in for the push SDK's read receipt (com.drataro.sdk, not served): reports the messages
 * that were opened (api "readMsg"); each entry comes from PMSUtil.getReadParam.
 */
package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.api.APIManager;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;

public class ReadMsg extends APIManager {

    public ReadMsg(Context context) {
        super(context);
    }

    public void request(JSONArray reads, APICallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("reads", reads.toString());
        call("readMsg", params, callback);
    }
}
