/*
 * Builds settings frames for a three-probe grill thermometer, sends them over BLE, and parses the
 * device's replies into the shared Iht2pbBean device model. Each outgoing frame is a hex string:
 * 55aa, a command byte, a payload and a checksum from StringUtils.CheckSum. It is converted to
 * bytes and written to each characteristic whose UUID starts with 0000ffe9, inside each service
 * whose UUID starts with 0000ffe0. The alarm switch setters and bleParseDevSetSwitch share the bit
 * string Iht2pbDataUtil.last01. Parsing refreshes it from the device, and each setter flips one
 * bit and sends the whole string back, so a parse should happen before the first setter call.
 * Parsed target temperatures are stored as raw four-character hex strings.
 */
package com.valbenia.bbqlink.iht2pb.model;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.base.base.utils.Utils;
import com.valbenia.bbqlink.iht2pb.bean.Iht2pbBean;
import com.valbenia.bbqlink.iht2pb.utils.Iht2pbDataUtil;
import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.mvp.model.BaseModel;

import java.util.Iterator;

public class Iht2pbPresetModel  extends BaseModel implements IIht2pbPresetModel{

     private String TAG = Iht2pbPresetModel.class.getSimpleName();

     public Iht2pbPresetModel(Context context, SafeHandler mHandler) {
          super(context, mHandler);
     }

     @Override
     public void onDestroy() {

     }

     /**
      * Encodes a high and a low target for channel 1, 2 or 3 as a frame with command byte 0d, 0e
      * or 0f and length byte 04, with the low value placed first. Example: channelTag 1, high 250
      * and low 100 give "00fa" and "0064", so the frame before its checksum is 55aa0d04006400fa.
      * Nothing is sent when mBLE is null or the service list is empty, and no error is reported.
      */
     @Override
     public void setBleTargetTemp(int channelTag, int highTempData, int lowTempData) {
          // Integer.toHexString returns lower-case digits with no leading zeros, so 100 becomes
          // "64" and must be padded below to fill a two-byte field.
          String highTempStr = Integer.toHexString(highTempData);
          String lowTempStr = Integer.toHexString(lowTempData);
          // Prepends the digit 0 (string concatenation) until there are four hex digits, e.g. "64"
          // becomes "0064".
          while (highTempStr.length() < 4) {
               highTempStr = 0 + highTempStr;
          }

          if (highTempStr.length() > 4) {
               highTempStr = highTempStr.substring(4, highTempStr.length());
          }

          while (lowTempStr.length() < 4) {
               lowTempStr = 0 + lowTempStr;
          }

          if (lowTempStr.length() > 4) {
               lowTempStr = lowTempStr.substring(4, lowTempStr.length());
          }

          String channelTagData = "";
          // Any channel other than 1 to 3 throws IllegalStateException before anything is written,
          // so callers must pass a valid channel.
          switch (channelTag) {
               case 1:
                    channelTagData = "0d";
                    break;
               case 2:
                    channelTagData = "0e";
                    break;
               case 3:
                    channelTagData = "0f";
                    break;
               default:
                    throw new IllegalStateException("Unexpected value: " + channelTag);
          }

          // Both guards fail silently: with no BLE link or no discovered services, the frame is
          // dropped.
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

                                        // The frame is rebuilt and written once for every matching
                                        // characteristic in every matching service.
                                        String settingPresetStr = "55aa" + channelTagData + "04" + lowTempStr + highTempStr;
                                        String settingPresetCheck = StringUtils.CheckSum(settingPresetStr);
                                        // The checksum text is appended after the payload and
                                        // converted to bytes together with it, so it ends the
                                        // frame.
                                        gattCharacteristic.setValue(StringUtils.hexStringToBytes(settingPresetStr + settingPresetCheck));
                                        SmartApplication.mBLE.writeCharacteristic(gattCharacteristic);
                                   }
                              }
                         }
                    }
               }
          }
     }

     /**
      * Sets bit 0 of last01, which bleParseDevSetSwitch reads as probe 0's alarm, then sends
      * command 01 with length 01 and the whole bit string as the payload. The local bit changes
      * even when the write is skipped, so last01 can differ from the device until the next parse.
      */
     @Override
     public void bleSetProbeAlarmSwitch(boolean isOpen) {
          // Copies the shared bit string, which must already hold a value: a null last01 makes the
          // StringBuffer constructor throw NullPointerException.
          StringBuffer last01sb = new StringBuffer(Iht2pbDataUtil.last01);
          if (isOpen) {
               last01sb.replace(0, 1, "1");
          } else {
               last01sb.replace(0, 1, "0");
          }
          // The change is stored before writing so that the next setter builds on it. For example,
          // last01 10010110 with isOpen false becomes 00010110.
          Iht2pbDataUtil.last01 = last01sb.toString();
          if (SmartApplication.mBLE != null) {
               if (Utils.gattlist != null && Utils.gattlist.size() > 0) {
                    for (BluetoothGattService gattService : Utils.gattlist) {
                         String uuid = gattService.getUuid().toString();

                         if (uuid.startsWith("0000ffe0")) {

                              Iterator<BluetoothGattCharacteristic> gattCharacteristics =
                                      gattService.getCharacteristics().iterator();
                              while (gattCharacteristics.hasNext()) {
                                   BluetoothGattCharacteristic gattCharacteristic = gattCharacteristics.next();

                                   if (gattCharacteristic.getUuid().toString().startsWith("0000ffe9")) {
                                        // binary2Hex turns the bit string into the payload, so
                                        // every flag in last01 is resent, not only the one that
                                        // changed.
                                        String settingOpenStr =
                                                "55aa" + "01" + "01" + StringUtils.binary2Hex(Iht2pbDataUtil.last01);
                                        String settingOpenCheck = StringUtils.CheckSum(settingOpenStr);
                                        gattCharacteristic.setValue(StringUtils.hexStringToBytes(settingOpenStr +
                                                settingOpenCheck));
                                        SmartApplication.mBLE.writeCharacteristic(gattCharacteristic);
                                   }
                              }
                         }
                    }
               }
          }
     }


     /**
      * Same steps as bleSetProbeAlarmSwitch, but for bit 1, which bleParseDevSetSwitch maps to
      * probe index 1.
      */
     @Override
     public void bleSetExp1AlarmSwitch(boolean isOpen) {
          StringBuffer last01sb = new StringBuffer(Iht2pbDataUtil.last01);
          if (isOpen) {
               last01sb.replace(1, 2, "1");
          } else {
               last01sb.replace(1, 2, "0");
          }
          Iht2pbDataUtil.last01 = last01sb.toString();
          if (SmartApplication.mBLE != null) {
               if (Utils.gattlist != null && Utils.gattlist.size() > 0) {
                    for (BluetoothGattService gattService : Utils.gattlist) {
                         String uuid = gattService.getUuid().toString();

                         if (uuid.startsWith("0000ffe0")) {

                              Iterator<BluetoothGattCharacteristic> gattCharacteristics =
                                      gattService.getCharacteristics().iterator();
                              while (gattCharacteristics.hasNext()) {
                                   BluetoothGattCharacteristic gattCharacteristic = gattCharacteristics.next();

                                   if (gattCharacteristic.getUuid().toString().startsWith("0000ffe9")) {
                                        String settingOpenStr =
                                                "55aa" + "01" + "01" + StringUtils.binary2Hex(Iht2pbDataUtil.last01);
                                        String settingOpenCheck = StringUtils.CheckSum(settingOpenStr);
                                        gattCharacteristic.setValue(StringUtils.hexStringToBytes(settingOpenStr +
                                                settingOpenCheck));
                                        SmartApplication.mBLE.writeCharacteristic(gattCharacteristic);
                                   }
                              }
                         }
                    }
               }
          }
     }

     /**
      * Same steps as bleSetProbeAlarmSwitch, but for bit 2, which bleParseDevSetSwitch maps to
      * probe index 2.
      */
     @Override
     public void bleSetExp2AlarmSwitch(boolean isOpen) {
          StringBuffer last01sb = new StringBuffer(Iht2pbDataUtil.last01);
          if (isOpen) {
               last01sb.replace(2, 3, "1");
          } else {
               last01sb.replace(2, 3, "0");
          }
          Iht2pbDataUtil.last01 = last01sb.toString();
          if (SmartApplication.mBLE != null) {
               if (Utils.gattlist != null && Utils.gattlist.size() > 0) {
                    for (BluetoothGattService gattService : Utils.gattlist) {
                         String uuid = gattService.getUuid().toString();

                         if (uuid.startsWith("0000ffe0")) {

                              Iterator<BluetoothGattCharacteristic> gattCharacteristics =
                                      gattService.getCharacteristics().iterator();
                              while (gattCharacteristics.hasNext()) {
                                   BluetoothGattCharacteristic gattCharacteristic = gattCharacteristics.next();

                                   if (gattCharacteristic.getUuid().toString().startsWith("0000ffe9")) {
                                        String settingOpenStr =
                                                "55aa" + "01" + "01" + StringUtils.binary2Hex(Iht2pbDataUtil.last01);
                                        String settingOpenCheck = StringUtils.CheckSum(settingOpenStr);
                                        gattCharacteristic.setValue(StringUtils.hexStringToBytes(settingOpenStr +
                                                settingOpenCheck));
                                        SmartApplication.mBLE.writeCharacteristic(gattCharacteristic);
                                   }
                              }
                         }
                    }
               }
          }
     }

     /**
      * Decodes the flag byte at hex characters 4-5 of a reply into last01, then copies each bit
      * into the device bean. Bits are read by position from the left: 0-2 are the alarm switches
      * of probes 0-2, 3 the bee switch, 4 the unit, 5 temp hold, 6 power, and the last character
      * swChannel. Example: last01 10010110 turns on probe 0's alarm, the bee, temp hold and power,
      * sets unitF true because bit 4 is 0, and turns swChannel off.
      */
     @Override
     public void bleParseDevSetSwitch(String value) {
          String valueStr = value.substring(4, 6);
          // Overwrites the shared state that the alarm setters later edit, so the device's
          // reported flags replace any earlier local change.
          Iht2pbDataUtil.last01 = StringUtils.hex2Binary(valueStr);

          // last01 needs at least seven characters, or one of these substring calls throws
          // StringIndexOutOfBoundsException.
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

          // Inverted flag: 1 means not Fahrenheit and 0 means Fahrenheit.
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

          // Reads the last character rather than a fixed index, so with an eight-character string
          // this is bit 7.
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
      * Stores probe 0's high target from hex characters 4-7 and its low target from characters
      * 8-11, as raw hex text. value needs at least 12 characters, or substring throws
      * StringIndexOutOfBoundsException.
      */
     @Override
     public void bleParseProbeTargetTemp(String value) {
          String normalValue01 = value.substring(4, 8);
          String normalValue02 = value.substring(8, 12);
          if (normalValue01 != null) {
               Iht2pbBean.getDeviceBean().getProbeBeans().get(0).setHighTemp(normalValue01);
          }
          if (normalValue02 != null) {
               Iht2pbBean.getDeviceBean().getProbeBeans().get(0).setLowTemp(normalValue02);
          }
     }

     /**
      * Same layout as bleParseProbeTargetTemp, stored on probe index 1.
      */
     @Override
     public void bleParseExp1TargetTemp(String value) {
          String normalValue01 = value.substring(4, 8);
          String normalValue02 = value.substring(8, 12);
          if (normalValue01 != null) {
               Iht2pbBean.getDeviceBean().getProbeBeans().get(1).setHighTemp(normalValue01);
          }
          if (normalValue02 != null) {
               Iht2pbBean.getDeviceBean().getProbeBeans().get(1).setLowTemp(normalValue02);
          }
     }

     /**
      * Same layout as bleParseProbeTargetTemp, stored on probe index 2.
      */
     @Override
     public void bleParseExp2TargetTemp(String value) {
          String normalValue01 = value.substring(4, 8);
          String normalValue02 = value.substring(8, 12);
          if (normalValue01 != null) {
               Iht2pbBean.getDeviceBean().getProbeBeans().get(2).setHighTemp(normalValue01);
          }
          if (normalValue02 != null) {
               Iht2pbBean.getDeviceBean().getProbeBeans().get(2).setLowTemp(normalValue02);
          }
     }
}
