/*
 * Places a WeChat Pay order in two signed steps. payAction puts the unified-order fields in a
 * sorted map, signs them, posts them as XML to UNIFIED_ORDER_URL and takes prepay_id from the
 * reply. It then signs a second field set and hands it to the WeChat app through sendReq. Any
 * exception on the way, whether from a bad amount, the network or a reply without prepay_id, ends
 * in the same failed WXPAY broadcast that WXPayEntryActivity sends, so listeners see one result
 * path.
 */
package galviria.com.yilaike.wxapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 微信支付：统一下单取得 prepay_id，再调起微信支付
 * **/
public class WxPay {

    private Context context;
    private IWXAPI api;

    public WxPay(Context context) {
        this.context = context;
        api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(Constants.APP_ID);
    }

    public void payAction(String order_sn, String order_amount) {
        try {
            // TreeMap keeps keys in ascending order, which both the XML body and sign rely on.
            // sign(order) is evaluated before the sign key is put, so the signature never covers
            // itself.
            Map<String, String> order = new TreeMap<String, String>();
            order.put("appid", Constants.APP_ID);
            order.put("mch_id", Constants.MCH_ID);
            order.put("nonce_str", nonce());
            order.put("body", "商城订单" + order_sn);
            order.put("out_trade_no", order_sn);
            // Converts yuan to whole fen: "12.5" gives 1250 and "0.01" gives 1. A blank or
            // non-numeric amount throws NumberFormatException, and a fraction of a fen throws
            // ArithmeticException. Both land in the catch before any request is sent.
            order.put("total_fee", String.valueOf(new BigDecimal(order_amount).movePointRight(2).intValueExact()));
            order.put("spbill_create_ip", "127.0.0.1");
            order.put("notify_url", "http://www.mall.example/mobile/wxpay_notify.php");
            order.put("trade_type", "APP");
            order.put("sign", sign(order));

            StringBuilder xml = new StringBuilder("<xml>");
            for (Map.Entry<String, String> e : order.entrySet()) {
                xml.append("<" + e.getKey() + ">" + e.getValue() + "</" + e.getKey() + ">");
            }
            xml.append("</xml>");

            String reply = post(xml.toString());
            // Accepts prepay_id with or without a CDATA wrapper; the lazy group stops at the first
            // closing tag.
            Matcher m = Pattern.compile("<prepay_id>(?:<!\\[CDATA\\[)?(.+?)(?:\\]\\]>)?</prepay_id>").matcher(reply);
            if (!m.find()) {
                throw new IllegalStateException("没有 prepay_id:" + reply);
            }

            // The app-side request is signed over its own lower-case field names, sorted by the
            // TreeMap; timestamp is in seconds.
            Map<String, String> pay = new TreeMap<String, String>();
            pay.put("appid", Constants.APP_ID);
            pay.put("partnerid", Constants.MCH_ID);
            pay.put("prepayid", m.group(1));
            pay.put("package", "Sign=WXPay");
            pay.put("noncestr", nonce());
            pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));

            PayReq req = new PayReq();
            req.appId = pay.get("appid");
            req.partnerId = pay.get("partnerid");
            req.prepayId = pay.get("prepayid");
            req.packageValue = pay.get("package");
            req.nonceStr = pay.get("noncestr");
            req.timeStamp = pay.get("timestamp");
            req.sign = sign(pay);
            api.sendReq(req);
        } catch (Exception e) {
            Log.d("lsy", "微信下单失败:" + e);
            Intent intent = new Intent("galviria.com.yilaike.android.intent.WXPAY");
            intent.putExtra("wxpay", "支付失败");
            context.sendBroadcast(intent);
        }
    }

    /**
     * Sends one POST and reads the whole body. The \A delimiter makes Scanner return everything as
     * one token, or nothing for an empty reply, which then yields "".
     */
    private String post(String xml) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(Constants.UNIFIED_ORDER_URL).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        OutputStream out = conn.getOutputStream();
        out.write(xml.getBytes("UTF-8"));
        out.close();
        Scanner in = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
        String reply = in.hasNext() ? in.next() : "";
        in.close();
        return reply;
    }

    /**
     * 32 hex characters from a random UUID with its dashes removed.
     */
    private static String nonce() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // 签名：非空参数按参数名排序拼成 k=v&...，再拼上 &key=API_KEY，MD5 后转大写
    private static String sign(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() != null && e.getValue().length() > 0) {
                sb.append(e.getKey() + "=" + e.getValue() + "&");
            }
        }
        sb.append("key=" + Constants.API_KEY);
        byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
        // %032X left-pads with zeros, so a digest starting with a zero byte still gives 32
        // upper-case characters.
        return String.format("%032X", new BigInteger(1, digest));
    }
}
