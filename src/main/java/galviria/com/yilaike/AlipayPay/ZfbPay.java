/*
 * Builds an Alipay order string from the order number and amount, logs it, and on a new thread
 * passes it to PayTask.pay. The raw reply is posted to the caller's handler as a Message with
 * what=900. The constructor returns at once; the reply arrives later on the handler's thread,
 * where PayResult can parse it.
 */
package galviria.com.yilaike.AlipayPay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：拼订单信息，在子线程调起支付，结果以 what=900 发给 handler
 * **/
public class ZfbPay {

	public static final String PARTNER = "YOUR_PARTNER_ID";//合作者身份ID

	public static final String SELLER = "YOUR_SELLER_ID";//收款支付宝账号

	private static final int SDK_PAY_FLAG = 900;

	public ZfbPay(final Activity activity, final Handler handler, Context context, String order_sn, String order_amount, String type) {
		final String orderInfo = "partner=\"" + PARTNER + "\""
				+ "&seller_id=\"" + SELLER + "\""
				+ "&out_trade_no=\"" + order_sn + "\""
				+ "&subject=\"订单" + order_sn + "\""
				+ "&body=\"订单号：" + order_sn + "\""
				+ "&total_fee=\"" + order_amount + "\""
				+ "&notify_url=\"http://www.mall.example/mobile/alipay_notify.php\""
				+ "&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
		Log.d("lsy","支付宝支付:" + orderInfo);

		// PayTask.pay blocks until the payment ends, so it runs off the calling thread, and the
		// handler carries the reply back to its own looper.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(orderInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
	}
}
