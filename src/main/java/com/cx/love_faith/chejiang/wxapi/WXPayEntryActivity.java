/*
 * Receives WeChat Pay results: the SDK intent from onCreate or onNewIntent is dispatched to
 * onResp, which handles only pay responses. Cancel and communication errors show a message and
 * close the screen. Success reads the order details carried in the payment's extra data and opens
 * a PayResultWindow on this screen. The screen then stays open until a child returns the
 * pay-result code through onActivityResult, which forwards that code to the caller.
 */
package com.cx.love_faith.chejiang.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.payTool.PayResultWindow;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果返回
 * 
 * */
public class WXPayEntryActivity extends CxCommonActivity implements IWXAPIEventHandler{
	
	private CxCommonActivity activity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=this;
		// This overwrites the same shared Params.msgApi that the login callback screen sets.
		Params.msgApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID");
    	Params.msgApi.handleIntent(this.getIntent(),this);
	}
	
    @Override  
    protected void onNewIntent(Intent intent) {  
    	super.onNewIntent(intent);
    	this.setIntent(intent);  
    	Params.msgApi.handleIntent(intent, this);  
    }  
    
	@Override
	public void onReq(BaseReq req) {
	}
	
	@Override
	public void onResp(BaseResp resp) { 
		// Only pay responses are handled. Anything else leaves this screen open.
		if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
			// Error codes other than cancel, communication error and success leave the screen open
			// with no message.
			if(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL){
				Toast.makeText(activity, "用户取消支付!", Toast.LENGTH_SHORT).show();
				finish();
			}else if(resp.errCode==BaseResp.ErrCode.ERR_COMM){
				Toast.makeText(activity, "支付失败!", Toast.LENGTH_SHORT).show();
				finish();
			}else if(resp.errCode==BaseResp.ErrCode.ERR_OK){
				Bundle bundle = new Bundle();   
				resp.toBundle(bundle);
				// The extra data is the JSON string attached to the payment request, read back
				// here for its type, key and fromActivity fields.
				String extraData=bundle.getString("_wxapi_payresp_extdata");
				JSONObject extraO=JSONObject.parseObject(extraData);
				String type=extraO.getString("type");
				String key=extraO.getString("key");
				String fromActivity=extraO.getString("fromActivity");
				PayResultWindow prw=new PayResultWindow(activity,type,key,fromActivity,"WeChatPay");
				prw.buildWindow();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this exact request and result pair closes the screen, and the same result code is
		// passed back so the caller can react to it.
		if(requestCode == ReqAndResParam.pay_result_back_request && resultCode == ReqAndResParam.pay_result_back_reponse){
			setResult(ReqAndResParam.pay_result_back_reponse);
			finish();
		}
	}
}
