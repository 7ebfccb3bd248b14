/*
 * Shows the return address, contact and two courier legs of a free-check order: the customer's
 * shipment to the station and the station's shipment back. onCreate parses the JSON string passed
 * in the intent extra "detail", looks up the nine text views and then calls initData. initData
 * copies fields of that parsed object into the views by key, so it can only run after both the
 * parse and the view lookups.
 */
package com.cx.love_faith.chejiang.personCenter.order.freeCheck;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;

public class PersonCenterOrderFreeCheckCourierInfo extends AppCompatActivity {

    /**
     * Order parsed from the "detail" extra in onCreate and read only by initData.
     */
    private JSONObject orderO;
    private TextView tvMailAddress, tvMailContactName, tvMailContactPhone;
    private TextView tvCustomerCompany, tvCustomerNum, tvCustomerSendTime;
    private TextView tvStationCompany, tvStationNum, tvStationSendTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center_order_free_check_courier_info);

        // The extra carries the order as a JSON string, and fastjson turns it into the map that
        // initData reads by key.
        this.orderO = JSONObject.parseObject(this.getIntent().getExtras().getString("detail"));

        this.findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.tvMailAddress = (TextView) this.findViewById(R.id.personCenterOrderFreeCheckCourierInfoMailAddress);
        this.tvMailContactName = (TextView) this.findViewById(R.id.personCenterOrderFreeCheckCourierInfoMailContactName);
        this.tvMailContactPhone = (TextView) this.findViewById(R.id.personCenterOrderFreeCheckCourierInfoMailContactPhone);
        this.tvCustomerCompany = (TextView) this.findViewById(R.id.personCenterOrderFreeCheckCourierInfoCustomerCompany);
        this.tvCustomerNum = (TextView) this.findViewById(R.id.personCenterOrderFreeCheckCourierInfoCustomerNum);
        this.tvCustomerSendTime = (TextView) this.findViewById(R.id.personCenterOrderFreeCheckCourierInfoCustomerSendTime);
        this.tvStationCompany = (TextView) this.findViewById(R.id.personCenterOrderFreeCheckCourierInfoStationCompany);
        this.tvStationNum = (TextView) this.findViewById(R.id.personCenterOrderFreeCheckCourierInfoStationNum);
        this.tvStationSendTime = (TextView) this.findViewById(R.id.personCenterOrderFreeCheckCourierInfoStationSendTime);

        // Runs last, because initData writes into every view looked up above.
        this.initData();
    }

    private void initData() {
        this.tvMailAddress.setText(this.orderO.getString("DATA_MAIL_ADDRESS"));
        this.tvMailContactName.setText(this.orderO.getString("DATA_MAIL_CONTACT_NAME"));
        this.tvMailContactPhone.setText(this.orderO.getString("DATA_MAIL_CONTACT_PHONE"));
        this.tvCustomerCompany.setText(this.orderO.getString("BASE_CUSTOMER_SEND_COMPANY"));
        this.tvCustomerNum.setText(this.orderO.getString("BASE_CUSTOMER_SEND_NUMBER"));
        this.tvCustomerSendTime.setText(this.orderO.getString("BASE_CUSTOMER_SEND_TIME"));
        // The three station fields are set only when their key holds a non-null value. An order
        // the station has not yet sent back therefore keeps the layout's own text in these views,
        // while the customer fields above are set without any check.
        if (this.orderO.get("BASE_STATION_SEND_COMPANY") != null) {
            this.tvStationCompany.setText(this.orderO.getString("BASE_STATION_SEND_COMPANY"));
        }
        if (this.orderO.get("BASE_STATION_SEND_NUMBER") != null) {
            this.tvStationNum.setText(this.orderO.getString("BASE_STATION_SEND_NUMBER"));
        }
        if (this.orderO.get("BASE_STATION_SEND_TIME") != null) {
            this.tvStationSendTime.setText(this.orderO.getString("BASE_STATION_SEND_TIME"));
        }
    }
}
