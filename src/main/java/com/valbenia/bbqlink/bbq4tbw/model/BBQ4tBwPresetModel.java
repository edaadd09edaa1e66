/*
 * Sends one probe's low/high target range and mode to the thermometer, either over BLE by writing
 * a characteristic or over WiFi as a device command. Both paths format each temperature with
 * StringUtils.intToHex to four characters and then swap the two halves, so "012C" is sent as
 * "2C01", with the high value before the low one. Only the BLE payload adds a command byte and a
 * probe bit mask; the WiFi path identifies the probe by the command key instead.
 */
package com.valbenia.bbqlink.bbq4tbw.model;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.base.base.utils.DeviceUtils;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.base.base.utils.Utils;
import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.mvp.model.BaseModel;
import com.tuya.smart.sdk.api.ITuyaDevice;

public class BBQ4tBwPresetModel extends BaseModel implements IBBQ4tBwPresetModel {

    public BBQ4tBwPresetModel(Context context, SafeHandler safeHandler) {
        super(context,safeHandler);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void setBleTargetTemp(int probeNum, String mode,int lowTemp, int highTemp) {
        // Does nothing, and reports nothing, unless the BLE object exists and the discovered
        // service list is non-empty.
        if (SmartApplication.mBLE != null && Utils.gattlist != null && Utils.gattlist.size() > 0) {
            for (BluetoothGattService g : Utils.gattlist) {
                // Only services whose UUID starts with "0000ff00" and characteristics within them
                // whose UUID starts with "0000ff02" are written.
                if (g.getUuid().toString().startsWith("0000ff00")) {
                    for (BluetoothGattCharacteristic c : g.getCharacteristics()) {
                        if (c.getUuid().toString().startsWith("0000ff02")) {
                            String maxTempHex = StringUtils.intToHex(highTemp, 4); //最高温度
                            String minTempHex = StringUtils.intToHex(lowTemp, 4); //最低温度

                            // Payload order is command, probe mask, mode, high, low. The mask sets
                            // bit probeNum - 1, so probe 1 gives 1 and probe 3 gives 4, formatted
                            // by intToHex2 to two hex digits.
                            String dataStr = "01" // 设置命令
                                    + StringUtils.intToHex2( (int) Math.pow(2, probeNum - 1), 2)  //探针编号

                                    + mode //连续模式 or 推荐模式
                                    + maxTempHex.substring(2, 4) + maxTempHex.substring(0, 2)  //最高温度
                                    + minTempHex.substring(2, 4) + minTempHex.substring(0, 2); //最低温度
                            byte[] value = StringUtils.hexStringToBytes(dataStr);
                            c.setValue(value);
                            SmartApplication.mBLE.writeCharacteristic(c); // 写数据
                            // Writes only the first matching characteristic in each service. The
                            // outer loop still checks the remaining services.
                            break;
                        }
                    }
                }
            }
        }
    }


    @Override
    public void setWifiTargetTemp(ITuyaDevice device,int probeNum, String mode,int lowTemp, int highTemp) {
        String maxTempHex = StringUtils.intToHex(highTemp, 4); //最高温度
        String minTempHex = StringUtils.intToHex(lowTemp, 4); //最低温度
        // Carries only mode, high and low, with no command byte or mask.
        String temp = mode
                + maxTempHex.substring(2, 4) + maxTempHex.substring(0, 2)  //最高温度
                + minTempHex.substring(2, 4) + minTempHex.substring(0, 2); //最低温度
        // The command key is probeNum + 119 as a string, so probe 1 uses "120" and probe 4 uses
        // "123".
        DeviceUtils.sendCommand(String.valueOf(probeNum + 119), temp, device);

    }
}
