package com.valbenia.bbqlink.bbq4tbw.activity.wifi.config;

import com.tuya.smart.sdk.enums.ActivatorModelEnum;

/**
 * Progress screen for EZ-mode (fast) Wi-Fi pairing: BBQSlowConfigActivity with the activator in EZ
 * mode.
 */
public class BBQFastConfigActivity extends BBQSlowConfigActivity {

    @Override
    protected ActivatorModelEnum activatorModel() {
        return ActivatorModelEnum.TY_EZ;
    }
}
