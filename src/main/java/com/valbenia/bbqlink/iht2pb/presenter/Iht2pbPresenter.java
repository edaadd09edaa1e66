/*
 * Runs the Bluetooth LE session for a saved multi-probe temperature device and keeps the screen in
 * step with it. On creation it loads the stored device into the shared Iht2pbBean and listens for
 * adapter broadcasts, and initBluetooth connects through the application-wide
 * SmartApplication.mBLE. Service discovery starts a handshake timed by the handler: enable
 * notifications, request an MTU, then ask for all data. Incoming notification frames are parsed by
 * Iht2pbModel into the bean, and follow-up work is posted as messages that handleMessage applies
 * to the view. A version frame completes initialization, while an 8-second watchdog and the
 * disconnect callback drive reconnection, offline marking and alarm prompts.
 */
package com.valbenia.bbqlink.iht2pb.presenter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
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
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.base.base.utils.BleNotificationUtils;
import com.valbenia.bbqlink.base.base.utils.BluetoothLeClass;
import com.valbenia.bbqlink.base.base.utils.Utils;
import com.valbenia.bbqlink.iht2pb.activity.activity.IIht2pbView;
import com.valbenia.bbqlink.iht2pb.bean.Iht2pbBean;
import com.valbenia.bbqlink.iht2pb.bean.Iht2pbProbeBean;
import com.valbenia.bbqlink.iht2pb.model.Iht2pbModel;
import com.valbenia.bbqlink.iht2pb.utils.Iht2pbBluetoothManager;
import com.valbenia.bbqlink.iht2pb.utils.Iht2pbDataUtil;
import com.tuya.smart.android.mvp.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Frames reach onCharacteristicRead only between registration with Iht2pbBluetoothManager in
 * initBluetooth and unregistration in onDestroy.
 */
public class Iht2pbPresenter extends BasePresenter implements Iht2pbBluetoothManager.BluetoothDataListener {
    private String TAG = "Iht2pbPresenter";
    private Iht2pbModel mModel;
    private Activity mContext;
    private IIht2pbView mView;
    /**
     * Found in initBluetoothData only while isDone is false, as a "0000ffe9" characteristic under
     * a "0000ffe0" service, and stays null until then; onMtuChangedListener passes it to the
     * all-data request.
     */
    private BluetoothGattCharacteristic writeCharacteristic; //写特征

    public Iht2pbPresenter(Activity context, IIht2pbView view) {
        mContext = context;
        mView = view;
        mModel = new Iht2pbModel(context, mHandler);
        // initData runs before the receiver is registered, so the adapter and probe list are set
        // up before any STATE_ON broadcast can call initBluetooth.
        initData();
        // 广播监听设备蓝牙开关
        IntentFilter itfilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Connectivity intents carry no EXTRA_STATE, so onReceive reads the default 0, which
        // matches neither case and is ignored.
        itfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(receiver, itfilter);
    }

    public boolean isResume() {
        return isResume;
    }

    /**
     * Set true in resumeInitBleData and false in pauseInitBle; inside this class it is only read
     * through isResume().
     */
    private boolean isResume;

    public void isDone(boolean done) {
        isDone = done;
    }

    public void needReConnect(boolean reConnect) {
        needReConnect = reConnect;
    }

    /**
     * initBluetooth clears this only after a connection attempt is under way, so any early return
     * leaves it true and the next resume tries again.
     */
    private boolean needReConnect = true; // onResume显示是否需要重新连接
    /**
     * Becomes true when BLUETOOTH_INIT_DATA_DONE runs and false in BLUETOOTH_DISCONNECT; it gates
     * the write-characteristic lookup and every disconnect-prompt change.
     */
    private boolean isDone = false; // 是否完成初始化
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Mirrors whether the disconnect prompt is up, so showAlarmDialog calls the view only when the
     * wanted state differs.
     */
    private boolean isdisConnAlarmShow = false; // 主动断开是否显示连接提示
    /**
     * Last disconnect status acted on; -1 means none, and INIT_DATA_DONE resets it so the same
     * status after a completed init is handled again.
     */
    private int bleState = -1;
    /**
     * Rebuilt on every checkAlarm call and then copied into lastList.
     */
    private ArrayList<Integer> alarmList;
    /**
     * Each code is dispatched in handleMessage; removeMessages for DISCONNECT and NOT_SEARCH
     * depends on the codes being distinct.
     */
    private static final int BLUETOOTH_SET_NOTIFY = 0X01; //设置特征通知
    private static final int BLUETOOTH_GET_ALL_DATA = 0X02; // 获取特征读到的所有数据
    private static final int BLUETOOTH_FAULT_AND_DEVICE_STATE = 0X03; // 故障及电量
    private static final int BLUETOOTH_GET_DEVICE_NAME = 0X04; // 设备名
    private static final int BLUETOOTH_SAVE_TEMP1 = 0X05; // 保存实时温度1
    private static final int BLUETOOTH_SAVE_TEMP2 = 0X06; // 保存实时温度2
    private static final int BLUETOOTH_INIT_DATA_DONE = 0X11; // 初始化数据完成
    private static final int BLUETOOTH_PROBE_UPDATE = 0X12; // 探针更新
    private static final int BLUETOOTH_DISCONNECT = 0X14; // 断开连接
    private static final int BLUETOOTH_NOT_SEARCH = 0X15; // 未搜索到设备
    private static final int BLUETOOTH_POWER_OFF = 0X16; // 关机

    private void initData() {
        // The device is stored in preferences named after the package; the defaults of empty
        // strings and a probe count of 0 mean no device has been saved.
        SharedPreferences settings = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        Iht2pbBean.getDeviceBean().setDeviceInfo(
                settings.getString("devType", ""),
                settings.getInt("probeSum", 0),
                settings.getString("devName", ""),
                settings.getString("address", ""));
        // The battery warning is re-armed each time a presenter is created; checkAlarm adds code
        // 11 only while it stays true.
        Iht2pbDataUtil.batteryAlarm = true;
        mView.initAdapter(Iht2pbBean.getDeviceBean().getProbeBeans(), Iht2pbBean.getDeviceBean().getAddress());
        // A nonzero probe count leads to indexes 0, 1 and 2, so the bean's probe list must then
        // hold at least three entries; each dialog switch defaults to true when not saved.
        if (Iht2pbBean.getDeviceBean().getProbeSum() != 0) {
            // Progress starts at 0 here, moves to 15 when the fault and battery frame is handled,
            // and to 30 with the finished flag when initialization completes.
            mView.initLoadProgress(0, false);
            Iht2pbBean.getDeviceBean().getProbeBeans().get(0).setDialogSwitch(settings.getBoolean("probeDialog", true));
            Iht2pbBean.getDeviceBean().getProbeBeans().get(1).setDialogSwitch(settings.getBoolean("exp1Dialog", true));
            Iht2pbBean.getDeviceBean().getProbeBeans().get(2).setDialogSwitch(settings.getBoolean("exp2Dialog", true));
            mView.showHeadBar();
        } else {
            mView.dismissHeadBar();
        }
    }

    private void initBluetooth() {
        // With no stored address or no probes there is nothing to connect to, and needReConnect is
        // left as it was.
        if (TextUtils.isEmpty(Iht2pbBean.getDeviceBean().getAddress()) || Iht2pbBean.getDeviceBean().getProbeBeans().size() == 0) {
            return;
        }
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return;
        }
        BluetoothManager mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = mBluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            return;
        }
        // enable() only starts switching the adapter on; the STATE_ON broadcast that follows calls
        // initBluetooth again through the receiver.
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
        // mBLE lives on the application object, so one instance is created once and reused by
        // later presenters.
        if (SmartApplication.mBLE == null) {
            SmartApplication.mBLE = new BluetoothLeClass(mContext);
        }
        if (!SmartApplication.mBLE.initialize()) {
            return;
        }
        // The listener and mBLE callbacks are attached before any connect call, so discovery, MTU
        // and notification events of this attempt reach this presenter.
        Iht2pbBluetoothManager.getInstance().registerBluetoothDataListener(this);
        SmartApplication.mBLE.setOnMtuChangedListener(onMtuChangedListener);
        SmartApplication.mBLE.setOnDisconnectListener(onDisconnectListener);
        SmartApplication.mBLE.setOnServiceDiscoverListener(onServiceDiscoverListener);
        // The status stays 0 until INIT_DATA_DONE sets it to 2; temperature saving and alarm
        // checks wait for 2.
        Iht2pbBean.getDeviceBean().setBleStatus(0);
        if (!TextUtils.isEmpty(Iht2pbBean.getDeviceBean().getAddress())) {
            if (SmartApplication.mBLE.getBleState() == 2) {
                // 已连接，直接初始化特征
                onServiceDiscoverListener.onServiceDiscover(null);
            } else {
                // Any old GATT link is torn down before connecting again, and
                // onServiceDiscoverListener continues the flow once services are found.
                SmartApplication.mBLE.disconnect();
                SmartApplication.mBLE.close();
                SmartApplication.mBLE.connect(Iht2pbBean.getDeviceBean().getAddress());
            }
        }
        // Cleared only once a connection has been started or reused, so a resume after this does
        // not reconnect unless needReConnect(true) is called.
        needReConnect = false;
    }

    private void initBluetoothData() {
        // Utils.gattlist is refreshed by Utils.displayGattServices in onServiceDiscover just
        // before this runs; services and characteristics are matched by UUID prefix only.
        for (BluetoothGattService gattService : Utils.gattlist) {
            if (gattService.getUuid().toString().startsWith("0000ffe0")) {
                //1.收集所有需要打开通知的特征值
                notifyCharacteristicList.clear();
                for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                    if (gattCharacteristic.getUuid().toString().startsWith("0000ffe4")) {
                        notifyCharacteristicList.add(gattCharacteristic);
                    }
                }
                //2.逐个执行打开特征值通知
                for (int i = 0; i < notifyCharacteristicList.size(); i++) {
                    Message message = new Message();
                    message.what = BLUETOOTH_SET_NOTIFY;
                    message.obj = notifyCharacteristicList.get(i);
                    // Enables are spaced 260 ms apart, so with two notify characteristics the
                    // first is set at 260 ms and the second at 520 ms, one per handler message.
                    mHandler.sendMessageDelayed(message, (i + 1) * 260);
                }
                // 获取写入特征
                if (!isDone) {
                    for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                        if (gattCharacteristic.getUuid().toString().startsWith("0000ffe9")) {
                            writeCharacteristic = gattCharacteristic;
                            // Runs at 1500 ms, after the notify enables for up to five
                            // characteristics (5 × 260 = 1300 ms) have been issued; that handler
                            // step then requests the MTU, and the MTU callback sends the all-data
                            // request.
                            mHandler.sendEmptyMessageDelayed(BLUETOOTH_GET_ALL_DATA, 1500);
                        }
                    }
                }
            }
        }
    }


    /**
     * Filled and cleared by initBluetoothData; the queued BLUETOOTH_SET_NOTIFY messages carry its
     * elements.
     */
    private List<BluetoothGattCharacteristic> notifyCharacteristicList = new ArrayList<>(); //收集需要手动打开通知的特征值

    @Override
    public void onCharacteristicRead(String deviceAddress, String characteristicUuid, String data) {
        if (characteristicUuid.startsWith("0000ffe4")) {
            String[] characteristics = Iht2pbDataUtil.splitFrames(data); // 接收到byte
            for (int i = 0; i < characteristics.length; i++) {
                // Empty frames are skipped without posting any message.
                if (!characteristics[i].isEmpty() && characteristics[i] != null) {
                    // A temperature frame of the other unit matches none of these codes and none
                    // of the shared codes below, so it is ignored.
                    if (Iht2pbBean.getDeviceBean().isUnitF()) {
                        if (characteristics[i].substring(0, 2).equals("03")) // 实时温度f
                            mModel.bleParseProbeTemp(characteristics[i]);
                            // 四通道
                        else if (characteristics[i].substring(0, 2).equals("05")) {
                            mModel.bleParseP1Temp(characteristics[i]); // 实时温度1
                            // The save message is posted for every such frame, but handleMessage
                            // stores data only once the status is 2, so samples that arrive during
                            // initialization are not saved.
                            mHandler.sendEmptyMessage(BLUETOOTH_SAVE_TEMP1);
                        } else if (characteristics[i].substring(0, 2).equals("07")) {
                            mModel.bleParseP2Temp(characteristics[i]); // 实时温度2
                            mHandler.sendEmptyMessage(BLUETOOTH_SAVE_TEMP2);
                        }
                    } else {
                        if (characteristics[i].substring(0, 2).equals("02")) { // 实时温度c
                            mModel.bleParseProbeTemp(characteristics[i]);
                        }
                        // 四通道
                        else if (characteristics[i].substring(0, 2).equals("04")) {
                            mModel.bleParseP1Temp(characteristics[i]); // 实时温度1
                            mHandler.sendEmptyMessage(BLUETOOTH_SAVE_TEMP1);
                        } else if (characteristics[i].substring(0, 2).equals("06")) {
                            mModel.bleParseP2Temp(characteristics[i]); // 实时温度2
                            mHandler.sendEmptyMessage(BLUETOOTH_SAVE_TEMP2);
                        }
                    }
                    // Posted for every non-empty frame, whatever its code, so the probe list is
                    // refreshed and alarms rechecked after each frame, and again for the types
                    // below that post their own update.
                    mHandler.sendEmptyMessage(BLUETOOTH_PROBE_UPDATE); //更新探针列表显示
                    // These codes are the same in both units and are checked after the
                    // unit-specific temperature codes.
                    if (characteristics[i].substring(0, 2).equals("08") || // 保持温度
                            characteristics[i].substring(0, 2).equals("09") ||
                            characteristics[i].substring(0, 2).equals("0a")) {
                        mModel.bleParseProbeHoldTemp(characteristics[i]);
                        mHandler.sendEmptyMessage(BLUETOOTH_PROBE_UPDATE);
                    } else if (characteristics[i].substring(0, 2).equals("0b")) {
                        // 实时温度与警报标志和倒数计时器 f
                        mModel.bleParseTempAndCountDownTimeAlarm(characteristics[i]);
                        mHandler.sendEmptyMessage(BLUETOOTH_PROBE_UPDATE);
                    } else if (characteristics[i].substring(0, 2).equals("0c")) {
                        // 故障及运行状态
                        mModel.bleParseFaultAndDevState(characteristics[i]);
                        mHandler.sendEmptyMessage(BLUETOOTH_FAULT_AND_DEVICE_STATE);
                    } else if (characteristics[i].substring(0, 2).equals("01")) { // 设置开关
                        mModel.bleParseDevSetSwitch(characteristics[i]);
                        mHandler.sendEmptyMessage(BLUETOOTH_PROBE_UPDATE);
                    } else if (characteristics[i].substring(0, 2).equals("0d")) { // 探针目标温度
                        mModel.bleParseProbeTargetTemp(characteristics[i]);
                        mHandler.sendEmptyMessage(BLUETOOTH_PROBE_UPDATE);
                    } else if (characteristics[i].substring(0, 2).equals("0e")) { // 烟熏1目标温度
                        mModel.bleParseExp1TargetTemp(characteristics[i]);
                        mHandler.sendEmptyMessage(BLUETOOTH_PROBE_UPDATE);
                    } else if (characteristics[i].substring(0, 2).equals("0f")) { // 烟熏2目标温度
                        mModel.bleParseExp2TargetTemp(characteristics[i]);
                        mHandler.sendEmptyMessage(BLUETOOTH_PROBE_UPDATE);
                    } else if (characteristics[i].substring(0, 2).equals("18")) { // 查询版本信息
                        mModel.bleGetVersion(characteristics[i]);
                        // The version frame closes the initial data exchange; completion waits
                        // 1000 ms, so frames arriving in that second are parsed before the status
                        // switches to 2.
                        mHandler.sendEmptyMessageDelayed(BLUETOOTH_INIT_DATA_DONE, 1000);
                    } else if (characteristics[i].substring(0, 2).equals("12")) // 探针温度校准参数
                        mModel.bleParseProbeTempCorrection(characteristics[i]);
                    else if (characteristics[i].substring(0, 2).equals("13")) // 1温度校准参数
                        mModel.bleParseExp1TempCorrection(characteristics[i]);
                    else if (characteristics[i].substring(0, 2).equals("14")) // 2温度校准参数
                        mModel.bleParseExp2TempCorrection(characteristics[i]);
                    else if (characteristics[i].substring(0, 2).equals("15")) // 背光时间
                        mModel.bleParseBGLightTime(characteristics[i]);
                    else if (characteristics[i].substring(0, 2).equals("16")) { // 蓝牙名称
                        mModel.bleParseDeviceName(characteristics[i]);
                        mHandler.sendEmptyMessage(BLUETOOTH_GET_DEVICE_NAME);
                    }
                }
            }
        }
    }

    @Override
    public void onCharacteristicWrite(String deviceAddress, String characteristicUuid, String data) {

    }

    /**
     * ble监听
     */
    private BluetoothLeClass.OnServiceDiscoverListener onServiceDiscoverListener = new BluetoothLeClass.OnServiceDiscoverListener() {
        @Override
        public void onServiceDiscover(BluetoothGatt gatt) {
            Log.i(TAG, "onServiceDiscover: ");
            // An 8-second watchdog restarted at each discovery; INIT_DATA_DONE cancels it, and if
            // initialization has not finished by then BLUETOOTH_DISCONNECT forces a reconnect.
            mHandler.removeMessages(BLUETOOTH_DISCONNECT);
            mHandler.sendEmptyMessageDelayed(BLUETOOTH_DISCONNECT, 8000);
            // The device was found, so any not-found handling still pending from an earlier
            // disconnect is dropped.
            mHandler.removeMessages(BLUETOOTH_NOT_SEARCH);
            // Must run before initBluetoothData, which iterates the Utils.gattlist this refreshes.
            Utils.displayGattServices(SmartApplication.mBLE.getSupportedGattServices());
            BleNotificationUtils.sendBluetoothAlertMuteNotification(mContext, mContext.getString(R.string.device_bbq_notification_connect), mContext.getString(R.string.device_bbq_notification_reconnect) + ":" + Iht2pbBean.getDeviceBean().getDevName(), 5);
            initBluetoothData();
        }
    };
    private BluetoothLeClass.OnMtuChangedListener onMtuChangedListener = new BluetoothLeClass.OnMtuChangedListener() {
        @Override
        public void OnMtuChangedListener(int mtu) {
            // Second step of the handshake: BLUETOOTH_GET_ALL_DATA requests the MTU, and the
            // reported change triggers the all-data request on the write characteristic.
            mModel.bleGetAllData(writeCharacteristic);
        }
    };
    private BluetoothLeClass.OnDisconnectListener onDisconnectListener = new BluetoothLeClass.OnDisconnectListener() {
        @Override
        public void onDisconnect(BluetoothGatt gatt, int status) {
            Log.i(TAG, "onDisconnect: status:" + status);
            // The GATT client is closed at once; a later BLUETOOTH_DISCONNECT message reconnects
            // to the stored address.
            SmartApplication.mBLE.close();
            // A status equal to the last one handled does nothing more, so repeated callbacks with
            // the same status schedule no duplicate work.
            if (bleState != status) {
                bleState = status;
                // Above API 30 a GATT_SUCCESS status is handled as power-off, and on older
                // versions status 19 takes that role; 133 and 8 are handled alike on both, and any
                // other status only closes the client.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        mHandler.sendEmptyMessage(BLUETOOTH_DISCONNECT); // 断开蓝牙
                        mHandler.sendEmptyMessage(BLUETOOTH_POWER_OFF); // 关机
                    } else if (status == 133) {
                        mHandler.sendEmptyMessage(BLUETOOTH_DISCONNECT); // 断开蓝牙
                        mHandler.sendEmptyMessageDelayed(BLUETOOTH_NOT_SEARCH, 15000); // 未搜索到设备，15秒后处理
                    } else if (status == 8) {
                        mHandler.sendEmptyMessageDelayed(BLUETOOTH_DISCONNECT, 5000); // 延迟5秒断开蓝牙
                        mHandler.sendEmptyMessageDelayed(BLUETOOTH_NOT_SEARCH, 5000); // 未搜索到设备，5秒后处理
                    }
                } else {
                    if (status == 19) { // 关机
                        mHandler.sendEmptyMessage(BLUETOOTH_DISCONNECT); // 断开蓝牙
                        mHandler.sendEmptyMessage(BLUETOOTH_POWER_OFF); // 关机
                    } else if (status == 8) {
                        mHandler.sendEmptyMessageDelayed(BLUETOOTH_DISCONNECT, 5000); // 延迟5秒断开蓝牙
                        mHandler.sendEmptyMessageDelayed(BLUETOOTH_NOT_SEARCH, 5000); // 未搜索到设备，5秒后处理
                    } else if (status == 133) {
                        mHandler.sendEmptyMessage(BLUETOOTH_DISCONNECT); // 断开蓝牙
                        mHandler.sendEmptyMessageDelayed(BLUETOOTH_NOT_SEARCH, 15000); // 未搜索到设备，15秒后处理
                    }
                }
            }
        }
    };
    // 广播设备蓝牙开关状态
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            switch (status) {
                // Closes the link and reports the device as not found at once; if mBLE was never
                // created, nothing happens.
                case BluetoothAdapter.STATE_OFF:
                    if (SmartApplication.mBLE != null) {
                        SmartApplication.mBLE.close();
                        mHandler.sendEmptyMessage(BLUETOOTH_NOT_SEARCH);
                    }
                    break;
                case BluetoothAdapter.STATE_ON:
                    initBluetooth();
                    break;
            }
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case BLUETOOTH_SET_NOTIFY: // 设置通知
                // One notify enable per message, in the order of the staggered delays set in
                // initBluetoothData.
                mModel.bleSetCharacteristicNotify((BluetoothGattCharacteristic) msg.obj);
                break;
            case BLUETOOTH_FAULT_AND_DEVICE_STATE: // 故障、电量
                mView.setBattery(Iht2pbBean.getDeviceBean().isCharging(), Iht2pbBean.getDeviceBean().getBattery());
                mView.initLoadProgress(15, false);
                break;
            case BLUETOOTH_GET_DEVICE_NAME: // 设备名
                mView.setDeviceName(Iht2pbBean.getDeviceBean().getDevName());
                break;
            case BLUETOOTH_GET_ALL_DATA: // 获取所有数据
                // A 40-byte MTU is requested; the data request itself is sent from
                // onMtuChangedListener once the change is reported.
                SmartApplication.mBLE.requestMtu(40);
                mView.refreshListView(Iht2pbBean.getDeviceBean().getProbeBeans());
                break;
            case BLUETOOTH_SAVE_TEMP1:
                // Temperatures are stored only after initialization has set the status to 2.
                if (Iht2pbBean.getDeviceBean().getBleStatus() == 2)
                    mModel.bleSaveTemp1Data();
                break;
            case BLUETOOTH_SAVE_TEMP2:
                if (Iht2pbBean.getDeviceBean().getBleStatus() == 2)
                    mModel.bleSaveTemp2Data();
                break;
            case BLUETOOTH_INIT_DATA_DONE:
                bleState = -1;
                isDone(true);
                mHandler.removeMessages(BLUETOOTH_DISCONNECT);
                // This must follow isDone(true), because showAlarmDialog ignores calls while
                // isDone is false, and the disconnect prompt would then stay up.
                showAlarmDialog(false);
                mView.dismissRelinkDialog();
                Iht2pbBean.getDeviceBean().setBleStatus(2);
                mView.refreshListView(Iht2pbBean.getDeviceBean().getProbeBeans());
                mView.initLoadProgress(30, true);
                checkAlarm();
                break;
            case BLUETOOTH_PROBE_UPDATE:
                // Channel mode shows only the first probe online and clears the time clocks of the
                // other two.
                if (Iht2pbBean.getDeviceBean().isSwChannel()) {
                    Iht2pbBean.getDeviceBean().getProbeBeans().get(0).setProbeOnline(true);
                    Iht2pbBean.getDeviceBean().getProbeBeans().get(1).setProbeOnline(false);
                    Iht2pbBean.getDeviceBean().getProbeBeans().get(1).setTimeClock(false);
                    Iht2pbBean.getDeviceBean().getProbeBeans().get(2).setProbeOnline(false);
                    Iht2pbBean.getDeviceBean().getProbeBeans().get(2).setTimeClock(false);
                } else { //4通道
                    // For exProbeState 0, 1 or 2 only the entry with that index is online, and 3
                    // sets entries 1 and 2 online; extra probes set offline also lose their time
                    // clock, and other values leave the flags unchanged.
                    if (Iht2pbBean.getDeviceBean().getExProbeState() == 0) {
                        Iht2pbBean.getDeviceBean().getProbeBeans().get(0).setProbeOnline(true);
                        Iht2pbBean.getDeviceBean().getProbeBeans().get(1).setProbeOnline(false);
                        Iht2pbBean.getDeviceBean().getProbeBeans().get(2).setProbeOnline(false);
                        Iht2pbBean.getDeviceBean().getProbeBeans().get(1).setTimeClock(false);
                        Iht2pbBean.getDeviceBean().getProbeBeans().get(2).setTimeClock(false);
                    } else if (Iht2pbBean.getDeviceBean().getExProbeState() == 1) {
                        Iht2pbBean.getDeviceBean().getProbeBeans().get(0).setProbeOnline(false);
                        Iht2pbBean.getDeviceBean().getProbeBeans().get(1).setProbeOnline(true);
                        Iht2pbBean.getDeviceBean().getProbeBeans().get(2).setProbeOnline(false);
                        Iht2pbBean.getDeviceBean().getProbeBeans().get(2).setTimeClock(false);
                    } else if (Iht2pbBean.getDeviceBean().getExProbeState() == 2) {
                        Iht2pbBean.getDeviceBean().getProbeBeans().get(0).setProbeOnline(false);
                        Iht2pbBean.getDeviceBean().getProbeBeans().get(1).setProbeOnline(false);
                        Iht2pbBean.getDeviceBean().getProbeBeans().get(1).setTimeClock(false);
                        Iht2pbBean.getDeviceBean().getProbeBeans().get(2).setProbeOnline(true);
                    } else if (Iht2pbBean.getDeviceBean().getExProbeState() == 3) {
                        Iht2pbBean.getDeviceBean().getProbeBeans().get(0).setProbeOnline(false);
                        Iht2pbBean.getDeviceBean().getProbeBeans().get(1).setProbeOnline(true);
                        Iht2pbBean.getDeviceBean().getProbeBeans().get(2).setProbeOnline(true);
                    }
                }
                mView.refreshListView(Iht2pbBean.getDeviceBean().getProbeBeans());
                // Alarms are evaluated only after initialization has completed.
                if (Iht2pbBean.getDeviceBean().getBleStatus() == 2)
                    checkAlarm();
                break;
            // The prompt is shown before isDone is cleared, so it appears only when a finished
            // connection drops; the message then re-posts itself every 8 s until INIT_DATA_DONE or
            // pauseInitBle removes it.
            case BLUETOOTH_DISCONNECT: //主动断开蓝牙，重新连接，每8秒一次
                Iht2pbBean.getDeviceBean().setBleStatus(0);
                showAlarmDialog(true);
                isDone(false);
                SmartApplication.mBLE.disconnect();
                SmartApplication.mBLE.connect(Iht2pbBean.getDeviceBean().getAddress());
                mHandler.removeMessages(BLUETOOTH_DISCONNECT);
                mHandler.sendEmptyMessageDelayed(BLUETOOTH_DISCONNECT, 8000);
                break;
            case BLUETOOTH_NOT_SEARCH: // 未搜索到设备
                // Removes any other pending not-found message, such as the 15-second one, so the
                // notification is not sent twice for one loss.
                mHandler.removeMessages(BLUETOOTH_NOT_SEARCH);
                SmartApplication.mBLE.disconnect();
                Iht2pbBean.getDeviceBean().setBleStatus(0);
                // Every probe is marked offline so the list no longer shows live readings.
                for (int i = 0; i < Iht2pbBean.getDeviceBean().getProbeBeans().size(); i++) {
                    Iht2pbBean.getDeviceBean().getProbeBeans().get(i).setProbeOnline(false);
                }
                BleNotificationUtils.sendBluetoothAlertMuteNotification(mContext, mContext.getString(R.string.device_bbq_notification_disconnect), mContext.getString(R.string.device_bbq_notification_loss) + ":" + Iht2pbBean.getDeviceBean().getDevName(), 2);
                if (Iht2pbBean.getDeviceBean().getBleStatus() == 0) {
                    showAlarmDialog(true);
                } else if (Iht2pbBean.getDeviceBean().getBleStatus() == 2) {
                    showAlarmDialog(false);
                }
                mView.refreshListView(Iht2pbBean.getDeviceBean().getProbeBeans());
                break;
            case BLUETOOTH_POWER_OFF: //关机,提醒断开一次蓝牙
                // In the shown callers this arrives right after a BLUETOOTH_DISCONNECT message, so
                // the reconnect loop keeps running while this notifies and marks all probes
                // offline.
                BleNotificationUtils.sendBluetoothAlertMuteNotification(mContext, mContext.getString(R.string.device_bbq_notification_disconnect), mContext.getString(R.string.device_bbq_device_off) + ":" + Iht2pbBean.getDeviceBean().getDevName(), 3);
                Iht2pbBean.getDeviceBean().setBleStatus(0);
                for (int i = 0; i < Iht2pbBean.getDeviceBean().getProbeBeans().size(); i++) {
                    Iht2pbBean.getDeviceBean().getProbeBeans().get(i).setProbeOnline(false);
                }
                mView.refreshListView(Iht2pbBean.getDeviceBean().getProbeBeans());
                break;
        }

        return super.handleMessage(msg);
    }

    public void clickHistory(int pos) {
        mView.goHistory(pos);
    }

    public void clickPreset(Iht2pbProbeBean bean) {
        mView.goPreset(bean);
    }

    public void clickDeviceSet() {
        mView.goDeviceSet();
    }

    public void pauseInitBle() {
        // Removing every message also cancels the reconnect loop, the watchdog, pending notify
        // enables and any pending init-done step; a later resume restarts them only if
        // needReConnect is true.
        isResume = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    public void resumeInitBleData() {
        isResume = true;
        // Reconnects only when flagged, but the view is refreshed from the bean in either case.
        if (needReConnect)
            initBluetooth();
        mView.refreshListView(Iht2pbBean.getDeviceBean().getProbeBeans());
        mView.setDeviceName(Iht2pbBean.getDeviceBean().getDevName());
        mView.setBattery(Iht2pbBean.getDeviceBean().isCharging(), Iht2pbBean.getDeviceBean().getBattery());
    }

    // 显示断开连接
    private void showAlarmDialog(boolean show) {
        // Before the first completed initialization no prompt change is made; after that the view
        // is called only when the wanted state changes.
        if (!isDone)
            return;
        if (isdisConnAlarmShow != show) {
            if (show)
                mView.showDisconnectBle();
            else
                mView.dismissDisconnectDialog();
            isdisConnAlarmShow = show;
        }
    }

    /**
     * Alarm codes from the previous check, kept to decide whether the set has changed.
     */
    private ArrayList<Integer> lastList = new ArrayList<Integer>();

    // 检查报警信息
    private void checkAlarm() {
        // Builds alarm codes 2/3 (high/low) for entry 0, 4/5 for entry 1, 6/7 for entry 2 and 11
        // for battery, so the probe list needs at least three entries; temperatures are hex
        // strings.
        List<Iht2pbProbeBean> list = Iht2pbBean.getDeviceBean().getProbeBeans();
        alarmList = new ArrayList<Integer>();
        // 探针
        if (list.get(0).isDialogSwitch() && list.get(0).getCurrentTemp() != null && list.get(0).getHighTemp() != null && list.get(0).getLowTemp() != null) {
            // Values are read as signed 16-bit: "fff6" is 65526, which shortValue turns into -10,
            // and "00c8" is 200. High is checked first, so a reading exactly at a limit raises
            // neither alarm.
            if (Integer.valueOf(list.get(0).getCurrentTemp(), 16).shortValue() > Integer.valueOf(list.get(0).getHighTemp(), 16).shortValue()) { // 高警报
                // Added only when the entry's probe number matches its slot and the device-level
                // alarm for that probe is on.
                if (list.get(0).getProbeNum() == 1 && Iht2pbBean.getDeviceBean().isProbeTempAlarm())
                    alarmList.add(2);
            } else if (!list.get(0).getLowTemp().equals("ffff") && Integer.valueOf(list.get(0).getCurrentTemp(), 16).shortValue() <
                    Integer.valueOf(list.get(0).getLowTemp(), 16).shortValue()) { // 低警报
                if (list.get(0).getProbeNum() == 1 && Iht2pbBean.getDeviceBean().isProbeTempAlarm())
                    alarmList.add(3);
            }
        }
        // 烟熏1
        if (list.get(1).isDialogSwitch() && list.get(1).getCurrentTemp() != null && list.get(1).getHighTemp() != null && list.get(1).getLowTemp() != null) {
            if (Integer.valueOf(list.get(1).getCurrentTemp(), 16).shortValue() > Integer.valueOf(list.get(1).getHighTemp(), 16).shortValue()) { // 高警报
                if (list.get(1).getProbeNum() == 2 && Iht2pbBean.getDeviceBean().isExp1TempAlarm())
                    alarmList.add(4);
            } else if (!list.get(1).getLowTemp().equals("ffff") && Integer.valueOf(list.get(1).getCurrentTemp(), 16).shortValue() <
                    Integer.valueOf(list.get(1).getLowTemp(), 16).shortValue()) { // 低警报
                if (list.get(1).getProbeNum() == 2 && Iht2pbBean.getDeviceBean().isExp1TempAlarm())
                    alarmList.add(5);
            }
        }
        // 烟熏2
        if (list.get(2).isDialogSwitch() && list.get(2).getCurrentTemp() != null && list.get(2).getHighTemp() != null && list.get(2).getLowTemp() != null) {
            if (Integer.valueOf(list.get(2).getCurrentTemp(), 16).shortValue() > Integer.valueOf(list.get(2).getHighTemp(), 16).shortValue()) { // 高警报
                if (list.get(2).getProbeNum() == 3 && Iht2pbBean.getDeviceBean().isExp2TempAlarm())
                    alarmList.add(6);
            } else if (!list.get(2).getLowTemp().equals("ffff") && Integer.valueOf(list.get(2).getCurrentTemp(), 16).shortValue() <
                    Integer.valueOf(list.get(2).getLowTemp(), 16).shortValue()) { // 低警报
                if (list.get(2).getProbeNum() == 3 && Iht2pbBean.getDeviceBean().isExp2TempAlarm())
                    alarmList.add(7);
            }
        }
        // 电量警告
        if (Iht2pbBean.getDeviceBean().getBattery() < 1 && Iht2pbDataUtil.batteryAlarm) {
            alarmList.add(11);
        }
        if (alarmList != null && alarmList.size() > 0) {
            // ArrayList equality compares order and contents, so an unchanged alarm set sends no
            // repeat notification, and one is sent only while the app is in the background.
            if (!lastList.equals(alarmList)) {
                if (!Utils.isAppForeground(mContext)) {
                    BleNotificationUtils.sendBluetoothAlertNotification(mContext, "BBQ Bluetooth", "Probe Temperature Alert", 1);
                }
            }
        }
        // The view gets the list on every check, even when empty, with a flag that is true when it
        // differs from the last check; clearing all alarms therefore also counts as a change.
        mView.showAlarmDialog(alarmList, !lastList.equals(alarmList));
        // Copied rather than shared, because alarmList is replaced with a new list on the next
        // call.
        lastList.clear();
        lastList.addAll(alarmList);
    }

    /**
     * 静默探针温度警报
     */
    public void sendAlarmDialogSwitch() {
        // Always passes false, turning the alarm dialog switch off on the device.
        mModel.bleSetAlarmDialogSwitch(false);
    }

    /**
     * 全保持
     */
    public void holdAllTemp(boolean hold) {
        // Passes the flag to the model unchanged for all probes at once.
        mModel.bleSetHoldTemp(hold);
    }

    @Override
    public void onDestroy() {
        // Teardown clears pending messages, so no delayed reconnect runs after destroy, then drops
        // the frame listener and disconnects and closes the shared mBLE, which itself is kept for
        // reuse.
        super.onDestroy();
        mContext.unregisterReceiver(receiver);
        mHandler.removeCallbacksAndMessages(null);
        Iht2pbBluetoothManager.getInstance().unRegisterBluetoothDataListener(this);
        if (SmartApplication.mBLE != null) {
            SmartApplication.mBLE.disconnect();
            SmartApplication.mBLE.close();
        }
    }
}
