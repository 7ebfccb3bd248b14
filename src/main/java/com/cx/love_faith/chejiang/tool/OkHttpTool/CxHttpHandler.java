/*
 * Base Handler for HTTP results. Subclasses implement onMySuccess and onMyFailure. Request code on
 * other threads sends Messages whose Bundle carries a boolean "success" and, on success, the
 * response text under "data". handleMessage runs on this Handler's looper thread: it first
 * dismisses the owning activity's progress dialog, then dispatches on that flag.
 */
package com.cx.love_faith.chejiang.tool.OkHttpTool;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;

public abstract class CxHttpHandler extends Handler {
    private CxCommonActivity activity;

    public CxHttpHandler(CxCommonActivity activity) {
        super();

        try {
            this.activity = activity;

            // The activity's dialog is created only when absent, so CxHttpTool.clientPostWithForm,
            // which only shows the dialog, finds one ready.
            if (this.activity.progressDialog == null) {
                this.activity.progressDialog = new ProgressDialog(activity);

                this.activity.progressDialog.setTitle("温馨提示");
                this.activity.progressDialog.setMessage("正在加载中，请稍等......");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        /*********************************************1.关闭弹窗**********************************************/
        try {
            if(this.activity.progressDialog.isShowing() ){
                this.activity.progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        /*********************************************2.执行子类处理请求后操作**********************************************/
        Bundle httpBundle = msg.getData();
        // A Bundle without a "success" key yields false, so such a message goes to onMyFailure.
        boolean success = httpBundle.getBoolean("success");

        if (success) {
            String result = httpBundle.getString("data");

            // Exceptions from subclass callbacks are printed and not rethrown.
            try {
                onMySuccess(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                onMyFailure();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public abstract void onMySuccess(String result);

    public abstract void onMyFailure();
}
