/*
 * Declares the callbacks of the main probe screen: setting up unit, preset and list views,
 * switching probe by address, new data and timer values, renaming, Bluetooth link changes,
 * empty-device state and alert dialogs.
 */
package com.valbenia.bbqlink.bgbt1w.view;

import com.valbenia.bbqlink.bgbt1w.bean.ProbeBean;

import java.util.List;

public interface BBQ1wView {

    void initUnitView(String unit);

    void initPresetView(ProbeBean probeBean, String unit);

    void initAdapter(String unit, List<ProbeBean> probeBeanList);

    void changedProbe(String address, ProbeBean probeBean, String unit);

    void updateBbqData(ProbeBean probeBean, String unit);

    void connectedBle();

    void disconnectedBle();

    void deviceEmpty(boolean isEmpty);

    void updateTimer(ProbeBean probeBean);

    void setProbeName(String newName);

    void showAlertDialog(List<ProbeBean> alertList, boolean isFirst);
}
