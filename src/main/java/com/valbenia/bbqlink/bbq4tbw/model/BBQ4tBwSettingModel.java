/*
 * Sends device settings to a multi-probe temperature device and decodes the device's replies about
 * them. Each bleSet method builds a fixed-length hex command whose first byte selects the setting.
 * It writes that command through SmartApplication.mBLE to the first characteristic whose UUID
 * starts with 0000ff02, under each service in the shared Utils.gattlist whose UUID starts with
 * 0000ff00. Each bleParse method takes a reply payload as a hex string starting at byte 1, after
 * the command byte, and stores the decoded values in the bean from Bbq4tBwBean.getDeviceBean() and
 * its probe beans. The wifi methods send the same settings as datapoint commands to a given
 * ITuyaDevice through DeviceUtils.sendCommand.
 */
package com.valbenia.bbqlink.bbq4tbw.model;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.base.base.eventbus.MessageEvent;
import com.valbenia.bbqlink.base.base.utils.DeviceUtils;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.base.base.utils.Utils;
import com.valbenia.bbqlink.bbq4tbw.bean.Bbq4tBwBean;
import com.valbenia.bbqlink.bbq4tbw.bean.ProbeBean;
import com.valbenia.bbqlink.bbq4tbw.utils.BBQ4tBwHelper;
import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.mvp.model.BaseModel;
import com.tuya.smart.sdk.api.ITuyaDevice;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Declares no fields of its own: every value it reads or writes lives in SmartApplication.mBLE,
 * Utils.gattlist or the bean from Bbq4tBwBean.getDeviceBean(), so results are seen by every other
 * user of those.
 */
public class BBQ4tBwSettingModel extends BaseModel implements IBBQ4tBwSettingModel {

    public BBQ4tBwSettingModel(Context context, SafeHandler handler) {
        super(context, handler);
    }

    @Override
    public void bleSetTempCompen(int probeNum, int tempCompen) {
        // If mBLE is null or the service list is null or empty, the method returns without sending
        // anything and without reporting it. The break below only leaves the characteristic loop,
        // so a second matching service would be written to as well; the other bleSet methods
        // follow the same pattern.
        if( SmartApplication.mBLE!=null  && Utils.gattlist!=null && Utils.gattlist.size()>0) {
            for (BluetoothGattService gattService : Utils.gattlist) {
                String sUUID = gattService.getUuid().toString();
                if (sUUID.startsWith("0000ff00")) {
                    //查找服务
                    List<BluetoothGattCharacteristic> lChar = gattService.getCharacteristics();
                    for (BluetoothGattCharacteristic gattcha : lChar) {
                        sUUID = gattcha.getUuid().toString();
                        if (sUUID.startsWith("0000ff02") ) { //查找特征值
                            // Turns the 1-based probe number into its mask bit: probe 1 gives 1,
                            // probe 3 gives 4, probe 4 gives 8.
                            int probeId = (int)Math.pow(2,probeNum-1);
                            StringBuilder strCmd = new StringBuilder("09" + StringUtils.intToHex2(probeId,2) + "0000000000");
                            // The cast keeps only the low 8 bits, so negative offsets come out in
                            // two's complement: -2 gives "fffffffe", whose last two characters
                            // "fe" are kept below, and 5 gives "5", which is padded to "05".
                            String strTemp = Integer.toHexString(((byte) tempCompen));
                            if (strTemp.length()==1){
                                strTemp = "0" + strTemp;
                            }
                            // Each probe's slot starts at character 4+(n-1)*2, right after the
                            // command byte and the mask. For probe 3 with -2, characters 8 to 10
                            // become "fe" and the slots of the other probes stay "00".
                            strCmd.replace(4+(probeNum-1)*2, 4+(probeNum-1)*2+2, strTemp.substring(strTemp.length()-2));

                            byte[] lows = StringUtils.hexStringToBytes(strCmd.toString());
                            gattcha.setValue(lows);
                            SmartApplication.mBLE.writeCharacteristic(gattcha);
                            break ;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void bleParseTempCompen(String tempCompen) {
        // BLE-序列5: 0x09 Byte 1 探针位掩码  Byte 2起：各探针温度补偿值（十六进制）
        for(int i=0;i<4;i++) {
            // Bit i of the first byte marks probe i+1 as present. For "05...", probes 1 and 3 are
            // read and probes 2 and 4 keep their stored offset.
            if((Integer.valueOf(tempCompen.substring(0,2),16)>>i)%2!=0){
                //判断该探针存在
                byte  by =  (byte)Integer.parseInt(tempCompen.substring((i+1-1)*2+2,(i+1-1)*2+4),16);
                BBQ4tBwHelper.getNumProbeBean(i+1).setTempCompen(by);
            }
        }
    }

    @Override
    public void bleSetTempUnit(String tempUnit) {
        if( SmartApplication.mBLE!=null && Utils.gattlist!=null && Utils.gattlist.size()>0) {
            for (BluetoothGattService gattService : Utils.gattlist) {
                String sUUID = gattService.getUuid().toString();
                if (sUUID.startsWith("0000ff00")) {
                    //查找服务
                    List<BluetoothGattCharacteristic> lChar = gattService.getCharacteristics();
                    for (BluetoothGattCharacteristic gattcha : lChar) {
                        sUUID = gattcha.getUuid().toString();
                        if (sUUID.startsWith("0000ff02") ) { //查找特征值
                            // ℃ is sent as 0x43 and ℉ as 0x46, the same bytes bleParseTempUnit
                            // reads back.
                            if (tempUnit.equals("\u2103")){
                                byte[] lows = StringUtils.hexStringToBytes("03430000000000");
                                gattcha.setValue(lows);
                            }else if (tempUnit.equals("\u2109")){
                                byte[] lows = StringUtils.hexStringToBytes("03460000000000");
                                gattcha.setValue(lows);
                            }
                            SmartApplication.mBLE.writeCharacteristic(gattcha);
                            break ;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void bleParseTempUnit(String tempUnit) {
        //BLE-序列5: 0x03 Byte 1 “C” =0x43 “F” =0x46
        String strTempUnit = tempUnit.substring(0,2).equals("46")?"\u2109":"\u2103";

        Bbq4tBwBean.getDeviceBean().setUnit(strTempUnit);
    }

    @Override
    public void bleSetWifiSwitch(boolean isWifiOpen) {
        if( SmartApplication.mBLE!=null && Utils.gattlist!=null && Utils.gattlist.size()>0) {
            for (BluetoothGattService gattService : Utils.gattlist) {
                String sUUID = gattService.getUuid().toString();
                if (sUUID.startsWith("0000ff00")) {
                    //查找服务
                    List<BluetoothGattCharacteristic> lChar = gattService.getCharacteristics();
                    for (BluetoothGattCharacteristic gattcha : lChar) {
                        sUUID = gattcha.getUuid().toString();
                        if (sUUID.startsWith("0000ff02") ) { //查找特征值
                            if (isWifiOpen){
                                byte[] lows = StringUtils.hexStringToBytes("12010000000000");
                                gattcha.setValue(lows);
                            }else {
                                byte[] lows = StringUtils.hexStringToBytes("12000000000000");
                                gattcha.setValue(lows);
                            }
                            SmartApplication.mBLE.writeCharacteristic(gattcha);
                            break ;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void bleParseWifiSwitch(String wifiSwitch) {
        //BLE-序列5: 0x12 Byte 1 打开=0x01 关闭=0x00
        if (wifiSwitch.substring(0,2).equals("01")){
            Bbq4tBwBean.getDeviceBean().setWifiSwitch(true);
        }else if (wifiSwitch.substring(0,2).equals("00")){
            Bbq4tBwBean.getDeviceBean().setWifiSwitch(false);
        }
    }

    @Override
    public void bleSetSoundSwitch(boolean isSoundOpen) {
        if( SmartApplication.mBLE!=null && Utils.gattlist!=null && Utils.gattlist.size()>0) {
            for (BluetoothGattService gattService : Utils.gattlist) {
                String sUUID = gattService.getUuid().toString();
                if (sUUID.startsWith("0000ff00")) {
                    //查找服务
                    List<BluetoothGattCharacteristic> lChar = gattService.getCharacteristics();
                    for (BluetoothGattCharacteristic gattcha : lChar) {
                        sUUID = gattcha.getUuid().toString();
                        if (sUUID.startsWith("0000ff02") ) { //查找特征值
                            if (isSoundOpen){
                                byte[] lows = StringUtils.hexStringToBytes("0b110000000000");
                                gattcha.setValue(lows);
                            }else {
                                byte[] lows = StringUtils.hexStringToBytes("0b5a0000000000");
                                gattcha.setValue(lows);
                            }
                            SmartApplication.mBLE.writeCharacteristic(gattcha);
                            break ;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void bleParseSoundSwitch(String soundSwitch) {
        //BLE-序列5: 0x0b Byte 1 打开=0x11 关闭=0x5a
        if (soundSwitch.substring(0,2).equals("11")){
            Bbq4tBwBean.getDeviceBean().setSoundSwitch(true);
        }else if (soundSwitch.substring(0,2).equals("5a")){
            Bbq4tBwBean.getDeviceBean().setSoundSwitch(false);
        }
    }

    @Override
    public void bleSetDisplayTime(int screenOnTime) {
        if( SmartApplication.mBLE!=null && Utils.gattlist!=null && Utils.gattlist.size()>0) {
            for (BluetoothGattService gattService : Utils.gattlist) {
                String sUUID = gattService.getUuid().toString();
                if (sUUID.startsWith("0000ff00")) {
                    //查找服务
                    List<BluetoothGattCharacteristic> lChar = gattService.getCharacteristics();
                    for (BluetoothGattCharacteristic gattcha : lChar) {
                        sUUID = gattcha.getUuid().toString();
                        if (sUUID.startsWith("0000ff02") ) { //查找特征值
                            // The time is sent low byte first. If intToHex gives "012c" for 300,
                            // the payload becomes 07 2c 01 00 00 00 00. The substrings below need
                            // at least four hex digits here.
                            String strTime = StringUtils.intToHex(screenOnTime,4);
                            byte[] lows = StringUtils.hexStringToBytes("07" + strTime.substring(2,4) + strTime.substring(0,2) + "00000000");
                            gattcha.setValue(lows);
                            SmartApplication.mBLE.writeCharacteristic(gattcha);
                            break ;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void bleParseDiaplayTime(String displayTime) {
        //BLE-序列5: 0x07 Byte 1、2 屏亮时间（十六进制，低字节在前）
        int iDisplayTime = Integer.valueOf(displayTime.substring(2,4)+displayTime.substring(0,2),16);
        Bbq4tBwBean.getDeviceBean().setDisplayTime(iDisplayTime);
    }

    @Override
    public void bleSetAlarmMode(boolean isOpen, int alarmTime) {
        if( SmartApplication.mBLE!=null && Utils.gattlist!=null && Utils.gattlist.size()>0) {
            for (BluetoothGattService gattService : Utils.gattlist) {
                String sUUID = gattService.getUuid().toString();
                if (sUUID.startsWith("0000ff00")) {
                    //查找服务
                    List<BluetoothGattCharacteristic> lChar = gattService.getCharacteristics();
                    for (BluetoothGattCharacteristic gattcha : lChar) {
                        sUUID = gattcha.getUuid().toString();
                        if (sUUID.startsWith("0000ff02") ) { //查找特征值
                            // Enabled sends mode byte 0x01 followed by the ring time as one byte.
                            // Disabled sends 0x11 and leaves the ring-time byte at zero.
                            if (isOpen){
                                byte[] lows = StringUtils.hexStringToBytes("1001"+ StringUtils.intToHex(alarmTime,2) +"00000000");
                                gattcha.setValue(lows);
                            }else {
                                byte[] lows = StringUtils.hexStringToBytes("10110000000000");
                                gattcha.setValue(lows);
                            }
                            SmartApplication.mBLE.writeCharacteristic(gattcha);
                            break ;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void bleParseAlarmMode(String mode) {
        //BLE-序列5: 0x10 Byte 1 报警=0x01 静音=0x11  Byte 2：响铃时间
        if (mode.substring(0,2).equals("01")){
            Bbq4tBwBean.getDeviceBean().setAlarmMode(true);
        }else if (mode.substring(0,2).equals("11")){
            Bbq4tBwBean.getDeviceBean().setAlarmMode(false);
        }

        // The ring time in byte 2 is stored whatever the mode byte holds, including zero when the
        // device reports the 0x11 mode.
        int alarmTime = Integer.valueOf(mode.substring(2,4),16);
        Bbq4tBwBean.getDeviceBean().setRingTime(alarmTime);
    }

    @Override
    public void bleParseCurrentTemp(String temps) {
        // 当前温度参数(Byte 1-2-3-4)
        for(int i=0;i<Bbq4tBwBean.getDeviceBean().getProbeBeans().size();i++) { // 每个探针两个字节，低字节在前
            String strTempTemp = temps.substring(i*4+2,i*4+4) + temps.substring(i*4,i*4+2);
            // After the byte swap, the raw words 7ffe, 7fff and 8000 mark the probe as faulty. The
            // raw value is still stored below.
            if (strTempTemp.equals("7ffe") || strTempTemp.equals("7fff") || strTempTemp.equals("8000"))
                Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).setBleFault(true);
            else
                Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).setBleFault(false);
            // Casting to short gives the signed 16-bit value, so "ff9c" (65436) is stored as -100.
            Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).setCurrentTemp((short)Integer.parseInt(strTempTemp,16));
        }
    }

    @Override
    public void bleParseDeviceStaus(String status) {
        // An empty or odd-length status string is ignored, and every stored flag keeps its
        // previous value.
        if (status.length()>0 && status.length()%2 ==0){
            StringBuilder strStatus = new StringBuilder();
            int iStatus;
            // 字节顺序反转（低字节在前）
            for (int i=0; i<status.length()/2; i++){
                // Appends the byte pairs from last to first, so "010203" becomes "030201" and byte
                // 1 ends up in the lowest bits.
                strStatus.append(status.substring(status.length() - (i + 1) * 2, status.length() - i * 2));
            }
            // Integer.valueOf throws NumberFormatException when the reversed value exceeds
            // 7fffffff, for example any status of more than four bytes whose top byte is non-zero.
            iStatus = Integer.valueOf(strStatus.toString(),16);
            if((iStatus>>18)%2!=0){ //19
                Bbq4tBwBean.getDeviceBean().setCharge(true);
            } else{
                Bbq4tBwBean.getDeviceBean().setCharge(false);
            }
            if((iStatus>>19)%2!=0){ //20
                Bbq4tBwBean.getDeviceBean().setLight(true);
            } else{
                Bbq4tBwBean.getDeviceBean().setLight(false);
            }
            // The Wi-Fi status follows a fixed priority. With bit 20 clear it is 2. Otherwise the
            // first set bit among 21, 22, 23 and 24 gives 5, 4, 0 or 3. If none of those is set,
            // bit 25 posts a MessageEvent of type 1. If bit 20 is set but bits 21 to 25 are all
            // clear, the stored status is left unchanged.
            if((iStatus>>20)%2==0){ //21
                Bbq4tBwBean.getDeviceBean().setWifiStatus(2);
            } else if ((iStatus>>21)%2!=0){ //22
                Bbq4tBwBean.getDeviceBean().setWifiStatus(5);
            } else if ((iStatus>>22)%2!=0){ //23
                Bbq4tBwBean.getDeviceBean().setWifiStatus(4);
            } else if ((iStatus>>23)%2!=0){ //24
                Bbq4tBwBean.getDeviceBean().setWifiStatus(0);
            } else if ((iStatus>>24)%2!=0){ //25
                Bbq4tBwBean.getDeviceBean().setWifiStatus(3);
            } else if ((iStatus>>25)%2!=0){ //26
                MessageEvent messageEvent = new MessageEvent();
                messageEvent.setEventType(1);
                EventBus.getDefault().post(messageEvent);
            }
            // Uses each bean's own probe number rather than its list position, so the bits still
            // match when the list is not in probe order.
            for (int i=0; i<Bbq4tBwBean.getDeviceBean().getProbeBeans().size(); i++){
                //设备构成参数(Byte 1-2-3): 探针状态（报警标志）
                if((iStatus>>(Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).getProbeNum()-1))%2!=0){
                    Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).setAlertState(true);
                } else{
                    Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).setAlertState(false);
                }

                //设备构成参数(Byte 1-2-3): 探针状态（温度故障）
                int probeNum = Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).getProbeNum();
                // Each probe has three fault bits, each four positions apart: probe 1 uses bits 4,
                // 8 and 12, and probe 4 uses bits 7, 11 and 15. Any one of them marks a fault.
                // This overwrites any fault flag set by bleParseCurrentTemp.
                if((iStatus>>(probeNum+3))%2!=0 || (iStatus>>(probeNum+7))%2!=0 || (iStatus>>(probeNum+11))%2!=0){
                    Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).setBleFault(true);
                } else{
                    Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).setBleFault(false);
                }

            }
        }
    }

    @Override
    public void wifiSetTempCompen(ITuyaDevice mTuyaDevice, int probeNum, int tempCompen) {
        // The datapoint id is 115 plus the probe number: probe 1 gives "116" and probe 4 gives
        // "119".
        String strDP = String.valueOf(probeNum + 115);
        DeviceUtils.sendCommand(strDP, tempCompen,mTuyaDevice);
    }

    @Override
    public void wifiSetTempUnit(ITuyaDevice mTuyaDevice, String tempUnit) {
        // Only the exact ℃ and ℉ strings send a command; any other unit string sends nothing.
        if (tempUnit.equals("\u2103")){
            DeviceUtils.sendCommand("19", "C",mTuyaDevice);
        }else if (tempUnit.equals("\u2109")){
            DeviceUtils.sendCommand("19", "F",mTuyaDevice);
        }
    }

    @Override
    public void wifiSetSoundSwitch(ITuyaDevice mTuyaDevice, boolean isSoundOpen) {
        DeviceUtils.sendCommand("104", isSoundOpen,mTuyaDevice);
    }

    @Override
    public void wifiSetDisplayTime(ITuyaDevice mTuyaDevice, int screenOnTime) {
        DeviceUtils.sendCommand("102", screenOnTime,mTuyaDevice);
    }

    @Override
    public void wifiSetAlarmMode(ITuyaDevice mTuyaDevice, boolean isOpen, int alarmTime) {
        if (isOpen){
            // The value mirrors the BLE payload as text: mode "01" or "11" followed by the ring
            // time in hex. Unlike the BLE command, it keeps the ring time when the alarm is off.
            DeviceUtils.sendCommand("103", "01"+StringUtils.intToHex(alarmTime,2),mTuyaDevice);
        } else {
            DeviceUtils.sendCommand("103", "11"+StringUtils.intToHex(alarmTime,2),mTuyaDevice);
        }
    }

    @Override
    public void onDestroy() {

    }

}
