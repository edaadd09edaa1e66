package com.valbenia.bbqlink.iht2pb.model;

/**
 * Device settings model: unit, key beep, backlight time and calibration writes, and the parsers of
 * their echoes.
 */
public interface IIhtDeviceSetModel {
    void bleSetTempUnit(String value);
    void bleSetMCUSound(boolean bool);
    void bleSetBgLightTime(int value);
    void bleSetProbeCalibration(byte probeCal);
    void bleSetExp1Calibration(byte exp1cal);
    void bleSetExp2Calibration(byte exp2cal);
    void bleParseDevSetSwitch(String msg);
    void bleParseProbeTemp(String msg);
    void bleParseP1Temp(String msg);
    void bleParseP2Temp(String msg);
    void bleParseProbeTempCorrection(String msg);
    void bleParseExp1TempCorrection(String msg);
    void bleParseExp2TempCorrection(String msg);
    void bleParseBGLightTime(String msg);
}
