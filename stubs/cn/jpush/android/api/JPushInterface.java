/*
 * Stand-in for JPush's Android SDK, which no registry serves for this build: only the members
 * the app calls. It starts no push service; notifications reach the app as the broadcast below.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    /**
     * This does nothing, whereas JPush's init starts its push service.
     */
    public static void init(Context context) {
    }
}
