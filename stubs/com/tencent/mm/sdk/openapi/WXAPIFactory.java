/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves for this build:
 * only the members the app calls. It plays the WeChat app, a billing service, so it answers
 * unpaid: sendReq opens the app's wxapi.WXPayEntryActivity with a user-cancelled result (-2)
 * unless a test's own call to setPayErrCode has chosen another, and handleIntent hands that
 * result to onResp. registerApp keeps the id it was given in registeredAppId.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

    private static final String ERR_CODE = "_wxapi_baseresp_errcode";

    public static volatile String registeredAppId;

    private static volatile int payErrCode = -2;

    public static void setPayErrCode(int errCode) {
        payErrCode = errCode;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                registeredAppId = id;
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // req is ignored and the app's own entry screen opens; WeChat's sendReq opens
                // WeChat.
                Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
                intent.putExtra(ERR_CODE, payErrCode).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra(ERR_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(ERR_CODE, -2);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
