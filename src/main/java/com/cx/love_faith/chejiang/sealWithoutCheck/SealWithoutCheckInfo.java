/*
 * Collects the contact details for an inspection-free seal order and hands them to the
 * confirmation screen. initData reads the service and car JSON from the intent extras, shows the
 * mail-to address and plate, pre-fills the contact name and phone with the owner's, and creates
 * the address picker. The picker reports a chosen address through the handler field, which sets
 * hasAddress. The go-to-pay button validates name, phone and address, adds them and the remark to
 * the extras and starts SealWithoutCheckEnsurePay for a result. A matching payment result finishes
 * this screen and passes the same code back.
 */
package com.cx.love_faith.chejiang.sealWithoutCheck;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.customeWidget.addressWindow.CxAddressWindow;
import com.cx.love_faith.chejiang.tool.PhoneTool;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;

public class SealWithoutCheckInfo extends CxCommonActivity {

    private CxCommonActivity activity;
    private Bundle bundle;
    private String strCarLicence, strMasterName, strMasterPhone, strAddress;
    private TextView tvCarLicence, tvMasterName, tvAddress, tvMailAddress;
    private EditText etContactName, etContactPhone, etRemark;
    private LinearLayout llAddress;

    /**
     * Stays false until the address picker has sent at least one result; ensurePayOrder refuses to
     * continue while it is false.
     */
    private boolean hasAddress = false;

    private CxAddressWindow addressWindow;

    /**
     * Receives the picker's choice as a JSON string under "result" in the message data and joins
     * province, city, area and street with single spaces, e.g. "P C A 12 Road".
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject result = JSONObject.parseObject(msg.getData().getString("result"));
            strAddress = result.getString("proName") + " " + result.getString("cityName") + " "
                    + result.getString("areaName") + " " + result.getString("address");
            tvAddress.setText(strAddress);
            tvAddress.setTextColor(getResources().getColor(R.color.colorLightBlue));
            hasAddress = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seal_without_check_info);

        activity = this;
        bundle = getIntent().getExtras();

        View viewBackToIndex = findViewById(R.id.btnBackToIndex);
        viewBackToIndex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvCarLicence = (TextView) findViewById(R.id.sealWithoutCheckInfoCarLicence);
        tvMasterName = (TextView) findViewById(R.id.sealWithoutCheckInfoMasterName);
        etContactName = (EditText) findViewById(R.id.sealWithoutCheckInfoContactName);
        etContactPhone = (EditText) findViewById(R.id.sealWithoutCheckInfoContactPhone);
        llAddress = (LinearLayout) findViewById(R.id.sealWithoutCheckInfoLLAddress);
        tvAddress = (TextView) findViewById(R.id.sealWithoutCheckInfoAddress);
        etRemark = (EditText) findViewById(R.id.sealWithoutCheckInfoRemark);
        tvMailAddress = (TextView) findViewById(R.id.sealWithoutCheckInfoMailAddress);

        initData();

        // addressWindow is created in initData, which runs above, so it exists by the time this
        // listener can fire.
        llAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressWindow.initWindow();
                addressWindow.showWindow();
            }
        });

        View viewGoToPay = findViewById(R.id.sealWithoutCheckInfoGoToPay);
        viewGoToPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ensurePayOrder();
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure with a toast: empty name, then a phone
     * that PhoneTool.checkPhone rejects, then no address chosen.
     */
    private void ensurePayOrder() {
        String strContactName = etContactName.getText().toString();
        // Only the exact empty string is rejected; a name of spaces passes.
        if (strContactName.equals("")) {
            Toast.makeText(activity, "请输入联系人姓名！", Toast.LENGTH_SHORT).show();
            return;
        }
        String strContactPhone = etContactPhone.getText().toString();
        if (!PhoneTool.checkPhone(strContactPhone)) {
            Toast.makeText(activity, "请输入正确的联系人电话！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!hasAddress) {
            Toast.makeText(activity, "请填写联系人地址！", Toast.LENGTH_SHORT).show();
            return;
        }
        // The remark is optional and may be an empty string.
        String strRemark = String.valueOf(etRemark.getText());
        // Added to the bundle taken from this screen's intent, so the next screen receives the
        // service and carInfo entries along with these four values.
        bundle.putString("contactName", strContactName);
        bundle.putString("contactPhone", strContactPhone);
        bundle.putString("address", strAddress);
        bundle.putString("remark", strRemark);
        Intent intent = new Intent(activity, SealWithoutCheckEnsurePay.class);
        intent.putExtras(bundle);
        // The request code is what onActivityResult later matches, so the payment outcome can
        // unwind both screens.
        startActivityForResult(intent, ReqAndResParam.pay_result_back_request);
    }

    /**
     * Both the "service" and "carInfo" extras must be JSON objects.
     */
    private void initData() {
        JSONObject serviceO = JSONObject.parseObject(bundle.getString("service"));
        // Shown as address, three spaces, then contact name with the phone in parentheses, e.g.
        // "Road 1   Name(123)".
        String strMailAddress = serviceO.getString("DATA_MAIL_ADDRESS") + "   " +
                serviceO.getString("DATA_MAIL_CONTACT_NAME") + "(" + serviceO.getString("DATA_MAIL_CONTACT_PHONE") + ")";
        tvMailAddress.setText(strMailAddress);

        JSONObject carInfo = JSONObject.parseObject(bundle.getString("carInfo"));
        strCarLicence = carInfo.getString("vehicleLicense");
        tvCarLicence.setText(strCarLicence);
        strMasterName = carInfo.getString("masterName");
        tvMasterName.setText(strMasterName);
        // The owner's name and phone are pre-filled as the contact so the user only edits them
        // when someone else is the contact.
        etContactName.setText(strMasterName);
        strMasterPhone = carInfo.getString("masterPhone");
        etContactPhone.setText(strMasterPhone);

        // Receives the handler above, which is the route by which a chosen address reaches this
        // screen.
        addressWindow = new CxAddressWindow(activity, handler);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same rule as on the confirmation screen: only a successful pay result closes this screen
        // and sends the code on to its caller.
        if (requestCode == ReqAndResParam.pay_result_back_request && resultCode == ReqAndResParam.pay_result_back_reponse) {
            setResult(ReqAndResParam.pay_result_back_reponse);
            finish();
        }
    }
}
