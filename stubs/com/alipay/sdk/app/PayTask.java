// Stands in for the Alipay SDK's PayTask (billing): no payment is made, every call answers unpaid (6001).
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
    private static final String LOG_TAG = "PayTask";

    private Activity context;

    public PayTask(Activity context) {
        this.context = context;
    }

    /**
     * @param payInfo the signed order spec
     * @return the answer in Alipay's form, always "not paid" (resultStatus 6001)
     */
    public String pay(String payInfo) {
        Log.d(LOG_TAG, "pay not made (stand-in), context: " + context + ", payInfo: " + payInfo);
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
