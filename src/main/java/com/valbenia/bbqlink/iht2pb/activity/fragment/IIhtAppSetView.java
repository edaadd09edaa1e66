/*
 * View contract, implemented by IhtAppSetFragment, for showing three alarm switch states, device
 * name, address, version and rename or removal outcomes.
 */
package com.valbenia.bbqlink.iht2pb.activity.fragment;

public interface IIhtAppSetView {
    void initProbeNotifySwitch(boolean on);
    void initExp1NotifySwitch(boolean on);
    void initExp2NotifySwitch(boolean on);
    void initDeviceName(String name);
    void initMacAddress(String mac);
    void initVersion();
    void removeSuccess();
    void reNameSuccess(String newName);
    void reNameFail();
}
