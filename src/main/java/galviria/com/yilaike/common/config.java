/*
 * Shared constants: social app IDs, server base URL, and the version-check address.
 */
package galviria.com.yilaike.common;

/**
 * Config配置类
 * **/
public class config {


    /**
     * 配置腾讯开发微信，QQ 的appID
     *
     * **/
    public static final  String WX_AppID ="";
    public static final  String QQ_AppID ="";


    public static final String URL = "http://www.shopapp.example";

    /**
     * Appended to URL, so it follows any host change.
     */
    public static final String GetVersionUrl = URL+"/mobile/app/android_version.xml";

}
