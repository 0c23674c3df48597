// Stand-in for the Alipay SDK (com.alipay.sdk.app), the payment SDK, which no registry serves.
// A payment: no money moves here, so payV2 answers unpaid (resultStatus "4000", the order was not
// paid). Only a test's own call to setPaid(true) makes it answer paid ("9000").
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    /** For tests only: whether the next payments answer paid. */
    public static void setPaid(boolean paid) {
        PayTask.paid = paid;
    }

    /**
     * orderInfo and showPayLoading go unused here; the Alipay PayTask.payV2 opens the payment flow
     * and blocks until it ends.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", paid ? "9000" : "4000");
        result.put("result", "");
        return result;
    }
}
