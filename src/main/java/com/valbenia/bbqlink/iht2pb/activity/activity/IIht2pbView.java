/*
 * Contract for the screen that a presenter drives: load progress, the header bar, navigation to
 * the preset, history and settings screens, the probe list, battery and device name, and the
 * disconnect, alarm and reconnect dialogs.
 */
package com.valbenia.bbqlink.iht2pb.activity.activity;

import com.valbenia.bbqlink.iht2pb.bean.Iht2pbProbeBean;

import java.util.ArrayList;
import java.util.List;

public interface IIht2pbView {

    void initLoadProgress(int progress, boolean done);

    void showHeadBar();

    void dismissHeadBar();

    void goPreset(Iht2pbProbeBean bean);

    void goHistory(int num);

    void goDeviceSet();

    void initAdapter(List<Iht2pbProbeBean> tempBeans, String devName);

    void refreshListView(List<Iht2pbProbeBean> tempBeans);

    void setBattery(boolean isCharging, int power);

    void setDeviceName(String devName);

    void showDisconnectBle();

    void showAlarmDialog(ArrayList<Integer> list, boolean needShowDialog);

    void dismissRelinkDialog();

    void dismissDisconnectDialog();
}
