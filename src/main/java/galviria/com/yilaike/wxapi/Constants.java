/*
 * WeChat Pay settings: app ID, API key, merchant number and the unified-order endpoint.
 */
package galviria.com.yilaike.wxapi;

/**
 * 微信支付配置
 * **/

public class Constants {

    public static final String APP_ID = "YOUR_WX_APP_ID";  // 开放平台绑定的应用的APPID

    public static final String API_KEY = "YOUR_API_KEY";//API 密钥，商户号管理后台设置的API

    public static final String MCH_ID = "YOUR_MCH_ID";//商户号

    /**
     * Not final, unlike the other fields, so code can repoint this endpoint at runtime.
     */
    public static String UNIFIED_ORDER_URL = "https://api.mch.weixin.qq.com/pay/unifiedorder";//统一下单接口地址，测试时指向本机的替身

}
