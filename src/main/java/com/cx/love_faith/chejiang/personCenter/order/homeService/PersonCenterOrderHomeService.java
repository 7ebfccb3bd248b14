package com.cx.love_faith.chejiang.personCenter.order.homeService;

import android.support.v4.app.Fragment;

import com.cx.love_faith.chejiang.personCenter.order.car.PersonCenterOrderCar;

/**
 * Home-service orders in two tabs, unpaid and paid, hosted as PersonCenterOrderCar hosts the car
 * orders.
 */
public class PersonCenterOrderHomeService extends PersonCenterOrderCar {

    @Override
    protected Fragment[] createFrags() {
        return new Fragment[]{new PersonCenterOrderHomeServiceNotPay(),
        new PersonCenterOrderHomeServiceHasPay()};
    }

    @Override
    protected void reloadPaid() {
        PersonCenterOrderHomeServiceHasPay frag = (PersonCenterOrderHomeServiceHasPay) frags[1];
        frag.initData();
    }
}
