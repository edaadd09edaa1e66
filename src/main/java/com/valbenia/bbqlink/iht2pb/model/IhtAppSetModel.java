/*
 * Handles app-side readings and settings for the same three-probe thermometer. It parses
 * temperature, flag and name replies into the shared Iht2pbBean, keeps a dialog switch for each
 * probe in both the bean and SharedPreferences, and sends a rename frame over BLE. Temperature
 * parsing depends on the unit flag that bleParseDevSetSwitch sets, because a probe reply is kept
 * only when its tag matches the current unit. The rename frame uses the same 55aa header, checksum
 * and 0000ffe0/0000ffe9 lookup as the preset model.
 */
package com.valbenia.bbqlink.iht2pb.model;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.SharedPreferences;

import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.base.base.utils.Utils;
import com.valbenia.bbqlink.iht2pb.bean.Iht2pbBean;
import com.valbenia.bbqlink.iht2pb.utils.Iht2pbDataUtil;
import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.mvp.model.BaseModel;

import java.util.Iterator;

public class IhtAppSetModel extends BaseModel implements IIhtAppSetModel {

    /**
     * Preference file named after the app package and opened in mode 0 (private); it holds the
     * dialog switch flags.
     */
    private SharedPreferences sp;

    public IhtAppSetModel(Context context, SafeHandler mHandler) {
        super(context, mHandler);
        sp = context.getSharedPreferences(context.getPackageName(), 0);
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Stores characters 4-7 of a reply as probe 0's current temperature only when the tag in
     * characters 0-1 matches the unit: 03 in Fahrenheit, 02 otherwise. A reply with the other tag
     * is ignored, so when readings for both units arrive only one of them updates the bean. value
     * needs at least 8 characters.
     */
    @Override
    public void bleParseProbeTemp(String value) {
        String currentValue = value.substring(4, 8);
        if (currentValue != null) {
            if (Iht2pbBean.getDeviceBean().isUnitF()) {
                String valueTag = value.substring(0, 2);
                if (valueTag.equals("03")) {
                    Iht2pbBean.getDeviceBean().getProbeBeans().get(0).setCurrentTemp(currentValue);
                }
            } else {
                String valueTag = value.substring(0, 2);
                if (valueTag.equals("02")) {
                    Iht2pbBean.getDeviceBean().getProbeBeans().get(0).setCurrentTemp(currentValue);
                }
            }
        }
    }

    /**
     * Same scheme for probe index 1, with tag 05 for Fahrenheit and 04 otherwise.
     */
    @Override
    public void bleParseP1Temp(String value) {
        String currentValue = value.substring(4, 8);
        if (currentValue != null) {
            if (Iht2pbBean.getDeviceBean().isUnitF()) {
                String valueTag = value.substring(0, 2);
                if (valueTag.equals("05")) {
                    Iht2pbBean.getDeviceBean().getProbeBeans().get(1).setCurrentTemp(currentValue);
                }
            } else {
                String valueTag = value.substring(0, 2);
                if (valueTag.equals("04")) {
                    Iht2pbBean.getDeviceBean().getProbeBeans().get(1).setCurrentTemp(currentValue);
                }
            }
        }
    }

    /**
     * Same scheme for probe index 2, with tag 07 for Fahrenheit and 06 otherwise.
     */
    @Override
    public void bleParseP2Temp(String value) {
        String currentValue = value.substring(4, 8);
        if (currentValue != null) {
            if (Iht2pbBean.getDeviceBean().isUnitF()) {
                String valueTag = value.substring(0, 2);
                if (valueTag.equals("07")) {
                    Iht2pbBean.getDeviceBean().getProbeBeans().get(2).setCurrentTemp(currentValue);
                }
            } else {
                String valueTag = value.substring(0, 2);
                if (valueTag.equals("06")) {
                    Iht2pbBean.getDeviceBean().getProbeBeans().get(2).setCurrentTemp(currentValue);
                }
            }
        }
    }

    /**
     * Updates the bean first, then persists the choice under probeDialog so it is kept across
     * restarts. Nothing is sent to the device.
     */
    @Override
    public void bleSetProbeDialogSwitch(boolean isOpen) {
        Iht2pbBean.getDeviceBean().getProbeBeans().get(0).setDialogSwitch(isOpen);
        saveProbeDialogState(0, isOpen);
    }

    @Override
    public void bleSetExp1DialogSwitch(boolean isOpen) {
        Iht2pbBean.getDeviceBean().getProbeBeans().get(1).setDialogSwitch(isOpen);
        saveProbeDialogState(1, isOpen);
    }

    @Override
    public void bleSetExp2DialogSwitch(boolean isOpen) {
        Iht2pbBean.getDeviceBean().getProbeBeans().get(2).setDialogSwitch(isOpen);
        saveProbeDialogState(2, isOpen);
    }

    /**
     * Maps tags 0, 1 and 2 to the keys probeDialog, exp1Dialog and exp2Dialog; any other tag
     * commits an empty edit. commit() writes synchronously on the calling thread.
     */
    private void saveProbeDialogState(int tag, boolean state) {
        SharedPreferences.Editor editor = sp.edit();
        if (tag == 0) {
            editor.putBoolean("probeDialog", state);
        } else if (tag == 1) {
            editor.putBoolean("exp1Dialog", state);
        } else if (tag == 2) {
            editor.putBoolean("exp2Dialog", state);
        }
        editor.commit();
    }

    /**
     * Sends command 16 with a one-byte length followed by the name. The name must already be a hex
     * string, since its byte count is taken as its length halved. Example: name 0a0b0c has 6
     * characters, so the length is 3, padded to "03", and the frame before its checksum is
     * 55aa16030a0b0c.
     */
    @Override
    public void bleSetDeviceName(String name) {
        // Integer division means a name with an odd number of characters is counted without its
        // last character.
        String nameLength = name.length() / 2 + "";
        String nameLengthStr = Integer.toHexString(Integer.valueOf(nameLength));
        if (SmartApplication.mBLE != null) {
            if (Utils.gattlist != null && Utils.gattlist.size() > 0) {
                for (BluetoothGattService gattService : Utils.gattlist) {
                    String uuid = gattService.getUuid().toString();
                    if (uuid.startsWith("0000ffe0")) {
                        // only the 0000ffe9 characteristic of the service is written
                        Iterator<BluetoothGattCharacteristic> gattCharacteristics =
                                gattService.getCharacteristics().iterator();
                        while (gattCharacteristics.hasNext()) {
                            BluetoothGattCharacteristic gattCharacteristic = gattCharacteristics.next();
                            if (gattCharacteristic.getUuid().toString().startsWith("0000ffe9")) {
                                String setNameStr = "";
                                // Pads a one-digit hex length with a leading 0 so that the length
                                // field stays two characters long.
                                if (nameLengthStr.length() < 2) {
                                    setNameStr = "55aa" + "16" + "0" + nameLengthStr + name;
                                } else {
                                    setNameStr = "55aa" + "16" + nameLengthStr + name;
                                }
                                String settingNameCheck = StringUtils.CheckSum(setNameStr);
                                gattCharacteristic.setValue(StringUtils.hexStringToBytes(setNameStr + settingNameCheck));
                                SmartApplication.mBLE.writeCharacteristic(gattCharacteristic);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Decodes exactly as Iht2pbPresetModel.bleParseDevSetSwitch does, and both write the same
     * shared last01 and bean flags, so a change to the bit layout must be made in both.
     */
    @Override
    public void bleParseDevSetSwitch(String value) {
        String valueStr = value.substring(4, 6);
        Iht2pbDataUtil.last01 = StringUtils.hex2Binary(valueStr);

        int byteTag0 = Integer.valueOf(Iht2pbDataUtil.last01.substring(0, 1));
        if (byteTag0 == 1) {
            Iht2pbBean.getDeviceBean().getProbeBeans().get(0).setAlarmSwitch(true);
        } else {
            Iht2pbBean.getDeviceBean().getProbeBeans().get(0).setAlarmSwitch(false);
        }

        int byteTag1 = Integer.valueOf(Iht2pbDataUtil.last01.substring(1, 2));
        if (byteTag1 == 1) {
            Iht2pbBean.getDeviceBean().getProbeBeans().get(1).setAlarmSwitch(true);
        } else {
            Iht2pbBean.getDeviceBean().getProbeBeans().get(1).setAlarmSwitch(false);
        }

        int byteTag2 = Integer.valueOf(Iht2pbDataUtil.last01.substring(2, 3));
        if (byteTag2 == 1) {
            Iht2pbBean.getDeviceBean().getProbeBeans().get(2).setAlarmSwitch(true);
        } else {
            Iht2pbBean.getDeviceBean().getProbeBeans().get(2).setAlarmSwitch(false);
        }

        int byteTag3 = Integer.valueOf(Iht2pbDataUtil.last01.substring(3, 4));
        if (byteTag3 == 1) {
            Iht2pbBean.getDeviceBean().setBeeSwitch(true);
        } else {
            Iht2pbBean.getDeviceBean().setBeeSwitch(false);
        }

        // A 1 here clears unitF, which switches the temperature parsers above to the 02, 04 and 06
        // tags.
        int byteTag4 = Integer.valueOf(Iht2pbDataUtil.last01.substring(4, 5));
        if (byteTag4 == 1) {
            Iht2pbBean.getDeviceBean().setUnitF(false);
        } else {
            Iht2pbBean.getDeviceBean().setUnitF(true);
        }

        int byteTag5 = Integer.valueOf(Iht2pbDataUtil.last01.substring(5, 6));
        if (byteTag5 == 1) {
            Iht2pbBean.getDeviceBean().setTempHold(true);
        } else {
            Iht2pbBean.getDeviceBean().setTempHold(false);
        }

        int byteTag6 = Integer.valueOf(Iht2pbDataUtil.last01.substring(6, 7));
        if (byteTag6 == 1) {
            Iht2pbBean.getDeviceBean().setPower(true);
        } else {
            Iht2pbBean.getDeviceBean().setPower(false);
        }

        int byteTag7 =
                Integer.valueOf(Iht2pbDataUtil.last01.substring(Iht2pbDataUtil.last01.length() - 1,
                        Iht2pbDataUtil.last01.length()));
        if (byteTag7 == 1) {
            Iht2pbBean.getDeviceBean().setSwChannel(true);
        } else {
            Iht2pbBean.getDeviceBean().setSwChannel(false);
        }
    }

    /**
     * Reads the name length in bytes from hex characters 2-3, takes twice that many hex characters
     * starting at index 4, and decodes them with StringUtils.decode. Example: a length field of 05
     * selects characters 4 to 13. A length larger than the reply makes substring throw.
     */
    @Override
    public void bleParseDeviceName(String value) {
        int devNameLength = Integer.parseInt(value.substring(2, 4), 16);
        String devNameStr = value.substring(4, devNameLength * 2 + 4);
        Iht2pbBean.getDeviceBean().setDevName(StringUtils.decode(devNameStr));
    }

}
