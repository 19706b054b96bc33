/*
 * Robolectric tests of WeChat Pay, from ShopActivity's bridge methods to the screen opened after
 * the result. Each test starts a local HTTP server that answers the unified-order endpoint and
 * points Constants.UNIFIED_ORDER_URL at it. WXAPIFactory's result code is static, so @After resets
 * it to -2 and stops the server. The pay helper follows WeChat's answer: if sendReq started
 * WXPayEntryActivity, it consumes that intent and creates the activity with it. The screen then
 * turns that activity's broadcast into the next started page.
 */
package galviria.com.yilaike;

import static galviria.com.yilaike.AppTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import galviria.com.yilaike.wxapi.Constants;
import galviria.com.yilaike.wxapi.WXPayEntryActivity;
import wxpay.UnifiedOrderServer;

@RunWith(RobolectricTestRunner.class)
public class WxPayTest {

    private UnifiedOrderServer server;
    private boolean wechatOpened;

    @Before
    public void orderApiOnThisMachine() throws Exception {
        server = new UnifiedOrderServer();
        // The server binds port 0, so url() reports the port actually chosen.
        Constants.UNIFIED_ORDER_URL = server.url();
    }

    @After
    public void stop() {
        server.stop();
        WXAPIFactory.setPayErrCode(-2);
    }

    /** Pays from a screen as a page does and follows WeChat's answer to the screen that opens. */
    private String pay(Consumer<BaseActivity> page) {
        page.accept(open(ShopActivity.class, "http://www.mall.example/mobile/flow.php"));
        // Idling runs anything the bridge posted to the main thread before the started intents are
        // inspected; peek leaves the intent in the queue.
        shadowOf(Looper.getMainLooper()).idle();
        Intent wechat = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        wechatOpened = WXPayEntryActivity.class.getName().equals(wechat.getComponent().getClassName());
        if (wechatOpened) {
            // Drops the WeChat intent, so the next one returned is the page opened after the WXPAY
            // broadcast.
            AppTest.next();
            Robolectric.buildActivity(WXPayEntryActivity.class, wechat).create();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return AppTest.next();
    }

    @Test
    public void unpaidShopOrderEndsOnUnpaidList() {
        // With the default -2 code, a shop order ends on the order list filtered to unpaid.
        String to = pay(a -> a.weixin_pay("2016120512345", "0.01", "shop"));
        assertEquals(true, wechatOpened);
        assertEquals(".ShopActivity http://www.mall.example/mobile/user.php?act=order_list&status=no_pay", to);
    }

    @Test
    public void closedScreenTakesNoMoreResults() {
        // A destroyed ShopActivity must no longer react to a WXPAY broadcast, so nothing starts.
        Robolectric.buildActivity(ShopActivity.class).setup().destroy();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("galviria.com.yilaike.android.intent.WXPAY").putExtra("wxpay", "支付失败"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AppTest.next());
    }

    @Test
    public void paidFeeAndDepositEndOnTheirPages() {
        WXAPIFactory.setPayErrCode(0);
        assertEquals(".InsideActivity http://www.mall.example/mobile/landlord.php?act=feelog",
                pay(a -> a.weixin_pay_wuye("wuyeylkwy2016001", "12.5", "wuye")));
        assertEquals(".InsideActivity http://www.mall.example/mobile/user.php?act=account_deposit",
                pay(a -> a.weixin_pay_topup("2016002", "100", "topup")));
    }

    @Test
    public void emptyAmountPlacesNoOrderAndFails() {
        // An empty amount fails BigDecimal parsing before any post. So the server sees no order,
        // WeChat never opens, and the failure broadcast sends the fee payment to its fee page.
        String to = pay(a -> a.weixin_pay_wuye("wuyeylkwy2016003", "", "wuye"));
        assertEquals(false, wechatOpened);
        assertNull(server.lastOrder);
        assertEquals(".InsideActivity http://www.mall.example/mobile/landlord.php?act=fee", to);
    }

    @Test
    public void orderCarriesFeeInFenAndSignByTheRule() throws Exception {
        // 12.5 yuan must arrive as total_fee 1250. The signature is recomputed from the posted
        // fields minus sign, in TreeMap order, and must match.
        pay(a -> a.weixin_pay("2016120512345", "12.5", "shop"));
        Map<String, String> order = new TreeMap<>();
        // Reads each flat <tag>value</tag> pair; the posted values contain no '<'.
        Matcher m = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(server.lastOrder);
        while (m.find()) order.put(m.group(1), m.group(2));
        assertEquals("1250", order.get("total_fee"));
        assertEquals("2016120512345", order.get("out_trade_no"));
        String sign = order.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : order.entrySet()) text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        byte[] md5 = MessageDigest.getInstance("MD5").digest(text.append("key=").append(Constants.API_KEY).toString().getBytes("UTF-8"));
        assertEquals(String.format("%032X", new BigInteger(1, md5)), sign);
    }

    @Test
    public void refreshBroadcastRegistersAppId() {
        // Clearing registeredAppId first shows that the refresh broadcast itself registers APP_ID.
        WXAPIFactory.registeredAppId = null;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Constants.APP_ID, WXAPIFactory.registeredAppId);
    }
}
