/*
 * Backs the settings screen. It reads per-device display switches from SharedPreferences, sends
 * setting changes to the device through the model only while bleStatus is 2, and listens on the
 * Ibt4rBluetoothManager singleton to parse device replies. Registration happens in initData during
 * construction and is undone in onDestroy; until then this presenter stays in the singleton's
 * listener list. Parsed replies update state through the model, then an UPDATE_CALIBRATION_DATA
 * message on mHandler makes handleMessage redraw the calibration view from Ibt4rBean's device
 * bean.
 */
package com.valbenia.bbqlink.ibt4r.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.ibt4r.bean.Ibt4rBean;
import com.valbenia.bbqlink.ibt4r.model.IBT4rSettingsModel;
import com.valbenia.bbqlink.ibt4r.utils.Ibt4rBluetoothManager;
import com.valbenia.bbqlink.ibt4r.view.IIBT4rSettingsView;
import com.tuya.smart.android.mvp.presenter.BasePresenter;

public class IBT4rSettingsPresenter extends BasePresenter implements Ibt4rBluetoothManager.BluetoothDataListener {
    private static final int UPDATE_CALIBRATION_DATA = 1;    //更新温度矫正数据
    private IIBT4rSettingsView mView;
    private IBT4rSettingsModel mModel;
    private Activity mContext;

    public IBT4rSettingsPresenter(Activity context, IIBT4rSettingsView view) {
        super(context);
        this.mContext = context;
        this.mView = view;
        mModel = new IBT4rSettingsModel(context, mHandler);
        initData();
    }

    private void initData() {
        SharedPreferences sp = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        // Each key is the prefix followed by the device address, and both switches default to true
        // when absent. setTimeMode and setAlarmSwitch write these same keys.
        boolean isTimeMode = sp.getBoolean("time_mode" + Ibt4rBean.getDeviceBean().getAddress(), true);
        boolean bodyTempAlarmSwitch = sp.getBoolean("body_temp_alarm" + Ibt4rBean.getDeviceBean().getAddress(), true);
        Ibt4rBluetoothManager.getInstance().registerBluetoothDataListener(this);
        mView.initSettingView(isTimeMode, bodyTempAlarmSwitch, Ibt4rBean.getDeviceBean().getDevName(), Ibt4rBean.getDeviceBean());
        mView.initCalibration(Ibt4rBean.getDeviceBean());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Ibt4rBluetoothManager.getInstance().unRegisterBluetoothDataListener(this);
    }

    /**
     * 设置温度矫正值
     *
     * @param index         探针序号
     * @param correctionVal 温度矫正值
     */
    public void setCompenValue(int index, double correctionVal) {
        // Adds 0.01 away from zero before scaling to tenths and truncating, so a double slightly
        // under its decimal value is not cut one step short. For example, 1.5 becomes 15.1 and
        // then 15, and -0.3 becomes -3.1 and then -3.
        int compenVal = (int) ((correctionVal < 0 ? correctionVal - 0.01 : correctionVal + 0.01) * 10);
        if (Ibt4rBean.getDeviceBean().getUnit().equals("\u2103")) {
            // Celsius tenths are scaled by 9/5, the Celsius-to-Fahrenheit ratio for a difference,
            // using integer division. For example, 15 gives 135 / 5 = 27.
            compenVal = compenVal * 9 / 5;
        }
        // Results of magnitude 127 or more are dropped without notice. For example, 7.1 ℃ gives
        // 71, then 639 / 5 = 127, so nothing is sent.
        if (Math.abs(compenVal) < 127 && Ibt4rBean.getDeviceBean().getBleStatus() == 2) {
            mModel.bleSetTempCompen(index, compenVal);
        }
    }

    /**
     * 下发 声音开关  开启状态
     *
     * @param switchOpen true为开，false为关
     */
    public void setSoundSwitch(boolean switchOpen) {
        if (Ibt4rBean.getDeviceBean().getBleStatus() == 2) {
            mModel.bleSetSoundSwitch(switchOpen);
        }
    }

    /**
     * 下发 温度单位设置
     *
     * @param tempUnit 温度单位
     */
    public void setTempUnit(String tempUnit) {
        if (Ibt4rBean.getDeviceBean().getBleStatus() == 2) {
            mModel.bleSetTempUnit(tempUnit);
        }
    }

    /**
     * 设置 提示音提醒模式
     *
     * @param alarmEnabled true为开，false为关
     * @param alarmMode    提醒模式
     */
    public void setAlarmMode(boolean alarmEnabled, int alarmMode) {
        if (Ibt4rBean.getDeviceBean().getBleStatus() == 2) {
            mModel.bleSetAlarmMode(alarmEnabled, alarmMode);
        }
    }

    /**
     * 设置显示灯亮度
     *
     * @param brightness 亮度
     */
    public void setDisplayBright(int brightness) {
        if (Ibt4rBean.getDeviceBean().getBleStatus() == 2) {
            mModel.bleSetDisplayBright(brightness);
        }
    }

    /**
     * 屏幕翻转
     */
    public void setScreenFlip() {
        if (Ibt4rBean.getDeviceBean().getBleStatus() == 2) {
            // Sends the opposite of the bean's current flip flag; this method does not change the
            // bean itself.
            mModel.bleSetScreenFlip(!Ibt4rBean.getDeviceBean().isFlip());
        }
    }

    /**
     * 获取蓝牙返回的数据
     *
     * @param mac  设备mac地址
     * @param uuid UUID
     * @param data 返回的数据
     */
    @Override
    public void onCharacteristicRead(String mac, String uuid, String data) {
        // For ff03 the first two hex characters of data are the command code and the rest is the
        // value, so data must have at least two characters. Only unit (03) and calibration (09)
        // replies trigger a redraw. Characteristics other than ff01, ff03 and ff04 are ignored.
        if (uuid.startsWith("0000ff03")) {
            String value = data.substring(2);
            if (data.startsWith("03")) {
                //单位
                mModel.bleParseTempUnit(value);
                // A unit change alters how calibration values are shown, so the view is redrawn.
                mHandler.sendEmptyMessage(UPDATE_CALIBRATION_DATA);
            } else if (data.startsWith("05")) {
                //显示灯亮度
                mModel.bleParseDisplayBright(value);
            } else if (data.startsWith("10")) {
                //告警状态
                mModel.bleParseAlarmMode(value);
            }else if (data.startsWith("09")) {
                //温度矫正
                mModel.bleParseTempCompen(value);
                mHandler.sendEmptyMessage(UPDATE_CALIBRATION_DATA);
            } else if (data.startsWith("0b")) {
                //提示音开关
                mModel.bleParseSoundSwitch(value);
            }
        } else if (uuid.startsWith("0000ff01")) {
            //当前温度
            mModel.bleParseCurrentTemp(data);
            // Current-temperature notifications pass the whole data string, with no command code
            // removed, and also refresh the calibration view.
            mHandler.sendEmptyMessage(UPDATE_CALIBRATION_DATA);
        } else if (uuid.startsWith("0000ff04")){
            //设备状态
            mModel.bleParseDeviceStaus(data);
        }
    }

    /**
     * 蓝牙数据写入成功
     *
     * @param mac  地址
     * @param uuid UUID
     * @param data 写入的数据
     */
    @Override
    public void onCharacteristicWrite(String mac, String uuid, String data) {

    }

    /**
     * 蓝牙连接成功
     */
    @Override
    public void onConnected(String address) {

    }

    /**
     * 蓝牙连接断开
     */
    @Override
    public void onDisconnected(String address, int status) {
    }

    @Override
    public void onMtuChanged(int mtu) {

    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case UPDATE_CALIBRATION_DATA:
                //更新温度矫正数据
                mView.initCalibration(Ibt4rBean.getDeviceBean());
                break;
        }
        // After handling, the message is still passed to the base presenter.
        return super.handleMessage(message);
    }

    /**
     * 显示 设置矫正 弹窗
     */
    public void showCalibrationDialog(int index, double correctValue) {
        mView.showSetCalibrationDialog(Ibt4rBean.getDeviceBean().getUnit(), index, correctValue);
    }

    /**
     * 显示 报警模式 弹窗
     */
    public void showAlarmModeDialog() {
        mView.showSetAlarmModeDialog();
    }

    /**
     * 显示 删除设备 弹窗
     */
    public void showRemoveDialog() {
        mView.showRemoveDeviceDilog();
    }

    // 删除 设备
    public void removeDevice() {
        // Closes the shared connection only if one exists, then clears "probeSum" and "address".
        // apply writes asynchronously, so removeSuccess may run before the write reaches disk.
        if (SmartApplication.mBLE != null) {
            SmartApplication.mBLE.disconnect();
            SmartApplication.mBLE.close();
        }
        SharedPreferences sp = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("probeSum", 0);
        editor.putString("address", null);
        editor.apply();
        mView.removeSuccess();
    }

    /**
     * 设置时间显示
     */
    public void setTimeMode(boolean isTimeMode) {
        // This setting is stored only on the phone and is never sent to the device.
        SharedPreferences sp = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("time_mode" + Ibt4rBean.getDeviceBean().getAddress(), isTimeMode);
        editor.apply();
    }

    /**
     * 设置 体温告警开关
     */
    public void setAlarmSwitch(boolean alarmSwitch) {
        SharedPreferences sp = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("body_temp_alarm" + Ibt4rBean.getDeviceBean().getAddress(), alarmSwitch);
        editor.apply();
    }

    /**
     * 显示 语言设置 弹窗
     */
    public void showLanguageDialog() {
        mView.showSetLanguageDialog();
    }

}
