/*
 * Backs a BBQ thermometer settings screen, turning view actions into device commands or saved
 * preferences and feeding device replies back to the view. Most setters send over BLE when the
 * shared device bean's BLE status is 2, fall back to the Tuya device when its Wi-Fi status is 1,
 * and drop the change otherwise. BBQ4tBwSettingModel builds and parses the messages. Replies
 * arrive through the Bluetooth data listener and the Tuya device listener, update the static
 * device and probe beans, and trigger a calibration refresh posted through mHandler. Listeners
 * registered during construction are released in onDestroy.
 */
package com.valbenia.bbqlink.bbq4tbw.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.bbq4tbw.bean.Bbq4tBwBean;
import com.valbenia.bbqlink.bbq4tbw.model.BBQ4tBwSettingModel;
import com.valbenia.bbqlink.bbq4tbw.utils.BBQ4tBwBluetoothManager;
import com.valbenia.bbqlink.bbq4tbw.utils.BBQ4tBwHelper;
import com.valbenia.bbqlink.bbq4tbw.view.IBBQ4tBwSettingView;
import com.tuya.smart.android.mvp.presenter.BasePresenter;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;

public class BBQ4tBwSettingPresenter extends BasePresenter implements IDevListener, BBQ4tBwBluetoothManager.BluetoothDataListener {

    /**
     * Message code posted to mHandler whenever unit, compensation or current-temperature data
     * changes, so handleMessage redraws the calibration view from the updated bean.
     */
    private static final int UPDATE_CALIBRATION_DATA = 1;

    private Activity mContext;
    private IBBQ4tBwSettingView mView;
    private BBQ4tBwSettingModel mModel;
    private ITuyaDevice mDevice;

    public BBQ4tBwSettingPresenter(Activity context, IBBQ4tBwSettingView view) {
        super(context);
        mContext = context;
        mView = view;
        // The model gets the same handler, so it can post messages that arrive in handleMessage
        // too.
        mModel = new BBQ4tBwSettingModel(context, mHandler);

        // Runs during construction, so the view's init methods are called before the constructor
        // returns.
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mDevice stays null when the bean had no device id, so this cleanup is skipped in that
        // case.
        if (mDevice!=null) {
            mDevice.unRegisterDevListener();
            mDevice.onDestroy();
        }
        // Unregistered even when initData skipped registration because SmartApplication.mBLE was
        // null.
        BBQ4tBwBluetoothManager.getInstance().unRegisterBluetoothDataListener(this);
    }

    private void initData() {
        // All three flags default to true on first use and are keyed per device address, so each
        // paired device keeps its own values.
        boolean timeMode = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).getBoolean("time_mode" +   Bbq4tBwBean.getDeviceBean().getAddress(), true);
        boolean bodyTempAlarm = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).getBoolean("body_temp_alarm" +   Bbq4tBwBean.getDeviceBean().getAddress(), true);
        boolean bleConnect = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).getBoolean("ble_connect" +   Bbq4tBwBean.getDeviceBean().getAddress(), true);

        if (SmartApplication.mBLE!=null)
            BBQ4tBwBluetoothManager.getInstance().registerBluetoothDataListener(this);

        // Only a bean with a non-empty device id gets a Tuya device instance and dp listener;
        // otherwise Wi-Fi branches below receive a null mDevice.
        if (!TextUtils.isEmpty(Bbq4tBwBean.getDeviceBean().getDevId())) {
            mDevice = TuyaHomeSdk.newDeviceInstance(Bbq4tBwBean.getDeviceBean().getDevId());
            if (mDevice!=null)
                mDevice.registerDevListener(this);
        }

        mView.initSettingView(timeMode, bodyTempAlarm, bleConnect, Bbq4tBwBean.getDeviceBean().getDevName(), Bbq4tBwBean.getDeviceBean());

        mView.initCalibration(Bbq4tBwBean.getDeviceBean());
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == UPDATE_CALIBRATION_DATA) {
            mView.initCalibration(Bbq4tBwBean.getDeviceBean());
        }
        // Other message codes, including any posted by the model, fall through to the base
        // presenter.
        return super.handleMessage(msg);
    }

    public void setCompenValue(int probeIndex, double value) {
        // nudge away from zero so the truncation to tenths doesn't lose precision
        if(value<0) {
            value -= 0.01;
        } else {
            value += 0.01;
        }
        int transfer = (int) (value * 10);
        if (Bbq4tBwBean.getDeviceBean().getUnit().equals("℃")) {
            transfer = transfer * 9 / 5;
        }
        if (Math.abs(transfer) < 127) {
            // BLE status 2 wins over Wi-Fi status 1 when both hold.
            if (Bbq4tBwBean.getDeviceBean().getBleStatus() == 2) {
                mModel.bleSetTempCompen(probeIndex, transfer);
            } else if (Bbq4tBwBean.getDeviceBean().getWifiStatus() == 1) {
                mModel.wifiSetTempCompen(mDevice, probeIndex, transfer);
            }
        }
    }

    public void showCalibrationDialog(int probeIndex, double showValue) {
        mView.showSetCalibrationDialog(Bbq4tBwBean.getDeviceBean().getUnit(), probeIndex,  showValue);
    }

    public void setSoundSwitch(boolean checked) {
        if (Bbq4tBwBean.getDeviceBean().getBleStatus() == 2) {
            mModel.bleSetSoundSwitch(checked);
        } else if (Bbq4tBwBean.getDeviceBean().getWifiStatus() == 1) {
            // The Wi-Fi path sends the negated flag while the BLE path sends checked unchanged.
            mModel.wifiSetSoundSwitch(mDevice, !checked);
        }
    }

    public void setWifiSwitch(boolean checked) {
        // There is no Wi-Fi fallback here, so the call has no effect unless BLE status is 2.
        if (Bbq4tBwBean.getDeviceBean().getBleStatus() == 2) {
            mModel.bleSetWifiSwitch(checked);
        }
    }

    public void setBleConnect(boolean checked) {
        SharedPreferences.Editor edit = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).edit();
        edit.putBoolean("ble_connect" +   Bbq4tBwBean.getDeviceBean().getAddress(),checked);
        // Written with a synchronous commit, unlike the apply used by the other preference
        // setters.
        edit.commit();
    }

    public void setTempUnit(String unit) {
        if (Bbq4tBwBean.getDeviceBean().getBleStatus() == 2) {
            mModel.bleSetTempUnit(unit);
        } else if (Bbq4tBwBean.getDeviceBean().getWifiStatus() == 1) {
            mModel.wifiSetTempUnit(mDevice, unit);
        }
    }

    public void setDiaplayTime(int time) {
        if (Bbq4tBwBean.getDeviceBean().getBleStatus() == 2) {
            mModel.bleSetDisplayTime(time);
        } else if (Bbq4tBwBean.getDeviceBean().getWifiStatus() == 1) {
            mModel.wifiSetDisplayTime(mDevice, time);
        }
    }

    public void showDisplayTimeDialog() {
        mView.showSetDisplayTimeDialog();
    }

    public void setAlarmMode(boolean mode, int probeIndex) {
        if (Bbq4tBwBean.getDeviceBean().getBleStatus() == 2) {
            mModel.bleSetAlarmMode(mode, probeIndex);
        } else if (Bbq4tBwBean.getDeviceBean().getWifiStatus() == 1) {
            mModel.wifiSetAlarmMode(mDevice, mode, probeIndex);
        }
    }

    public void showAlarmModeDialog() {
        mView.showSetAlarmModeDialog();
    }

    public void setTimeMode(boolean checked) {
        SharedPreferences.Editor edit = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).edit();
        edit.putBoolean("time_mode" +   Bbq4tBwBean.getDeviceBean().getAddress(),checked);
        edit.apply();
    }

    public void setAlarmSwitch(boolean checked) {
        SharedPreferences.Editor edit = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).edit();
        edit.putBoolean("body_temp_alarm" +   Bbq4tBwBean.getDeviceBean().getAddress(),checked);
        edit.apply();
    }

    public void showLanguageDialog() {
        mView.showSetLanguageDialog();
    }

    public void showRemoveDialog() {
        mView.showRemoveDeviceDilog();
    }

    public void removeDevice() {
        // The BLE link is dropped before the preferences are cleared, and this happens whether or
        // not a Tuya device exists.
        if (SmartApplication.mBLE != null) {
            SmartApplication.mBLE.disconnect();
            SmartApplication.mBLE.close();
        }
        SharedPreferences.Editor edit = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).edit();
        edit.putInt("probeSum", 0);
        // Putting a null string removes the saved address, and probeSum resets to 0.
        edit.putString("address", null);
        edit.apply();

        if (mDevice != null) {
            mDevice.removeDevice(new IResultCallback() {
                @Override
                public void onError(String s, String s1) {
                    // The error text is shown, but removeSuccess is still called, so the view
                    // treats a failed cloud removal the same as a successful one.
                    Toast.makeText(mContext, s1, Toast.LENGTH_SHORT).show();
                    mView.removeSuccess();
                }

                @Override
                public void onSuccess() {
                    mView.removeSuccess();
                }
            });
        } else {
            mView.removeSuccess();
        }
    }


    @Override
    public void onCharacteristicRead(String s, String uuid, String data) {
        // Data must hold at least two characters because substring(2) runs before any code check:
        // the first two characters select the parser, and the rest is handed to it. Code
        // comparisons are case-sensitive, so "0b" only matches lowercase. Only unit and
        // compensation replies redraw calibration; the rest only update the model.
        if (uuid.startsWith("0000ff03") || uuid.startsWith("0000ff05")) {
            String ref = data.substring(2);
            if (data.startsWith("03")) {
                mModel.bleParseTempUnit(ref);
                mHandler.sendEmptyMessage(UPDATE_CALIBRATION_DATA);
            } else if (data.startsWith("09")) {
                mModel.bleParseTempCompen(ref);
                mHandler.sendEmptyMessage(UPDATE_CALIBRATION_DATA);
            } else if (data.startsWith("07")) {
                mModel.bleParseDiaplayTime(ref);
            } else if (data.startsWith("0b")) {
                mModel.bleParseSoundSwitch(ref);
            } else if (data.startsWith("10")) {
                mModel.bleParseAlarmMode(ref);
            } else if (data.startsWith("12")) {
                mModel.bleParseWifiSwitch(ref);
            }
        } else if (uuid.startsWith("0000ff01")) {
            // On this characteristic the whole payload, without a stripped code, goes to the
            // current-temperature parser.
            mModel.bleParseCurrentTemp(data);
            mHandler.sendEmptyMessage(UPDATE_CALIBRATION_DATA);
        } else if (uuid.startsWith("0000ff04")) {
            mModel.bleParseDeviceStaus(data);
        }
    }

    @Override
    public void onCharacteristicWrite(String address, String service, String data) {

    }

    @Override
    public void onMtuChanged(int status) {

    }

    @Override
    public void onDpUpdate(String devId, String dpStr) {
        // Updates for other device ids are ignored; the refresh below runs for every matching
        // update, even one carrying none of these keys.
        if (devId.equals(Bbq4tBwBean.getDeviceBean().getDevId())) {
            JSONObject dpJson = JSONObject.parseObject(dpStr);
            if (dpJson.containsKey("19")) {
                // Any value other than "F" for key 19, including lowercase "f", sets the unit to
                // ℃.
                if ("F".equals(dpJson.get("19").toString()))
                    Bbq4tBwBean.getDeviceBean().setUnit("℉");
                else
                    Bbq4tBwBean.getDeviceBean().setUnit("℃");
            }
            if (dpJson.containsKey("116")) {
                // Keys 116 to 119 map in order to probes 1 to 4; a value that is not an integer
                // string makes Integer.valueOf throw NumberFormatException.
                BBQ4tBwHelper.getNumProbeBean(1).setTempCompen(Integer.valueOf(dpJson.get("116").toString()));
            }
            if (dpJson.containsKey("117")) {
                BBQ4tBwHelper.getNumProbeBean(2).setTempCompen(Integer.valueOf(dpJson.get("117").toString()));
            }
            if (dpJson.containsKey("118")) {
                BBQ4tBwHelper.getNumProbeBean(3).setTempCompen(Integer.valueOf(dpJson.get("118").toString()));
            }
            if (dpJson.containsKey("119")) {
                BBQ4tBwHelper.getNumProbeBean(4).setTempCompen(Integer.valueOf(dpJson.get("119").toString()));
            }
            mHandler.sendEmptyMessage(UPDATE_CALIBRATION_DATA);
        }
    }


    @Override
    public void onNetworkStatusChanged(String s, boolean b) {

    }

    @Override
    public void onDevInfoUpdate(String s) {

    }

    @Override
    public void onRemoved(String s) {

    }

    @Override
    public void onStatusChanged(String s, boolean b) {

    }

    @Override
    public void onConnected(String s) {

    }

    @Override
    public void onDisconnected(String s, int i) {

    }
}
