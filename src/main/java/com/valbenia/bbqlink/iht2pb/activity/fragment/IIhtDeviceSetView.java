/*
 * View contract for device settings: backlight time, key sound, temperature unit and three
 * calibration strings.
 */
package com.valbenia.bbqlink.iht2pb.activity.fragment;

public interface IIhtDeviceSetView {
    void initBGLightTime(String time);
    void initKeySound(boolean on);
    void initDeviceUnit(boolean isF);
    void initCalibration(String pM,String p1,String p2);
}
