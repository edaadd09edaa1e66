/*
 * Converts between the shared device model from BbqBt1xBean.getDeviceBean() and the hex-string
 * payloads exchanged with the thermometer over BLE. Request methods either read a characteristic
 * directly or write a command frame (a command byte, the probe number where one is needed, then
 * zero padding) into the characteristic they are given. The matching init methods parse a reply
 * hex string and store the values on the device bean and its probe list. Setter methods look up
 * their own characteristic in Utils.gattlist and write a filled-in frame. Multi-byte numbers
 * travel low byte first, and nothing is sent while SmartApplication.mBLE is null.
 */
package com.valbenia.bbqlink.bgbt1x.utils;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.base.base.utils.Utils;
import com.valbenia.bbqlink.bgbt1x.bean.BbqBt1xBean;
import com.valbenia.bbqlink.bbq4tbw.bean.ProbeBean;

import java.math.BigInteger;

/**
 * Holds no state of its own: every method is static and works on three shared objects, the BLE
 * wrapper SmartApplication.mBLE, the discovered service list Utils.gattlist and the device bean
 * singleton, so parse methods act on whatever probe list is current when they run.
 */
public class BbqBluetoothDataMethod {

    /**
     * 读取实时温度特征值数据
     *
     * @param mCharacteristic
     */
    public static void getCurrentTemp(BluetoothGattCharacteristic mCharacteristic) {
        // Only starts the read; decoding the returned value is left to initCurrentTemp.
        if (SmartApplication.mBLE != null) {
            SmartApplication.mBLE.readCharacteristic(mCharacteristic);
        }
    }

    /**
     * 解析实时温度特征值数据
     *
     * @param data
     */
    public static void initCurrentTemp(String data) {
        // The payload holds one two-byte, low-byte-first value per probe in probe-list order, so
        // probe i starts at hex offset i*4, and the string needs four hex digits per probe or
        // substring throws.
        for (int i = 0; i < BbqBt1xBean.getDeviceBean().getProbeBeans().size(); i++) {
            String nub2 = data.substring(i * 4 + 2, i * 4 + 4);
            String nub3 = data.substring(i * 4, i * 4 + 2);
            // Swapping the two bytes restores normal order, e.g. "e803" becomes "03e8", which
            // parses to 1000.
            String temp = nub2 + nub3;
            // The fault flag comes from these two raw values only, and the raw number is stored
            // either way, so a faulted probe holds 32767 or 32768 as its temperature.
            if (temp.equals("7fff") || temp.equals("8000")) {
                BbqBt1xBean.getDeviceBean().getProbeBeans().get(i).setBleFault(true);
            } else {
                BbqBt1xBean.getDeviceBean().getProbeBeans().get(i).setBleFault(false);
            }

            // Four hex digits parsed as a plain int always give 0 to 65535; no sign extension is
            // applied to the reading.
            BbqBt1xBean.getDeviceBean().getProbeBeans().get(i).setCurrentTemp(Integer.valueOf(temp, 16));
        }
    }

    /**
     * 读取设备电量特征值数据
     */
    public static void getDeviceBattery(BluetoothGattCharacteristic mCharacteristic) {
        // Same read-only pattern as getCurrentTemp; initDeviceBattery decodes the value.
        if (SmartApplication.mBLE != null) {
            SmartApplication.mBLE.readCharacteristic(mCharacteristic);
        }
    }

    /**
     * 解析设备电量特征值数据
     *
     * @param data
     */
    public static void initDeviceBattery(String data) {
        // The whole string is parsed as one hex number without reordering bytes; a value beyond
        // int range or any non-hex character throws NumberFormatException.
        BbqBt1xBean.getDeviceBean().setBattery(Integer.valueOf(data, 16));
    }

    /**
     * 读取对应探头的警戒温度
     */
    public static void getAlarmTemp(BluetoothGattCharacteristic mCharacteristic, int probeNum) {
        if (SmartApplication.mBLE != null) {
            // Command 02 with the probe number in the second byte and five zero bytes asks for
            // that probe's alarm limits; the frame goes into the characteristic passed in rather
            // than one looked up here.
            mCharacteristic.setValue(StringUtils.hexStringToBytes("02" + "0" + probeNum + "0000000000"));
            SmartApplication.mBLE.writeCharacteristic(mCharacteristic);
        }
    }

    /**
     * 写入对应探头的警戒温度
     */
    public static void setAlarmTemp(int probeNum, String mode, int tingLowTemp, int tingHighTemp) {
        // Each setter runs only with a BLE wrapper and a non-empty service list, then scans for a
        // service whose UUID starts with 0000ff00 and writes to its characteristic starting with
        // 0000ff02.
        if (SmartApplication.mBLE != null && Utils.gattlist != null && Utils.gattlist.size() > 0) {
            for (BluetoothGattService gattSe : Utils.gattlist) {
                if (gattSe.getUuid().toString().startsWith("0000ff00")) {//获取蓝牙通信服务
                    for (BluetoothGattCharacteristic characteristic : gattSe.getCharacteristics()) {
                        if (characteristic.getUuid().toString().startsWith("0000ff02")) {
                            // Each limit is expected as four hex digits, and its halves are
                            // swapped before sending, so a high limit of 300 written as 012c goes
                            // out as 2c01.
                            String hightemp = StringUtils.intToHex(tingHighTemp, 4);
                            String lowtemp = StringUtils.intToHex(tingLowTemp, 4);
                            // Frame: 01, probe byte, the mode string inserted verbatim (so the
                            // caller must pass exactly two hex digits), high limit, then low
                            // limit.
                            characteristic.setValue(StringUtils.hexStringToBytes("01"
                                    + StringUtils.intToHex(probeNum, 2)
                                    + mode
                                    + hightemp.substring(2, 4)
                                    + hightemp.substring(0, 2)
                                    + lowtemp.substring(2, 4)
                                    + lowtemp.substring(0, 2)));
                            SmartApplication.mBLE.writeCharacteristic(characteristic);
                            // The break leaves only the characteristic loop; the outer loop keeps
                            // scanning services, so every service matching the prefix receives the
                            // write.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 解析对应探头的警戒温度
     *
     * @param data
     */
    public static void initAlarmTemp(String data) {
        // The reply describes one probe; the loop only updates the list entry whose probe number
        // equals the first byte, and nothing changes if none matches.
        for (int i = 0; i < BbqBt1xBean.getDeviceBean().getProbeBeans().size(); i++) {
            String nub1 = data.substring(0, 2);
            int probeId = Integer.valueOf(nub1, 16);
            if (probeId == BbqBt1xBean.getDeviceBean().getProbeBeans().get(i).getProbeNum()) {
                String probemode = data.substring(2, 4);
                // Bytes 2-3 hold the high limit and bytes 4-5 the low limit, each low byte first;
                // "021120034b00" gives probe 2, mode "11", high 0x0320 = 800 and low 0x004b = 75.
                String hightemp = data.substring(6, 8) + data.substring(4, 6);
                String lowtemp = data.substring(10, 12) + data.substring(8, 10);
                // The mode is stored whatever it is, but a mode other than "01", "10" or "11"
                // updates neither limit, and "01" or "10" leave the other limit at its previous
                // value.
                BbqBt1xBean.getDeviceBean().getProbeBeans().get(i).setMode(probemode);
                if (probemode.equals("01")) {
                    BbqBt1xBean.getDeviceBean().getProbeBeans().get(i).setLowTemp(Integer.valueOf(lowtemp, 16));
                } else if (probemode.equals("10")) {
                    BbqBt1xBean.getDeviceBean().getProbeBeans().get(i).setHighTemp(Integer.valueOf(hightemp, 16));
                } else if (probemode.equals("11")) {
                    BbqBt1xBean.getDeviceBean().getProbeBeans().get(i).setLowTemp(Integer.valueOf(lowtemp, 16));
                    BbqBt1xBean.getDeviceBean().getProbeBeans().get(i).setHighTemp(Integer.valueOf(hightemp, 16));
                }
            }
        }
    }

    /**
     * 读取温度单位
     */
    public static void getTempUnit(BluetoothGattCharacteristic mCharacteristic) {
        if (SmartApplication.mBLE != null) {
            // Command 04, zero-padded to seven bytes like the other request frames, asks for the
            // unit setting.
            mCharacteristic.setValue(StringUtils.hexStringToBytes("04" + "000000" + "000000"));
            SmartApplication.mBLE.writeCharacteristic(mCharacteristic);
        }
    }

    /**
     * 温度单位解析
     */
    public static void initTempUnit(String unit) {
        // Only the first byte counts: "46" selects ℉, and any other value, including unexpected
        // ones, falls back to ℃.
        unit = unit.substring(0, 2);
        String temp = "";
        if (unit.equals("46"))
            temp = "℉";
        else
            temp = "℃";
        BbqBt1xBean.getDeviceBean().setUnit(temp);
    }

    /**
     * 温度单位设置
     */
    public static void setTempUnit(String unit) {
        if (SmartApplication.mBLE != null && Utils.gattlist != null && Utils.gattlist.size() > 0) {
            for (BluetoothGattService gattSe : Utils.gattlist) {
                if (gattSe.getUuid().toString().startsWith("0000ff00")) {//获取蓝牙通信服务
                    for (BluetoothGattCharacteristic characteristic : gattSe.getCharacteristics()) {
                        if (characteristic.getUuid().toString().startsWith("0000ff02")) {
                            // The unit must equal one of the two symbols exactly; for any other
                            // string no new value is set, and the write below sends whatever value
                            // the characteristic already holds.
                            if (unit.equals("℃")) {
                                characteristic.setValue(StringUtils.hexStringToBytes("03" + "43" + "0000" + "000000"));
                            } else if (unit.equals("℉")) {
                                characteristic.setValue(StringUtils.hexStringToBytes("03" + "46" + "0000" + "000000"));
                            }
                            SmartApplication.mBLE.writeCharacteristic(characteristic);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 读取屏幕亮度
     */
    public static void getDisplayBrightness(BluetoothGattCharacteristic mCharacteristic) {
        if (SmartApplication.mBLE != null) {
            // Command 06 asks for the display brightness.
            mCharacteristic.setValue(StringUtils.hexStringToBytes("06" + "000000" + "000000"));
            SmartApplication.mBLE.writeCharacteristic(mCharacteristic);
        }
    }

    /**
     * 屏幕亮度解析
     *
     * @param data
     */
    public static void initDisplayBrightness(String data) {
        data = data.substring(0, 2);
        // Brightness is the first reply byte, so it is always 0 to 255.
        int light = Integer.valueOf(data, 16);
        BbqBt1xBean.getDeviceBean().setBrightness(light);
    }

    /**
     * 设置屏幕亮度
     *
     * @param brightness
     */
    public static void setDisplayBrightness(int brightness) {
        if (SmartApplication.mBLE != null && Utils.gattlist != null && Utils.gattlist.size() > 0) {
            for (BluetoothGattService gattSe : Utils.gattlist) {
                if (gattSe.getUuid().toString().startsWith("0000ff00")) {//获取蓝牙通信服务
                    for (BluetoothGattCharacteristic characteristic : gattSe.getCharacteristics()) {
                        if (characteristic.getUuid().toString().startsWith("0000ff02")) {
                            // Command 05 carries the brightness in the byte position that
                            // initDisplayBrightness reads it from.
                            characteristic.setValue(StringUtils.hexStringToBytes("05" + StringUtils.intToHex(brightness, 2) + "0000" + "000000"));
                            SmartApplication.mBLE.writeCharacteristic(characteristic);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 读取睡眠时间
     *
     * @param mCharacteristic
     */
    public static void getSleepTime(BluetoothGattCharacteristic mCharacteristic) {
        if (SmartApplication.mBLE != null) {
            // Command 08 asks for the sleep time.
            mCharacteristic.setValue(StringUtils.hexStringToBytes("08" + "000000" + "000000"));
            SmartApplication.mBLE.writeCharacteristic(mCharacteristic);
        }
    }

    /**
     * 解析睡眠时间特征值数据
     *
     * @param data
     */
    public static void initSleepTime(String data) {
        // Sleep time is two bytes, low first: a reply starting "1e00" is rearranged to "001e" and
        // stored as 30.
        String tempTime = data.substring(2, 4) + data.substring(0, 2);
        int sleeptime = Integer.valueOf(tempTime, 16);
        BbqBt1xBean.getDeviceBean().setSleepTime(sleeptime);
    }

    /**
     * 设置睡眠时间
     *
     * @param time
     */
    public static void setSleepTime(int time) {
        if (SmartApplication.mBLE != null && Utils.gattlist != null && Utils.gattlist.size() > 0) {
            for (BluetoothGattService gattSe : Utils.gattlist) {
                if (gattSe.getUuid().toString().startsWith("0000ff00")) {//获取蓝牙通信服务
                    for (BluetoothGattCharacteristic characteristic : gattSe.getCharacteristics()) {
                        if (characteristic.getUuid().toString().startsWith("0000ff02")) {
                            String sleepTime = StringUtils.intToHex(time, 4);
                            // Mirror of initSleepTime: command 07, the two sleep-time bytes in
                            // low-first order, then four zero bytes to keep the frame at seven
                            // bytes.
                            characteristic.setValue(StringUtils.hexStringToBytes("07" + sleepTime.substring(2, 4) + sleepTime.substring(0, 2) + "00000000"));
                            SmartApplication.mBLE.writeCharacteristic(characteristic);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 读取对应探头补偿温度
     *
     * @param mCharacteristic
     */
    public static void getTempCompen(BluetoothGattCharacteristic mCharacteristic, int probeNum) {
        if (SmartApplication.mBLE != null) {
            // Command 0a asks for one probe's compensation, with the same probe-byte layout as
            // getAlarmTemp.
            mCharacteristic.setValue(StringUtils.hexStringToBytes("0a" + "0" + probeNum + "0000000000"));
            SmartApplication.mBLE.writeCharacteristic(mCharacteristic);
        }
    }

    /**
     * 解析 对应探头温度补偿
     *
     * @param data
     */
    public static void initTempCompen(String data) {
        for (int i = 0; i < BbqBt1xBean.getDeviceBean().getProbeBeans().size(); i++) {
            int proebId;
            String nub1;
            String nub2;
            String nub3;
            String nub4;
            String tempe;

            // Bytes 1-2 hold the compensation low byte first and are reassembled here into four
            // hex digits.
            nub3 = data.substring(4, 6);
            nub4 = data.substring(2, 4);
            tempe = nub3 + nub4;
            // Values above 340 get "ffff" prepended so the eight-digit result reads as a negative
            // 32-bit number: reply "01fbff" gives "fffb" = 65531, then "fffffffb", which the
            // BigInteger conversion below turns into -5.
            if (Integer.valueOf(tempe, 16) > 340)//负温度
            {
                nub1 = "ff";
                nub2 = "ff";
                tempe = nub1 + nub2 + tempe;
            }
            nub1 = data.substring(0, 2);
            // As in initAlarmTemp, the first byte selects which probe in the list receives the
            // value; other probes are untouched.
            proebId = Integer.valueOf(nub1, 16);
            if (proebId == BbqBt1xBean.getDeviceBean().getProbeBeans().get(i).getProbeNum()) {
                // BigInteger accepts the eight-digit string and intValue keeps its low 32 bits,
                // which is what makes the ffff prefix yield a negative int.
                BbqBt1xBean.getDeviceBean().getProbeBeans().get(i).setTempCompen(new BigInteger(tempe, 16).intValue());
            }
        }
    }

    /**
     * 设置对应探头温度补偿
     *
     * @param probeNum
     * @param tinh
     */
    public static void setTempCompen(int probeNum, int tinh) {
        if (SmartApplication.mBLE != null && Utils.gattlist != null && Utils.gattlist.size() > 0) {
            for (BluetoothGattService gattSe : Utils.gattlist) {
                if (gattSe.getUuid().toString().startsWith("0000ff00")) {//获取蓝牙通信服务
                    for (BluetoothGattCharacteristic characteristic : gattSe.getCharacteristics()) {
                        if (characteristic.getUuid().toString().startsWith("0000ff02")) {
                            String temp;
                            // For negatives, toHexString returns the eight-digit two's complement,
                            // e.g. -5 becomes "fffffffb"; only its last four digits are used
                            // below.
                            if (tinh < 0)//负数转换成16进制的补码
                                temp = Integer.toHexString(tinh);
                            else
                                temp = StringUtils.intToHex(tinh, 4);
                            // Command 09, probe byte, then the low byte and high byte taken from
                            // the end of temp, so -5 is sent as fb ff and initTempCompen reads it
                            // back as -5.
                            characteristic.setValue(StringUtils.hexStringToBytes("09" + StringUtils.intToHex(probeNum, 2) + temp.substring(temp.length() - 2) + temp.substring(temp.length() - 4, temp.length() - 2) + "000000"));
                            SmartApplication.mBLE.writeCharacteristic(characteristic);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 读取温度方式
     *
     * @param mCharacteristic
     */
    public static void getTempMethod(BluetoothGattCharacteristic mCharacteristic) {
        if (SmartApplication.mBLE != null) {
            // Command 0c asks for the temperature method setting.
            mCharacteristic.setValue(StringUtils.hexStringToBytes("0c" + "000000" + "000000"));
            SmartApplication.mBLE.writeCharacteristic(mCharacteristic);
        }
    }

    /**
     * 读取报警声音开启
     *
     * @param mCharacteristic
     */
    public static void getSoundSwitch(BluetoothGattCharacteristic mCharacteristic) {
        if (SmartApplication.mBLE != null) {
            // Command 0e asks for the alarm sound setting.
            mCharacteristic.setValue(StringUtils.hexStringToBytes("0e" + "000000" + "000000"));
            SmartApplication.mBLE.writeCharacteristic(mCharacteristic);
        }
    }

    /**
     * 解析报警声音开启
     *
     * @param data
     */
    public static void initSoundSwitch(String data) {
        data = data.substring(0, 2);
        // "11" means on and "5a" off; any other byte leaves the stored flag unchanged, and the
        // comparison is case-sensitive, so an upper-case "5A" reply would not match.
        if (data.equals("11")) {
            BbqBt1xBean.getDeviceBean().setSoundSwitch(true);
        } else if (data.equals("5a")) {
            BbqBt1xBean.getDeviceBean().setSoundSwitch(false);
        }
    }

    /**
     * 设置报警声音开启
     */
    public static void setSoundSwitch(boolean switchflag) {
        if (SmartApplication.mBLE != null && Utils.gattlist != null && Utils.gattlist.size() > 0) {
            for (BluetoothGattService gattSe : Utils.gattlist) {
                if (gattSe.getUuid().toString().startsWith("0000ff00")) {//获取蓝牙通信服务
                    for (BluetoothGattCharacteristic characteristic : gattSe.getCharacteristics()) {
                        if (characteristic.getUuid().toString().startsWith("0000ff02")) {
                            if (switchflag) {//开
                                // Uses the same two codes that initSoundSwitch recognises, under
                                // command 0D.
                                characteristic.setValue(StringUtils.hexStringToBytes("0D" + "11" + "0000" + "000000"));
                            } else {
                                characteristic.setValue(StringUtils.hexStringToBytes("0D" + "5A" + "0000" + "000000"));
                            }
                            SmartApplication.mBLE.writeCharacteristic(characteristic);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 读取固件
     *
     * @param mCharacteristic
     */
    public static void getFirmwareVersion(BluetoothGattCharacteristic mCharacteristic) {
        if (SmartApplication.mBLE != null) {
            // Command 0f asks for the firmware version.
            mCharacteristic.setValue(StringUtils.hexStringToBytes("0f" + "000000" + "000000"));
            SmartApplication.mBLE.writeCharacteristic(mCharacteristic);
        }
    }

    /**
     * 解析固件
     *
     * @param data
     */
    public static void initFirmwareVersion(String data) {
        // The entire reply string is handed to StringUtils.hex2Str and stored as the version text,
        // with no trimming or length check here.
        String firmwareVersion = StringUtils.hex2Str(data);
        BbqBt1xBean.getDeviceBean().setFirmwareVersion(firmwareVersion);
    }

    /**
     * 读取显示时间
     *
     * @param mCharacteristic
     */
    public static void getDisplayTime(BluetoothGattCharacteristic mCharacteristic) {
        if (SmartApplication.mBLE != null) {
            // Command 11 asks for the display time.
            mCharacteristic.setValue(StringUtils.hexStringToBytes("11" + "000000" + "000000"));
            SmartApplication.mBLE.writeCharacteristic(mCharacteristic);
        }
    }
    /**
     * 解析显示时间 - 写入命令之后 拿到的返回值
     *
     * @param data
     */
    public static void initDisplayTime(String data) {
        // Only the first reply byte is used, giving a value from 0 to 255.
        data = data.substring(0, 2);
        int displayTime = Integer.valueOf(data, 16);
        BbqBt1xBean.getDeviceBean().setDisplayTime(displayTime);
    }


    /**
     * 读取多个设置
     *
     * @param mCharacteristic
     */
    public static void getMultipleSettings(BluetoothGattCharacteristic mCharacteristic) {
        if (SmartApplication.mBLE != null) {
            // Command 12 asks for several settings in one frame.
            mCharacteristic.setValue(StringUtils.hexStringToBytes("12" + "000000" + "000000"));
            SmartApplication.mBLE.writeCharacteristic(mCharacteristic);
        }
    }

    /**
     * 解析多个设置
     *
     * @param data
     */
    public static void initMultipleSettings(String data) {
        // Byte layout, each field decoded like its single-setting parser: byte 0 unit, byte 1
        // sound switch, byte 2 brightness, bytes 3-4 sleep time low byte first, byte 5 rounding
        // method; the string needs at least twelve hex digits.
        String tempUnit;
        tempUnit = data.substring(0, 2);
        if (tempUnit.equals("46")) {
            BbqBt1xBean.getDeviceBean().setUnit("℉");
        } else {
            BbqBt1xBean.getDeviceBean().setUnit("℃");
        }
        tempUnit = data.substring(2, 4);
        if (tempUnit.equals("11")) {
            BbqBt1xBean.getDeviceBean().setSoundSwitch(true);
        } else if (tempUnit.equals("5a")) {
            BbqBt1xBean.getDeviceBean().setSoundSwitch(false);
        }
        tempUnit = data.substring(4, 6);
        int displayBrightness = Integer.valueOf(tempUnit, 16);
        BbqBt1xBean.getDeviceBean().setBrightness(displayBrightness);
        tempUnit = data.substring(6, 8);
        String nub2 = data.substring(8, 10);
        // Bytes 3 and 4 are swapped as in initSleepTime, so "1e" followed by "00" gives 30.
        tempUnit = nub2 + tempUnit;
        int sleepTime = Integer.valueOf(tempUnit, 16);
        BbqBt1xBean.getDeviceBean().setSleepTime(sleepTime);
        tempUnit = data.substring(10, 12);
        // Rounding codes map 44 to 0, 11 to 1 and 45 to 2; any other byte leaves the stored method
        // unchanged.
        if (tempUnit.equals("44")) {
            BbqBt1xBean.getDeviceBean().setRoundMethod(0);
        } else if (tempUnit.equals("11")) {
            BbqBt1xBean.getDeviceBean().setRoundMethod(1);
        } else if (tempUnit.equals("45")) {
            BbqBt1xBean.getDeviceBean().setRoundMethod(2);
        }
    }

    /**
     * 读取各个探头的开启状态
     */
    public static void getAlertState(BluetoothGattCharacteristic mCharacteristic) {
        if (SmartApplication.mBLE != null) {
            // Reads the probe-state characteristic directly; initAlertState decodes the value.
            SmartApplication.mBLE.readCharacteristic(mCharacteristic);
        }
    }

    /**
     * 解析各个探头的开启状态
     *
     * @param data
     * @param barbecueBean
     */
    public static void initAlertState(String data, BbqBt1xBean barbecueBean) {
        // A null reply is ignored; otherwise only the last byte is used, as a bitmask where bit
        // probeNum-1 holds that probe's state.
        if (data != null) {
            String hexstate = data.substring(data.length() - 2);
            int decstate = Integer.valueOf(hexstate, 16);
            for (int i = 0; i < barbecueBean.getProbeBeans().size(); i++) {
                // With last byte "05" (binary 101), probes 1 and 3 are switched on and probe 2
                // off, since the shift brings the probe's bit to the lowest place and % 2 tests
                // it.
                if ((decstate >> barbecueBean.getProbeBeans().get(i).getProbeNum() - 1) % 2 == 1)
                    barbecueBean.getProbeBeans().get(i).setAlertState(true);
                else
                    barbecueBean.getProbeBeans().get(i).setAlertState(false);
            }
        }
    }

    /**
     * 解析各个探头的开启状态
     *
     * @param data
     */
    public static void initAlertState(String data) {
        // Same decoding as the two-argument overload, but it updates the shared device bean
        // instead of a bean supplied by the caller.
        if (data != null) {
            String hexstate = data.substring(data.length() - 2);
            int decstate = Integer.valueOf(hexstate, 16);
            for (int i = 0; i < BbqBt1xBean.getDeviceBean().getProbeBeans().size(); i++) {
                if ((decstate >> BbqBt1xBean.getDeviceBean().getProbeBeans().get(i).getProbeNum() - 1) % 2 == 1)
                    BbqBt1xBean.getDeviceBean().getProbeBeans().get(i).setAlertState(true);
                else
                    BbqBt1xBean.getDeviceBean().getProbeBeans().get(i).setAlertState(false);
            }
        }
    }

    /**
     * 设置各个探头的开启状态
     */
    public static void setAlertState() {
        if (SmartApplication.mBLE != null && Utils.gattlist != null && Utils.gattlist.size() > 0) {
            for (BluetoothGattService gattSe : Utils.gattlist) {
                if (gattSe.getUuid().toString().startsWith("0000ff00")) {//获取蓝牙通信服务
                    for (BluetoothGattCharacteristic characteristic : gattSe.getCharacteristics()) {
                        // Unlike the other setters, this one writes to the characteristic whose
                        // UUID starts with 0000ff05.
                        if (characteristic.getUuid().toString().startsWith("0000ff05")) {
                            // Builds a binary string with one digit per probe, where the digit at
                            // index length minus probeNum is bit probeNum-1 counted from the
                            // right.
                            StringBuilder temp = new StringBuilder();
                            for (int i = 0; i < BbqBt1xBean.getDeviceBean().getProbeBeans().size(); i++) {
                                temp.append("0");
                            }
                            for (int i = 0; i < BbqBt1xBean.getDeviceBean().getProbeBeans().size(); i++) {
                                if (BbqBt1xBean.getDeviceBean().getProbeBeans().get(i).isAlertState()) {
                                    // Example with four probes where probes 1 and 3 are on: "0000"
                                    // becomes "0001" and then "0101", which is 5.
                                    temp.replace(
                                            temp.length() -
                                                    BbqBt1xBean.getDeviceBean().getProbeBeans().get(i).getProbeNum(),
                                            temp.length() - BbqBt1xBean.getDeviceBean().getProbeBeans().get(i).getProbeNum() + 1,
                                            "1"
                                    );
                                }
                            }
                            // The bitmask is sent as command 02 plus one byte, so 5 goes out as 02
                            // 05; this frame is two bytes, not the seven used on 0000ff02.
                            characteristic.setValue(StringUtils.hexStringToBytes("02"
                                    + StringUtils.intToHex(Integer.valueOf(temp.toString(), 2), 2)));
                            SmartApplication.mBLE.writeCharacteristic(characteristic);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 读取设备名称
     *
     * @param mCharacteristic
     */
    public static void getDeviceName(BluetoothGattCharacteristic mCharacteristic) {
        if (SmartApplication.mBLE != null) {
            // Command fd asks for the device name.
            mCharacteristic.setValue(StringUtils.hexStringToBytes("fd" + "000000" + "000000"));
            SmartApplication.mBLE.writeCharacteristic(mCharacteristic);
        }
    }

    /**
     * 设置设备的名称
     *
     * @param nameStr
     */
    public static void setDeviceName(String nameStr) {
        if (SmartApplication.mBLE != null && Utils.gattlist != null && Utils.gattlist.size() > 0) {
            for (BluetoothGattService gattSe : Utils.gattlist) {
                if (gattSe.getUuid().toString().startsWith("0000ff00")) {//获取蓝牙通信服务
                    for (BluetoothGattCharacteristic characteristic : gattSe.getCharacteristics()) {
                        if (characteristic.getUuid().toString().startsWith("0000ff02")) {
                            // nameStr must already be hex-encoded; it is padded with "20" pairs
                            // until it has at least twelve hex digits, and longer names are sent
                            // unpadded.
                            while (nameStr.length() < 12) {
                                nameStr += "20";
                            }
                            // The name follows command fc in the same frame.
                            characteristic.setValue(StringUtils.hexStringToBytes("fc" + nameStr));
                            SmartApplication.mBLE.writeCharacteristic(characteristic);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 解析设备名称
     *
     * @param data
     */
    public static void initDeviceName(String data) {
        // As with the firmware version, the whole reply is turned into text by StringUtils.hex2Str
        // and stored as the device name.
        String deviceName = StringUtils.hex2Str(data);
        BbqBt1xBean.getDeviceBean().setDevName(deviceName);
    }

    /**
     * 读取警报铃声时长
     */
    public static void getRingTime(BluetoothGattCharacteristic mCharacteristic) {
        if (SmartApplication.mBLE != null) {
            // Command 14 asks for the alarm ring duration.
            mCharacteristic.setValue(StringUtils.hexStringToBytes("14" + "000000" + "000000"));
            SmartApplication.mBLE.writeCharacteristic(mCharacteristic);
        }
    }

    /**
     * 设置警报铃声时长
     */
    public static void setRingTime(int ringTime) {
        if (SmartApplication.mBLE != null && Utils.gattlist != null && Utils.gattlist.size() > 0) {
            for (BluetoothGattService gattSe : Utils.gattlist) {
                if (gattSe.getUuid().toString().startsWith("0000ff00")) {//获取蓝牙通信服务
                    for (BluetoothGattCharacteristic characteristic : gattSe.getCharacteristics()) {
                        if (characteristic.getUuid().toString().startsWith("0000ff02")) {
                            // Command 13 carries the ring duration as one byte in the first value
                            // position, the byte initRingTime reads.
                            characteristic.setValue(StringUtils.hexStringToBytes("13" + StringUtils.intToHex(ringTime, 2) + "0000" + "000000"));
                            SmartApplication.mBLE.writeCharacteristic(characteristic);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 解析警报铃声时长
     */
    public static void initRingTime(String data) {
        // Only the first reply byte is stored, so the duration ranges from 0 to 255.
        data = data.substring(0, 2);
        int ringTime = Integer.valueOf(data, 16);
        BbqBt1xBean.getDeviceBean().setRingTime(ringTime);
    }
}
