/*
 * Robolectric tests of the Alipay path, from ShopActivity.alipay_pay through PayTask's reply for a
 * chosen status to what the screen does. Status 6001 gives a failure toast, 8000 a confirming
 * toast, and 9000 a UserLoginActivity page picked by payment type. The last test checks PayResult
 * directly. PayTask's status is static, so each test sets it first and @After restores 6001.
 */
package galviria.com.yilaike;

import static galviria.com.yilaike.AppTest.next;
import static galviria.com.yilaike.AppTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import galviria.com.yilaike.AlipayPay.PayResult;

@RunWith(RobolectricTestRunner.class)
public class AlipayTest {

    @After
    public void unpaidAgain() {
        PayTask.setResultStatus("6001");
    }

    /** Pays as a page does, then waits for the answer to come back to the main thread. */
    private ShopActivity pay(String type) throws InterruptedException {
        ShopActivity shop = open(ShopActivity.class, "http://www.mall.example/mobile/flow.php");
        shop.alipay_pay("2016120512345", "0.01", type);
        // The reply arrives from a worker thread, so the loop idles the main looper every 10 ms
        // until a toast shows or an activity starts. It gives up after 500 rounds, about five
        // seconds. peek leaves the intent queued for next() to read.
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() == 0
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shop;
    }

    @Test
    public void unpaidToastsFailureAndOpensNothing() throws Exception {
        pay("shop");
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertNull(next());
    }

    @Test
    public void paidOpensThePageForTheType() throws Exception {
        PayTask.setResultStatus("9000");
        pay("shop");
        assertEquals(".UserLoginActivity http://www.mall.example/mobile/user.php?act=order_list", next());
        pay("topup");
        assertEquals(".UserLoginActivity http://www.mall.example/mobile/user.php?act=account_deposit", next());
        pay("wuye");
        assertEquals(".UserLoginActivity http://www.mall.example/mobile/landlord.php?act=feelog", next());
    }

    @Test
    public void pendingToastsConfirming() throws Exception {
        PayTask.setResultStatus("8000");
        pay("shop");
        assertEquals("支付结果确认中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payResultReadsStatusAndResultPastOtherText() {
        // The result holds braces, '=' signs and quotes but no "};", so its value runs to the
        // final '}'. The memo before it contains resultStatus=4000 without a '{', which must not
        // be read as the status.
        String result = "partner=\"2088\"&out_trade_no=\"1\"&subject=\"订单{1}\"&success=\"true\"&sign=\"a+b/c==\"";
        PayResult paid = new PayResult("resultStatus={9000};memo={处理成功;resultStatus=4000};result={" + result + "}");
        assertEquals("9000", paid.getResultStatus());
        assertEquals(result, paid.getResult());
        // A reply without a result key yields an empty string.
        assertEquals("", new PayResult("resultStatus={6001};memo={用户中途取消}").getResult());
    }
}
