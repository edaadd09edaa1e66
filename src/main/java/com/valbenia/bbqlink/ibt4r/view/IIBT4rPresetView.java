/*
 * Declares the calls a preset screen must handle: loading presets for a probe, adding and removing
 * preset views, changing a food item's degree and unit, and showing temperature dialogs and
 * controls.
 */
package com.valbenia.bbqlink.ibt4r.view;

import com.valbenia.bbqlink.iht2pb.bean.PresetBean;
import com.valbenia.bbqlink.ibt4r.bean.ProbeBean;

import java.util.List;

public interface IIBT4rPresetView {
    void initPresetData(ProbeBean probeBean, List<PresetBean> presetBeans, int probeType ,int foodAlert);
    void removePresetView(int index);
    void setupPresetView();
    void foodItemChange(int degree,String unit, int position);
    void removeOtherPresetView(int probeType,int foodMode);

    void showChangeTempDialog(String foodName,boolean isDegreeF);
    void initTempControl(String unit);
}
