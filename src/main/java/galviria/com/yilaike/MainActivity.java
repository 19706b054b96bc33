/*
 * Home screen. With a network, it loads the mall's landlord page in a WebView with JavaScript on,
 * exposes this activity to scripts as myObj, and appends androidapp to the user agent. With no
 * network, it switches to the no-network layout and shows a toast. WebViewClientDemo intercepts
 * every link the page follows and opens it in another screen or an outside app, so this WebView
 * does not load links itself.
 */
package galviria.com.yilaike;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import galviria.com.yilaike.common.NetUtil;

public class MainActivity extends BaseActivity {

	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_main);

		JPushInterface.init(getApplicationContext());

		// A result of 0 means there is no connected network. The layout set just above is
		// replaced, so webview stays null, which onKeyDown checks for.
		if(NetUtil.getNetworkState(getBaseContext()) == 0)
		{
			setContentView(R.layout.activity_nonet);
			Toast.makeText(this,"您的网络不太顺畅哦",Toast.LENGTH_LONG).show();
		}
		else
		{
			webview = findViewById(R.id.webView);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webview.addJavascriptInterface(this, "myObj");
			webview.getSettings().setUserAgentString(webview.getSettings().getUserAgentString() + "androidapp");
			webview.loadUrl("http://www.mall.example/mobile/landlord.php");
			webview.setWebChromeClient(new MyWebChromeClient());
			webview.setWebViewClient(new WebViewClientDemo());
		}
	}

	/**
	 * Click handler for the refresh button. Starting a new MainActivity reruns the network check
	 * in onCreate.
	 */
	public void Refresh_OnClick(View v) {
		Intent intent = new Intent();
		intent.setClass(this,MainActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK && webview != null && webview.canGoBack()){
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class WebViewClientDemo extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Checked in order. tel: links and any host other than the mall go to the system via
			// ACTION_VIEW. Then user.php, index.php and everything else each open their own screen
			// with the url as an extra. indexOf > 0 requires the path to appear after the start,
			// which any full http URL satisfies.
			if ( url.startsWith("tel:") || !"www.mall.example".equals(Uri.parse(url).getHost()) ) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			}
			else if(url.indexOf("/mobile/user.php") > 0) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this,UserLoginActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
			else if(url.indexOf("/mobile/index.php") > 0) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this,ShopActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
			else {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this,InsideActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
			return true;
		}
	}
}
