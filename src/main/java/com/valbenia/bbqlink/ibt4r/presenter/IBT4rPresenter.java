/*
 * Runs the Bluetooth LE link to one stored thermometer device for a screen, keeping the shared
 * Ibt4rBean device bean current and pushing its state to an IIBT4rView. Connection goes through
 * the shared SmartApplication.mBLE, and characteristic callbacks arrive because this presenter is
 * registered with Ibt4rBluetoothManager. The handshake is a chain of handler messages: onConnected
 * subscribes notify characteristics and requests a verify code; an "fb" reply sends the computed
 * answer; an "fc" reply requests an MTU; onMtuChanged requests all settings; the ff07 reply
 * requests current temperature; and the first ff01 reply then ends in BLUETOOTH_INIT_DATA_DONE.
 * IBT4rModel parses replies and writes commands, while handleMessage applies each step and
 * refreshes the view. Adapter on/off broadcasts and the pause/resume calls restart or cancel this
 * chain.
 */
package com.valbenia.bbqlink.ibt4r.presenter;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.base.base.utils.BleNotificationUtils;
import com.valbenia.bbqlink.base.base.utils.BluetoothLeClass;
import com.valbenia.bbqlink.base.base.utils.RequestCode;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.base.base.utils.Utils;
import com.valbenia.bbqlink.bbq4tbw.utils.BBQ4tBwHelper;
import com.valbenia.bbqlink.ibt4r.bean.Ibt4rBean;
import com.valbenia.bbqlink.ibt4r.bean.ProbeBean;
import com.valbenia.bbqlink.ibt4r.model.IBT4rModel;
import com.valbenia.bbqlink.ibt4r.utils.Ibt4rBluetoothManager;
import com.valbenia.bbqlink.ibt4r.view.IIBT4rView;
import com.tuya.smart.android.mvp.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the Ibt4rBluetoothManager data listener only once initBlueTooth gets past its
 * early returns; onDestroy removes it again.
 */
public class IBT4rPresenter extends BasePresenter implements
        Ibt4rBluetoothManager.BluetoothDataListener {

    /**
     * Message codes that the methods below post to mHandler and that handleMessage switches on;
     * they only need to stay distinct from each other.
     */
    private static final int BLUETOOTH_SET_NOTIFY = 1;
    private static final int BLUETOOTH_GET_VERIFYCODE = 2;
    private static final int BLUETOOTH_SEND_VERIFYCODE = 3;
    private static final int BLUETOOTH_GET_CURRENT_TEMP = 5;
    private static final int BLUETOOTH_DISCONNECT = 20;
    private static final int BLUETOOTH_INFO_UPDATE = 19;
    private static final int BLUETOOTH_NOT_SEARCH = 21;
    private static final int BLUETOOTH_POWER_OFF = 22;
    private static final int BLUETOOTH_GET_ALL_SETTINGS = 23;
    private static final int BLUETOOTH_INIT_DATA_DONE = 17;
    private static final int BLUETOOTH_PROBE_UPDATE = 18;

    private Activity mContext;
    private IIBT4rView mView;
    private IBT4rModel mModel;
    /**
     * Set true by resumeInitBleData and false by pauseInitBle; read only through isResume().
     */
    private boolean isResume;

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Characteristics of service 0000ff00 chosen in initBluetoothData; the list is cleared and
     * refilled per matching service, and the model uses it for the settings and
     * current-temperature requests.
     */
    private List<BluetoothGattCharacteristic> notifyCharacteristics = new ArrayList<>();

    /**
     * The 0000ff02 characteristic, used to request the verify code and to send the answer back.
     */
    private BluetoothGattCharacteristic writeCharacteristic;

    /**
     * Set when current temperature is requested as the last handshake step, so the next ff01 reply
     * completes initialization instead of only refreshing the list; cleared in
     * BLUETOOTH_INIT_DATA_DONE.
     */
    private boolean isNeedConnect = false;
    /**
     * Stays true until the first initBlueTooth call; after that, resumeInitBleData only kicks the
     * reconnect loop.
     */
    private boolean isNeedInitBlue = true;
    /**
     * Last status passed to onDisconnected; -1 means none since the last successful init, so the
     * first disconnect after init always raises a notice while repeats of the same status do not.
     */
    private int bleStatus = -1;

    public boolean isResume() {
        return isResume;
    }

    /**
     * Loads the stored device and registers the adapter-state receiver; onDestroy must be called
     * to unregister it.
     */
    public IBT4rPresenter(Activity context, IIBT4rView view) {
        super(context);

        this.mContext = context;
        this.mView = view;
        // The model gets the same handler that handleMessage serves.
        this.mModel = new IBT4rModel(context, mHandler);


        initData();

        mContext.registerReceiver(mStatusReceive, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mContext.unregisterReceiver(mStatusReceive);
        Ibt4rBluetoothManager.getInstance().unRegisterBluetoothDataListener(this);
    }

    private void initData() {

        // Defaults apply when nothing is stored: an empty address or zero probes hides the
        // toolbar, and initBlueTooth later returns early.
        SharedPreferences sp = mContext.getSharedPreferences(mContext.getPackageName(),
                Context.MODE_PRIVATE);

        Ibt4rBean.getDeviceBean()
                .setDeviceInfo(sp.getString("devType", ""), sp.getInt("probeSum", 0),
                        sp.getString("devName", ""),
                        sp.getString("address", ""));

        mView.initAdapter(Ibt4rBean.getDeviceBean().getProbeBeans(), Ibt4rBean.getDeviceBean()
                .getAddress());

        if (Ibt4rBean.getDeviceBean().getProbeSum() != 0) {
            mView.showToolBar();
        } else {
            mView.dismissToolBar();
        }


    }

    private void initBlueTooth() {

        // Cleared before the checks, so an early return still counts as done; after that, only the
        // STATE_ON broadcast calls this method again.
        isNeedInitBlue = false;

        // With no probes or no stored address there is nothing to connect to.
        if (Ibt4rBean.getDeviceBean().getProbeBeans().size() == 0 || TextUtils
                .isEmpty(Ibt4rBean.getDeviceBean().getAddress())) {
            return;
        }

        if (!mContext.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return;
        }

        BluetoothManager mBluetoothManager = (BluetoothManager) mContext.getSystemService(
                Context.BLUETOOTH_SERVICE);
        this.bluetoothAdapter = mBluetoothManager.getAdapter();

        if (bluetoothAdapter == null) {
            return;
        }

        if (!bluetoothAdapter.isEnabled()) {
            // If the adapter is not on yet, initialize may fail below; the STATE_ON broadcast then
            // calls this method again.
            bluetoothAdapter.enable();
        }


        // One BluetoothLeClass is kept application-wide and reused by later presenters.
        if (SmartApplication.mBLE == null) {
            SmartApplication.mBLE = new BluetoothLeClass(mContext);
        }

        if (!SmartApplication.mBLE.initialize()) {
            return;
        }

        Ibt4rBluetoothManager.getInstance().registerBluetoothDataListener(this);


        // An existing connection skips straight to the handshake; the null address is not used by
        // onConnected. Otherwise the status is reset to 0 and the old GATT is torn down before
        // reconnecting to the stored address.
        if (SmartApplication.mBLE.getBleState() == BluetoothProfile.STATE_CONNECTED) {
            onConnected(null);
        } else {
            Ibt4rBean.getDeviceBean().setBleStatus(0);
            SmartApplication.mBLE.disconnect();
            SmartApplication.mBLE.close();
            SmartApplication.mBLE.connect(Ibt4rBean.getDeviceBean().getAddress());
        }

        mView.showConnectingBle();
    }


    /**
     * Dispatches on the characteristic UUID prefix and, for ff03 and ff07, on the first two hex
     * characters of the value as a command byte; newValue is the rest, e.g. "0112ab" gives "12ab"
     * to bleParseTargetTemp. The value must hold at least two characters for substring(2).
     */
    @Override
    public void onCharacteristicRead(String address, String useruuid, String value) {
        if (useruuid.startsWith("0000ff03")) {
            String newValue = value.substring(2);
            if (value.startsWith("fb")) {
                // An "fb" reply is the verify challenge; the helper computes the answer, which is
                // written 50 ms later through BLUETOOTH_SEND_VERIFYCODE.
                String code = BBQ4tBwHelper.getBleGetVerifycode(newValue);
                Message message = new Message();
                message.what = BLUETOOTH_SEND_VERIFYCODE;
                message.obj = code;
                mHandler.sendMessageDelayed(message, 50);
            } else if (value.startsWith("fc")) {
                // An "fc" reply means the code was accepted: status becomes 2 and the MTU request
                // that leads to reading all settings follows.
                Ibt4rBean.getDeviceBean().setBleStatus(2);
                mHandler.sendEmptyMessageDelayed(BLUETOOTH_GET_ALL_SETTINGS, 50);
            } else if (value.startsWith("01") || value
                    .startsWith("02")) {
                mModel.bleParseTargetTemp(newValue);
                mHandler.sendEmptyMessage(BLUETOOTH_PROBE_UPDATE);
            } else if (value.startsWith("03") || value
                    .startsWith("04")) {
                mModel.bleParseTempUnit(newValue);
                mHandler.sendEmptyMessage(BLUETOOTH_PROBE_UPDATE);
            } else if (value.startsWith("05") || value
                    .startsWith("06")) {
                mModel.bleParseDisplayBright(newValue);
            } else if (value.startsWith("09") || value
                    .startsWith("0a")) {
                mModel.bleParseTempCompen(newValue);
                mHandler.sendEmptyMessage(BLUETOOTH_PROBE_UPDATE);
            } else if (value.startsWith("0b") || value
                    .startsWith("0c")) {
                mModel.bleParseSoundSwitch(newValue);
            } else if (value.startsWith("0f")) {
                mModel.bleParseFirmwareVersion(newValue);
            } else if (value.startsWith("10") || value
                    .startsWith("11")) {
                mModel.bleParseAlarmMode(newValue);
            } else if (value.startsWith("17")) {
                mModel.bleParseProbeColor(newValue);
                mHandler.sendEmptyMessage(BLUETOOTH_PROBE_UPDATE);
            } else if (value.startsWith("1e")) {
                mModel.bleParseProbeTimerSwitch(newValue);
                mHandler.sendEmptyMessage(BLUETOOTH_PROBE_UPDATE);
            } else if (value.startsWith("20")) {
                mModel.bleParseProbeTimer(newValue);
                mHandler.sendEmptyMessage(BLUETOOTH_PROBE_UPDATE);
            }
        } else if (useruuid.startsWith("0000ff01")) {
            // During the handshake this reply finishes initialization; afterwards it is a periodic
            // temperature update that only refreshes the list.
            mModel.bleParseCurrentTemp(value);
            if (isNeedConnect) {
                mHandler.sendEmptyMessageDelayed(BLUETOOTH_INIT_DATA_DONE, 50);
            } else {
                mHandler.sendEmptyMessage(BLUETOOTH_PROBE_UPDATE);
            }
        } else if (useruuid.startsWith("0000ff04")) {
            mModel.bleParseDeviceStaus(value);
            mHandler.sendEmptyMessage(BLUETOOTH_INFO_UPDATE);
        } else if (useruuid.startsWith("0000ff07")) {
            // Only the "03" reply of ff07 is handled here; it carries all settings and leads to
            // the current-temperature request.
            if (value.startsWith("03")) {
                String newValue = value.substring(2);
                mModel.bleParseAllSettings(newValue);
                mHandler.sendEmptyMessageDelayed(BLUETOOTH_GET_CURRENT_TEMP, 50);
            }
        } else if (useruuid.startsWith("00002a19")) {
            mModel.bleParseDeviceBattery(value);
            mHandler.sendEmptyMessage(BLUETOOTH_INFO_UPDATE);
        }

    }

    @Override
    public void onCharacteristicWrite(String address, String useruuid, String value) {

    }

    @Override
    public void onConnected(String address) {

        // Arms a 5 s watchdog: unless BLUETOOTH_INIT_DATA_DONE removes it first,
        // BLUETOOTH_DISCONNECT tears down and reconnects. Any pending "device lost" notice from an
        // earlier disconnect is cancelled.
        mHandler.removeMessages(BLUETOOTH_DISCONNECT);
        mHandler.sendEmptyMessageDelayed(BLUETOOTH_DISCONNECT, 5000);
        mHandler.removeMessages(BLUETOOTH_NOT_SEARCH);

        // initBluetoothData runs right after this and walks Utils.gattlist.
        Utils.displayGattServices(SmartApplication.mBLE.getSupportedGattServices());

        initBluetoothData();
    }

    /**
     * Battery level at the last report, so the low-battery notice appears only when the level
     * crosses below 10.
     */
    private int oldBattery;

    /**
     * 蓝牙连接突然断开
     */
    @Override
    public void onDisconnected(String address, int status) {

        // The GATT is closed and BLUETOOTH_DISCONNECT reconnects at once, which also rearms the 5
        // s reconnect loop.
        SmartApplication.mBLE.close();

        mHandler.sendEmptyMessage(BLUETOOTH_DISCONNECT);


        // Acts only when the status changes: 19 posts the power-off notification at once, any
        // other status posts the lost-device notice after 15 s, which a reconnect in onConnected
        // cancels.
        if (bleStatus != status) {
            bleStatus = status;

            // 提醒用户关机
            if (bleStatus == 19) {
                mHandler.sendEmptyMessage(BLUETOOTH_POWER_OFF);
            } else {
                mHandler.sendEmptyMessageDelayed(BLUETOOTH_NOT_SEARCH, 15000);
            }
        }

    }

    @Override
    public void onMtuChanged(int status) {
        // The status is not checked; any MTU result moves the handshake on to reading all
        // settings.
        mModel.bleGetAllSettings(notifyCharacteristics);
    }

    /**
     * Walks the discovered services; for each whose UUID starts with 0000ff00 it keeps the seven
     * notify prefixes and the first ff02 characteristic for writes.
     */
    private void initBluetoothData() {

        for (BluetoothGattService gattService : Utils.gattlist) {

            if (gattService.getUuid().toString().startsWith("0000ff00")) {

                notifyCharacteristics.clear();

                for (BluetoothGattCharacteristic characteristic : gattService
                        .getCharacteristics()) {

                    // set notify
                    if (characteristic.getUuid().toString()
                            .startsWith("0000ff01")) {
                        notifyCharacteristics.add(characteristic);
                    } else if (characteristic.getUuid().toString()
                            .startsWith("0000ff03")) {
                        notifyCharacteristics.add(characteristic);
                    } else if (characteristic.getUuid().toString()
                            .startsWith("0000ff04")) {
                        notifyCharacteristics.add(characteristic);
                    } else if (characteristic.getUuid().toString()
                            .startsWith("0000ff07")) {
                        notifyCharacteristics.add(characteristic);
                    } else if (characteristic.getUuid().toString()
                            .startsWith("0000ff08")) {
                        notifyCharacteristics.add(characteristic);
                    } else if (characteristic.getUuid().toString()
                            .startsWith("0000ff09")) {
                        notifyCharacteristics.add(characteristic);
                    } else if (characteristic.getUuid().toString()
                            .startsWith("00002a19")) {
                        notifyCharacteristics.add(characteristic);
                    }
                }

                // Subscriptions are staggered 260 ms apart so they do not overlap: with four
                // characteristics they go at 260, 520, 780 and 1040 ms, and the verify request at
                // 260 × 5 = 1300 ms, after all of them.
                for (int i = 0; i < notifyCharacteristics.size(); i++) {

                    Message msg = new Message();
                    msg.what = BLUETOOTH_SET_NOTIFY;
                    msg.obj = notifyCharacteristics.get(i);
                    mHandler.sendMessageDelayed(msg, 260 * (i + 1));
                }

                // get verify code
                for (BluetoothGattCharacteristic characteristic : gattService
                        .getCharacteristics()) {
                    // The first ff02 match becomes the write characteristic, and the break keeps
                    // it from scheduling a second verify request.
                    if (characteristic.getUuid().toString()
                            .startsWith("0000ff02")) {
                        writeCharacteristic = characteristic;
                        mHandler.sendEmptyMessageDelayed(BLUETOOTH_GET_VERIFYCODE,
                                260 * (notifyCharacteristics.size() + 1));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Every case falls through to the superclass after its own work.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {

            case BLUETOOTH_INIT_DATA_DONE:
                // End of the handshake: bleStatus returns to -1 so the next disconnect raises a
                // notice again, the device clock is set to Unix time in seconds as 8 hex digits,
                // and the watchdog is cancelled.
                bleStatus = -1;
                mModel.bleSetTimeStamp(StringUtils.intToHex((int) (System.currentTimeMillis() / 1000), 8));
                mHandler.removeMessages(BLUETOOTH_DISCONNECT);

                Ibt4rBean.getDeviceBean().setBleStatus(2);
                isNeedConnect = false;

                mView.setToolBar(Ibt4rBean.getDeviceBean().getDevType(),
                        Ibt4rBean.getDeviceBean().getDevName(),
                        Ibt4rBean.getDeviceBean().getBleStatus(),
                        Ibt4rBean.getDeviceBean().getBattery(),
                        Ibt4rBean.getDeviceBean().isCharge());

                mView.initBleDataDone(Ibt4rBean.getDeviceBean().getProbeBeans());

                // On init, a level below 10 shows the notice whatever oldBattery held.
                if (Ibt4rBean.getDeviceBean().getBattery() < 10) {
                    mView.showBatteryNotice();
                }

                oldBattery = Ibt4rBean.getDeviceBean().getBattery();

                // The device temperature dialog needs both the per-address preference
                // "body_temp_alarm" plus the address (default true) and a device flag of 1.
                if (mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE)
                        .getBoolean("body_temp_alarm" + Ibt4rBean.getDeviceBean().getAddress(), true)
                        && Ibt4rBean.getDeviceBean().getDevTempAlarm() == 1) {
                    mView.showDeviceTempAlarmDialog();
                } else {
                    mView.dismissDeviceTempAlarmDialog();
                }
                checkAlert();

                break;

            case BLUETOOTH_PROBE_UPDATE:
                mView.refreshListView(Ibt4rBean.getDeviceBean().getProbeBeans());
                break;

            case BLUETOOTH_INFO_UPDATE:

                // 电量提醒
                if (Ibt4rBean.getDeviceBean().getBattery() < 10 &&
                        oldBattery >= 10
                        ) {
                    mView.showBatteryNotice();
                }

                oldBattery = Ibt4rBean.getDeviceBean().getBattery();

                mView.setToolBar(Ibt4rBean.getDeviceBean().getDevType(),
                        Ibt4rBean.getDeviceBean().getDevName(),
                        Ibt4rBean.getDeviceBean().getBleStatus(),
                        Ibt4rBean.getDeviceBean().getBattery(),
                        Ibt4rBean.getDeviceBean().isCharge());

                if (mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE)
                        .getBoolean("body_temp_alarm" + Ibt4rBean.getDeviceBean().getAddress(), true)
                        && Ibt4rBean.getDeviceBean().getDevTempAlarm() == 1) {
                    mView.showDeviceTempAlarmDialog();
                } else {
                    mView.dismissDeviceTempAlarmDialog();
                }
                checkAlert();

                checkTimerAlarm();
                break;

            case BLUETOOTH_SET_NOTIFY:
                mModel.bleSetCharacteristicNotify((BluetoothGattCharacteristic) msg.obj);
                break;
            case BLUETOOTH_GET_VERIFYCODE:
                mModel.bleGetVerifyCode(writeCharacteristic);
                break;

            case BLUETOOTH_SEND_VERIFYCODE:
                mModel.bleSendVerifyCode(writeCharacteristic, (String) msg.obj);
                break;

            case BLUETOOTH_GET_CURRENT_TEMP:
                isNeedConnect = true;
                mModel.bleGetCurrentTemp(notifyCharacteristics);
                break;

            case BLUETOOTH_DISCONNECT:

                // Reconnect loop: every 5 s it tears down, reconnects and reposts itself, until
                // BLUETOOTH_INIT_DATA_DONE or pauseInitBle removes it.
                Ibt4rBean.getDeviceBean().setBleStatus(0);


                mView.showDisconnectBle();

                SmartApplication.mBLE.disconnect();
                SmartApplication.mBLE.close();

                SmartApplication.mBLE.connect(Ibt4rBean.getDeviceBean().getAddress());

                mHandler.removeMessages(BLUETOOTH_DISCONNECT);

                mHandler.sendEmptyMessageDelayed(BLUETOOTH_DISCONNECT, 5000);


                break;

            case BLUETOOTH_POWER_OFF:

                // Sent when onDisconnected reported status 19.
                BleNotificationUtils.sendBluetoothAlertNotification(mContext,
                        mContext.getString(R.string.device_bbq_notification_disconnect),
                        mContext.getString(R.string.device_bbq_device_off) + ":" + Ibt4rBean
                                .getDeviceBean().getDevName(),
                        3);

                Ibt4rBean.getDeviceBean().setBleStatus(0);

                break;

            case BLUETOOTH_NOT_SEARCH:

                // Marks every probe as faulted, which also stops checkTimerAlarm from firing for
                // them, then notifies the user and the view.
                mHandler.removeMessages(BLUETOOTH_NOT_SEARCH);

                SmartApplication.mBLE.disconnect();

                Ibt4rBean.getDeviceBean().setBleStatus(0);


                for (int i = 0; i < Ibt4rBean.getDeviceBean().getProbeBeans().size(); i++) {
                    Ibt4rBean.getDeviceBean().getProbeBeans().get(i).setBleFault(true);
                }

                BleNotificationUtils.sendBluetoothAlertNotification(mContext,
                        mContext.getString(R.string.device_bbq_notification_disconnect),
                        mContext.getString(R.string.device_bbq_notification_loss) + ":" + Ibt4rBean
                                .getDeviceBean().getDevName(),
                        2);

                mView.showNotSearchBle(Ibt4rBean.getDeviceBean().getProbeBeans());
                break;

            case BLUETOOTH_GET_ALL_SETTINGS:
                // The MTU result arrives in onMtuChanged, which sends the all-settings request.
                SmartApplication.mBLE.requestMtu(20 + 113);
                break;
        }

        return super.handleMessage(msg);
    }

    /**
     * Collects probes in alert state. In the background a single notification is sent if any
     * exist; in the foreground with status 2 the dialog is shown even for an empty list.
     */
    private void checkAlert() {
        ArrayList<ProbeBean> list = new ArrayList<ProbeBean>();

        for (int i = 0; i < Ibt4rBean.getDeviceBean().getProbeBeans().size(); i++) {
            if (Ibt4rBean.getDeviceBean().getProbeBeans().get(i).isAlertState()) {
                list.add(Ibt4rBean.getDeviceBean().getProbeBeans().get(i));
            }
        }

        if (list.size() > 0) {
            if (!Utils.isAppForeground(mContext)) {
                BleNotificationUtils.sendBluetoothAlertNotification(mContext, "BBQ Bluetooth", "Probe Temperature Alert",
                        1);
            }
        }


        if (Utils.isAppForeground(mContext)) {
            if (Ibt4rBean.getDeviceBean().getBleStatus() == 2) {
                mView.showAlertDialog(list);
            }
        }
    }

    /**
     * Only in the background: each probe that is not faulted and has both timer switch and timer
     * alarm set broadcasts a TIMER_ACTION intent, using text stored under address plus probe
     * number plus "clock_content".
     */
    private void checkTimerAlarm() {

        for (ProbeBean probeBean : Ibt4rBean.getDeviceBean().getProbeBeans()) {

            if (!Utils.isAppForeground(mContext)) {

                if (!probeBean.isBleFault()) {
                    if (probeBean.isTimerSwitch() && probeBean.isTimerAlarm()) {

                        SharedPreferences sp = mContext.
                                getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);

                        String content = sp.getString(Ibt4rBean.getDeviceBean().getAddress() + probeBean.getProbeNum() + "clock_content", null);

                        mContext.sendBroadcast(createTimerAlarmIntent(content, probeBean.getProbeNum()));
                    }
                }

            }
        }
    }

    /**
     * Adapter off closes the GATT and posts the lost-device notice at once; adapter on restarts
     * setup. Other states and the default 0 match no case.
     */
    private BroadcastReceiver mStatusReceive = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:

                    if (SmartApplication.mBLE != null) {
                        SmartApplication.mBLE.close();
                        mHandler.sendEmptyMessage(BLUETOOTH_NOT_SEARCH);
                    }
                    break;
                case BluetoothAdapter.STATE_ON:

                    initBlueTooth();
                    break;
            }
        }
    };

    public void pauseInitBle() {
        isResume = false;
        // Drops every pending message: the reconnect loop, staggered handshake steps and delayed
        // notices. A handshake paused midway leaves status below 2, so resume restarts it.
        mHandler.removeCallbacksAndMessages(null);


    }

    /**
     * The first resume runs full setup; later ones only post BLUETOOTH_DISCONNECT when a link
     * exists but the handshake is not complete.
     */
    public void resumeInitBleData() {

        isResume = true;

        if (isNeedInitBlue) {
            initBlueTooth();
        } else if (SmartApplication.mBLE != null && Ibt4rBean.getDeviceBean().getBleStatus() != 2) {
            mHandler.sendEmptyMessage(BLUETOOTH_DISCONNECT);
        }

        checkAlert();

        mView.refreshListView(Ibt4rBean.getDeviceBean().getProbeBeans());

        mView.setToolBar(Ibt4rBean.getDeviceBean().getDevType(), Ibt4rBean.getDeviceBean().getDevName(),
                Ibt4rBean.getDeviceBean().getBleStatus(), Ibt4rBean.getDeviceBean().getBattery(),
                Ibt4rBean.getDeviceBean().isCharge());
    }

    public void clickSettingImage() {
        mView.goSettingActivity();
    }

    /**
     * Builds 8 hex characters, two per probe number 1 to 4 at positions (n-1)*2 to n*2. With
     * probes 1 and 2 at colors 3 and 5 and a call of (2, 7), it gives "03070000"; slots without a
     * probe stay "00". Nothing is sent unless the handshake is complete.
     */
    public void setProbeColor(int index, int position) {
        StringBuilder str = new StringBuilder("00000000");

        for (int i = 0; i < Ibt4rBean.getDeviceBean().getProbeBeans().size(); i++) {

            int probeNum = Ibt4rBean.getDeviceBean().getProbeBeans().get(i).getProbeNum();

            if (probeNum == index) {
                str.replace((probeNum - 1) * 2, probeNum * 2, StringUtils.intToHex(position, 2));

            } else {

                str.replace((probeNum - 1) * 2, probeNum * 2, StringUtils.intToHex(
                        Ibt4rBean.getDeviceBean().getProbeBeans().get(i).getColorIndex(), 2));
            }

        }

        if (Ibt4rBean.getDeviceBean().getBleStatus() == 2) {
            mModel.bleSetProbeColor(str.toString());
        }
    }

    public void stopTimerAlarm(int number) {
        // Only devices of type "IBT-24S" get this command; for others the call does nothing.
        if ("IBT-24S".equals(Ibt4rBean.getDeviceBean().getDevType())) {
            mModel.bleSetProbeTimerSwitch(number);
        }
    }

    /**
     * The package is set so the broadcast is delivered only within this app; a null content simply
     * leaves that extra out.
     */
    private Intent createTimerAlarmIntent(String content, int timerProbeNum) {
        Intent intent = new Intent();
        intent.setAction("TIMER_ACTION");
        intent.setPackage(mContext.getPackageName());
        if (content != null) {
            intent.putExtra("content", content);
        }
        intent.putExtra("title", "Alarm for BBQ");
        intent.putExtra("address", Ibt4rBean.getDeviceBean().getAddress());
        intent.putExtra("number", timerProbeNum);
        return intent;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RequestCode.ALARM_CLOCK) {
                // The request code is the probe number (default 1), so each probe has its own
                // PendingIntent. The one built here matches an earlier alarm for the same probe,
                // which is cancelled before any new one is set.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, intent.
                                getIntExtra("number", 1),
                        createTimerAlarmIntent(intent.getStringExtra("content"),
                                intent.getIntExtra("number", 1)),
                        PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                am.cancel(pendingIntent);

                mView.initAlarmCountTimer(intent.getIntExtra("number", 1));

                // A "remove" result stops after cancelling and resetting the countdown.
                if (intent.getBooleanExtra("remove", false)) {
                    return;
                }

                // Without a "time" extra the alarm fires at once.
                long triggerAtTimeReal = intent.getLongExtra("time", System.currentTimeMillis());

                // Android M and later uses setExactAndAllowWhileIdle so the alarm still fires in
                // Doze; Lollipop uses an alarm clock entry; older versions use setExact.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtTimeReal, pendingIntent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    am.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerAtTimeReal, pendingIntent), pendingIntent);
                } else {
                    am.setExact(AlarmManager.RTC_WAKEUP, triggerAtTimeReal, pendingIntent);
                }

            } else {
                // Any other successful result drops the link and marks the device disconnected.
                if (SmartApplication.mBLE != null) {
                    SmartApplication.mBLE.disconnect();
                }

                Ibt4rBean.getDeviceBean().setBleStatus(0);
            }
        }
    }
}
