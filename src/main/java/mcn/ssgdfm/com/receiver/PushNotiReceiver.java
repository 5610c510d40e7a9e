/*
 * On a push broadcast, records the message id and title with CyviRoCore and reads an optional link
 * from the "l" key of the message's JSON data. It then sends a read receipt for that message id
 * through ReadMsg. Finally it opens MainActivity with the original extras plus linkUrl, notiTitle
 * and notiMessage. Failures in the CyviRoCore call, the JSON parse and the extra-adding block are
 * printed and skipped, so the activity is still started.
 */
package mcn.ssgdfm.com.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.api.request.ReadMsg;
import com.drataro.sdk.bean.PushMsg;
import com.drataro.sdk.common.util.PMSUtil;

import kr.co.cyviro.insight.CyviRoCore;

import mcn.ssgdfm.com.MainActivity;
import mcn.ssgdfm.com.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * push noti receiver
 */
public class PushNotiReceiver extends BroadcastReceiver implements IPMSConsts {

    @Override
    public void onReceive(Context context, Intent intent) {
        CommonUtils.log("onReceive ......");
        PushMsg msg = new PushMsg(intent.getExtras());
        try {
            CyviRoCore.setPushMessageData(msg.msgId, msg.notiTitle);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        CommonUtils.log("onReceive ..... => msg:" + msg);
        String linkUrl = "";
        try {
            // Data that is not valid JSON leaves linkUrl empty; for example, data {"l":"x"} gives
            // linkUrl "x".
            JSONObject obj = new JSONObject(msg.data);
            CommonUtils.log("onReceive ..... => appLink:" + obj);
            if (obj.has("l")) {
                linkUrl = obj.getString("l");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray reads = new JSONArray();

        CommonUtils.log("onReceive .... => reads:" + reads);
        // The read list holds exactly one entry, built from this message's id.
        reads.put(PMSUtil.getReadParam(msg.msgId));
        CommonUtils.log("onReceive ..... => applink:" + PMSUtil.getReadParam(msg.data));
        new ReadMsg(context).request(reads, null);

        Intent i = new Intent(context, MainActivity.class);
        // NEW_TASK is needed to start an activity from a receiver's context. CLEAR_TOP with
        // SINGLE_TOP makes an existing MainActivity receive this intent instead of a new instance
        // being created on top of it.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtras(intent.getExtras());
        CommonUtils.log("onReceive ..... => linkURL:" + linkUrl);
        try {
            // linkUrl is added only when the "l" key gave a non-empty value. notiTitle and
            // notiMessage are always put, even if null.
            if (!TextUtils.isEmpty(linkUrl)) {
                CommonUtils.log("onReceive intent => linkURL:" + linkUrl);
                i.putExtra("linkUrl", linkUrl);
            }
            i.putExtra("notiTitle", msg.notiTitle);
            i.putExtra("notiMessage", msg.notiMsg);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        CommonUtils.log("onReceive ...... => intent.getExtras():" + intent.getExtras());
        context.startActivity(i);
    }
}
