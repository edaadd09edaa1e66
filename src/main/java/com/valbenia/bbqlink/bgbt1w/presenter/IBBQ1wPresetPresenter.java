/*
 * Contract for the preset screen, implemented by BBQ1wPresetPresenter. Its methods either redraw
 * the view or update the current probe's preset, and savePresetData persists the edited list.
 */
package com.valbenia.bbqlink.bgbt1w.presenter;

import com.valbenia.bbqlink.iht2pb.bean.PresetBean;

import java.util.List;

public interface IBBQ1wPresetPresenter {
    void setupPreset();
    void removePreset(int index);
    void sendPresetData(boolean isRange, int tempL, int tempH, int iconIdx, int degreeIdx, String foodName);
    void setIconIndex(int index);
    void foodClick(int position);
    void clickButton();
    void maxViewInputTempH();
    void minViewInputTempL();
    void savePresetData(List<PresetBean> list);
}
