package com.cx.love_faith.chejiang.tool.OkHttpTool;

import okhttp3.OkHttpClient;

/**
 * Holds the one OkHttpClient the whole app shares. Cookies are not kept by the client; callers
 * send Params.str_cookie themselves.
 */
public class CxHttpUtil {

    private static OkHttpClient okHttpClient;

    public static synchronized OkHttpClient getInstance() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }
}
