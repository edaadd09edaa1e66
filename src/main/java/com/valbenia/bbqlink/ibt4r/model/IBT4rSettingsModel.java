/*
 * Builds short hex command frames that change settings on a multi-probe temperature device over
 * Bluetooth LE, and decodes hex reply strings into device and probe state. Each bleSet method
 * checks the static SmartApplication.mBLE link and Utils.gattlist service list, finds the
 * characteristic starting 0000ff02 inside a service starting 0000ff00, stores the frame as its
 * value and asks mBLE to write it. Each bleParse method reads fixed two-digit fields from its
 * string and stores them through Ibt4rBean.getDeviceBean() or Ibt4rHelper. The class keeps no
 * fields of its own.
 */
package com.valbenia.bbqlink.ibt4r.model;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.base.base.utils.Utils;
import com.valbenia.bbqlink.ibt4r.bean.Ibt4rBean;
import com.valbenia.bbqlink.ibt4r.utils.Ibt4rHelper;
import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.mvp.model.BaseModel;

public class IBT4rSettingsModel extends BaseModel implements IIBT4rSettingsModel {
    public IBT4rSettingsModel(Context context, SafeHandler handler) {
        super(context, handler);
    }

    /**
     * Nothing to release, since the model holds no fields and the BLE link and service list are
     * static fields of other classes.
     */
    @Override
    public void onDestroy() {

    }

    @Override
    public void bleSetTempCompen(int num, int tempCompen) {

        // With no BLE object or no discovered services the request is dropped silently, not
        // queued; every bleSet method opens with this guard.
        if (SmartApplication.mBLE == null || Utils.gattlist == null || Utils.gattlist.size() <= 0) {
            return;
        }
        // The break below leaves only the characteristic loop, so each service matching the prefix
        // gets its own write.
        for (BluetoothGattService gattService : Utils.gattlist) {
            String name = gattService.getUuid().toString();
            if (name.startsWith("0000ff00")) {
                for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
                    if (characteristic.getUuid().toString().startsWith("0000ff02")) {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("09");

                        // Byte 1 is a probe mask, 2 to the power num - 1: probe 1 gives 1, probe 3
                        // gives 4.
                        stringBuilder.append(StringUtils.intToHex2((int) Math.pow(2, num - 1), 2));
                        stringBuilder.append("0000000000");
                        // Casting to byte keeps the sign, so a negative value prints as eight
                        // digits (-3 gives fffffffd) and the last two, fd, form the
                        // two's-complement byte; 5 gives "5", padded to "05".
                        String str = Integer.toHexString((byte) tempCompen);
                        if (str.length() == 1) {
                            str = "0" + str;
                        }
                        // Probe num's value lands in byte num + 1, just after the mask: num 2
                        // replaces characters 6 to 8, and replacing exactly two characters keeps
                        // the frame length.
                        stringBuilder.replace(num * 2 + 2, num * 2 + 4, str.substring(str.length() - 2));
                        characteristic.setValue(StringUtils.hexStringToBytes(stringBuilder.toString()));
                        SmartApplication.mBLE.writeCharacteristic(characteristic);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void bleParseTempCompen(String result) {
        // The string starts at the mask byte, and for each set bit i probe i + 1 takes byte i + 1
        // as a signed byte, matching the write layout: "05fd00fb" sets bits 0 and 2, so probe 1
        // gets -3 and probe 3 gets -5.
        for (int i = 0; i < 4; i++) {
            if ((Integer.valueOf(result.substring(0, 2), 16) >> i) % 2 != 0) {
                byte tempComp = (byte) Integer.parseInt(result.substring((i + 1) * 2, (i + 1) * 2 + 2), 16);
                Ibt4rHelper.getNumProbeBean(i + 1).setTempCompen(tempComp);
            }
        }
    }

    @Override
    public void bleSetTempUnit(String unit) {
        if (SmartApplication.mBLE == null || Utils.gattlist == null || Utils.gattlist.size() <= 0) {
            return;
        }
        for (BluetoothGattService gattService : Utils.gattlist) {
            if (gattService.getUuid().toString().startsWith("0000ff00")) {
                for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
                    if (characteristic.getUuid().toString().startsWith("0000ff02")) {
                        // Byte 1 selects the unit, 43 or 46; bleParseTempUnit treats 46 as ℉.
                        if (unit.equals("℃")) {
                            characteristic.setValue(StringUtils.hexStringToBytes("03430000000000"));
                        } else if (unit.equals("℉")) {
                            characteristic.setValue(StringUtils.hexStringToBytes("03460000000000"));
                        }
                        SmartApplication.mBLE.writeCharacteristic(characteristic);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void bleParseTempUnit(String result) {
        String unit = "℃";
        // Any first byte other than 46 is recorded as ℃.
        if (result.substring(0, 2).equals("46")) {
            unit = "℉";
        }
        Ibt4rBean.getDeviceBean().setUnit(unit);
    }

    @Override
    public void bleSetSoundSwitch(boolean open) {
        if (SmartApplication.mBLE == null || Utils.gattlist == null || Utils.gattlist.size() <= 0) {
            return;
        }

        for (BluetoothGattService gattService : Utils.gattlist) {
            String name = gattService.getUuid().toString();
            if (name.startsWith("0000ff00")) {
                for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
                    if (characteristic.getUuid().toString().startsWith("0000ff02")) {
                        // On writes 11 and off writes 5a, the two values bleParseSoundSwitch
                        // accepts.
                        if (open) {
                            characteristic.setValue(StringUtils.hexStringToBytes("0b110000000000"));
                        } else {
                            characteristic.setValue(StringUtils.hexStringToBytes("0b5a0000000000"));
                        }
                        SmartApplication.mBLE.writeCharacteristic(characteristic);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void bleParseSoundSwitch(String data) {
        // Any other first byte leaves the stored sound setting unchanged.
        if (data.substring(0, 2).equals("11")) {
            Ibt4rBean.getDeviceBean().setSoundSwitch(true);
        } else if (data.substring(0, 2).equals("5a")) {
            Ibt4rBean.getDeviceBean().setSoundSwitch(false);
        }
    }

    @Override
    public void bleSetAlarmMode(boolean open, int time) {
        if (SmartApplication.mBLE == null || Utils.gattlist == null || Utils.gattlist.size() <= 0) {
            return;
        }

        for (BluetoothGattService gattService : Utils.gattlist) {
            String name = gattService.getUuid().toString();
            if (name.startsWith("0000ff00")) {
                for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
                    if (characteristic.getUuid().toString().startsWith("0000ff02")) {
                        // Enabled sends 01 then time as two hex digits; disabled sends 11 and
                        // ignores time.
                        if (open) {
                            characteristic.setValue(StringUtils.hexStringToBytes("1001" + StringUtils.intToHex(time, 2) + "00000000"));
                        } else {
                            characteristic.setValue(StringUtils.hexStringToBytes("10110000000000"));
                        }
                        SmartApplication.mBLE.writeCharacteristic(characteristic);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void bleParseAlarmMode(String data) {
        if (data.substring(0, 2).equals("01")) {
            Ibt4rBean.getDeviceBean().setAlarmMode(true);
        } else if (data.substring(0, 2).equals("11")) {
            Ibt4rBean.getDeviceBean().setAlarmMode(false);
        }
        // Ring time is read from byte 1 whatever byte 0 held, so data needs four characters;
        // "011e" means alarm on, ring time 30.
        Ibt4rBean.getDeviceBean().setRingTime(Integer.valueOf(data.substring(2, 4), 16));

    }

    @Override
    public void bleParseCurrentTemp(String data) {
        for (int i = 0; i < Ibt4rBean.getDeviceBean().getProbeBeans().size(); i++) {
            //实测温度值
            String tempHexStr = data.substring(i * 4 + 2, i * 4 + 4) + data.substring(i * 4, i * 4 + 2);
            // These three words mark a probe without a valid reading; the raw word is still stored
            // below.
            if (tempHexStr.equals("7ffe") || tempHexStr.equals("7fff") || tempHexStr.equals("8000")) {
                Ibt4rBean.getDeviceBean().getProbeBeans().get(i).setBleFault(true);
            } else {
                Ibt4rBean.getDeviceBean().getProbeBeans().get(i).setBleFault(false);
            }
            // Taking shortValue restores the sign: ffe8 parses to 65512 and becomes -24. Data
            // needs four characters for every probe bean.
            Ibt4rBean.getDeviceBean().getProbeBeans().get(i).setCurrentTemp(Integer.valueOf(tempHexStr, 16).shortValue());
        }

    }

    @Override
    public void bleParseDeviceStaus(String data) {
        // Odd or empty input cannot be split into bytes for the reversal, so it is ignored.
        if (data.length() <= 0 || data.length() % 2 != 0) {
            return;
        }
        StringBuilder statusStr = new StringBuilder();
        // Reverses byte order into one big-endian number: "01000400" becomes "00040001".
        for (int i = 0; i < data.length() / 2; i++) {
            String subStr = data.substring(data.length() - i * 2 - 2, data.length() - i * 2);
            statusStr.append(subStr);
        }
        // The result must not exceed 7fffffff, or Integer.valueOf throws NumberFormatException.
        int status = Integer.valueOf(statusStr.toString(), 16);

        //是否充电
        if (((status >> 18) % 2) != 0) {
            Ibt4rBean.getDeviceBean().setCharge(true);
        } else {
            Ibt4rBean.getDeviceBean().setCharge(false);
        }

        // Bit 30 carries the flip flag.
        if (((status >> 30) % 2) != 0) {
            Ibt4rBean.getDeviceBean().setFlip(true);
        } else {
            Ibt4rBean.getDeviceBean().setFlip(false);
        }

        for (int i = 0; i < Ibt4rBean.getDeviceBean().getProbeBeans().size(); i++) {
            // Shift binds looser than subtraction, so probe n tests bit n - 1; 0x40001 raises
            // probe 1's alert.
            if (((status >> Ibt4rBean.getDeviceBean().getProbeBeans().get(i).getProbeNum() - 1) % 2) != 0) {
                Ibt4rBean.getDeviceBean().getProbeBeans().get(i).setAlertState(true);

            } else {
                Ibt4rBean.getDeviceBean().getProbeBeans().get(i).setAlertState(false);

            }

            //三个故障位均为0时表示探针无故障
            boolean fault = ((status >> Ibt4rBean.getDeviceBean().getProbeBeans().get(i).getProbeNum() + 3) % 2) == 0 &&
                    ((status >> Ibt4rBean.getDeviceBean().getProbeBeans().get(i).getProbeNum() + 7) % 2) == 0 &&
                    ((status >> Ibt4rBean.getDeviceBean().getProbeBeans().get(i).getProbeNum() + 11) % 2) == 0;
            // Probe n's fault bits are n+3, n+7 and n+11 (4, 8, 12 for probe 1); fault is true
            // when all are clear. This overwrites the flag bleParseCurrentTemp set, so whichever
            // parser runs last decides it.
            if (fault) {
                Ibt4rBean.getDeviceBean().getProbeBeans().get(i).setBleFault(false);
            } else {
                Ibt4rBean.getDeviceBean().getProbeBeans().get(i).setBleFault(true);
            }
        }
    }

    @Override
    public void bleParseDisplayBright(String data) {
        // Read as unsigned, giving 0 to 255.
        int bright = Integer.valueOf(data.substring(0, 2), 16);
        Ibt4rBean.getDeviceBean().setDisplayBright(bright);
    }

    @Override
    public void bleSetDisplayBright(int value) {
        if (SmartApplication.mBLE == null || Utils.gattlist == null || Utils.gattlist.size() <= 0) {
            return;
        }
        for (BluetoothGattService gattService : Utils.gattlist) {
            if (gattService.getUuid().toString().startsWith("0000ff00")) {
                for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
                    if (characteristic.getUuid().toString().startsWith("0000ff02")) {
                        // Brightness fills byte 1 via intToHex, so value must fit two hex digits,
                        // 0 to 255, to keep the frame length.
                        characteristic.setValue(StringUtils.hexStringToBytes("05" + StringUtils.intToHex(value, 2) + "0000000000"));
                        SmartApplication.mBLE.writeCharacteristic(characteristic);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void bleSetScreenFlip(boolean isFlip) {
        if (SmartApplication.mBLE == null || Utils.gattlist == null || Utils.gattlist.size() <= 0) {
            return;
        }
        for (BluetoothGattService gattService : Utils.gattlist) {
            if (gattService.getUuid().toString().startsWith("0000ff00")) {
                for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
                    if (characteristic.getUuid().toString().startsWith("0000ff02")) {
                        // Flip on writes 01 and off writes 00 in byte 1.
                        if (isFlip) {
                            characteristic.setValue(StringUtils.hexStringToBytes("1b010000000000"));
                        } else {
                            characteristic.setValue(StringUtils.hexStringToBytes("1b000000000000"));
                        }
                        SmartApplication.mBLE.writeCharacteristic(characteristic);
                        break;
                    }
                }
            }
        }
    }


}
