/*
 * Shows the add-address layout and wires up only the back button, which calls finish() to close
 * this screen and return to whatever started it.
 */
package com.cx.love_faith.chejiang.personCenter.info;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.cx.love_faith.chejiang.R;

public class PersonCenterInfoAddressAdd extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center_info_address_add);

        findViewById(R.id.btnBackToIndex)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }
}
