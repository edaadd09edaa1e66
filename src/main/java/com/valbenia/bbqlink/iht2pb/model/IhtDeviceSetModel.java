/*
 * Builds Bluetooth LE command frames that change a device's settings, and parses the device's hex
 * message strings into the shared Iht2pbBean device state. Each setter builds a hex payload, puts
 * a fixed header literal in front of it, and appends StringUtils.CheckSum of that hex. It then
 * writes the bytes to each characteristic with a 0000ffe9 UUID prefix inside each service with a
 * 0000ffe0 prefix, using SmartApplication.mBLE and Utils.gattlist. bleSetTempUnit and
 * bleSetMCUSound share the static Iht2pbDataUtil.last01 bit string with bleParseDevSetSwitch. A
 * status message must therefore be parsed before those two setters run, because they flip one bit
 * of the stored string and resend all of it. The parsers read fixed character offsets of the hex
 * message.
 */
package com.valbenia.bbqlink.iht2pb.model;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.base.base.utils.Utils;
import com.valbenia.bbqlink.iht2pb.bean.Iht2pbBean;
import com.valbenia.bbqlink.iht2pb.bean.Iht2pbProbeBean;
import com.valbenia.bbqlink.iht2pb.utils.Iht2pbDataUtil;
import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.mvp.model.BaseModel;

import java.util.Iterator;

/**
 * Has no fields, so every read and write goes through static shared objects, and all instances see
 * the same device state.
 */
public class IhtDeviceSetModel extends BaseModel implements IIhtDeviceSetModel {

    public IhtDeviceSetModel(Context context, SafeHandler mMainHandler) {
        super(context, mMainHandler);
    }

    @Override
    public void bleSetTempUnit(String value) {
        // last01 must already hold the bit string stored by bleParseDevSetSwitch, because a null
        // value makes the StringBuffer constructor throw. Bit index 4 is the unit flag that the
        // parser reads back.
        String str = Iht2pbDataUtil.last01;
        StringBuffer stringBuffer = new StringBuffer(str);
        // Any value other than "c" or "f" leaves the bit unchanged, but the frame is still built
        // and sent.
        if ("c".equals(value)) {
            stringBuffer.replace(4, 5, "1");
        } else if ("f".equals(value)) {
            stringBuffer.replace(4, 5, "0");
        }
        // The shared string is updated before any write happens, so if nothing is sent below, the
        // local bits and the device disagree until the next status message is parsed.
        Iht2pbDataUtil.last01 = stringBuffer.toString();
        // The edited bit string is turned back into hex and placed after the fixed header, and
        // CheckSum is computed over the whole header-plus-payload hex before it is appended.
        String result = "55aa0101" + StringUtils.binary2Hex(stringBuffer.toString());
        String checkSum = StringUtils.CheckSum(result);
        String cmd = result + checkSum;
        // If mBLE is null, or gattlist is null or empty, the frame is built but dropped without
        // any error.
        if (SmartApplication.mBLE != null) {
            if (Utils.gattlist != null && !Utils.gattlist.isEmpty()) {
                for (BluetoothGattService gattService : Utils.gattlist) {
                    // In a service whose UUID starts with 0000ffe0, the frame is set on and
                    // written to the characteristic whose UUID starts with 0000ffe9.
                    if (gattService.getUuid().toString().startsWith("0000ffe0")) {
                        // get characteristic when UUID matches RX/TX UUID
                        Iterator it = gattService.getCharacteristics().iterator();
                        while (it.hasNext()) {
                            BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) it.next();
                            // Matching is by prefix, and the loop does not stop at the first hit,
                            // so each matching characteristic in each matching service gets its
                            // own write.
                            if (characteristic.getUuid().toString().startsWith("0000ffe9")) {
                                characteristic.setValue(StringUtils.hexStringToBytes(cmd));
                                SmartApplication.mBLE.writeCharacteristic(characteristic);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void bleSetMCUSound(boolean bool) {
        // Bit index 3 is the flag that bleParseDevSetSwitch copies into setBeeSwitch, and it has
        // the same precondition on last01 as bleSetTempUnit.
        String str = Iht2pbDataUtil.last01;
        StringBuffer stringBuffer = new StringBuffer(str);
        // Writing "1" for true matches the parser, which treats 1 at this index as switched on.
        if (bool) {
            stringBuffer.replace(3, 4, "1");
        } else {
            stringBuffer.replace(3, 4, "0");
        }
        // As in bleSetTempUnit, the shared string changes even when the send below is skipped.
        Iht2pbDataUtil.last01 = stringBuffer.toString();

        String result = "55aa0101" + StringUtils.binary2Hex(stringBuffer.toString());
        String checkSum = StringUtils.CheckSum(result);
        String cmd = result + checkSum;
        if (SmartApplication.mBLE != null) {
            if (Utils.gattlist != null && !Utils.gattlist.isEmpty()) {
                for (BluetoothGattService gattService : Utils.gattlist) {
                    if (gattService.getUuid().toString().startsWith("0000ffe0")) {
                        // get characteristic when UUID matches RX/TX UUID
                        Iterator it = gattService.getCharacteristics().iterator();
                        while (it.hasNext()) {
                            BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) it.next();
                            if (characteristic.getUuid().toString().startsWith("0000ffe9")) {
                                characteristic.setValue(StringUtils.hexStringToBytes(cmd));
                                SmartApplication.mBLE.writeCharacteristic(characteristic);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void bleSetBgLightTime(int value) {
        // The value becomes lowercase hex and is padded to two digits: 5 gives "05" and the frame
        // "55aa150105" plus checksum, while 200 gives "c8". Values above 255 or below zero give
        // more than two hex digits.
        String cmd1 = Integer.toHexString(value);
        if (cmd1.length() < 2) {
            cmd1 = "0" + cmd1;
        }
        // Unlike the switch setters, this one does not touch last01, so it can run before any
        // status message is parsed.
        String cmd2 = "55aa1501" + cmd1;
        String cmd3 = StringUtils.CheckSum(cmd2);
        String cmd = cmd2 + cmd3;
        if (SmartApplication.mBLE != null) {
            if (Utils.gattlist != null && !Utils.gattlist.isEmpty()) {
                for (BluetoothGattService gattService : Utils.gattlist) {
                    if (gattService.getUuid().toString().startsWith("0000ffe0")) {
                        // get characteristic when UUID matches RX/TX UUID
                        Iterator it = gattService.getCharacteristics().iterator();
                        while (it.hasNext()) {
                            BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) it.next();
                            if (characteristic.getUuid().toString().startsWith("0000ffe9")) {
                                characteristic.setValue(StringUtils.hexStringToBytes(cmd));
                                SmartApplication.mBLE.writeCharacteristic(characteristic);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void bleSetProbeCalibration(byte probeCal) {
        // The byte goes through a one-element array, so the helper's hex form of a negative offset
        // carries the sign in two's complement, which bleParseProbeTempCorrection undoes when it
        // reads the value back.
        String cmd1 = StringUtils.bytesToHexString(new byte[]{probeCal});
        // Pads the hex to two digits in case the helper returns a single digit, so the payload is
        // always at least one full byte.
        if (cmd1.length() < 2) {
            cmd1 = "0" + cmd1;
        }
        // This header literal is the only difference from bleSetExp1Calibration and
        // bleSetExp2Calibration.
        String cmd2 = "55aa1201" + cmd1;
        String cmd3 = StringUtils.CheckSum(cmd2);
        String cmd = cmd2 + cmd3;
        if (SmartApplication.mBLE != null) {
            if (Utils.gattlist != null && !Utils.gattlist.isEmpty()) {
                for (BluetoothGattService gattService : Utils.gattlist) {
                    if (gattService.getUuid().toString().startsWith("0000ffe0")) {
                        // get characteristic when UUID matches RX/TX UUID
                        Iterator it = gattService.getCharacteristics().iterator();
                        while (it.hasNext()) {
                            BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) it.next();
                            if (characteristic.getUuid().toString().startsWith("0000ffe9")) {
                                characteristic.setValue(StringUtils.hexStringToBytes(cmd));
                                SmartApplication.mBLE.writeCharacteristic(characteristic);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void bleSetExp1Calibration(byte exp1cal) {
        // Encoded the same way as the probe calibration, including the two-digit padding.
        String cmd1 = StringUtils.bytesToHexString(new byte[]{exp1cal});
        if (cmd1.length() < 2) {
            cmd1 = "0" + cmd1;
        }
        // Header literal matching the one that bleParseExp1TempCorrection's offsets expect only by
        // convention, since the parser does not check it.
        String cmd2 = "55aa1301" + cmd1;
        String cmd3 = StringUtils.CheckSum(cmd2);
        String cmd = cmd2 + cmd3;
        if (SmartApplication.mBLE != null) {
            if (Utils.gattlist != null && !Utils.gattlist.isEmpty()) {
                for (BluetoothGattService gattService : Utils.gattlist) {
                    if (gattService.getUuid().toString().startsWith("0000ffe0")) {
                        // get characteristic when UUID matches RX/TX UUID
                        Iterator it = gattService.getCharacteristics().iterator();
                        while (it.hasNext()) {
                            BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) it.next();
                            if (characteristic.getUuid().toString().startsWith("0000ffe9")) {
                                characteristic.setValue(StringUtils.hexStringToBytes(cmd));
                                SmartApplication.mBLE.writeCharacteristic(characteristic);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void bleSetExp2Calibration(byte exp2cal) {
        // Encoded the same way as the other calibration setters.
        String cmd1 = StringUtils.bytesToHexString(new byte[]{exp2cal});
        if (cmd1.length() < 2) {
            cmd1 = "0" + cmd1;
        }
        String cmd2 = "55aa1401" + cmd1;
        String cmd3 = StringUtils.CheckSum(cmd2);
        String cmd = cmd2 + cmd3;
        if (SmartApplication.mBLE != null) {
            if (Utils.gattlist != null && !Utils.gattlist.isEmpty()) {
                for (BluetoothGattService gattService : Utils.gattlist) {
                    if (gattService.getUuid().toString().startsWith("0000ffe0")) {
                        // get characteristic when UUID matches RX/TX UUID
                        Iterator it = gattService.getCharacteristics().iterator();
                        while (it.hasNext()) {
                            BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) it.next();
                            if (characteristic.getUuid().toString().startsWith("0000ffe9")) {
                                characteristic.setValue(StringUtils.hexStringToBytes(cmd));
                                SmartApplication.mBLE.writeCharacteristic(characteristic);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void bleParseDevSetSwitch(String msg) {
        // Characters 4 and 5 of the message are one hex byte of switches. For example, if it
        // expands to 10110000, alarms 0 and 2 are on, alarm 1 is off, the beeper is on, bit 4 is 0
        // so the unit is Fahrenheit, and hold, power and the last bit are off.
        String devSetData = msg.substring(4, 6);
        //1.将16进制内容转为2进制
        String binaryString = StringUtils.hex2Binary(devSetData);
        //2.报警1开关
        Iht2pbDataUtil.last01 = binaryString;
        // Expects at least three probe beans at indexes 0 to 2; if there are fewer, get throws.
        if (Integer.valueOf(binaryString.substring(0, 1)) == 1) {
            Iht2pbBean.getDeviceBean().getProbeBeans().get(0).setAlarmSwitch(true);
        } else {
            Iht2pbBean.getDeviceBean().getProbeBeans().get(0).setAlarmSwitch(false);
        }
        //3.报警2开关
        if (Integer.valueOf(binaryString.substring(1, 2)) == 1) {
            Iht2pbBean.getDeviceBean().getProbeBeans().get(1).setAlarmSwitch(true);
        } else {
            Iht2pbBean.getDeviceBean().getProbeBeans().get(1).setAlarmSwitch(false);
        }
        //4.报警3开关
        if (Integer.valueOf(binaryString.substring(2, 3)) == 1) {
            Iht2pbBean.getDeviceBean().getProbeBeans().get(2).setAlarmSwitch(true);
        } else {
            Iht2pbBean.getDeviceBean().getProbeBeans().get(2).setAlarmSwitch(false);
        }
        //5.蜂鸣器开关
        if (Integer.valueOf(binaryString.substring(3, 4)) == 1) {
            Iht2pbBean.getDeviceBean().setBeeSwitch(true);
        } else {
            Iht2pbBean.getDeviceBean().setBeeSwitch(false);
        }
        //6.温度单位
        if (Integer.valueOf(binaryString.substring(4, 5)) == 1) {
            Iht2pbBean.getDeviceBean().setUnitF(false);
        } else {
            Iht2pbBean.getDeviceBean().setUnitF(true);
        }
        //7.停摄影还是预存
        if (Integer.valueOf(binaryString.substring(5, 6)) == 1) {
            Iht2pbBean.getDeviceBean().setTempHold(true);
        } else {
            Iht2pbBean.getDeviceBean().setTempHold(false);
        }
        //8.关机/开机
        if (Integer.valueOf(binaryString.substring(6, 7)) == 1) {
            Iht2pbBean.getDeviceBean().setPower(true);
        } else {
            Iht2pbBean.getDeviceBean().setPower(false);
        }
        //10.锁机/解锁
        if (Integer.valueOf(binaryString.substring(binaryString.length() - 1, binaryString.length())) == 1) {
            Iht2pbBean.getDeviceBean().setSwChannel(true);
        } else {
            Iht2pbBean.getDeviceBean().setSwChannel(false);
        }
    }

    @Override
    public void bleParseProbeTemp(String msg) {
        // Characters 4 to 7 are kept as a raw four-digit hex string; no number conversion happens
        // here.
        String data = msg.substring(4, 8);
        if (data != null) {
            // The type code in characters 0 and 1 must match the unit last parsed by
            // bleParseDevSetSwitch: "03" when Fahrenheit, "02" otherwise. A message with a code
            // that does not match is ignored.
            if (Iht2pbBean.getDeviceBean().isUnitF()) {
                if (msg.substring(0, 2).equals("03")) {
                    Iht2pbBean.getDeviceBean().getProbeBeans().get(0).setCurrentTemp(data);
                }
            } else {
                if (msg.substring(0, 2).equals("02")) {
                    Iht2pbBean.getDeviceBean().getProbeBeans().get(0).setCurrentTemp(data);
                }
            }
        }
    }

    @Override
    public void bleParseP1Temp(String msg) {
        String data = msg.substring(4, 8);
        if (data != null) {
            // Same rule for probe index 1, with "05" when Fahrenheit and "04" otherwise.
            if (Iht2pbBean.getDeviceBean().isUnitF()) {
                if (msg.substring(0, 2).equals("05")) {
                    Iht2pbBean.getDeviceBean().getProbeBeans().get(1).setCurrentTemp(data);
                }
            } else {
                if (msg.substring(0, 2).equals("04")) {
                    Iht2pbBean.getDeviceBean().getProbeBeans().get(1).setCurrentTemp(data);
                }
            }
        }
    }

    @Override
    public void bleParseP2Temp(String msg) {
        String data = msg.substring(4, 8);
        if (data != null) {
            // Same rule for probe index 2, with "07" when Fahrenheit and "06" otherwise.
            if (Iht2pbBean.getDeviceBean().isUnitF()) {
                if (msg.substring(0, 2).equals("07")) {
                    Iht2pbBean.getDeviceBean().getProbeBeans().get(2).setCurrentTemp(data);
                }
            } else {
                if (msg.substring(0, 2).equals("06")) {
                    Iht2pbBean.getDeviceBean().getProbeBeans().get(2).setCurrentTemp(data);
                }
            }
        }
    }

    @Override
    public void bleParseProbeTempCorrection(String msg) {
        // Characters 4 and 5 hold one signed byte. For example, "fd" parses to 253, the cast makes
        // it -3, and "-3" is stored, while "0a" stores "10".
        String probeData = msg.substring(4, 6);
        // narrowing to byte keeps the sign of negative offsets
        byte calbyte = (byte) Integer.parseInt(probeData, 16);
        Iht2pbBean.getDeviceBean().setProbeCalibration(calbyte + "");
    }

    @Override
    public void bleParseExp1TempCorrection(String msg) {
        String data = msg.substring(4, 6);
        // Same signed decoding as the probe correction, so "ff" is stored as "-1".
        byte calbyte = (byte) Integer.parseInt(data, 16);
        Iht2pbBean.getDeviceBean().setExp1Calibration(calbyte + "");
    }

    @Override
    public void bleParseExp2TempCorrection(String msg) {
        String data = msg.substring(4, 6);
        // Same signed decoding, stored as a decimal string through setExp2Calibration.
        byte calbyte = (byte) Integer.parseInt(data, 16);
        Iht2pbBean.getDeviceBean().setExp2Calibration(calbyte + "");
    }

    @Override
    public void bleParseBGLightTime(String msg) {
        String data = msg.substring(4, 6);
        // The time is unsigned, so a value above 127, such as "c8", is stored as 200.
        byte calbyte = (byte) Integer.parseInt(data, 16);
        int data2 = calbyte & 0xff;
        // Stored as a decimal string, the inverse of bleSetBgLightTime's hex encoding for values 0
        // to 255.
        Iht2pbBean.getDeviceBean().setBgLightTime(data2 + "");
    }

    /**
     * Nothing to release, because the class keeps no fields or listeners of its own.
     */
    @Override
    public void onDestroy() {

    }
}
