/*
 * Supplies the shared base for the WebView screens: toolbar click handlers, methods that page
 * scripts can call for titles and payments, and the Alipay result handler. A page script calls
 * alipay_pay, which records pay_type and hands mHandler to ZfbPay; when a result message reaches
 * mHandler, pay_type picks the page to open on success. The WeChat methods instead save the order
 * number in the "order" preferences before starting WxPay. The MyReceiver registered in onCreate
 * reads that number back when the WXPAY broadcast arrives, and onDestroy must keep unregistering
 * it.
 */
package galviria.com.yilaike;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;
import android.widget.Toast;

import galviria.com.yilaike.AlipayPay.PayResult;
import galviria.com.yilaike.AlipayPay.ZfbPay;
import galviria.com.yilaike.wxapi.WxPay;

public class BaseActivity extends Activity {

	/**
	 * Only messages whose what equals this value are handled; every other code falls to the empty
	 * default branch.
	 */
	private static final int SDK_PAY_FLAG = 900;

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// msg.obj is cast to String, so whoever posts a 900 message must put the raw
				// result string there.
				PayResult payResult = new PayResult((String) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				payResult.getResult();// 同步返回需要验证的信息

				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					Intent i = new Intent();
					// pay_type is the type last passed to alipay_pay: "shop" opens the order list,
					// "topup" the deposit page, and anything else, for example "", the fee log. A
					// later alipay_pay call made before this result arrives overwrites it.
					if(pay_type.equals("shop")) {
						i.putExtra("url", "http://www.mall.example/mobile/user.php?act=order_list");
					}
					else {
						if(pay_type.equals("topup")) {
							i.putExtra("url", "http://www.mall.example/mobile/user.php?act=account_deposit");	
						}
						else {
							i.putExtra("url", "http://www.mall.example/mobile/landlord.php?act=feelog");						
						}
					}
					i.setClass(getBaseContext(), UserLoginActivity.class);
					startActivity(i);
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						// Status "8000" only shows a pending toast and stays on the current page.
						Toast.makeText(getBaseContext(), "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(getBaseContext(), "支付失败",
								Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			default:
				break;
			}
		};
	};

	public String pay_type = "";

	private MyReceiver mMessageReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Each activity instance registers its own receiver, and the matching unregister in
		// onDestroy keeps it from outliving that instance.
		mMessageReceiver = new MyReceiver();
		registerReceiver(mMessageReceiver,new IntentFilter("galviria.com.yilaike.android.intent.WXPAY"));		
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	public void Main_OnClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("url", "http://www.mall.example/mobile/user.php");
		intent.setClass(this,UserLoginActivity.class);
		startActivity(intent);
	}

	/**
	 * JavaScript-interface calls arrive off the UI thread, so the TextView update is posted with
	 * runOnUiThread; layouts without text_title are skipped by the null check.
	 */
	@JavascriptInterface
	public void set_title(final String title) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView text_title = findViewById(R.id.text_title);
				if(text_title != null)
					text_title.setText(title);
			}
		});
	}

	@JavascriptInterface
	public void MainActivityFromWeb() {
		Intent intent = new Intent();
		intent.setClass(this,MainActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Opens the search page in InsideActivity, while Main_OnClick opens the user page in
	 * UserLoginActivity.
	 */
	public void Search_OnClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("url", "http://www.mall.example/mobile/search_show.php");
		intent.setClass(this,InsideActivity.class);
		startActivity(intent);
	}
	
	@JavascriptInterface
	public void alipay_pay(String order_sn,String order_amount,String type) {
		pay_type = type;

		new ZfbPay(this, mHandler,this,order_sn,order_amount,type);
	}
	
	@JavascriptInterface
	public void weixin_pay(String order_sn,String order_amount,String type) {
		// commit() writes synchronously, so the order number is stored before WxPay starts and
		// MyReceiver can read it when the result broadcast comes; the read below only feeds the
		// log line.
		SharedPreferences sp = getApplicationContext().getSharedPreferences("order", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("order_no", order_sn);
		editor.commit();

		String order_no = getApplicationContext().getSharedPreferences("order", Context.MODE_PRIVATE).getString("order_no", "");
		
		Log.d("lsy","商城支付:" + order_no);

		WxPay wxpay = new WxPay(this);
		wxpay.payAction(order_sn,order_amount);
	}

	@JavascriptInterface
	public void weixin_pay_wuye(String order_sn,String order_amount,String type) {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("order", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("order_no", order_sn);
        editor.commit();

        String order_no = getApplicationContext().getSharedPreferences("order", Context.MODE_PRIVATE).getString("order_no", "");
		
		Log.d("lsy","物业交费:" + order_no);

		WxPay wxpay = new WxPay(this);
		wxpay.payAction(order_sn,order_amount);
	}

	@JavascriptInterface
	public void weixin_pay_topup(String order_sn,String order_amount,String type) {
		SharedPreferences sp = getApplicationContext().getSharedPreferences("order", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The "topup" suffix is what MyReceiver looks for to route the result to the deposit page;
		// for example order 1001 is stored as "1001topup", while payAction still gets the plain
		// order_sn.
		editor.putString("order_no", order_sn + "topup");
		editor.commit();

		String order_no = getApplicationContext().getSharedPreferences("order", Context.MODE_PRIVATE).getString("order_no", "");

		Log.d("lsy", "充值:" + order_no);

		WxPay wxpay = new WxPay(this);
		wxpay.payAction(order_sn, order_amount);
	}
}
