package com.cx.love_faith.chejiang.personCenter.order.freeCheck;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.cx.love_faith.chejiang.personCenter.order.car.PersonCenterOrderCar;

/**
 * Seal-without-check orders in two tabs, unpaid and paid, hosted as PersonCenterOrderCar hosts
 * the car orders.
 */
public class PersonCenterOrderFreeCheck extends PersonCenterOrderCar {

    @Override
    protected Fragment[] createFrags() {
        return new Fragment[]{new PersonCenterOrderFreeCheckNotPay(),
        new PersonCenterOrderFreeCheckHasPay()};
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PersonCenterOrderFreeCheckSendInfo, started by the list adapter with request code 0,
        // finishes with 1 after the courier details are sent; the order stays in the paid list.
        if (requestCode == 0 && resultCode == 1) {
            reloadPaid();
        }
    }

    @Override
    protected void reloadPaid() {
        PersonCenterOrderFreeCheckHasPay frag = (PersonCenterOrderFreeCheckHasPay) frags[1];
        frag.initData();
    }
}
