/*
 * The WeChat SDK opens this activity with the pay result. onCreate hands the intent to
 * handleIntent, which calls onResp. onResp turns errCode 0 into a success text and any other code
 * into a failure text, broadcasts it under the WXPAY action, then finishes.
 */
package galviria.com.yilaike.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调，以 WXPAY 广播交给 MyReceiver
 **/
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IWXAPI api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("lsy", "微信支付结果:" + resp.errCode);

        Intent intent = new Intent("galviria.com.yilaike.android.intent.WXPAY");
        intent.putExtra("wxpay", resp.errCode == 0 ? "支付成功" : "支付失败");
        sendBroadcast(intent);
        finish();
    }
}
