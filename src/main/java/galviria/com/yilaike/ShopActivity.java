/*
 * Hosts the shop pages in a WebView with the same setup, lifecycle cleanup and back-key behaviour
 * as InsideActivity, and relies on BaseActivity for script methods and payment handling. Its link
 * router never loads in place. Each in-host link opens a new activity: UserLoginActivity for user
 * pages, a new ShopActivity for index pages and InsideActivity for anything else, so every
 * navigation stacks another screen.
 */
package galviria.com.yilaike;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import galviria.com.yilaike.common.NetUtil;

public class ShopActivity  extends BaseActivity {

    private WebView webview;
    private long firstTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must precede setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.shop_main);

        // Network state 0 shows the no-network layout and leaves webview null; onDestroy and
        // onKeyDown guard against that.
        if(NetUtil.getNetworkState(getBaseContext()) == 0)
        {
            setContentView(R.layout.activity_nonet);
            Toast.makeText(this,"您的网络不太顺畅哦",Toast.LENGTH_LONG).show();
        }
        else
        {
            webview = findViewById(R.id.webView);
            webview.getSettings().setJavaScriptEnabled(true);
            String url = getIntent().getStringExtra("url");
            if(url == null || url.length() <= 0)
                url = "http://www.mall.example/mobile/landlord.php";
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // Page scripts see this activity as "myObj", so they can call set_title,
            // MainActivityFromWeb and the pay methods inherited from BaseActivity.
            webview.addJavascriptInterface(this, "myObj");
            webview.getSettings().setUserAgentString(webview.getSettings().getUserAgentString() + "androidapp");
            webview.loadUrl(url);
            webview.setWebChromeClient(new MyWebChromeClient());
            webview.setWebViewClient(new WebViewClientDemo());
        }
    }
	
    @Override  
    protected void onResume() {  
        super.onResume();  
    } 

    @Override  
    protected void onPause() {  
        super.onPause();  
    }

    @Override
    public void onDestroy() {
        // Stops loading and destroys the WebView before the base teardown, which unregisters the
        // WXPAY receiver.
        if(webview != null) {
            webview.stopLoading();
            webview.removeAllViews();
            webview.destroy();
            webview=null;
        }
        finish();
        super.onDestroy();
    }
	
    /**
     * No "url" extra is passed, so the new instance opens the default landlord page.
     */
    public void Refresh_OnClick(View v) {
        Intent intent = new Intent();
        intent.setClass(this,ShopActivity.class);
        startActivity(intent);
    }

    @SuppressWarnings("deprecation")
	@Override
    public void onBackPressed() {
        // A press within 3000 ms of the last recorded press leaves for the home screen, and on API
        // levels up to ECLAIR_MR1 restartPackage is called instead. Otherwise the time is recorded
        // and MainActivity opens, so presses at 0 s and 5 s each just open MainActivity.
        if(System.currentTimeMillis() - firstTime < 3000) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
                System.exit(0);
            }else {
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                am.restartPackage(getPackageName());
            }
        } else {
            firstTime = System.currentTimeMillis();
            Intent intent = new Intent();
            intent.setClass(this,MainActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back is consumed only while WebView history exists; otherwise default handling reaches
        // onBackPressed.
        if(keyCode == KeyEvent.KEYCODE_BACK && webview != null && webview.canGoBack()){
            webview.goBack();
            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void Back_OnClick(View v) {
        if(webview.canGoBack()) {
            webview.goBack();
        } else {
            Intent intent = new Intent();
            intent.setClass(this,MainActivity.class);
            startActivity(intent);
        }
    }

    private class WebViewClientDemo extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // External hosts and tel: links leave the app through ACTION_VIEW; true is returned in
            // every branch, so this WebView never navigates on a link itself.
            if ( url.startsWith("tel:") || !"www.mall.example".equals(Uri.parse(url).getHost()) ) { 
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); 
                startActivity(intent); 
            } 
            else if(url.indexOf("/mobile/user.php") > 0) {
                Intent intent = new Intent();
                intent.setClass(ShopActivity.this,UserLoginActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
            else if(url.indexOf("/mobile/index.php") > 0) {
                Intent intent = new Intent();
                intent.setClass(ShopActivity.this,ShopActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
            else {
            // Unlike InsideActivity, unmatched in-host links open InsideActivity instead of
            // loading here.
            Intent intent = new Intent();
            intent.setClass(ShopActivity.this,InsideActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
            }
            return true;
        }
    }
}
