/*
 * Handles the WeChat-pay result broadcast by opening a page chosen from the result message and
 * from the order number that the weixin_pay methods stored in the "order" preferences. It also
 * reopens MainActivity when a JPush notification is opened, passing the notification extras along.
 */
package galviria.com.yilaike;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

public class MyReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(intent.getAction().equals("galviria.com.yilaike.android.intent.WXPAY")){
			String message = intent.getStringExtra("wxpay");
			
			// Gives an empty string when no order was saved, and that routes like a shop order.
			String order_no = context.getApplicationContext().getSharedPreferences("order", Context.MODE_PRIVATE).getString("order_no", "");
			
			Log.d("lsy","接收到的广播："+message+",订单号："+order_no);
			
			// Only the exact message "支付失败" counts as failure; any other text takes the success
			// branch.
			if(message.equals("支付失败")) {
				// Order numbers with neither marker are shop orders and go to ShopActivity's order
				// list, with the unpaid filter on failure; "1001topup" skips this and lands on the
				// deposit page.
				if(order_no.indexOf("wuyeylkwy") < 0 && order_no.indexOf("topup") < 0) {
				    Intent i = new Intent(context, ShopActivity.class);
				    i.putExtra("url", "http://www.mall.example/mobile/user.php?act=order_list&status=no_pay");
				    // NEW_TASK is set because the receiving context need not be an activity.
				    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    context.startActivity(i);
				}
				else {
					if(order_no.indexOf("wuyeylkwy") < 0) {
					    Intent i = new Intent(context, InsideActivity.class);
					    i.putExtra("url", "http://www.mall.example/mobile/user.php?act=account_deposit");
					    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    context.startActivity(i);
					}
					else {
					  Intent i = new Intent(context, InsideActivity.class);
					  i.putExtra("url", "http://www.mall.example/mobile/landlord.php?act=fee");
					  i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					  context.startActivity(i);
				     }
				}
			}
			else {
			       if(order_no.indexOf("wuyeylkwy") < 0 && order_no.indexOf("topup") < 0) {
				     Intent i = new Intent(context, ShopActivity.class);
				     i.putExtra("url", "http://www.mall.example/mobile/user.php?act=order_list");
				     i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				     context.startActivity(i);
    			        }
			        else {
					if(order_no.indexOf("wuyeylkwy") < 0) {
					    Intent i = new Intent(context, InsideActivity.class);
					    i.putExtra("url", "http://www.mall.example/mobile/user.php?act=account_deposit");
					    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			                    context.startActivity(i);
					}
					else {
					    Intent i = new Intent(context, InsideActivity.class);
					    i.putExtra("url", "http://www.mall.example/mobile/landlord.php?act=feelog");
					    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    context.startActivity(i);
				     }
			 }
	     }
	}

		// Runs for every broadcast, WXPAY included; a WXPAY intent never matches the JPush action,
		// so only one branch starts an activity.
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent i = new Intent(context, MainActivity.class);  
			i.putExtras(bundle);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
			context.startActivity(i);
		}
	}
}
