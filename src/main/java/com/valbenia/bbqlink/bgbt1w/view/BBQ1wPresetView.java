/*
 * Declares the callbacks of a preset screen for one probe: loading presets with selected and shown
 * positions, temperature controls and an edit dialog for a unit, and changing or removing preset
 * views by position.
 */
package com.valbenia.bbqlink.bgbt1w.view;

import com.valbenia.bbqlink.iht2pb.bean.PresetBean;
import com.valbenia.bbqlink.bgbt1w.bean.ProbeBean;

import java.util.List;

public interface BBQ1wPresetView {

    void initPresetData(ProbeBean probeBean, List<PresetBean> presetBeanList, int selectPos, int showPos);

    void setupPresetView();

    void initTempControl(String unit);

    void showChangeTempDialog(String unit, boolean isEdit);

    void removeOtherPresetView(int pos, int viewPos);

    void foodItemChange(int pos, int selectPos, int viewPos);

    void removePresetView(int pos);
}
