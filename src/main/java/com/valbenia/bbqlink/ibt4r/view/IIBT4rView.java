/*
 * Declares the calls the main device screen must handle: toolbar and settings navigation, probe
 * list setup and refresh, Bluetooth connecting, not-found and disconnected states, alert, battery
 * and device-temperature dialogs, an alarm count timer, and the signal that Bluetooth data is
 * ready.
 */
package com.valbenia.bbqlink.ibt4r.view;

import com.valbenia.bbqlink.ibt4r.bean.ProbeBean;

import java.util.ArrayList;
import java.util.List;

public interface IIBT4rView {
    void showToolBar();
    void dismissToolBar();
    void goSettingActivity();
    void initAdapter(List<ProbeBean> probeBeans,String unit);
    void refreshListView(List<ProbeBean> probeBeans);
    void setToolBar(String title,String day,int dayVisiable,int tempVisiable,boolean mFisrtEnter);
    void showConnectingBle();
    void showNotSearchBle(List<ProbeBean> probeBeans);
    void showDisconnectBle();
    void showAlertDialog(ArrayList<ProbeBean> probeBeans);
    void showBatteryNotice();
    void initAlarmCountTimer(int status);
    void showDeviceTempAlarmDialog();
    void dismissDeviceTempAlarmDialog();
    void initBleDataDone(List<ProbeBean> probeBeans);
}
