/*
 * On every broadcast it receives, creates a WeChat API object from the receiving context, stores
 * it in the shared Params.msgApi that PayTool sends requests through, and registers the app with
 * WeChat.
 */
package com.cx.love_faith.chejiang.tool.payTool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cx.love_faith.chejiang.tool.Params;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatPayRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Params.msgApi = WXAPIFactory.createWXAPI(context, null);

        // 将该app注册到微信

        Params.msgApi.registerApp("YOUR_WECHAT_APP_ID");
    }
}
