/*
 * Declares preset-screen callbacks: filling from a ProbeBean and a PresetBean list, removing or
 * renaming entries by position and type, setting up temperature controls for a unit string, and
 * showing a high or low temperature dialog.
 */
package com.valbenia.bbqlink.bbq4tbw.view;

import com.valbenia.bbqlink.iht2pb.bean.PresetBean;
import com.valbenia.bbqlink.bbq4tbw.bean.ProbeBean;

import java.util.List;

public interface IBBQ4tBwPresetView {
    void initPresetData(ProbeBean probeBean, List<PresetBean> presetBeans, int position, int type);

    void removePresetView(int position);

    void removeOtherPresetView(int position, int type);

    void foodItemChange(int position, String foodName, int type);

    void setupPresetView();

    void initTempControl(String unitType);

    void showChangeTempDialog(String alarmType, boolean isHigh);

}
