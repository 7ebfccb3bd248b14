// Stand-in for the Alipay SDK's PayTask: a billing stand-in. No payment is ever made; payV2 answers
// at once as if the user had left the Alipay cashier without paying (status "6001").
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Answers the order as unpaid: the keys AliPayResult reads, resultStatus and result. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        return result;
    }
}
