package com.cx.love_faith.chejiang.customeWidget;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;

public class CxCommonActivity extends AppCompatActivity {
    public ProgressDialog progressDialog;

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // progressDialog may never have been created, and then the exception is caught here.
            // Dismissing on pause keeps the dialog from outliving the activity window.
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
