/* Stand-in for the WeChat SDK, which no registry serves for this build; see WXAPIFactory. */
package com.tencent.mm.sdk.modelbase;

public class BaseReq {
}
