/*
 * Declares the main device-screen callbacks. They cover toolbar state from name, battery, signal
 * and connection values, BLE and Wi-Fi connection notices, probe list adapter setup and refresh,
 * and moves to the alarm and settings screens. They also cover alarm dialogs, including a
 * countdown timer started from a delay value.
 */
package com.valbenia.bbqlink.bbq4tbw.view;

import com.valbenia.bbqlink.bbq4tbw.bean.ProbeBean;

import java.util.ArrayList;
import java.util.List;

public interface IBBQ4tBwView {
    void showToolBar();

    void dismissToolBar();

    void goToWifiAlarmActivity(String uid,ArrayList<ProbeBean> probeBeans);

    void goSettingActivity(int unit,int position);


    void setToolBar(String name, int battery, int rssi, boolean connected, int temperatureUnit, boolean isThermometerWorking);

    void showConnectingBle();

    void showDisconnectBle();

    void showDisconnectWifi();

    void showBatteryNotice();

    void initBleDataDone(List<ProbeBean> probeBeans);

    void showNotSearchBle(List<ProbeBean> probeBeans);

    void initAlarmCountTimer(int alarmSummerDelayTime);

    void showDeviceTempAlarmDialog();

    void dismissDeviceTempAlarmDialog();

    void showAlertDialog(ArrayList<ProbeBean> alarmProbeBeans);

    void adapterNotifyData();

    void refreshListView(List<ProbeBean> probeList);

    void initAdapter(List<ProbeBean> probeList, String string);

    void initWifiDataDone();
}
