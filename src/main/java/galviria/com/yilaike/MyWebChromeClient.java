package galviria.com.yilaike;

import android.webkit.WebChromeClient;

/**
 * 让网页的 alert/confirm 对话框能够弹出
 **/
public class MyWebChromeClient extends WebChromeClient {
}
