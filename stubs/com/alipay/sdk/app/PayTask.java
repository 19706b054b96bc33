/*
 * Stand-in for the Alipay SDK's PayTask, which no registry serves for this build: only the
 * members the app calls. Alipay is a billing service, so it answers unpaid (the user cancelled,
 * 6001) unless a test's own call to setResultStatus has chosen another status.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile String resultStatus = "6001";

    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    public PayTask(Activity activity) {
    }

    /**
     * This answers at once; Alipay's pay blocks while the user pays.
     */
    public String pay(String orderInfo) {
        String status = resultStatus;
        return "resultStatus={" + status + "};memo={" + ("6001".equals(status) ? "用户中途取消" : "")
                + "};result={" + ("9000".equals(status) ? orderInfo + "&success=\"true\"" : "") + "}";
    }
}
