/*
 * Handles the WeChat SDK callback for a login authorization. The SDK intent arrives in onCreate or
 * onNewIntent and is dispatched to onResp. On success, onResp posts the returned authorization
 * code to the server's wXLoginPhone.do endpoint. The server reply decides whether the user must
 * bind a phone, through a screen launched from the shared login screen in Params.loginActivity, or
 * is logged in directly with the returned token. Cancel, denial and other codes close the screen,
 * showing a message for the first two.
 */
package com.cx.love_faith.chejiang.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.login.LoginBindPhone;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxLoginTool;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity extends CxCommonActivity implements IWXAPIEventHandler{

	/**
	 * Kept so the anonymous HTTP handler can use this screen as the context for its toasts and
	 * intents.
	 */
	private CxCommonActivity activity;
	/**
	 * Built around Params.loginActivity, so login state updates act on the login screen that
	 * started the WeChat request rather than on this one.
	 */
	private CxLoginTool loginTool;
	private CxHttpTool cxHttpTool;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        cxHttpTool=new CxHttpTool(activity);
        loginTool=new CxLoginTool(Params.loginActivity);
        // Params.msgApi is a shared static and is replaced each time this screen is created.
        Params.msgApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID");
    	Params.msgApi.handleIntent(this.getIntent(),this);
    }
    
    @Override  
    protected void onNewIntent(Intent intent) {  
    	super.onNewIntent(intent);  
    	// Replacing the stored intent keeps getIntent() in step with the response just delivered
    	// when the screen is reused.
    	this.setIntent(intent);  
    	Params.msgApi.handleIntent(intent, this);  
    }  

    // 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq baseReq) {
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// The screen is finished before the request is posted, yet the request and its
			// callbacks still use this activity as their context.
			finish();
			// The cast relies on this screen receiving only authorization responses.
			String code = ((SendAuth.Resp) resp).code;//授权code
			String wxLoginPhoneUrl=Params.dns+"wXLoginPhone.do";
			Map<String,String> wxLoginPhoneParam=new HashMap<String,String>();
			wxLoginPhoneParam.put("code", code);
			Handler clientPostHandler=new CxHttpHandler(activity){
				public void onMySuccess(String content) {
					JSONObject contentObj=JSONObject.parseObject(content);
					boolean success=contentObj.getBoolean("success");
					if(success){
						String strMsg=contentObj.getString("msg");
						Toast.makeText(activity, strMsg, Toast.LENGTH_SHORT).show();
						boolean needBind=contentObj.getBoolean("needBind");
						if(needBind){//去注册页面绑定手机号
							Intent intent=new Intent(activity,LoginBindPhone.class);
							Bundle bundle=new Bundle();
							bundle.putString("loginType","WX");
							intent.putExtras(bundle);
							// The bind screen is started from the login screen, so its result
							// returns there under ask_for_WX_login, and the "WX" loginType tells
							// it where the request came from.
							Params.loginActivity.startActivityForResult(intent,ReqAndResParam.ask_for_WX_login);
						}else{//普通登录
							String token=contentObj.getString("token");
							// The token is stored first, and then the rights are loaded.
							loginTool.updateLoginState(token);
					        loginTool.loadRights();
						}
					}else{//登录异常
						finish();
						Toast.makeText(activity, "微信登录失败！", Toast.LENGTH_SHORT).show();
					}	
				}

				// A network failure only shows a message, because the screen was already finished
				// above.
				public void onMyFailure() {
					Toast.makeText(activity, "微信登录失败！", Toast.LENGTH_SHORT).show();
				}	
			};
			cxHttpTool.clientPost(wxLoginPhoneUrl, wxLoginPhoneParam, clientPostHandler, true, false);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Toast.makeText(activity, "用户取消授权!", Toast.LENGTH_SHORT).show();
			finish();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Toast.makeText(activity, "用户拒绝授权!", Toast.LENGTH_SHORT).show();
			finish();
			break;
		// Any other error code closes the screen without a message.
		default:
			finish();
			break;
		}
	}
}
