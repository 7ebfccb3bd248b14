// Stand-in for the Alipay SDK's AuthTask: an authorisation stand-in. authV2 answers at once with a
// plain successful authorisation carrying a fresh auth code, as the app's AliPayAuthResult reads it.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AuthTask {

    private Activity activity;

    public AuthTask(Activity activity) {
        this.activity = activity;
    }

    /** Answers status "9000" with result code "200" and an auth code that is new on every call. */
    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        String authCode = UUID.randomUUID().toString().replace("-", "");

        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "9000");
        result.put("result", "result_code=200&auth_code=" + authCode);
        return result;
    }
}
