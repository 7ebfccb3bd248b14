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

    /**
     * Answers status "9000" with a result string of '&'-separated pairs. The auth code is new on
     * every call; the user id is derived from authInfo, so the same request names the same user.
     */
    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        String authCode = UUID.randomUUID().toString().replace("-", "");
        long hash = (authInfo == null ? 0 : authInfo.hashCode()) & 0xffffffffL;
        String userId = "2088" + String.format("%012d", hash);

        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "9000");
        result.put("result", "success=true&result_code=200&auth_code=" + authCode + "&user_id=" + userId);
        result.put("memo", "");
        return result;
    }
}
