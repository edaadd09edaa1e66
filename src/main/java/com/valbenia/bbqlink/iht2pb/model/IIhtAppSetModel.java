package com.valbenia.bbqlink.iht2pb.model;

/**
 * App settings model: the per-probe alarm popup switches (kept in preferences), renaming the
 * device, and the parsers the app settings screen needs.
 */
public interface IIhtAppSetModel {
    void bleParseProbeTemp(String value);
    void bleParseP1Temp(String value);
    void bleParseP2Temp(String value);
    void bleSetProbeDialogSwitch(boolean isOpen);
    void bleSetExp1DialogSwitch(boolean isOpen);
    void bleSetExp2DialogSwitch(boolean isOpen);
    void bleSetDeviceName(String name);
    void bleParseDevSetSwitch(String value);
    void bleParseDeviceName(String value);
}
