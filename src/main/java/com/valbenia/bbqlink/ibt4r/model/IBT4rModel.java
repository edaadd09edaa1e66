package com.valbenia.bbqlink.ibt4r.model;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.base.base.utils.Utils;
import com.valbenia.bbqlink.ibt4r.bean.Ibt4rBean;
import com.valbenia.bbqlink.ibt4r.bean.ProbeBean;
import com.valbenia.bbqlink.ibt4r.utils.Ibt4rHelper;
import com.tuya.smart.android.common.utils.SafeHandler;

import java.util.List;

/**
 * Connection-level model of the main screen: notification setup, verify-code exchange, time
 * stamp, bulk reads, and a parser for each reply. The reply parsers shared with the settings
 * screen (unit, brightness, compensation, sound, alarm mode, temperatures, status) come from
 * IBT4rSettingsModel; this class adds the device temperature and the status bits the main
 * screen needs.
 *
 * Frames this class chose where the app shows no bytes (a stand-in thermometer follows these):
 * <pre>
 * time stamp      write ff02  1a t0 t1 t2 t3 00 00   epoch seconds, little-endian (as every
 *                                                    multi-byte value of this protocol); no reply
 * all settings    read ff07 → 03 + payload below
 * timer switch    write ff02  1e MM 00 00 00 00 00   MM = 1 << (probe-1); the probe's byte
 *                                                    (offset probe+1, as in command 09) = 00 = off
 * reply 1e        1e MM s1 s2 s3 s4                   bit i of MM selects byte s(i+1): 01 on, 00 off
 * timer start     write ff02  20 MM d0 d1 d2 d3 00   IBT-24S: the probe's countdown of d seconds
 *                                                    starts now; the device answers 20 and 1e
 * reply 20        20 MM a0 a1 a2 a3 b0 b1 b2 b3       probe log2(MM)+1; timer start a and end b,
 *                                                    LE32 epoch seconds
 * ff04 status     bit 16 device over-temperature (1), bit 17 (2); bits 20-23 timer alarm of
 *                 probes 1-4 (IBT-24S)
 * ff07 settings payload (after 03), 69 bytes:
 *   0        unit 43 'C' / 46 'F'                     (as reply 03)
 *   1-4      compensation probes 1-4, signed          (as reply 09 without the mask)
 *   5        sound 11 on / 5a off                     (as reply 0b)
 *   6-7      alarm mode 01 repeat / 11 single, ring minutes (as reply 10)
 *   8        display brightness                       (as reply 05)
 *   9-12     colour index probes 1-4                  (as reply 17)
 *   13-32    target probes 1-4, 5 bytes each: mode, high LE16, low LE16 (as reply 01 without MM)
 *   33-68    timer probes 1-4, 9 bytes each: switch 01/00, start LE32, end LE32 (zeros on IBT-4RT)
 * </pre>
 * The firmware version (reply 0f) is not asked for by the app; the device notifies it on ff03.
 */
public class IBT4rModel extends IBT4rSettingsModel implements IIBT4rModel {

    public IBT4rModel(Context context, SafeHandler handler) {
        super(context, handler);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void bleSetCharacteristicNotify(BluetoothGattCharacteristic characteristic) {
        // Descriptors are written only when the local notification enable succeeded.
        if (SmartApplication.mBLE.setCharacteristicNotification(characteristic, true)) {
            List<BluetoothGattDescriptor> descriptorList = characteristic.getDescriptors();
            if (descriptorList != null && descriptorList.size() > 0) {
                for (BluetoothGattDescriptor descriptor : descriptorList) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    SmartApplication.mBLE.writeDescriptor(descriptor);
                }
            }
        }
    }

    @Override
    public void bleGetVerifyCode(BluetoothGattCharacteristic characteristic) {
        characteristic.setValue(StringUtils.hexStringToBytes("fb000000000000"));
        SmartApplication.mBLE.writeCharacteristic(characteristic);
    }

    @Override
    public void bleSendVerifyCode(BluetoothGattCharacteristic characteristic, String verifyCode) {
        characteristic.setValue(StringUtils.hexStringToBytes("fc" + verifyCode));
        SmartApplication.mBLE.writeCharacteristic(characteristic);
    }

    @Override
    public void bleSetTimeStamp(String timestamp) {
        // timestamp is 8 hex digits, big-endian; it goes out low byte first.
        writeCommand("1a" + timestamp.substring(6, 8) + timestamp.substring(4, 6)
                + timestamp.substring(2, 4) + timestamp.substring(0, 2) + "0000");
    }

    @Override
    public void bleGetAllSettings(List<BluetoothGattCharacteristic> gattList) {
        readCharacteristic(gattList, "0000ff07");
    }

    @Override
    public void bleGetCurrentTemp(List<BluetoothGattCharacteristic> gattList) {
        readCharacteristic(gattList, "0000ff01");
    }

    @Override
    public void bleSetProbeTimerSwitch(int num) {
        writeCommand("1e" + StringUtils.intToHex2((int) Math.pow(2, num - 1), 2) + "0000000000");
    }

    @Override
    public void bleSetProbeTimer(int num, long seconds) {
        String duration = StringUtils.intToHex((int) seconds, 8);
        writeCommand("20" + StringUtils.intToHex2((int) Math.pow(2, num - 1), 2) + duration.substring(6, 8)
                + duration.substring(4, 6) + duration.substring(2, 4) + duration.substring(0, 2) + "00");
    }

    @Override
    public void bleParseFirmwareVersion(String result) {
        Ibt4rBean.getDeviceBean().setFirmwareVersion(StringUtils.hex2Str(result));
    }

    @Override
    public void bleParseDeviceBattery(String result) {
        Ibt4rBean.getDeviceBean().setBattery(Integer.valueOf(result, 16));
    }

    @Override
    public void bleParseTargetTemp(String result) {
        // mask (0..2), mode (2..4), high (4..8) and low (8..12), both little-endian.
        int port = (int) (Math.log(Integer.valueOf(result.substring(0, 2), 16)) / Math.log(2)) + 1;
        for (ProbeBean probeBean : Ibt4rBean.getDeviceBean().getProbeBeans()) {
            if (port == probeBean.getProbeNum()) {
                parseTarget(probeBean, result.substring(2, 12));
            }
        }
    }

    @Override
    public void bleParseProbeColor(String result) {
        // Two hex characters per probe, probe 1 first.
        for (ProbeBean probeBean : Ibt4rBean.getDeviceBean().getProbeBeans()) {
            int probeNum = probeBean.getProbeNum();
            probeBean.setColorIndex(Integer.valueOf(result.substring((probeNum - 1) * 2, probeNum * 2), 16));
        }
    }

    @Override
    public void bleParseAllSettings(String result) {
        // Byte offsets are listed in the class comment; each field reuses its reply's parser.
        bleParseTempUnit(result.substring(0, 2));
        bleParseTempCompen("0f" + result.substring(2, 10));
        bleParseSoundSwitch(result.substring(10, 12));
        bleParseAlarmMode(result.substring(12, 16));
        bleParseDisplayBright(result.substring(16, 18));
        bleParseProbeColor(result.substring(18, 26));
        for (ProbeBean probeBean : Ibt4rBean.getDeviceBean().getProbeBeans()) {
            int i = probeBean.getProbeNum() - 1;
            parseTarget(probeBean, result.substring(26 + i * 10, 36 + i * 10));
            String timer = result.substring(66 + i * 18, 84 + i * 18);
            probeBean.setTimerSwitch(timer.substring(0, 2).equals("01"));
            probeBean.setTimerStart(parseLong32(timer.substring(2, 10)));
            probeBean.setTimerEnd(parseLong32(timer.substring(10, 18)));
        }
    }

    @Override
    public void bleSetProbeColor(String hexColor) {
        writeCommand("17" + hexColor + "0000");
    }

    @Override
    public void bleParseProbeTimerSwitch(String result) {
        // Same mask layout as the compensation reply 09.
        for (int i = 0; i < 4; i++) {
            if ((Integer.valueOf(result.substring(0, 2), 16) >> i) % 2 != 0) {
                Ibt4rHelper.getNumProbeBean(i + 1)
                        .setTimerSwitch(result.substring((i + 1) * 2, (i + 1) * 2 + 2).equals("01"));
            }
        }
    }

    @Override
    public void bleParseProbeTimer(String result) {
        int port = (int) (Math.log(Integer.valueOf(result.substring(0, 2), 16)) / Math.log(2)) + 1;
        for (ProbeBean probeBean : Ibt4rBean.getDeviceBean().getProbeBeans()) {
            if (port == probeBean.getProbeNum()) {
                probeBean.setTimerStart(parseLong32(result.substring(2, 10)));
                probeBean.setTimerEnd(parseLong32(result.substring(10, 18)));
            }
        }
    }

    @Override
    public void bleParseCurrentTemp(String data) {
        super.bleParseCurrentTemp(data);
        // The device temperature is held in bytes 8 and 9, low byte first.
        String devTemp = data.substring(18, 20) + data.substring(16, 18);
        Ibt4rBean.getDeviceBean().setDevTemp(Integer.valueOf(devTemp, 16).shortValue());
    }

    @Override
    public void bleParseDeviceStaus(String data) {
        super.bleParseDeviceStaus(data);
        if (data.length() <= 0 || data.length() % 2 != 0) {
            return;
        }
        StringBuilder statusStr = new StringBuilder();
        for (int i = 0; i < data.length() / 2; i++) {
            statusStr.append(data.substring(data.length() - i * 2 - 2, data.length() - i * 2));
        }
        int status = Integer.valueOf(statusStr.toString(), 16);
        // Bit 16 is checked first, so when bits 16 and 17 are both set the device alarm is 1.
        if (((status >> 16) % 2) != 0) {
            Ibt4rBean.getDeviceBean().setDevTempAlarm(1);
        } else if (((status >> 17) % 2) != 0) {
            Ibt4rBean.getDeviceBean().setDevTempAlarm(2);
        } else {
            Ibt4rBean.getDeviceBean().setDevTempAlarm(0);
        }
        for (ProbeBean probeBean : Ibt4rBean.getDeviceBean().getProbeBeans()) {
            probeBean.setTimerAlarm(((status >> (probeBean.getProbeNum() + 19)) % 2) != 0);
        }
    }

    /**
     * target = mode (0..2), high (2..6) and low (6..10), both little-endian. Mode "01" sets low,
     * "10" high, "11" both; any other mode leaves the limits unchanged.
     */
    private void parseTarget(ProbeBean probeBean, String target) {
        String mode = target.substring(0, 2);
        String high = target.substring(4, 6) + target.substring(2, 4);
        String low = target.substring(8, 10) + target.substring(6, 8);
        probeBean.setMode(mode);
        if (mode.equals("01")) {
            probeBean.setLowTemp(Integer.valueOf(low, 16));
        } else if (mode.equals("10")) {
            probeBean.setHighTemp(Integer.valueOf(high, 16));
        } else if (mode.equals("11")) {
            probeBean.setLowTemp(Integer.valueOf(low, 16));
            probeBean.setHighTemp(Integer.valueOf(high, 16));
        }
    }

    /**
     * Four bytes, low byte first, read as an unsigned number.
     */
    private long parseLong32(String hex) {
        return Long.valueOf(hex.substring(6, 8) + hex.substring(4, 6) + hex.substring(2, 4) + hex.substring(0, 2), 16);
    }

    private void readCharacteristic(List<BluetoothGattCharacteristic> list, String uuidPrefix) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUuid().toString().startsWith(uuidPrefix)) {
                if (SmartApplication.mBLE != null) {
                    SmartApplication.mBLE.readCharacteristic(list.get(i));
                }
                break;
            }
        }
    }

    /**
     * Writes one command to the first ff02 characteristic of the ff00 service, as the settings
     * model does.
     */
    private void writeCommand(String hex) {
        if (SmartApplication.mBLE == null || Utils.gattlist == null || Utils.gattlist.size() <= 0) {
            return;
        }
        for (BluetoothGattService gattService : Utils.gattlist) {
            if (gattService.getUuid().toString().startsWith("0000ff00")) {
                for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
                    if (characteristic.getUuid().toString().startsWith("0000ff02")) {
                        characteristic.setValue(StringUtils.hexStringToBytes(hex));
                        SmartApplication.mBLE.writeCharacteristic(characteristic);
                        break;
                    }
                }
            }
        }
    }
}
