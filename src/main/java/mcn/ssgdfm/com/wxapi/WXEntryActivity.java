/*
 * Completes a WeChat sign-in. onResp accepts only a successful auth response and reads the service
 * address on the main thread. A background thread then trades the response's code for an access
 * token and openid and fetches the user profile with them. Back on the main thread, MainActivity
 * is opened carrying the profile JSON. Any failure along the way yields null, so the activity just
 * finishes without opening MainActivity.
 */
package mcn.ssgdfm.com.wxapi;

import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import mcn.ssgdfm.com.Constants;
import mcn.ssgdfm.com.MainActivity;
import mcn.ssgdfm.com.utils.CommonUtils;
import mcn.ssgdfm.com.utils.PreferencesControl;

/**
 * WeChat hands the sign-in answer to this class by convention. With the answer's code it asks
 * WeChat's sign-in service for the access token and then the user's profile, and hands the
 * profile to MainActivity as "wechat_info". The service's address is the setting
 * Constants.Key.WECHAT_API_URL (default Constants.WECHAT_API_URL).
 */
public class WXEntryActivity extends WeChatEntryActivity {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    @Override
    public void onResp(BaseResp resp) {
        CommonUtils.log("[WXEntryActivity] onResp errCode=" + resp.errCode);
        // Cancelled or denied sign-ins and any non-auth response end here with no request made.
        if (resp.getType() != ConstantsAPI.COMMAND_SENDAUTH || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish();
            return;
        }
        final String code = ((SendAuth.Resp) resp).code;
        final String server = PreferencesControl.getStringValue(getApplicationContext(), Constants.Key.WECHAT_API_URL, Constants.WECHAT_API_URL);
        // The two HTTP requests block, so they run off the main thread, where Android forbids
        // network access.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String profile = requestProfile(server, code);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (profile != null) {
                            Intent main = new Intent(WXEntryActivity.this, MainActivity.class);
                            // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity, delivering
                            // the profile through its onNewIntent instead of stacking a second
                            // copy.
                            main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            main.putExtra("wechat_info", profile);
                            startActivity(main);
                        }
                        finish();
                    }
                });
            }
        }).start();
    }

    /** The user's profile as the service gives it, or null when a request fails. */
    private static String requestProfile(String server, String code) {
        try {
            JSONObject token = get(server + "/sns/oauth2/access_token?appid=" + APP_ID + "&secret=" + APP_SECRET
                    + "&code=" + URLEncoder.encode(code, "UTF-8") + "&grant_type=authorization_code");
            // An error reply carries no access_token; a reply that has one but lacks openid makes
            // getString throw, which the catch below turns into null.
            if (!token.has("access_token")) {
                CommonUtils.log("[WXEntryActivity] access token refused: " + token);
                return null;
            }
            JSONObject profile = get(server + "/sns/userinfo?access_token=" + URLEncoder.encode(token.getString("access_token"), "UTF-8")
                    + "&openid=" + URLEncoder.encode(token.getString("openid"), "UTF-8"));
            if (!profile.has("openid")) {
                CommonUtils.log("[WXEntryActivity] profile refused: " + profile);
                return null;
            }
            return profile.toString();
        } catch (Exception e) {
            CommonUtils.log("[WXEntryActivity] sign-in request failed: " + e);
            return null;
        }
    }

    private static JSONObject get(String address) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        // getInputStream throws for an error HTTP status, so such replies surface as exceptions
        // rather than being parsed.
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            // The body is decoded only after it is fully read, so a multi-byte UTF-8 character
            // split across two 4096-byte reads still decodes correctly.
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }
}
