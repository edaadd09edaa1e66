// Stand-in for the Tuya SDK's activation modes: TY_EZ (phone broadcasts the Wi-Fi credentials) and
// TY_AP (phone joins the device's own hotspot).
package com.tuya.smart.sdk.enums;

public enum ActivatorModelEnum {
    TY_EZ,
    TY_AP
}
