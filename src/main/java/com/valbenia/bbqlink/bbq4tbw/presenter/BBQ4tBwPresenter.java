/*
 * Drives the screen for a multi-probe BBQ thermometer that can be reached over Bluetooth LE and
 * also through the Tuya home SDK over Wi-Fi. Device state lives in the shared Bbq4tBwBean
 * singleton and is pushed to the IBBQ4tBwView. On creation it loads the saved device from
 * SharedPreferences, looks the device up in the first Tuya home by product id and by the MAC
 * address held in datapoint "106", and then starts the BLE link. Bluetooth setup is a chain of
 * handler messages: notifications are enabled, a verify code is exchanged, and each read response
 * schedules the next query until probe colors arrive and init is marked done. BLE notifications,
 * Tuya callbacks, EventBus events and system broadcasts all update the same bean and feed the same
 * checkAlert path, and the activity must call the pause, resume and destroy methods to stop and
 * restart this work.
 */
package com.valbenia.bbqlink.bbq4tbw.presenter;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.base.base.eventbus.MessageEvent;
import com.valbenia.bbqlink.base.base.utils.ActivityManager;
import com.valbenia.bbqlink.base.base.utils.BleNotificationUtils;
import com.valbenia.bbqlink.base.base.utils.BluetoothLeClass;
import com.valbenia.bbqlink.base.base.utils.RequestCode;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.base.base.utils.Utils;
import com.valbenia.bbqlink.bbq4tbw.activity.BBQ4tBwActivity;
import com.valbenia.bbqlink.bbq4tbw.bean.Bbq4tBwBean;
import com.valbenia.bbqlink.bbq4tbw.bean.ProbeBean;
import com.valbenia.bbqlink.bbq4tbw.model.BBQ4tBwModel;
import com.valbenia.bbqlink.bbq4tbw.utils.BBQ4tBwBluetoothManager;
import com.valbenia.bbqlink.bbq4tbw.utils.BBQ4tBwHelper;
import com.valbenia.bbqlink.bbq4tbw.view.IBBQ4tBwView;
import com.tuya.smart.android.mvp.presenter.BasePresenter;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.api.ITuyaHomeStatusListener;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handler message codes. Steps 1 to 16 drive the BLE init sequence and 17 ends it, 18 to 23 are UI
 * and link events, and 24 reloads Wi-Fi data. The values only need to be distinct within mHandler.
 */
public class BBQ4tBwPresenter extends BasePresenter implements IDevListener, ITuyaHomeStatusListener, BBQ4tBwBluetoothManager.BluetoothDataListener {
    private static final int BLUETOOTH_SET_NOTIFY = 1;
    private static final int BLUETOOTH_GET_VERIFYCODE = 2;
    private static final int BLUETOOTH_SEND_VERIFYCODE = 3;
    private static final int BLUETOOTH_GET_DEVICE_STATUS = 4;
    private static final int BLUETOOTH_GET_CURRENT_TEMP = 5;
    private static final int BLUETOOTH_GET_DEVICE_BATTERY = 6;
    private static final int BLUETOOTH_GET_TARGET_TEMP = 7;
    private static final int BLUETOOTH_GET_TEMP_UNIT = 8;
    private static final int BLUETOOTH_GET_DISPLAY_TIME = 9;
    private static final int BLUETOOTH_GET_TEMP_COMPEN = 10;
    private static final int BLUETOOTH_GET_RING_SWITCH = 11;
    private static final int BLUETOOTH_GET_FIRMWARE_VERSION = 12;
    private static final int BLUETOOTH_GET_ALARM_MODE = 13;
    private static final int BLUETOOTH_GET_WIFI_SWITCH = 14;
    private static final int BLUETOOTH_GET_LIGHT_SWITCH = 15;
    private static final int BLUETOOTH_GET_PROBE_COLOR = 16;
    private static final int BLUETOOTH_INIT_DATA_DONE = 17;
    private static final int BLUETOOTH_PROBE_UPDATE = 18;
    private static final int BLUETOOTH_INFO_UPDATE = 19;
    private static final int BLUETOOTH_DISCONNECT = 20;
    private static final int BLUETOOTH_NOT_SEARCH = 21;
    private static final int BLUETOOTH_POWER_OFF = 22;
    private static final int BLUETOOTH_SAVE_TEMP = 23;
    private static final int WIFI_ADD_DEVICE_SUCCESS = 24;
    private Activity mContext;
    private IBBQ4tBwView mView;
    private BBQ4tBwModel mModel;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Characteristics in the ff00 service whose notifications are enabled. The list is also passed
     * to the model for the status, temperature and battery reads, and its order follows the
     * service's characteristic order.
     */
    private List<BluetoothGattCharacteristic> notifyCharacteristics = new ArrayList<>();
    /**
     * Characteristic with the ff02 prefix, used for every command write; it stays null until
     * initBluetoothData finds it.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * True until BLUETOOTH_INIT_DATA_DONE. While it is set, each BLE response schedules the next
     * init query instead of just refreshing the view; BLUETOOTH_DISCONNECT sets it back to true.
     */
    private boolean isNeedConnect = true;
    /**
     * Lets initBlueTooth run once per start; initBlueTooth clears it, and pauseInitBle sets it
     * again when setup had not finished.
     */
    private boolean isNeedInitBlue = true;
    private ITuyaDevice mDevice;
    private HomeBean homeBean;
    /**
     * Last status passed to onDisconnected, or -1 when there is none. Repeated disconnects with
     * the same status skip the power-off and not-found alerts until INIT_DATA_DONE resets it.
     */
    private int bleStatus = -1;
    /**
     * Battery level seen at the previous update, so the low-battery notice fires only on a drop
     * below 10.
     */
    private int oldBattery;
    /**
     * Per-address "ble_connect" preference, default true. When it is false and Wi-Fi is online,
     * Bluetooth is neither started nor reconnected.
     */
    private boolean bleConnect;
    private boolean isResume;
    /**
     * Set in onDestroy so that late home-detail callbacks do nothing.
     */
    private boolean isDestroyed;

    private EventBus eventBus;

    /**
     * The model gets mHandler, so its replies come back through handleMessage. EventBus is
     * registered before initTuyaData, and the receiver watches Bluetooth on/off and connectivity
     * changes. onDestroy undoes each registration made here.
     */
    public BBQ4tBwPresenter(Activity context, IBBQ4tBwView view) {
        super(context);
        mContext = context;
        mView = view;
        mModel = new BBQ4tBwModel(context, mHandler);
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        initData();
        initTuyaData();
        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mStatusReceive, intentFilter);
    }

    public boolean isResume() {
        return isResume;
    }

    /**
     * Releases the listeners taken in the constructor and during later setup. Pending handler
     * messages are cleared so no delayed BLE step runs afterwards, and the shared
     * SmartApplication.mBLE link is disconnected and closed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        mContext.unregisterReceiver(mStatusReceive);
        BBQ4tBwBluetoothManager.getInstance().unRegisterBluetoothDataListener(this);
        mHandler.removeCallbacksAndMessages(null);
        if (homeBean != null) {
            TuyaHomeSdk.newHomeInstance(homeBean.getHomeId()).unRegisterHomeStatusListener(this);
        }
        if (mDevice != null) {
            mDevice.unRegisterDevListener();
            mDevice.onDestroy();
        }
        if (SmartApplication.mBLE != null) {
            SmartApplication.mBLE.disconnect();
            SmartApplication.mBLE.close();
        }
        eventBus.unregister(this);
    }

    /**
     * Runs on the main thread: event types 1 and 2 reload the Tuya home and device, type 3 marks
     * Wi-Fi offline, and other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        if (event.getEventType() == 1) {
            initTuyaData();
        } else if (event.getEventType() == 2) {
            initTuyaData();
        } else if (event.getEventType() == 3) {
            Bbq4tBwBean.getDeviceBean().setWifiStatus(0);
            mView.showDisconnectWifi();
        }
    }

    /**
     * Loads the saved device type, probe count, name and address into the bean, using an empty
     * string or 0 when nothing is stored. It hands the probe list and address to the view and
     * shows the toolbar only once a probe count has been saved.
     */
    private void initData() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), 0);
        Bbq4tBwBean.getDeviceBean().setDeviceInfo(
                sharedPreferences.getString("devType", ""),
                sharedPreferences.getInt("probeSum", 0),
                sharedPreferences.getString("devName", ""),
                sharedPreferences.getString("address", "")
        );
        mView.initAdapter(Bbq4tBwBean.getDeviceBean().getProbeBeans(), Bbq4tBwBean.getDeviceBean().getAddress());
        if (Bbq4tBwBean.getDeviceBean().getProbeSum() != 0) {
            mView.showToolBar();
        } else {
            mView.dismissToolBar();
        }
    }

    /**
     * Only a logged-in Tuya user is queried; otherwise the device is shown as Wi-Fi offline. Only
     * the first home in the list is used, and query errors are ignored, which leaves the Wi-Fi
     * state unchanged.
     */
    private void initTuyaData() {
        if (TuyaHomeSdk.getUserInstance().isLogin()) {
            TuyaHomeSdk.getHomeManagerInstance().queryHomeList(new ITuyaGetHomeListCallback() {
                @Override
                public void onSuccess(List<HomeBean> homeBeans) {
                    if (homeBeans.size() > 0) {
                        initTuyaDevice(homeBeans.get(0).getHomeId());
                    }
                }

                @Override
                public void onError(String errorCode, String error) {

                }
            });

            mModel.sendPing();
            mModel.initFcmToken(mContext);
        } else {
            Bbq4tBwBean.getDeviceBean().setWifiStatus(0);
            mView.showDisconnectWifi();
        }
    }

    /**
     * Fetches the home's details, registers for home-level add and remove events, and searches for
     * the matching device. It ends by starting Bluetooth if that has not yet been done, whether or
     * not a Wi-Fi device was found.
     */
    private void initTuyaDevice(long homeId) {
        TuyaHomeSdk.newHomeInstance(homeId).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                // The callback can arrive after onDestroy; without this check it would register
                // listeners for a presenter that is already torn down.
                if (isDestroyed) {
                    return;
                }
                homeBean = bean;
                TuyaHomeSdk.newHomeInstance(bean.getHomeId()).registerHomeStatusListener(BBQ4tBwPresenter.this);
                DeviceBean mDeviceBean = null;
                // A device matches when it has the fixed product id and datapoint "106" holds a
                // 12-character MAC. With no saved address, the first match is adopted and saved,
                // and later entries must then equal that address. If several entries share the
                // address, the last one wins.
                for (int i = 0; i < bean.getDeviceList().size(); i++) {
                    if (bean.getDeviceList().get(i).getProductId().equals("coa4tu1646wdybzy") && bean.getDeviceList().get(i).getDps().get("106") != null) {
                        String macAddress = bean.getDeviceList().get(i).getDps().get("106").toString();
                        if (macAddress.length() == 12) {
                            // Reverse the byte order and format as a colon-separated MAC address
                            String address = "";
                            // Reads the string two characters at a time from the end; for example
                            // "aabbccddeeff" becomes "ffeeddccbbaa".
                            for (int j = 0; j < macAddress.length() / 2; j++) {
                                address += macAddress.substring(macAddress.length() - 2 * (j + 1), macAddress.length() - 2 * j);
                            }
                            // The regex puts a colon after each pair that has more text after it,
                            // so "FFEEDDCCBBAA" becomes "FF:EE:DD:CC:BB:AA" with no trailing
                            // colon.
                            address = address.toUpperCase().replaceAll("(\\w{2})(?=.)", "$1:");
                            if (TextUtils.isEmpty(Bbq4tBwBean.getDeviceBean().getAddress())) {
                                SharedPreferences.Editor editor = mContext.getSharedPreferences(mContext.getPackageName(), 0).edit();
                                editor.putString("address", address);
                                editor.commit();
                                Bbq4tBwBean.getDeviceBean().setAddress(address);
                                mDeviceBean = bean.getDeviceList().get(i);
                            } else if (address.equals(Bbq4tBwBean.getDeviceBean().getAddress())) {
                                mDeviceBean = bean.getDeviceList().get(i);
                            }
                        }
                    }
                }
                if (mDeviceBean != null) {
                    // First discovery over Wi-Fi stores the default type, a probe count of 4 and
                    // the Tuya name. initData then reloads the bean and rebuilds the adapter with
                    // those probes.
                    if (Bbq4tBwBean.getDeviceBean().getProbeSum() == 0) {
                        SharedPreferences.Editor editor = mContext.getSharedPreferences(mContext.getPackageName(), 0).edit();
                        editor.putString("devType", "BBQ-4BW");
                        editor.putInt("probeSum", 4);
                        editor.putString("devName", mDeviceBean.getName());
                        editor.commit();
                        initData();
                    }
                    // The previous device's listener is removed before a new instance is made, so
                    // repeated reloads from events or connectivity changes do not stack listeners.
                    if (mDevice != null) {
                        mDevice.unRegisterDevListener();
                    }
                    mDevice = TuyaHomeSdk.newDeviceInstance(mDeviceBean.getDevId());
                    if (mDevice != null) {
                        mDevice.registerDevListener(BBQ4tBwPresenter.this);
                    }
                    // Copies the cloud datapoints into the bean; the dialog, toolbar, list and
                    // alert checks below read the values it sets.
                    mModel.wifiParseDeviceData(mDeviceBean);
                    // The body temperature alarm dialog shows only when the per-address preference
                    // (default true) allows it and the device reports alarm 1. The same test is
                    // repeated after BLE init and after info updates.
                    if (mContext.getSharedPreferences(mContext.getPackageName(), 0).getBoolean("body_temp_alarm" + Bbq4tBwBean.getDeviceBean().getAddress(), true) && Bbq4tBwBean.getDeviceBean().getDevTempAlarm() == 1) {
                        mView.showDeviceTempAlarmDialog();
                    } else {
                        mView.dismissDeviceTempAlarmDialog();
                    }
                    mView.initWifiDataDone();
                    mView.setToolBar(Bbq4tBwBean.getDeviceBean().getDevName(), Bbq4tBwBean.getDeviceBean().getBleStatus(), Bbq4tBwBean.getDeviceBean().getBattery(), Bbq4tBwBean.getDeviceBean().isCharge(), Bbq4tBwBean.getDeviceBean().getWifiStatus(), Bbq4tBwBean.getDeviceBean().isLight());
                    mView.refreshListView(Bbq4tBwBean.getDeviceBean().getProbeBeans());
                    checkAlert();
                } else {
                    // If the home holds no matching device, Wi-Fi is treated as offline for this
                    // screen.
                    Bbq4tBwBean.getDeviceBean().setWifiStatus(0);
                    mView.showDisconnectWifi();
                }
                // Bluetooth starts here even when the Wi-Fi lookup found nothing, so a device with
                // a saved address still connects over BLE.
                if (isNeedInitBlue) {
                    initBlueTooth();
                }
            }

            @Override
            public void onError(String errorCode, String error) {

            }
        });
    }

    /**
     * Starts or resumes the BLE link to the saved address. It returns early when there is no
     * address, when Wi-Fi is online and the ble_connect preference is off, when there are no
     * probes, when the phone lacks BLE or an adapter, or when the shared BluetoothLeClass fails to
     * initialize.
     */
    private void initBlueTooth() {
        if (TextUtils.isEmpty(Bbq4tBwBean.getDeviceBean().getAddress())) {
            return;
        }
        bleConnect = mContext.getSharedPreferences(mContext.getPackageName(), 0).getBoolean("ble_connect" + Bbq4tBwBean.getDeviceBean().getAddress(), true);
        if (Bbq4tBwBean.getDeviceBean().getWifiStatus() == 1 && !bleConnect) {
            return;
        }

        // The flag is cleared before the checks below, so a later early return still counts as the
        // one attempt until a pause sets it again.
        isNeedInitBlue = false;
        if (Bbq4tBwBean.getDeviceBean().getProbeBeans().size() == 0) {
            return;
        }
        //check BLE MODULE
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return;
        }
        final BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            // Asks the adapter to turn on. The state change comes back through mStatusReceive,
            // whose STATE_ON branch runs initBlueTooth again.
            bluetoothAdapter.enable();
        }
        if (SmartApplication.mBLE == null)
            SmartApplication.mBLE = new BluetoothLeClass(mContext);
        if (!SmartApplication.mBLE.initialize()) {
            return;
        }

        // A resume can run this again, so an earlier registration is dropped first.
        BBQ4tBwBluetoothManager.getInstance().unRegisterBluetoothDataListener(this);
        BBQ4tBwBluetoothManager.getInstance().registerBluetoothDataListener(this);
        // BLE state stays 0 until "fc" arrives in onCharacteristicRead and INIT_DATA_DONE sets 2.
        Bbq4tBwBean.getDeviceBean().setBleStatus(0);
        if (!TextUtils.isEmpty(Bbq4tBwBean.getDeviceBean().getAddress())) {
            // A shared link already in state 2 is reused by going straight to onConnected.
            // Otherwise the old link is torn down before a new connect, so only one GATT
            // connection is open.
            if (SmartApplication.mBLE.getBleState() == 2) {
                onConnected(null);
            } else {
                SmartApplication.mBLE.disconnect();
                SmartApplication.mBLE.close();
                SmartApplication.mBLE.connect(Bbq4tBwBean.getDeviceBean().getAddress());
            }
            // The connecting indicator shows only when Wi-Fi is not online.
            if (Bbq4tBwBean.getDeviceBean().getWifiStatus() != 1) {
                mView.showConnectingBle();
            }
        }
    }

    /**
     * Walks Utils.gattlist. In the ff00 service it collects the ff01, ff03, ff04, ff05, ff06 and
     * 00002a19 characteristics for notifications and picks ff02 for writes.
     */
    private void initBluetoothData() {
        for (BluetoothGattService gattService : Utils.gattlist) {
            if (gattService.getUuid().toString().startsWith("0000ff00")) {
                notifyCharacteristics.clear();
                for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                    if (gattCharacteristic.getUuid().toString().startsWith("0000ff01")) {
                        notifyCharacteristics.add(gattCharacteristic);
                    } else if (gattCharacteristic.getUuid().toString().startsWith("0000ff03")) {
                        notifyCharacteristics.add(gattCharacteristic);
                    } else if (gattCharacteristic.getUuid().toString().startsWith("0000ff04")) {
                        notifyCharacteristics.add(gattCharacteristic);
                    } else if (gattCharacteristic.getUuid().toString().startsWith("00002a19")) {
                        notifyCharacteristics.add(gattCharacteristic);
                    } else if (gattCharacteristic.getUuid().toString().startsWith("0000ff05")) {
                        notifyCharacteristics.add(gattCharacteristic);
                    } else if (gattCharacteristic.getUuid().toString().startsWith("0000ff06")) {
                        notifyCharacteristics.add(gattCharacteristic);
                    }
                }
                // Enable notifications one by one, spaced out in time
                for (int i = 0; i < notifyCharacteristics.size(); i++) {
                    Message message = new Message();
                    message.what = BLUETOOTH_SET_NOTIFY;
                    message.obj = notifyCharacteristics.get(i);
                    mHandler.sendMessageDelayed(message, (i + 1) * 260);
                }
                for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                    if (gattCharacteristic.getUuid().toString().startsWith("0000ff02")) {
                        writeCharacteristic = gattCharacteristic;
                        // The verify code request follows the last enable by one more slot: with
                        // six characteristics it runs at (6 + 1) * 260 = 1820 ms.
                        mHandler.sendEmptyMessageDelayed(BLUETOOTH_GET_VERIFYCODE, (notifyCharacteristics.size() + 1) * 260);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Runs each queued step on the handler. Steps 1 to 16 only call the model; their answers
     * arrive in onCharacteristicRead, which queues the step that follows.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case BLUETOOTH_SET_NOTIFY:
                mModel.bleSetCharacteristicNotify((BluetoothGattCharacteristic) msg.obj);
                break;
            case BLUETOOTH_GET_VERIFYCODE:
                mModel.bleGetVerifyCode(writeCharacteristic);
                break;
            case BLUETOOTH_SEND_VERIFYCODE:
                mModel.bleSendVerifyCode(writeCharacteristic, (String) msg.obj);
                break;
            case BLUETOOTH_GET_DEVICE_STATUS:
                mModel.bleGetDeviceStatus(notifyCharacteristics);
                break;
            case BLUETOOTH_GET_CURRENT_TEMP:
                mModel.bleGetCurrentTemp(notifyCharacteristics);
                break;
            case BLUETOOTH_GET_DEVICE_BATTERY:
                mModel.bleGetDeviceBattery(notifyCharacteristics);
                break;
            case BLUETOOTH_GET_TARGET_TEMP:
                mModel.bleGetTargetTemp(writeCharacteristic, msg.arg1);
                break;
            case BLUETOOTH_GET_TEMP_UNIT:
                mModel.bleGetTempUnit(writeCharacteristic);
                break;
            case BLUETOOTH_GET_DISPLAY_TIME:
                mModel.bleGetDisplayTime(writeCharacteristic);
                break;
            case BLUETOOTH_GET_TEMP_COMPEN:
                mModel.bleGetTempCompen(writeCharacteristic);
                break;
            case BLUETOOTH_GET_RING_SWITCH:
                mModel.bleGetSoundSwitch(writeCharacteristic);
                break;
            case BLUETOOTH_GET_FIRMWARE_VERSION:
                mModel.bleGetFirmwareVersion(writeCharacteristic);
                break;
            case BLUETOOTH_GET_ALARM_MODE:
                mModel.bleGetAlarmMode(writeCharacteristic);
                break;
            case BLUETOOTH_GET_WIFI_SWITCH:
                mModel.bleGetWifiSwitch(writeCharacteristic);
                break;
            case BLUETOOTH_GET_LIGHT_SWITCH:
                mModel.bleGetLightSwitch(writeCharacteristic);
                break;
            case BLUETOOTH_GET_PROBE_COLOR:
                mModel.bleGetProbeColor(writeCharacteristic);
                break;
            // End of BLE init: cancels the disconnect watchdog, resets the last-disconnect status,
            // sets BLE state 2 and switches BLE responses from init mode to refresh mode.
            case BLUETOOTH_INIT_DATA_DONE:
                bleStatus = -1;
                mHandler.removeMessages(BLUETOOTH_DISCONNECT);
                Bbq4tBwBean.getDeviceBean().setBleStatus(2);
                isNeedConnect = false;
                mView.setToolBar(Bbq4tBwBean.getDeviceBean().getDevName(), Bbq4tBwBean.getDeviceBean().getBleStatus(), Bbq4tBwBean.getDeviceBean().getBattery(), Bbq4tBwBean.getDeviceBean().isCharge(), Bbq4tBwBean.getDeviceBean().getWifiStatus(), Bbq4tBwBean.getDeviceBean().isLight());
                mView.initBleDataDone(Bbq4tBwBean.getDeviceBean().getProbeBeans());
                // A battery level under 10 is announced at every completed init; later updates
                // announce it only on a crossing from 10 or more to below 10.
                if (Bbq4tBwBean.getDeviceBean().getBattery() < 10) {
                    mView.showBatteryNotice();
                }
                oldBattery = Bbq4tBwBean.getDeviceBean().getBattery();
                if (mContext.getSharedPreferences(mContext.getPackageName(), 0).getBoolean("body_temp_alarm" + Bbq4tBwBean.getDeviceBean().getAddress(), true) && Bbq4tBwBean.getDeviceBean().getDevTempAlarm() == 1) {
                    mView.showDeviceTempAlarmDialog();
                } else {
                    mView.dismissDeviceTempAlarmDialog();
                }
                checkAlert();
                break;
            case BLUETOOTH_SAVE_TEMP:
                // Temperature samples are stored only after init has set BLE state 2.
                if (Bbq4tBwBean.getDeviceBean().getBleStatus() == 2) {
                    mModel.bleSaveTempData();
                }
                break;
            case BLUETOOTH_PROBE_UPDATE:
                mView.refreshListView(Bbq4tBwBean.getDeviceBean().getProbeBeans());
                break;
            case BLUETOOTH_INFO_UPDATE:
                // For example, oldBattery 12 and battery 9 shows the notice; going from 9 to 8
                // does not.
                if (Bbq4tBwBean.getDeviceBean().getBattery() < 10 && oldBattery >= 10) {
                    mView.showBatteryNotice();
                }
                oldBattery = Bbq4tBwBean.getDeviceBean().getBattery();
                mView.setToolBar(Bbq4tBwBean.getDeviceBean().getDevName(), Bbq4tBwBean.getDeviceBean().getBleStatus(), Bbq4tBwBean.getDeviceBean().getBattery(), Bbq4tBwBean.getDeviceBean().isCharge(), Bbq4tBwBean.getDeviceBean().getWifiStatus(), Bbq4tBwBean.getDeviceBean().isLight());
                if (mContext.getSharedPreferences(mContext.getPackageName(), 0).getBoolean("body_temp_alarm" + Bbq4tBwBean.getDeviceBean().getAddress(), true) && Bbq4tBwBean.getDeviceBean().getDevTempAlarm() == 1) {
                    mView.showDeviceTempAlarmDialog();
                } else {
                    mView.dismissDeviceTempAlarmDialog();
                }
                checkAlert();
                break;
            // Watchdog: it is queued 5000 ms after each connect and removed by INIT_DATA_DONE, so
            // if init stalls for 5 s the state is reset and the link reconnects. It re-queues
            // itself every 5000 ms until init finishes or the handler is cleared.
            case BLUETOOTH_DISCONNECT:
                isNeedConnect = true;
                Bbq4tBwBean.getDeviceBean().setBleStatus(0);
                if (Bbq4tBwBean.getDeviceBean().getWifiStatus() != 1) {
                    mView.showDisconnectBle();
                }
                // Reconnects unless Wi-Fi is online and the ble_connect preference is off, which
                // matches the gate in initBlueTooth.
                if (Bbq4tBwBean.getDeviceBean().getWifiStatus() != 1 || bleConnect) {
                    SmartApplication.mBLE.disconnect();
                    SmartApplication.mBLE.close();
                    SmartApplication.mBLE.connect(Bbq4tBwBean.getDeviceBean().getAddress());
                }
                mHandler.removeMessages(BLUETOOTH_DISCONNECT);
                mHandler.sendEmptyMessageDelayed(BLUETOOTH_DISCONNECT, 5000);
                break;
            // Fires 15 s after a disconnect unless onConnected cancels it, or at once when
            // Bluetooth turns off. It marks every probe as faulted and posts a system
            // notification.
            case BLUETOOTH_NOT_SEARCH:
                mHandler.removeMessages(BLUETOOTH_NOT_SEARCH);
                SmartApplication.mBLE.disconnect();
                Bbq4tBwBean.getDeviceBean().setBleStatus(0);
                for (int i = 0; i < Bbq4tBwBean.getDeviceBean().getProbeBeans().size(); i++) {
                    Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).setBleFault(true);
                }
                BleNotificationUtils.sendBluetoothAlertNotification(mContext, mContext.getString(R.string.device_bbq_notification_disconnect), mContext.getString(R.string.device_bbq_notification_loss) + ":" + Bbq4tBwBean.getDeviceBean().getDevName(), 2);
                mView.showNotSearchBle(Bbq4tBwBean.getDeviceBean().getProbeBeans());
                break;
            // Reached when onDisconnected gets status 19. It only notifies and resets the BLE
            // state; the reconnect comes from the BLUETOOTH_DISCONNECT message that onDisconnected
            // also sends.
            case BLUETOOTH_POWER_OFF:
                BleNotificationUtils.sendBluetoothAlertNotification(mContext, mContext.getString(R.string.device_bbq_notification_disconnect), mContext.getString(R.string.device_bbq_device_off) + ":" + Bbq4tBwBean.getDeviceBean().getDevName(), 3);
                Bbq4tBwBean.getDeviceBean().setBleStatus(0);
                break;
            case WIFI_ADD_DEVICE_SUCCESS:
                initTuyaData();
                break;
        }
        return super.handleMessage(msg);
    }

    /**
     * Collects the probes in alert. A system notification goes out only when Wi-Fi is not online,
     * at least one probe is alerting and the app is in the background. When this activity is on
     * top, BLE state 2 shows the dialog, even with an empty list; otherwise, if Wi-Fi is online,
     * the Wi-Fi alarm screen opens.
     */
    private void checkAlert() {
        ArrayList<ProbeBean> alertProbe = new ArrayList<>();
        for (int i = 0; i < Bbq4tBwBean.getDeviceBean().getProbeBeans().size(); i++) {
            if (Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).isAlertState()) {
                alertProbe.add(Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i));
            }
        }
        if (Bbq4tBwBean.getDeviceBean().getWifiStatus() != 1 && alertProbe.size() > 0 && !Utils.isAppForeground(mContext)) {
            BleNotificationUtils.sendBluetoothAlertNotification(mContext, "BBQ Bluetooth", "Probe Temperature Alert", 1);
        }
        if (ActivityManager.getAppManager().isTopActivity(BBQ4tBwActivity.class)) {
            if (Bbq4tBwBean.getDeviceBean().getBleStatus() == 2) {
                mView.showAlertDialog(alertProbe);
            } else if (Bbq4tBwBean.getDeviceBean().getWifiStatus() == 1) {
                mView.goToWifiAlarmActivity(Bbq4tBwBean.getDeviceBean().getDevId(), alertProbe);
            }
        }
    }

    /**
     * Reruns Bluetooth setup if a pause left it unfinished, then redraws the list and toolbar from
     * the bean, which may have changed while paused.
     */
    public void resumeInitBleData() {
        isResume = true;
        if (isNeedInitBlue) {
            initBlueTooth();
        }
        mView.refreshListView(Bbq4tBwBean.getDeviceBean().getProbeBeans());
        mView.setToolBar(Bbq4tBwBean.getDeviceBean().getDevName(), Bbq4tBwBean.getDeviceBean().getBleStatus(), Bbq4tBwBean.getDeviceBean().getBattery(),
                Bbq4tBwBean.getDeviceBean().isCharge(), Bbq4tBwBean.getDeviceBean().getWifiStatus(), Bbq4tBwBean.getDeviceBean().isLight());

    }

    /**
     * Clearing every handler message also stops pending init steps, the disconnect watchdog and
     * any pending not-found alert.
     */
    public void pauseInitBle() {
        isResume = false;
        mHandler.removeCallbacksAndMessages(null);
        // Unfinished BLE setup is started again on resume.
        if (isNeedConnect) {
            isNeedInitBlue = true;
        }
    }

    public void clickSettingImage() {
        mView.goSettingActivity(Bbq4tBwBean.getDeviceBean().getBleStatus(), Bbq4tBwBean.getDeviceBean().getWifiStatus());
    }

    /**
     * Toggles the light, preferring BLE once init is done (state 2) and falling back to Wi-Fi;
     * with neither link, nothing is sent.
     */
    public void clickLightImage() {
        if (Bbq4tBwBean.getDeviceBean().getBleStatus() == 2) {
            mModel.bleSetLightSwitch(!Bbq4tBwBean.getDeviceBean().isLight());
        } else if (Bbq4tBwBean.getDeviceBean().getWifiStatus() == 1) {
            mModel.wifiSetLightSwitch(mDevice, !Bbq4tBwBean.getDeviceBean().isLight());
        }
    }

    /**
     * Builds an eight-character value with one two-character slot per probe number 1 to 4, where
     * probe n takes characters 2(n-1) to 2n. For example, setting probe 2 to color 5 while probes
     * 1, 3 and 4 keep colors 1, 3 and 4 gives "01050304" when intToHex writes two digits. Slots
     * with no probe stay "00".
     */
    public void setProbeColor(int num, int colorIndex) {
        StringBuilder bleValue = new StringBuilder("00000000");
        for (int i = 0; i < Bbq4tBwBean.getDeviceBean().getProbeBeans().size(); i++) {
            int probeIndex = Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).getProbeNum();
            if (probeIndex == num) {
                bleValue.replace(2 * (probeIndex - 1), 2 * probeIndex, StringUtils.intToHex(colorIndex, 2));
            } else {
                bleValue.replace(2 * (probeIndex - 1), 2 * probeIndex, StringUtils.intToHex(Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).getColorIndex(), 2));
            }
        }
        // The color string is sent over BLE when init is done, otherwise through the Tuya device
        // when Wi-Fi is online.
        if (Bbq4tBwBean.getDeviceBean().getBleStatus() == 2) {
            mModel.bleSetProbeColor(bleValue.toString());
        } else if (Bbq4tBwBean.getDeviceBean().getWifiStatus() == 1) {
            mModel.wifiSetProbeColor(mDevice, bleValue.toString());
        }
    }


    /**
     * Every BLE notification lands here. Among ff03 and ff05 answers, "fb" yields the verify code
     * to send back, "fc" sets BLE state 2 and queues the status read, and the rest are settings
     * answers. While isNeedConnect is set, each answer queues the next query after 50 ms in this
     * order: status, current temperature, battery, target temperature per probe, unit, display
     * time, compensation, sound, firmware, alarm mode, Wi-Fi switch, light, probe color, then
     * done.
     */
    @Override
    public void onCharacteristicRead(String address, String uuid, String value) {
        if (uuid.startsWith("0000ff03") || uuid.startsWith("0000ff05")) {
            // The first byte is the command code, the rest is the payload
            String data = value.substring(2);
            if (value.startsWith("fb")) {
                String verifyCode = BBQ4tBwHelper.getBleGetVerifycode(data);
                Message msg = new Message();
                msg.what = BLUETOOTH_SEND_VERIFYCODE;
                msg.obj = verifyCode;
                mHandler.sendMessageDelayed(msg, 50);
            } else if (value.startsWith("fc")) {
                Bbq4tBwBean.getDeviceBean().setBleStatus(2);
                mHandler.sendEmptyMessageDelayed(BLUETOOTH_GET_DEVICE_STATUS, 50);
            } else if (value.startsWith("01") || value.startsWith("02")) {
                mModel.bleParseTargetTemp(data);
                if (isNeedConnect) {
                    Message msg;
                    // Treats the first payload byte as a power of two, and log2 plus 1 gives the
                    // probe number. For example, 0x04 gives 3, so with four probes probe 4 is
                    // asked next; 0x08 gives 4, which moves on to the temperature unit.
                    int num = (int) ((Math.log(Integer.valueOf(data.substring(0, 2), 16)) / Math.log(2)) + 1);
                    if (num >= Bbq4tBwBean.getDeviceBean().getProbeSum()) {
                        mHandler.sendEmptyMessageDelayed(BLUETOOTH_GET_TEMP_UNIT, 50);
                    } else {
                        msg = new Message();
                        msg.what = BLUETOOTH_GET_TARGET_TEMP;
                        msg.arg1 = num + 1;
                        mHandler.sendMessageDelayed(msg, 50);
                    }
                } else {
                    // After init, target temperature changes only redraw the list.
                    mHandler.sendEmptyMessage(BLUETOOTH_PROBE_UPDATE);
                }
            } else if (value.startsWith("03") || value.startsWith("04")) {
                mModel.bleParseTempUnit(data);
                if (isNeedConnect) {
                    mHandler.sendEmptyMessageDelayed(BLUETOOTH_GET_DISPLAY_TIME, 50);
                } else {
                    mHandler.sendEmptyMessage(BLUETOOTH_PROBE_UPDATE);
                }
            } else if (value.startsWith("07") || value.startsWith("08")) {
                // Display time answers outside init refresh nothing; the same holds for sound,
                // firmware, alarm mode, Wi-Fi switch and light answers.
                mModel.bleParseDisplayTime(data);
                if (isNeedConnect) {
                    mHandler.sendEmptyMessageDelayed(BLUETOOTH_GET_TEMP_COMPEN, 50);
                }
            } else if (value.startsWith("09") || value.startsWith("0a")) {
                mModel.bleParseTempCompen(data);
                if (isNeedConnect) {
                    mHandler.sendEmptyMessageDelayed(BLUETOOTH_GET_RING_SWITCH, 50);
                } else {
                    mHandler.sendEmptyMessage(BLUETOOTH_PROBE_UPDATE);
                }
            } else if (value.startsWith("0b") || value.startsWith("0c")) {
                mModel.bleParseSoundSwitch(data);
                if (isNeedConnect) {
                    mHandler.sendEmptyMessageDelayed(BLUETOOTH_GET_FIRMWARE_VERSION, 50);
                }
            } else if (value.startsWith("0f")) {
                mModel.bleParseFirmwareVersion(data);
                if (isNeedConnect) {
                    mHandler.sendEmptyMessageDelayed(BLUETOOTH_GET_ALARM_MODE, 50);
                }
            } else if (value.startsWith("10") || value.startsWith("11")) {
                mModel.bleParseAlarmMode(data);
                if (isNeedConnect) {
                    mHandler.sendEmptyMessageDelayed(BLUETOOTH_GET_WIFI_SWITCH, 50);
                }
            } else if (value.startsWith("12") || value.startsWith("13")) {
                mModel.bleParseWifiSwitch(data);
                if (isNeedConnect) {
                    mHandler.sendEmptyMessageDelayed(BLUETOOTH_GET_LIGHT_SWITCH, 50);
                }
            } else if (value.startsWith("16")) {
                mModel.bleParseLightSwitch(data);
                if (isNeedConnect) {
                    mHandler.sendEmptyMessageDelayed(BLUETOOTH_GET_PROBE_COLOR, 50);
                }
            } else if (value.startsWith("17")) {
                mModel.bleParseProbeColor(data);
                if (isNeedConnect) {
                    mHandler.sendEmptyMessage(BLUETOOTH_INIT_DATA_DONE);
                } else {
                    mHandler.sendEmptyMessage(BLUETOOTH_PROBE_UPDATE);
                }
            }
        } else if (uuid.startsWith("0000ff01")) {
            mModel.bleParseCurrentTemp(value);
            mHandler.sendEmptyMessage(BLUETOOTH_SAVE_TEMP);
            if (isNeedConnect) {
                mHandler.sendEmptyMessageDelayed(BLUETOOTH_GET_DEVICE_BATTERY, 50);
            } else {
                mHandler.sendEmptyMessage(BLUETOOTH_PROBE_UPDATE);
            }
        } else if (uuid.startsWith("0000ff04")) {
            mModel.bleParseDeviceStaus(value);
            if (isNeedConnect) {
                mHandler.sendEmptyMessageDelayed(BLUETOOTH_GET_CURRENT_TEMP, 50);
            } else {
                mHandler.sendEmptyMessage(BLUETOOTH_INFO_UPDATE);
            }
        } else if (uuid.startsWith("00002a19")) {
            // During init, the battery answer is followed by the target temperature reads,
            // starting with probe 1.
            mModel.bleParseDeviceBattery(value);
            if (isNeedConnect) {
                Message msg = new Message();
                msg.what = BLUETOOTH_GET_TARGET_TEMP;
                msg.arg1 = 1;
                mHandler.sendMessageDelayed(msg, 50);
            } else {
                mHandler.sendEmptyMessage(BLUETOOTH_INFO_UPDATE);
            }
        }
    }


    @Override
    public void onDevInfoUpdate(String devId) {

    }

    /**
     * A Tuya datapoint changed on the tracked device. The whole device is re-read from the SDK
     * cache rather than parsed from dpStr, which is only checked for key "13" to decide whether
     * alerts are re-evaluated.
     */
    @Override
    public void onDpUpdate(String devId, String dpStr) {
        if (devId.equals(Bbq4tBwBean.getDeviceBean().getDevId())) {
            JSONObject jsonObject = JSONObject.parseObject(dpStr);
            mModel.wifiParseDeviceData(TuyaHomeSdk.getDataInstance().getDeviceBean(devId));
            mView.setToolBar(Bbq4tBwBean.getDeviceBean().getDevName(), Bbq4tBwBean.getDeviceBean().getBleStatus(), Bbq4tBwBean.getDeviceBean().getBattery(), Bbq4tBwBean.getDeviceBean().isCharge(), Bbq4tBwBean.getDeviceBean().getWifiStatus(), Bbq4tBwBean.getDeviceBean().isLight());
            mView.refreshListView(Bbq4tBwBean.getDeviceBean().getProbeBeans());
            if (jsonObject.containsKey("13")) {
                checkAlert();
            }
        }
    }

    @Override
    public void onRemoved(String devId) {
        // The tracked Tuya device was removed, so the screen drops to Wi-Fi offline while the BLE
        // link is left as it is.
        if (devId.equals(Bbq4tBwBean.getDeviceBean().getDevId())) {
            Bbq4tBwBean.getDeviceBean().setWifiStatus(0);
            mView.showDisconnectWifi();
            mView.adapterNotifyData();
        }
    }

    @Override
    public void onStatusChanged(String devId, boolean online) {
        // Sets Wi-Fi status 1 or 0 from the Tuya online flag; other devIds are ignored.
        if (devId.equals(Bbq4tBwBean.getDeviceBean().getDevId())) {
            if (online) {
                Bbq4tBwBean.getDeviceBean().setWifiStatus(1);
                mView.initWifiDataDone();
            } else {
                Bbq4tBwBean.getDeviceBean().setWifiStatus(0);
                mView.showDisconnectWifi();
            }
            mView.adapterNotifyData();
        }
    }

    @Override
    public void onNetworkStatusChanged(String devId, boolean status) {

    }

    //Bluetooth
    @Override
    public void onConnected(String address) {
        // The watchdog restarts on each connect, giving init 5 s to finish, and any pending
        // not-found alert is cancelled. Utils.displayGattServices runs before initBluetoothData,
        // which walks Utils.gattlist.
        mHandler.removeMessages(BLUETOOTH_DISCONNECT);
        mHandler.sendEmptyMessageDelayed(BLUETOOTH_DISCONNECT, 5000);
        mHandler.removeMessages(BLUETOOTH_NOT_SEARCH);
        Utils.displayGattServices(SmartApplication.mBLE.getSupportedGattServices());
        initBluetoothData();
    }

    @Override
    public void onDisconnected(String address, int status) {
        // Closes the link and runs disconnect handling at once. The alert path runs only when the
        // status differs from the last one: status 19 goes to the power-off notice, and any other
        // status schedules the not-found alert 15 s later, which a reconnect cancels.
        SmartApplication.mBLE.close();
        mHandler.sendEmptyMessage(BLUETOOTH_DISCONNECT);
        if (bleStatus != status) {
            bleStatus = status;
            if (status == 19) {
                mHandler.sendEmptyMessage(BLUETOOTH_POWER_OFF);
            } else {
                mHandler.sendEmptyMessageDelayed(BLUETOOTH_NOT_SEARCH, 15000);
            }
        }
    }

    @Override
    public void onMtuChanged(int mtu) {

    }

    @Override
    public void onCharacteristicWrite(String address, String uuid, String value) {

    }

    @Override
    public void onGroupAdded(long groupId) {

    }

    @Override
    public void onGroupRemoved(long groupId) {

    }

    @Override
    public void onMeshAdded(String meshId) {

    }

    @Override
    public void onDeviceAdded(String devId) {
        // When a device is added to the home, the home is reloaded after 8000 ms, but only once a
        // probe count has been saved.
        if (Bbq4tBwBean.getDeviceBean().getProbeSum() != 0) {
            mHandler.sendEmptyMessageDelayed(WIFI_ADD_DEVICE_SUCCESS, 8000);
        }
    }

    @Override
    public void onDeviceRemoved(String devId) {
        // Same handling as onRemoved, raised by the home status listener.
        if (devId.equals(Bbq4tBwBean.getDeviceBean().getDevId())) {
            Bbq4tBwBean.getDeviceBean().setWifiStatus(0);
            mView.showDisconnectWifi();
            mView.adapterNotifyData();
        }
    }

    /**
     * Connectivity changes reload Tuya data when a network is available and mark Wi-Fi offline
     * otherwise. Bluetooth turning off closes the shared link and raises the not-found alert at
     * once; turning it on runs initBlueTooth again even if it ran before.
     */
    private BroadcastReceiver mStatusReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                    initTuyaData();
                } else {
                    Bbq4tBwBean.getDeviceBean().setWifiStatus(0);
                    mView.showDisconnectWifi();
                }
            } else {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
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
        }
    };

    /**
     * ALARM_CLOCK handles a timer alarm keyed by its "number" extra (default 1); any other OK
     * result drops the BLE link.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK change nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RequestCode.ALARM_CLOCK) {
                Intent intent = new Intent();
                intent.setAction("TIMER_ACTION");
                intent.setPackage(mContext.getPackageName());
                if (data.getStringExtra("content") != null) {
                    intent.putExtra("content", data.getStringExtra("content"));
                }
                intent.putExtra("title", "Alarm for BBQ");
                intent.putExtra("address", Bbq4tBwBean.getDeviceBean().getAddress());
                intent.putExtra("number", data.getIntExtra("number", 1));
                // The "number" extra is also the PendingIntent request code, so each timer has its
                // own alarm and FLAG_UPDATE_CURRENT refreshes its extras. Cancelling first means a
                // new time replaces the old one.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, data.getIntExtra("number", 1), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);
                mView.initAlarmCountTimer(data.getIntExtra("number", 1));

                // A "remove" result stops after the cancel, which deletes that timer.
                if (data.getBooleanExtra("remove", false)) {
                    return;
                }
                // Without a "time" extra the alarm is set for the current moment. API 23 and up
                // use an exact alarm allowed while idle, API 21 and 22 an alarm clock, API 19 and
                // 20 setExact, and older versions plain set.
                long time = data.getLongExtra("time", System.currentTimeMillis());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AlarmManager.AlarmClockInfo showIntent = new AlarmManager.AlarmClockInfo(time, pendingIntent);
                    alarmManager.setAlarmClock(showIntent, pendingIntent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                }
            } else {
                if (SmartApplication.mBLE != null) {
                    SmartApplication.mBLE.disconnect();
                }
                Bbq4tBwBean.getDeviceBean().setBleStatus(0);
            }
        }
    }
}
