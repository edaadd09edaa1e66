/*
 * Drives a three-probe Bluetooth LE thermometer. It turns on notifications, asks for a full data
 * dump, decodes hex reply frames into the shared Iht2pbBean device singleton, sends setting frames
 * and logs probe temperatures to SQLite. Each bleParse method gets a frame as a hex string with
 * its payload from character 4: the temperature parsers compare the first two characters as a
 * frame code, and the text parsers read a byte count from characters 2-3. Bit-field payloads are
 * expanded with StringUtils.hex2Binary and read one digit per flag. The switch frame's bits are
 * kept in Iht2pbDataUtil.last01 so bleSetHoldTemp can change one flag and resend the rest, and the
 * temperature parsers depend on the unit flag that same frame sets.
 */
package com.valbenia.bbqlink.iht2pb.model;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ContentValues;
import android.content.Context;

import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.base.base.utils.Utils;
import com.valbenia.bbqlink.iht2pb.bean.Iht2pbBean;
import com.valbenia.bbqlink.iht2pb.bean.Iht2pbProbeBean;
import com.valbenia.bbqlink.bgbt1x.database.DbHelper;
import com.valbenia.bbqlink.iht2pb.utils.Iht2pbDataUtil;
import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.mvp.model.BaseModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Keeps no fields of its own; parsed state lives in the static Iht2pbBean.getDeviceBean() and
 * Iht2pbDataUtil.last01, so every instance reads and writes the same device.
 */
public class Iht2pbModel extends BaseModel implements IIht2pbModel {

    public Iht2pbModel(Context context, SafeHandler handler) {
        super(context, handler);
    }


    /**
     * Nothing to release here; the save methods close their own database helpers before returning.
     */
    @Override
    public void onDestroy() {

    }

    @Override
    public void bleSetCharacteristicNotify(BluetoothGattCharacteristic gattCharacteristic) {
        // Descriptors are written only when the local notification switch succeeds; otherwise the
        // method returns without touching the peripheral.
        if (SmartApplication.mBLE.setCharacteristicNotification(gattCharacteristic, true)) {
            List<BluetoothGattDescriptor> descriptors = gattCharacteristic.getDescriptors();
            if (descriptors != null && descriptors.size() > 0) {
                // Every descriptor of the characteristic gets the enable-notification value, not
                // just one.
                for (BluetoothGattDescriptor descriptor : descriptors) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    SmartApplication.mBLE.writeDescriptor(descriptor);
                }
            }
        }
    }

    @Override
    public void bleGetAllData(BluetoothGattCharacteristic gattCharacteristic) {
        // Sends one fixed frame on the given characteristic; nothing is read back here.
        gattCharacteristic.setValue(StringUtils.hexStringToBytes("55aa19010019"));
        SmartApplication.mBLE.writeCharacteristic(gattCharacteristic);
    }

    @Override
    public void bleParseDevSetSwitch(String str) {
        // The payload byte at characters 4-5 becomes a string of binary digits read left to right,
        // so index 0 is the most significant bit when eight digits come back.
        String s = StringUtils.hex2Binary(str.substring(4, 6));

        // Kept so bleSetHoldTemp can resend this byte with only the hold flag changed, so a switch
        // frame should be parsed before any hold change is sent.
        Iht2pbDataUtil.last01 = s;

        // Digits 0-2 are the alarm switches of probe beans 0, 1 and 2; get throws if the device
        // has fewer than three probe beans.
        if (Integer.valueOf(s.substring(0,1)) == 1){
            Iht2pbBean.getDeviceBean().getProbeBeans().get(0).setAlarmSwitch(true);
        }else {
            Iht2pbBean.getDeviceBean().getProbeBeans().get(0).setAlarmSwitch(false);
        }

        if (Integer.valueOf(s.substring(1,2)) == 1){
            Iht2pbBean.getDeviceBean().getProbeBeans().get(1).setAlarmSwitch(true);
        }else {
            Iht2pbBean.getDeviceBean().getProbeBeans().get(1).setAlarmSwitch(false);
        }

        if (Integer.valueOf(s.substring(2,3)) == 1){
            Iht2pbBean.getDeviceBean().getProbeBeans().get(2).setAlarmSwitch(true);
        }else {
            Iht2pbBean.getDeviceBean().getProbeBeans().get(2).setAlarmSwitch(false);
        }

        if (Integer.valueOf(s.substring(3,4)) == 1){
            Iht2pbBean.getDeviceBean().setBeeSwitch(true);
        }else {
            Iht2pbBean.getDeviceBean().setBeeSwitch(false);
        }

        // Inverted flag: a 1 means Celsius, so unitF is set false, and the temperature parsers
        // below use unitF to pick which frame code they accept.
        if (Integer.valueOf(s.substring(4,5)) == 1){
            Iht2pbBean.getDeviceBean().setUnitF(false);
        }else {
            Iht2pbBean.getDeviceBean().setUnitF(true);
        }

        if (Integer.valueOf(s.substring(5,6)) == 1){
            Iht2pbBean.getDeviceBean().setTempHold(true);
        }else {
            Iht2pbBean.getDeviceBean().setTempHold(false);
        }

        if (Integer.valueOf(s.substring(6,7)) == 1){
            Iht2pbBean.getDeviceBean().setPower(true);
        }else {
            Iht2pbBean.getDeviceBean().setPower(false);
        }

        // The channel switch comes from the last digit rather than a fixed index, which is index 7
        // for an eight-digit string.
        if (Integer.valueOf(s.substring(s.length()-1,s.length())) == 1){
            Iht2pbBean.getDeviceBean().setSwChannel(true);
        }else {
            Iht2pbBean.getDeviceBean().setSwChannel(false);
        }
    }

    /**
     * Only the code for the current unit is stored: with unitF true just "03" is kept, otherwise
     * just "02", so the other unit's reading is dropped. The value stays as four raw hex
     * characters and is converted in the save methods.
     */
    @Override
    public void bleParseProbeTemp(String str) {
        String s = str.substring(4, 8);
        if (s != null) {
            if (Iht2pbBean.getDeviceBean().isUnitF()) {
                if (str.substring(0, 2).equals("03")) {
                    Iht2pbBean.getDeviceBean().getProbeBeans().get(0).setCurrentTemp(s);
                }
            } else {
                if (str.substring(0, 2).equals("02")) {
                    Iht2pbBean.getDeviceBean().getProbeBeans().get(0).setCurrentTemp(s);
                }
            }

        }
    }

    /**
     * Same scheme as bleParseProbeTemp for probe bean 1, with code "05" in Fahrenheit and "04" in
     * Celsius.
     */
    @Override
    public void bleParseP1Temp(String str) {
        String s = str.substring(4, 8);
        if (s != null) {
            if (Iht2pbBean.getDeviceBean().isUnitF()){
                if (str.substring(0, 2).equals("05")) {
                    Iht2pbBean.getDeviceBean().getProbeBeans().get(1).setCurrentTemp(s);
                }
            } else {
                if (str.substring(0, 2).equals("04")) {
                    Iht2pbBean.getDeviceBean().getProbeBeans().get(1).setCurrentTemp(s);
                }
            }

        }
    }

    /**
     * Same scheme for probe bean 2, with code "07" in Fahrenheit and "06" in Celsius.
     */
    @Override
    public void bleParseP2Temp(String str) {
        String s = str.substring(4, 8);
        if (s != null) {
            if (Iht2pbBean.getDeviceBean().isUnitF()){
                if (str.substring(0, 2).equals("07")) {
                    Iht2pbBean.getDeviceBean().getProbeBeans().get(2).setCurrentTemp(s);
                }
            } else {
                if (str.substring(0, 2).equals("06")) {
                    Iht2pbBean.getDeviceBean().getProbeBeans().get(2).setCurrentTemp(s);
                }
            }

        }
    }

    /**
     * Hold temperatures are not filtered by unit: codes "08", "09" and "0a" go to probe beans 0, 1
     * and 2, and any other code is ignored. The match is case-sensitive, so "0A" would not be
     * stored.
     */
    @Override
    public void bleParseProbeHoldTemp(String str) {
        String s = str.substring(4, 8);
        if (s != null) {
            if (str.substring(0,2).equals("08")){
                Iht2pbBean.getDeviceBean().getProbeBeans().get(0).setHoldTemp(s);
            } else if (str.substring(0,2).equals("09")){
                Iht2pbBean.getDeviceBean().getProbeBeans().get(1).setHoldTemp(s);
            } else if (str.substring(0,2).equals("0a")){
                Iht2pbBean.getDeviceBean().getProbeBeans().get(2).setHoldTemp(s);
            }
        }
    }

    @Override
    public void bleParseTempAndCountDownTimeAlarm(String str) {
        // Same bit expansion as the switch frame.
        String s = StringUtils.hex2Binary(str.substring(4, 6));

        // The first two digits form a number from 0 to 3, for example "10" gives 2.
        int exProbState = Integer.parseInt(s.substring(0, 2), 2);
        Iht2pbBean.getDeviceBean().setExProbeState(exProbState);

        int countDownRun = Integer.valueOf(s.substring(2, 3));
        int countDownAlarm = Integer.valueOf(s.substring(3, 4));

        // Digits 4, 5 and 6 are the alarm flags of external probe 2, external probe 1 and the main
        // probe, in that order.
        if (Integer.valueOf(s.substring(4,5)) == 1){
            Iht2pbBean.getDeviceBean().setExp2TempAlarm(true);
        }else {
            Iht2pbBean.getDeviceBean().setExp2TempAlarm(false);
        }

        if (Integer.valueOf(s.substring(5,6)) == 1){
            Iht2pbBean.getDeviceBean().setExp1TempAlarm(true);
        }else {
            Iht2pbBean.getDeviceBean().setExp1TempAlarm(false);
        }

        if (Integer.valueOf(s.substring(6,7)) == 1){
            Iht2pbBean.getDeviceBean().setProbeTempAlarm(true);
        }else {
            Iht2pbBean.getDeviceBean().setProbeTempAlarm(false);
        }
    }


    @Override
    public void bleParseFaultAndDevState(String str) {
        String s = StringUtils.hex2Binary(str.substring(4, 6));
        // The top three digits give a battery level from 0 to 7. With "10100101" the battery is 5,
        // backlight and charging are off, and faults are set on probe beans 2 and 0 but cleared on
        // bean 1.
        int battery = Integer.parseInt(s.substring(0,3), 2);
        Iht2pbBean.getDeviceBean().setBattery(battery);

        if (Integer.valueOf(s.substring(3,4)) == 1){
            Iht2pbBean.getDeviceBean().setBgLight(true);
        }else {
            Iht2pbBean.getDeviceBean().setBgLight(false);
        }

        if (Integer.valueOf(s.substring(4,5)) == 1){
            Iht2pbBean.getDeviceBean().setCharging(true);
        }else {
            Iht2pbBean.getDeviceBean().setCharging(false);
        }

        // Fault digits run in reverse probe order: index 5 is probe bean 2, index 6 is bean 1,
        // index 7 is bean 0.
        if (Integer.valueOf(s.substring(5,6)) == 1){
            Iht2pbBean.getDeviceBean().getProbeBeans().get(2).setProbeFault(true);
        }else {
            Iht2pbBean.getDeviceBean().getProbeBeans().get(2).setProbeFault(false);
        }

        if (Integer.valueOf(s.substring(6,7)) == 1){
            Iht2pbBean.getDeviceBean().getProbeBeans().get(1).setProbeFault(true);
        }else {
            Iht2pbBean.getDeviceBean().getProbeBeans().get(1).setProbeFault(false);
        }

        if (Integer.valueOf(s.substring(7,8)) == 1){
            Iht2pbBean.getDeviceBean().getProbeBeans().get(0).setProbeFault(true);
        }else {
            Iht2pbBean.getDeviceBean().getProbeBeans().get(0).setProbeFault(false);
        }
    }

    @Override
    public void bleParseProbeTargetTemp(String str) {
        // Two 4-hex-character values, high at 4-8 and low at 8-12, are stored raw on probe bean 0;
        // a frame shorter than 12 characters makes substring throw.
        String hiTemp = str.substring(4, 8);
        String loTemp = str.substring(8, 12);

        if (hiTemp != null) {
            Iht2pbBean.getDeviceBean().getProbeBeans().get(0).setHighTemp(hiTemp);
        }

        if (loTemp != null) {
            Iht2pbBean.getDeviceBean().getProbeBeans().get(0).setLowTemp(loTemp);
        }
    }

    /**
     * Same layout as bleParseProbeTargetTemp, stored on probe bean 1.
     */
    @Override
    public void bleParseExp1TargetTemp(String str) {
        String hiTemp = str.substring(4, 8);
        String loTemp = str.substring(8, 12);

        if (hiTemp != null) {
            Iht2pbBean.getDeviceBean().getProbeBeans().get(1).setHighTemp(hiTemp);
        }

        if (loTemp != null) {
            Iht2pbBean.getDeviceBean().getProbeBeans().get(1).setLowTemp(loTemp);
        }
    }

    /**
     * Same layout as bleParseProbeTargetTemp, stored on probe bean 2.
     */
    @Override
    public void bleParseExp2TargetTemp(String str) {
        String hiTemp = str.substring(4, 8);
        String loTemp = str.substring(8, 12);

        if (hiTemp != null) {
            Iht2pbBean.getDeviceBean().getProbeBeans().get(2).setHighTemp(hiTemp);
        }

        if (loTemp != null) {
            Iht2pbBean.getDeviceBean().getProbeBeans().get(2).setLowTemp(loTemp);
        }

    }

    @Override
    public void bleParseDeviceName(String str) {
        // Characters 2-3 give the text length in bytes, so the end index is twice that plus the
        // 4-character header: a length of "05" takes characters 4 to 14. StringUtils.decode then
        // turns that slice into the name.
        String substring = str.substring(4, Integer.parseInt(str.substring(2, 4), 16) * 2 + 4);
        Iht2pbBean.getDeviceBean().setDevName(StringUtils.decode(substring));
    }

    @Override
    public void bleParseProbeTempCorrection(String str) {
        // The cast to byte makes the value signed: "fe" parses to 254 and becomes -2, while "05"
        // stays 5. The result is stored as a decimal string.
        String substring = str.substring(4, 6);
        //温度校准
        Iht2pbBean.getDeviceBean().setProbeCalibration(((byte) Integer.parseInt(substring, 16)) + "");
    }

    @Override
    public void bleParseExp1TempCorrection(String str) {
        // Same signed one-byte decoding, for external probe 1.
        String substring = str.substring(4, 6);
        //温度校准
        Iht2pbBean.getDeviceBean().setExp1Calibration(((byte) Integer.parseInt(substring, 16)) + "");
    }

    @Override
    public void bleParseExp2TempCorrection(String str) {
        // Same signed one-byte decoding, for external probe 2.
        String substring = str.substring(4, 6);
        //温度校准
        Iht2pbBean.getDeviceBean().setExp2Calibration(((byte) Integer.parseInt(substring, 16)) + "");
    }
    @Override
    public void bleParseBGLightTime(String str) {
        // Unlike the calibrations, this byte is read unsigned, so "1e" is stored as "30".
        String substring = str.substring(4, 6);
        //背光时间
        Iht2pbBean.getDeviceBean().setBgLightTime(Integer.parseInt(substring, 16) + "");
    }

    /**
     * 设置报警弹窗开关，只写 0000ffe0 服务中的 0000ffe9 特征
     */
    @Override
    public void bleSetAlarmDialogSwitch(boolean state) {
        // The single payload byte is "01" to turn the switch on and "00" to turn it off.
        String s;

        if (state) {
            s = "01";
        } else {
            s = "00";
        }

        // Nothing is sent and no error is raised if the BLE helper is missing or Utils.gattlist
        // holds no services.
        if (null != SmartApplication.mBLE) {
            if (Utils.gattlist != null && Utils.gattlist.size() > 0) {
                for (BluetoothGattService gattService : Utils.gattlist) {
                    if (gattService.getUuid().toString().startsWith("0000ffe0")) {
                        Iterator<BluetoothGattCharacteristic> iterator = gattService.getCharacteristics().iterator();
                        while (iterator.hasNext()) {
                            BluetoothGattCharacteristic characteristic = iterator.next();
                            if (characteristic.getUuid().toString().startsWith("0000ffe9")) {
                                // The frame is a header, the payload and a checksum that
                                // StringUtils.CheckSum computes over the hex text of header plus
                                // payload. Every matching characteristic gets the same write.
                                characteristic.setValue(StringUtils.hexStringToBytes("55aa1701" + s + StringUtils.CheckSum("55aa1701" + s)));
                                SmartApplication.mBLE.writeCharacteristic(characteristic);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置温度保持开关（last01 第 5 位），只写 0000ffe0 服务中的 0000ffe9 特征
     */
    @Override
    public void bleSetHoldTemp(boolean state) {

        // Starts from the last switch byte so the other seven flags go back unchanged; index 5 is
        // the same hold digit that bleParseDevSetSwitch reads.
        StringBuffer buffer = new StringBuffer(Iht2pbDataUtil.last01);

        if (state) {
            buffer.replace(5, 6, "1");
        } else {
            buffer.replace(5, 6, "0");
        }

        // The edited string is saved before sending, so a later change builds on it even if no new
        // switch frame arrives.
        Iht2pbDataUtil.last01 = buffer.toString();

        if (null != SmartApplication.mBLE) {
            if (Utils.gattlist != null && Utils.gattlist.size() > 0) {
                for (BluetoothGattService gattService : Utils.gattlist) {
                    if (gattService.getUuid().toString().startsWith("0000ffe0")) {
                        Iterator<BluetoothGattCharacteristic> iterator = gattService.getCharacteristics().iterator();
                        while (iterator.hasNext()) {
                            BluetoothGattCharacteristic characteristic = iterator.next();
                            if (characteristic.getUuid().toString().startsWith("0000ffe9")) {
                                // binary2Hex packs the bit string back to hex, and it is framed
                                // with its own header and a checksum over header plus payload, as
                                // in bleSetAlarmDialogSwitch.
                                characteristic.setValue(StringUtils.hexStringToBytes("55aa0101" + StringUtils.binary2Hex(Iht2pbDataUtil.last01) + StringUtils.CheckSum("55aa0101" + StringUtils.binary2Hex(Iht2pbDataUtil.last01))));
                                SmartApplication.mBLE.writeCharacteristic(characteristic);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void bleSaveTemp1Data() {
        // There is one database file per device address and probe number, and each calendar day
        // gets its own table named from the yyyyMMdd date and set up by inItDb.
        String probeFileName = "Iht2pb_" + Iht2pbBean.getDeviceBean().getAddress() + "_" + 2;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        SimpleDateFormat formatterDbTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);

        // Only the first online probe bean numbered 2 is logged, because the break ends the scan.
        // Nothing is written if no such probe is online.
        for (Iht2pbProbeBean probeBean : Iht2pbBean.getDeviceBean().getProbeBeans()) {
            if (probeBean.isProbeOnline()) {
                if (probeBean.getProbeNum() == 2) {
                    DbHelper dbHelper = new DbHelper(mContext, probeFileName, null, 1);
                    Date now = new Date(System.currentTimeMillis());
                    String tableName = "Iht2pb" + formatter.format(now);
                    dbHelper.inItDb(tableName);
                    ContentValues values = new ContentValues();
                    // A bean with no reading still opens and closes the database but inserts no
                    // row.
                    if (probeBean.getCurrentTemp() != null) {
                        int temp;
                        if (Iht2pbBean.getDeviceBean().isUnitF()) {
                            // shortValue reads the four hex characters as signed 16-bit, so "ff9c"
                            // becomes -100; in Fahrenheit mode that number is stored unchanged.
                            temp = Integer.valueOf(probeBean.getCurrentTemp(), 16).shortValue();
                        } else {
                            // Celsius readings are divided by ten and stored as Fahrenheit tenths.
                            // For example, "00fa" is 250, then 25.0 C, then 77.0 F, stored as 770,
                            // and "ff9c" gives -10.0 C and 140. The int cast truncates toward
                            // zero.
                            double tempC = Integer.valueOf(probeBean.getCurrentTemp(), 16).shortValue() / 10.0;
                            temp = (int) ((tempC * 1.8 + 32) * 10);
                        }
                        // Each row holds the full yyyyMMddHHmmss timestamp and the value as a
                        // string.
                        values.put("time", formatterDbTime.format(now));
                        values.put("temp", temp + "");
                        dbHelper.insert(values, tableName);
                    }
                    dbHelper.close();
                    break;
                }
            }
        }
    }

    /**
     * Same as bleSaveTemp1Data but for probe number 3, written to the file ending in _3.
     */
    @Override
    public void bleSaveTemp2Data() {
        String probeFileName = "Iht2pb_" + Iht2pbBean.getDeviceBean().getAddress() + "_" + 3;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        SimpleDateFormat formatterDbTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);

        for (Iht2pbProbeBean probeBean : Iht2pbBean.getDeviceBean().getProbeBeans()) {
            if (probeBean.isProbeOnline()) {
                if (probeBean.getProbeNum() == 3) {
                    DbHelper dbHelper = new DbHelper(mContext, probeFileName, null, 1);
                    Date now = new Date(System.currentTimeMillis());
                    String tableName = "Iht2pb" + formatter.format(now);
                    dbHelper.inItDb(tableName);
                    ContentValues values = new ContentValues();
                    if (probeBean.getCurrentTemp() != null) {
                        int temp;
                        if (Iht2pbBean.getDeviceBean().isUnitF()) {
                            temp = Integer.valueOf(probeBean.getCurrentTemp(), 16).shortValue();
                        } else {
                            double tempC = Integer.valueOf(probeBean.getCurrentTemp(), 16).shortValue() / 10.0;
                            temp = (int) ((tempC * 1.8 + 32) * 10);
                        }
                        values.put("time", formatterDbTime.format(now));
                        values.put("temp", temp + "");
                        dbHelper.insert(values, tableName);
                    }
                    dbHelper.close();
                    break;
                }
            }
        }
    }

    @Override
    public void bleGetVersion(String str) {
        // Same length-prefixed text layout as bleParseDeviceName, and the decoded text is stored
        // as the device's rom string.
        String substring1 = str.substring(4, Integer.parseInt(str.substring(2, 4), 16) * 2 + 4);

        Iht2pbBean.getDeviceBean().setRom(StringUtils.decode(substring1));
    }
}
