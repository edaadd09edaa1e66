/*
 * Declares the calls a settings screen must handle: remove-device, alarm-mode, language and
 * calibration dialogs, plus setup of settings and calibration from an Ibt4rBean.
 */
package com.valbenia.bbqlink.ibt4r.view;

import com.valbenia.bbqlink.ibt4r.bean.Ibt4rBean;

public interface IIBT4rSettingsView {
    void showRemoveDeviceDilog();
    void showSetAlarmModeDialog();
    void showSetLanguageDialog();
    void removeSuccess();
    void initSettingView(boolean switchButnState ,boolean alarmModeSettingState ,String language, Ibt4rBean bean);
    void showSetCalibrationDialog(String name,int num,double rate);
    void initCalibration(Ibt4rBean bean);
}
