package com.valbenia.bbqlink.iht2pb.activity.activity;

import com.valbenia.bbqlink.iht2pb.bean.Iht2pbProbeBean;
import com.valbenia.bbqlink.iht2pb.bean.PresetBean;

import java.util.List;

/**
 * Preset screen callbacks driven by Iht2pbPresetPresenter. Temperatures of the presets are in
 * degrees F; minTemp/maxTemp are the knob range in the device's current unit.
 */
public interface IIht2pbPresetView {

    void initPresetData(Iht2pbProbeBean probeInfo, List<PresetBean> presetBeans, int minTemp, int maxTemp);

    void initTempControl(boolean unitF);

    void foodItemChange(int position, int iconIndex);

    void removePresetView(int probeIconIndex);

    void removeOtherPresetView(int probeIconIndex, int recordIconIndex);

    void setupPreset(boolean unitF);

    /**
     * max picks the high (true) or the low (false) value to edit.
     */
    void showChangeTempDialog(boolean unitF, boolean max);
}
