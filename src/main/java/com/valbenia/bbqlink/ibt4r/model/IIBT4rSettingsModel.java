/*
 * Contract met by IBT4rSettingsModel: compensation, unit, sound, alarm mode and brightness each
 * have a bleSet writer and a bleParse decoder; screen flip is only written, current temperature
 * and status only parsed.
 */
package com.valbenia.bbqlink.ibt4r.model;

public interface IIBT4rSettingsModel {
    void bleSetTempCompen(int num, int tempCompen);

    void bleParseTempCompen(String result);

    void bleSetTempUnit(String unit);

    void bleParseTempUnit(String result);

    void bleSetSoundSwitch(boolean open);

    void bleParseSoundSwitch(String result);

    void bleSetAlarmMode(boolean enable, int time);

    void bleParseAlarmMode(String result);

    void bleParseCurrentTemp(String data);

    void bleParseDeviceStaus(String data);

    void bleParseDisplayBright(String data);

    void bleSetDisplayBright(int value);

    void bleSetScreenFlip(boolean isFlip);

}
