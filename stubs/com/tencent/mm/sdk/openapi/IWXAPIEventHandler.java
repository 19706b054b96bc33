/* Stand-in for the WeChat SDK, which no registry serves for this build; see WXAPIFactory. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Only onResp is declared; WeChat's interface also declares onReq.
 */
public interface IWXAPIEventHandler {

    void onResp(BaseResp resp);
}
