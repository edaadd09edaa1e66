package com.valbenia.bbqlink.iht2pb.model;

/**
 * Preset screen model: writes a probe's target temperature and its alarm switch bit, and parses
 * the switch and target frames the device echoes.
 */
public interface IIht2pbPresetModel {
    void setBleTargetTemp(int channelTag, int highTempData, int lowTempData);
    void bleSetProbeAlarmSwitch(boolean isOpen);
    void bleSetExp1AlarmSwitch(boolean isOpen);
    void bleSetExp2AlarmSwitch(boolean isOpen);
    void bleParseDevSetSwitch(String value);
    void bleParseProbeTargetTemp(String value);
    void bleParseExp1TargetTemp(String value);
    void bleParseExp2TargetTemp(String value);
}
