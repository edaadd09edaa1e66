/*
 * Actions of the main device screen: Bluetooth setup, navigation clicks, alert checks, unit and
 * name changes, and switching the current address.
 */
package com.valbenia.bbqlink.bgbt1w.presenter;

public interface IBBQ1wPresenter {
    void initBluetooth();
    void clickChartBtn();
    void clickPresetBtn();
    void clickTimerBtn();
    void checkAlert();
    void changeUnit();
    void changeName(String name);
    void changedCurAddress(String address);
}
