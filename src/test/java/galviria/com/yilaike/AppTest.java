/*
 * Robolectric tests of the app's screens, plus shared helpers that the payment tests import. open
 * starts a screen with a url extra, next pops the next started intent as a short string, and web,
 * button and click reach into a screen's views. The tests cover the home page setup, the
 * no-network layout on each screen, how each screen routes links, the page-to-app bridge, the back
 * button and opening a push notification. Started intents queue on the shadow application, so each
 * call to next consumes one, and a later null means nothing else started.
 */
package galviria.com.yilaike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private static final String MALL = "http://www.mall.example";

    static <T extends Activity> T open(Class<T> screen, String url) {
        // setup() drives the activity through create, start and resume, so onCreate's network
        // check and page load have run before it returns.
        return Robolectric.buildActivity(screen, new Intent().putExtra("url", url)).setup().get();
    }

    /**
     * Formats an intent for comparison. An explicit one becomes its short class name, such as
     * .UserLoginActivity. An implicit one becomes action plus data, such as
     * android.intent.action.VIEW tel:4001234567. Either is followed by the url extra when present.
     * Returns null when nothing was started.
     */
    static String next() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (i == null) return null;
        String to = i.getComponent() == null ? i.getAction() + " " + i.getData() : i.getComponent().getShortClassName();
        return i.hasExtra("url") ? to + " " + i.getStringExtra("url") : to;
    }

    private static ShadowWebView web(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.webView));
    }

    /**
     * Depth-first search from v for the first Button whose text equals word. It returns null if
     * none matches, which makes click throw.
     */
    private static View button(View v, String word) {
        if (v instanceof Button && word.equals(((Button) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = button(((ViewGroup) v).getChildAt(i), word);
            if (found != null) return found;
        }
        return null;
    }

    private static void click(Activity a, String word) {
        button(a.getWindow().getDecorView(), word).performClick();
    }

    @Test
    public void startShowsHomePageWithBridgeAndClients() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView web = web(main);
        assertEquals(MALL + "/mobile/landlord.php", web.getLastLoadedUrl());
        assertSame(main, web.getJavascriptInterface("myObj"));
        assertTrue(web.getWebChromeClient() instanceof MyWebChromeClient);
        assertTrue(((WebView) main.findViewById(R.id.webView)).getSettings().getUserAgentString().endsWith("androidapp"));
        assertTrue(main.findViewById(R.id.text_title) instanceof TextView);
    }

    @Test
    public void withoutNetworkEveryScreenShowsNoNetAndRefreshReopensIt() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes NetUtil report 0. Each screen must then take the no-network
        // layout without a webView, show the toast, and reopen itself from its refresh button.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (Class<? extends Activity> screen : List.of(MainActivity.class, ShopActivity.class, InsideActivity.class, UserLoginActivity.class)) {
            Activity a = Robolectric.buildActivity(screen).setup().get();
            assertNull(a.findViewById(R.id.webView));
            assertEquals("您的网络不太顺畅哦", ShadowToast.getTextOfLatestToast());
            click(a, "刷新");
            assertEquals("." + screen.getSimpleName(), next());
        }
    }

    /**
     * Opens the screen on a mall start page, asks its WebViewClient about url and expects true.
     * The result is the started intent, else "loaded" if the client loaded url in place, else
     * "nothing".
     */
    private static String route(Class<? extends Activity> screen, String url) {
        Activity a = open(screen, MALL + "/start");
        ShadowWebView web = web(a);
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading((WebView) a.findViewById(R.id.webView), url));
        String to = next();
        return to != null ? to : url.equals(web.getLastLoadedUrl()) ? "loaded" : "nothing";
    }

    @Test
    public void linksRouteAsEachScreenSays() {
        String tel = "tel:4001234567", user = MALL + "/mobile/user.php?act=order_list", index = MALL + "/mobile/index.php?id=3";
        String ecshop = MALL + "/mobile/index.php?m=default&c=index&a=index", other = MALL + "/mobile/article.php?id=1";
        for (Class<? extends Activity> screen : List.of(MainActivity.class, ShopActivity.class, InsideActivity.class, UserLoginActivity.class)) {
            // Any outside host goes to the system on every screen. UserLoginActivity is checked
            // after the loop because its other rules differ.
            assertEquals("android.intent.action.VIEW http://other.example/", route(screen, "http://other.example/"));
            if (screen == UserLoginActivity.class) continue;
            assertEquals("android.intent.action.VIEW " + tel, route(screen, tel));
            assertEquals(".UserLoginActivity " + user, route(screen, user));
            assertEquals(".ShopActivity " + index, route(screen, index));
            // InsideActivity loads ordinary mall pages itself instead of opening another
            // InsideActivity.
            assertEquals(screen == InsideActivity.class ? "loaded" : ".InsideActivity " + other, route(screen, other));
        }
        assertEquals("android.intent.action.VIEW " + tel, route(UserLoginActivity.class, tel));
        // On UserLoginActivity, an index.php url with the m=default query goes to InsideActivity,
        // a plain index.php url goes to ShopActivity, and user.php pages load in place.
        assertEquals(".InsideActivity " + ecshop, route(UserLoginActivity.class, ecshop));
        assertEquals(".ShopActivity " + index, route(UserLoginActivity.class, index));
        assertEquals("loaded", route(UserLoginActivity.class, user));
    }

    /** Calls the bridge from another thread, as a page's script does. */
    private static void fromPage(Runnable call) throws Exception {
        FutureTask<Void> task = new FutureTask<>(call, null);
        new Thread(task).start();
        // get() waits for the call and rethrows its failure. Idling then runs whatever the bridge
        // posted to the main thread, so view changes are visible to the asserts.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageBridgeSetsTitleAndRightButtonAndOpensScreens() throws Exception {
        InsideActivity inside = open(InsideActivity.class, MALL + "/mobile/landlord.php");
        fromPage(() -> inside.set_title("物业缴费"));
        assertEquals("物业缴费", ((TextView) inside.findViewById(R.id.text_title)).getText().toString());

        Button right = (Button) inside.findViewById(R.id.btn_right);
        fromPage(() -> inside.set_right("报修记录", "/mobile/landlord.php?act=repairlog"));
        assertEquals("报修记录", right.getText().toString());
        fromPage(() -> inside.set_right("缴费记录", "/mobile/landlord.php?act=feelog"));
        assertEquals("缴费记录", right.getText().toString());
        right.performClick();
        assertEquals(MALL + "/mobile/landlord.php?act=feelog", web(inside).getLastLoadedUrl());
        // With this third label, the test expects the right button's text to become empty.
        fromPage(() -> inside.set_right("更多", "/mobile/landlord.php?act=notice"));
        assertEquals("", right.getText().toString());

        // Called directly on the test thread; it must start MainActivity.
        inside.MainActivityFromWeb();
        assertEquals(".MainActivity", next());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, "我的");
        assertEquals(".UserLoginActivity " + MALL + "/mobile/user.php", next());
        click(main, "搜索");
        assertEquals(".InsideActivity " + MALL + "/mobile/search_show.php", next());
    }

    @Test
    public void backStepsThroughHistoryThenGoesHome() {
        for (Class<? extends Activity> screen : List.of(ShopActivity.class, InsideActivity.class, UserLoginActivity.class)) {
            Activity a = open(screen, MALL + "/mobile/landlord.php");
            // With history, the back button steps the WebView back and starts nothing; without
            // history, it starts MainActivity. The key loop then shows that volume-up is ignored
            // and that Back with no history starts MainActivity exactly once more.
            web(a).setCanGoBack(true);
            click(a, "返回");
            assertEquals(1, web(a).getGoBackInvocations());
            assertNull(next());
            web(a).setCanGoBack(false);
            click(a, "返回");
            assertEquals(".MainActivity", next());
            for (int key : new int[] {KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_BACK}) {
                a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
                a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            }
            assertEquals(".MainActivity", next());
            assertNull(next());
        }
    }

    @Test
    public void openedNotificationStartsMainWithItsExtras() {
        Context app = RuntimeEnvironment.getApplication();
        // A JPush notification-opened broadcast in the app's category must start MainActivity
        // carrying the same EXTRA JSON.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .addCategory("galviria.com.yilaike").putExtra("cn.jpush.android.EXTRA", "{\"id\":7}"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("{\"id\":7}", started.getStringExtra("cn.jpush.android.EXTRA"));
    }
}
