/*
 * Stand-in for the push SDK's request layer (com.drataro.sdk, not served). Each request is a
 * form-encoded POST to <push server>/<api>, the server's address being the setting
 * IPMSConsts.PREF_API_SERVER_URL in the SDK's store. The server answers JSON with a "code"
 * ("000" is success); the callback gets that code, or an error code of IPMSConsts when no server
 * is set, none answers, or the answer is not JSON. Callbacks run on the main thread.
 */
package com.drataro.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.Prefs;
import com.drataro.sdk.common.util.StringUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class APIManager implements IPMSConsts {

    public interface APICallback {
        void response(String code, JSONObject json);
    }

    protected final Context mContext;

    public APIManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /** Sends the request on a background thread; the device id and app user id go with every one. */
    protected void call(final String api, Map<String, String> params, final APICallback callback) {
        final Map<String, String> form = new LinkedHashMap<>();
        form.put("deviceId", String.valueOf(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID)));
        form.put("appUserId", PMSUtil.getAppUserId(mContext));
        form.putAll(params);
        final String server = new Prefs(mContext).getString(PREF_API_SERVER_URL);

        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                String code;
                if (StringUtil.isEmpty(server)) {
                    code = CODE_NO_SERVER;
                } else {
                    try {
                        json = new JSONObject(post(server.replaceAll("/+$", "") + "/" + api, form));
                        code = json.optString("code", CODE_BAD_ANSWER);
                    } catch (org.json.JSONException e) {
                        code = CODE_BAD_ANSWER;
                    } catch (Exception e) {
                        CLog.e(api + ": " + e);
                        code = CODE_CONNECT_ERROR;
                    }
                }
                CLog.i(api + " -> " + code);
                if (callback != null) {
                    final String result = code;
                    final JSONObject answer = json;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.response(result, answer);
                        }
                    });
                }
            }
        }, "pms-" + api).start();
    }

    private static String post(String url, Map<String, String> form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                text.write(buf, 0, n);
            }
            return text.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
