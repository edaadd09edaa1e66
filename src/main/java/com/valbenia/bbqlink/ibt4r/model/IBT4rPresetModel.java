package com.valbenia.bbqlink.ibt4r.model;

import android.content.Context;

import com.valbenia.bbqlink.bbq4tbw.model.BBQ4tBwPresetModel;
import com.tuya.smart.android.common.utils.SafeHandler;

/**
 * The IBT models take their targets with the same BLE frame as the BBQ-4BW
 * (01 MM mode HH hh LL ll on ff02), so setBleTargetTemp is BBQ4tBwPresetModel's.
 */
public class IBT4rPresetModel extends BBQ4tBwPresetModel implements IIBT4rPresetModel {

    public IBT4rPresetModel(Context context, SafeHandler safeHandler) {
        super(context, safeHandler);
    }
}
