/*
 * Lists addresses from DataTool.getData() in a vertical RecyclerView and links to the add-address
 * screen. The list is built once in onCreate from the array captured when the activity was
 * constructed.
 */
package com.cx.love_faith.chejiang.personCenter.info;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.tool.DataTool;

public class PersonCenterInfoAddress extends AppCompatActivity {
    RecyclerView rv;

    /**
     * Fetched when the activity object is constructed, before onCreate, and handed to the adapter
     * unchanged.
     */
    JSONArray array = DataTool.getData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center_info_address);

        findViewById(R.id.btnBackToIndex)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        rv = (RecyclerView) findViewById(R.id.personCenterInfoAddressRV);
        // A LinearLayoutManager stacks the rows vertically; without a layout manager RecyclerView
        // lays out no items.
        rv.setLayoutManager(new LinearLayoutManager(this));

        rv.setAdapter(new PersonCenterInfoAddressRVAdapter(array,this));

        findViewById(R.id.personCenterInfoAddressAdd)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opened with plain startActivity, so nothing here rebuilds the list when
                        // the add screen closes.
                        Intent intent = new Intent(PersonCenterInfoAddress.this, PersonCenterInfoAddressAdd.class);
                        startActivity(intent);
                    }
                });
    }
}
