/*
 * Declares settings-screen callbacks: setting up switches, unit text and calibration from a
 * Bbq4tBwBean, opening the alarm mode, language, display time, calibration and removal dialogs,
 * and reporting that a removal succeeded.
 */
package com.valbenia.bbqlink.bbq4tbw.view;

import com.valbenia.bbqlink.bbq4tbw.bean.Bbq4tBwBean;

public interface IBBQ4tBwSettingView {
    void showSetAlarmModeDialog();

    void initSettingView(boolean isAlarmOn, boolean is24H, boolean isVoiceCloseDone, String unitString, Bbq4tBwBean deviceBean);

    void initCalibration(Bbq4tBwBean deviceBean);

    void showSetLanguageDialog();

    void showSetDisplayTimeDialog();

    void showSetCalibrationDialog(String unitString,int curText,double calibrationOffset);

    void showRemoveDeviceDilog();

    void removeSuccess();

}
