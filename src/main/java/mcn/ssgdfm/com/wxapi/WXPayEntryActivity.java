package mcn.ssgdfm.com.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import mcn.ssgdfm.com.Manifest;
import mcn.ssgdfm.com.utils.CommonUtils;

/**
 * WeChat hands the pay result to this class by convention. It is passed on as the
 * WECHAT_ACTION_RESULT broadcast, which DefaultWebViewClient hands to the page.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, null);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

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
