/*
 * Stand-in for WeChat Pay's unified-order API, which this machine cannot reach: a small HTTP
 * server on 127.0.0.1 that answers each posted order with a new prepay_id in WeChat's XML reply
 * form (or FAIL when it names no out_trade_no), and keeps the last order it received.
 */
package wxpay;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class UnifiedOrderServer {

    private final HttpServer server;
    private final AtomicInteger orders = new AtomicInteger();
    public volatile String lastOrder;

    public UnifiedOrderServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // No sign or field is checked beyond out_trade_no; WeChat Pay rejects a wrong sign.
        server.createContext("/pay/unifiedorder", exchange -> {
            lastOrder = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String reply = lastOrder.contains("<out_trade_no>")
                    ? "<xml><return_code><![CDATA[SUCCESS]]></return_code><result_code><![CDATA[SUCCESS]]></result_code>"
                    + "<trade_type><![CDATA[APP]]></trade_type><prepay_id><![CDATA[wx" + System.currentTimeMillis()
                    + orders.incrementAndGet() + "]]></prepay_id></xml>"
                    : "<xml><return_code><![CDATA[FAIL]]></return_code><return_msg><![CDATA[out_trade_no]]></return_msg></xml>";
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/pay/unifiedorder";
    }

    public void stop() {
        server.stop(0);
    }
}
