package com.cx.love_faith.chejiang.tool.OkHttpTool;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Holds the one OkHttpClient the whole app shares. Cookies are not kept by the client; callers
 * send Params.str_cookie themselves.
 */
public class CxHttpUtil {

    private static OkHttpClient okHttpClient;

    public static synchronized OkHttpClient getInstance() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return okHttpClient;
    }
}
