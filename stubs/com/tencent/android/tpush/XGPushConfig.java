// Stand-in for the Tencent XG push SDK's XGPushConfig: a push-service stand-in; the debug switch
// is only kept.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    static boolean debug;

    public static void enableDebug(Context context, boolean debug) {
        XGPushConfig.debug = debug;
    }
}
