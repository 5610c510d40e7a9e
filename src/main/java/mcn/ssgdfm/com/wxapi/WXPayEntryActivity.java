package mcn.ssgdfm.com.wxapi;

import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import mcn.ssgdfm.com.Manifest;
import mcn.ssgdfm.com.utils.CommonUtils;

/**
 * WeChat hands the pay result to this class by convention. It is passed on as the
 * WECHAT_ACTION_RESULT broadcast, which DefaultWebViewClient hands to the page.
 */
public class WXPayEntryActivity extends WeChatEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        CommonUtils.log("[WXPayEntryActivity] onResp errCode=" + resp.errCode);
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent result = new Intent("WECHAT_ACTION_RESULT");
            result.putExtra("errCode", resp.errCode);
            result.putExtra("errStr", resp.errStr);
            result.putExtra("openId", resp.openId);
            result.putExtra("transaction", resp.transaction);
            sendBroadcast(result, Manifest.permission.result);
        }
        finish();
    }
}
