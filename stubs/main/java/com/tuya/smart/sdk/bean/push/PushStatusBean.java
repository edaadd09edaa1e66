// Stand-in for the Tuya SDK's push status bean: "1" when push is on for the account, else "0".
package com.tuya.smart.sdk.bean.push;

public class PushStatusBean {
    private final String isPushEnable;

    public PushStatusBean(String isPushEnable) {
        this.isPushEnable = isPushEnable;
    }

    public String getIsPushEnable() {
        return isPushEnable;
    }
}
