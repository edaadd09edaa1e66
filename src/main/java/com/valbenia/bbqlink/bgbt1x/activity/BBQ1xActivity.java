/*
 * Shows the probes of one Bluetooth LE barbecue thermometer and keeps their readings current. A
 * scan callback reads temperatures from the device's advertisements and connects when the signal
 * is strong enough. After service discovery, the handler enables notifications on the ff00
 * service, writes a verify request and walks a chain of reads, each reply queueing the next step
 * 50 ms later. Device and probe state live in the shared BbqBt1xBean singleton; probeBeans is a
 * sorted copy for the adapter, refilled after each change. The isNeedConnect flag decides whether
 * a reply advances the chain or only refreshes views, while handler timers restart a stalled link,
 * retry reconnects and report a lost device.
 */
package com.valbenia.bbqlink.bgbt1x.activity;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.base.base.activity.BaseActivity;
import com.valbenia.bbqlink.base.base.utils.BleNotificationUtils;
import com.valbenia.bbqlink.base.base.utils.BluetoothLeClass;
import com.valbenia.bbqlink.base.base.utils.RequestCode;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.base.base.utils.Utils;
import com.valbenia.bbqlink.bgbt1x.adapter.Bbq1xProbeAdapter;
import com.valbenia.bbqlink.bgbt1x.bean.BbqBt1xBean;
import com.valbenia.bbqlink.bbq4tbw.bean.ProbeBean;
import com.valbenia.bbqlink.bgbt1x.database.DbHelper;
import com.valbenia.bbqlink.bgbt1x.utils.BbqBluetoothDataMethod;
import com.valbenia.bbqlink.bgbt1x.view.BdBBQAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * BBQ all function
 */
public class BBQ1xActivity extends BaseActivity implements Bbq1xProbeAdapter.ProbeCallback {

    /**
     * Message codes for the handler below. Codes 2 to 12 each start one request to the device, and
     * while isNeedConnect is true each reply in mOnDataAvailable queues the next code 50 ms later.
     * The chain runs verify, current temp, battery, alert state, alarm temp, compensation,
     * firmware version, display time, multiple settings, ring time, device name and then 13
     * (done). Code 1 enables one notification, and codes 14 to 19 refresh views, handle link loss,
     * power off and temperature logging.
     */
    private static final int BLUETOOTH_GET_VERIFYCIDE = 2;
    private static final int BLUETOOTH_SET_NOTIFY = 1;
    private static final int BLUETOOTH_GET_CURRENT_TEMP = 3;
    private static final int BLUETOOTH_GET_DEVICE_BATTERY = 4;
    private static final int BLUETOOTH_GET_ALARM_TEMP = 5;
    private static final int BLUETOOTH_GET_TEMP_COMPEN= 6;
    private static final int BLUETOOTH_GET_FIRMWARE_VERSION = 7;
    private static final int BLUETOOTH_GET_DISPLAY_TIME = 8;
    private static final int BLUETOOTH_GET_MULTIPLE_SETTINGS = 9;
    private static final int BLUETOOTH_GET_RING_TIME = 10;
    private static final int BLUETOOTH_GET_ALERT_STATE = 11;
    private static final int BLUETOOTH_GET_DEVICE_NAME = 12;
    private static final int BLUETOOTH_INIT_DATA_DONE = 13;
    private static final int BLUETOOTH_PROBE_UPDATE = 14;
    private static final int BLUETOOTH_INFO_UPDATE = 15;
    private static final int BLUETOOTH_DISCONNECT = 16;
    private static final int BLUETOOTH_NOT_SEARCH = 17;
    private static final int BLUETOOTH_POWER_OFF = 18;
    private static final int BLUETOOTH_SAVE_TEMP = 19;

    private TextView titleText;
    private TextView nameText;
    private TextView statusText;
    private TextView batteryText;
    private TextView searchText;
    private ImageView statusImage;
    private ImageView settingImage;
    private LinearLayout batteryLayout;
    private RelativeLayout searchLayout;
    private RecyclerView recyclerView;

    /**
     * Set only by initBlueTooth; it stays null when that method returns before getting the
     * adapter, and then onResume and onPause skip their scan calls.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * The ff02 characteristic of the ff00 service, found in initBluetoothData; the verify request
     * and the settings requests are written through it, while current temp, battery and alert
     * state are requested from their own notify characteristics.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Holds the ff01, ff03, 2a19 and ff05 characteristics of the ff00 service; cleared and
     * refilled on each service discovery, and the handler finds entries in it by UUID prefix.
     */
    private List<BluetoothGattCharacteristic> notifyCharacteristics = new ArrayList<>();
    private Bbq1xProbeAdapter adapter;
    /**
     * Default colour for each probe number, indexed by probe number minus one, so the default
     * lookup covers probes 1 to 8.
     */
    private int[] colors;
    /**
     * Sorted copy of the shared bean's probe list that the adapter shows; every refresh clears it,
     * refills it from BbqBt1xBean, sorts it and then notifies the adapter.
     */
    private ArrayList<ProbeBean> probeBeans = new ArrayList<>();

    private Dialog batteryDialog;
    private Dialog locationDialog;
    /**
     * Alarm-clock dialogs currently shown; each one removes itself in its dismiss listener.
     */
    private final List<Dialog> clockDialogs = new ArrayList<>();
    private BdBBQAlertDialog alertDialog;
    /**
     * True while the read chain has not finished on the current link; INIT_DATA_DONE sets it false
     * and DISCONNECT sets it back to true. Replies advance the chain only while it is true;
     * otherwise they just refresh the views.
     */
    private boolean isNeedConnect = true;
    /**
     * True until initBlueTooth has run once; while it stays true each onResume re-runs the
     * location permission check.
     */
    private boolean isNeedInitBlue = true;
    /**
     * Battery level from the previous update, so the low-battery dialog appears when the level
     * crosses below 10 rather than on every update.
     */
    private int oldBattery;
    /**
     * True between onResume and onPause; the scan callback and the alert dialog act only while it
     * is set.
     */
    private boolean isResume;
    private DbHelper dbHelper;
    /**
     * Set by DISCONNECT and cleared on service discovery; only while it is set do scan results
     * from other devices arm the lost-device timer.
     */
    private boolean isDisconnect = false;
    /**
     * True while a lost-device timer is pending, or has fired without the device being seen again,
     * so only one timer is armed at a time.
     */
    private boolean isSendMsg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbq_1x);
        // Resolved once here because showClockAlarm needs them as fallback colours for probes
        // without a saved colour.
        colors = new int[]{getResources().getColor(R.color.bbqNumber1), getResources().getColor(R.color.bbqNumber2),
                getResources().getColor(R.color.bbqNumber3), getResources().getColor(R.color.bbqNumber4),
                getResources().getColor(R.color.bbqNumber5),getResources().getColor(R.color.bbqNumber6),
                getResources().getColor(R.color.bbqNumber7),getResources().getColor(R.color.bbqNumber8)};

        // Device identity saved under devType, probeSum, devName and address; missing keys fall
        // back to empty strings and zero probes.
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        BbqBt1xBean.getDeviceBean().setDeviceInfo(sharedPreferences.getString("devType", ""),
                sharedPreferences.getInt("probeSum", 0), sharedPreferences.getString("devName", ""),
                sharedPreferences.getString("address", ""));
        // initViews has to run first: initData reads both the views and probeBeans that it fills.
        initViews();
        initData();

        // Listens for adapter on/off changes so that a switched-off adapter is reported as a lost
        // device at once; unregistered in onDestroy.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mStatusReceive, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        // A lost-device wait that onPause dropped starts again; once the device was reported lost
        // (status 0) it is not reported twice.
        if (isSendMsg && BbqBt1xBean.getDeviceBean().getBleStatus() != 0) {
            handler.sendEmptyMessageDelayed(BLUETOOTH_NOT_SEARCH, 15000);
        }
        // On first resume this leads through the permission check to initBlueTooth; later resumes
        // only reconnect when a chain was interrupted.
        if (isNeedInitBlue) {
            checkLocationPermissions();
        } else if (isNeedConnect && SmartApplication.mBLE != null && SmartApplication.mBLE.getBleState() == 2) {
            // A read chain that onPause cut off is run again from a fresh connection.
            handler.sendEmptyMessage(BLUETOOTH_DISCONNECT);
        }
        // Another screen may have replaced the shared listener, so this activity registers its own
        // again.
        if (SmartApplication.mBLE != null) {
            SmartApplication.mBLE.setOnDataAvailableListener(mOnDataAvailable);
        }
        // Probe data may have changed while another screen was in front, so the list, its order
        // and the header are rebuilt from the shared bean.
        probeBeans.clear();
        probeBeans.addAll(BbqBt1xBean.getDeviceBean().getProbeBeans());
        sortProbeList();
        adapter.notifyDataSetChanged();
        initData();
        // Stopping first keeps the callback from being registered twice; onPause stops the scan
        // again.
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(mLeScanCallback);
            bluetoothAdapter.startLeScan(mLeScanCallback);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
        // Clearing all messages also drops queued read-chain steps, the disconnect watchdog and
        // the lost-device timer. A chain cut off here is started again by onResume.
        handler.removeCallbacksAndMessages(null);
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        if (locationDialog != null && locationDialog.isShowing()) {
            locationDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mStatusReceive);
        // Iterates over a copy because each dismiss listener removes its dialog from clockDialogs,
        // which would otherwise change the list during the loop.
        for (Dialog clockDialog : new ArrayList<>(clockDialogs)) {
            if (clockDialog.isShowing()) {
                clockDialog.dismiss();
            }
        }
        // Queued chain steps and timers are dropped so that none runs against the link closed just
        // below.
        handler.removeCallbacksAndMessages(null);
        // The shared link is disconnected and closed, so no other screen keeps using it after this
        // one is gone.
        if (SmartApplication.mBLE != null) {
            SmartApplication.mBLE.disconnect();
            SmartApplication.mBLE.close();
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (batteryDialog != null && batteryDialog.isShowing()) {
            batteryDialog.dismiss();
        }
        if (locationDialog != null && locationDialog.isShowing()) {
            locationDialog.dismiss();
        }
        // The helper opened by the last BLUETOOTH_SAVE_TEMP stays open until here or until the
        // next save.
        if (dbHelper != null) {
            dbHelper.close();
        }
        // Timers are cancelled by position, which requires the adapter's countDownTimers to have
        // an entry for every index of probeBeans.
        for (int i = 0; i < probeBeans.size(); i++) {
            if (adapter.countDownTimers.get(i) != null) {
                adapter.countDownTimers.get(i).cancel();
                adapter.countDownTimers.set(i, null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the normal back handling the whole process is ended, which also drops the shared
        // mBLE link.
        System.exit(0);
    }

    /**
     * initialization controls
     */
    private void initViews() {
        titleText = (TextView) findViewById(R.id.tv_bbq_title);
        nameText = (TextView) findViewById(R.id.tv_bbq_name);
        statusText = (TextView) findViewById(R.id.tv_bbq_connect_status);
        batteryText = (TextView) findViewById(R.id.tv_bbq_battery);
        searchText = (TextView) findViewById(R.id.tv_search_bluetooth);
        statusImage = (ImageView) findViewById(R.id.iv_bbq_connect_status);
        settingImage = (ImageView) findViewById(R.id.iv_bbq_setting);
        batteryLayout = (LinearLayout) findViewById(R.id.ll_battery_white);
        searchLayout = (RelativeLayout) findViewById(R.id.rl_search_bluetooth);
        recyclerView = (RecyclerView) findViewById(R.id.rv_bbq_list);
        // The list lays out one probe per row, top to bottom.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setFocusableInTouchMode(false);

        // The adapter is given this same list object, and every later refresh clears and refills
        // that object before calling notifyDataSetChanged.
        probeBeans.addAll(BbqBt1xBean.getDeviceBean().getProbeBeans());
        sortProbeList();
        adapter = new Bbq1xProbeAdapter(this, probeBeans, BbqBt1xBean.getDeviceBean().getAddress(), this);
        recyclerView.setAdapter(adapter);
        //go setting ui
        settingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The full settings screen opens only when the device has probes and the chain has
                // reached status 2; otherwise the remove-settings screen opens.
                if (BbqBt1xBean.getDeviceBean().getProbeSum() != 0
                    && BbqBt1xBean.getDeviceBean().getBleStatus() == 2) {
                    intent = new Intent(BBQ1xActivity.this, BBQ1xSettingActivity.class);
                } else {
                    intent = new Intent(BBQ1xActivity.this, BBQ1xRemoveSettingActivity.class);
                }
                startActivity(intent);
            }
        });
    }

    /**
     * refresh device info views
     */
    private void initData() {
        // With no probes the header parts are hidden; the list itself is then empty too.
        if (probeBeans.size() == 0) {
            titleText.setVisibility(View.INVISIBLE);
            nameText.setVisibility(View.GONE);
            statusText.setVisibility(View.INVISIBLE);
            statusImage.setVisibility(View.INVISIBLE);
            batteryText.setVisibility(View.INVISIBLE);
            findViewById(R.id.rl_bbq_battery).setVisibility(View.INVISIBLE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            statusImage.setVisibility(View.VISIBLE);
            batteryText.setVisibility(View.VISIBLE);
            findViewById(R.id.rl_bbq_battery).setVisibility(View.VISIBLE);
            // A single-probe device gets a fixed title; others build it from the stored type, e.g.
            // type 4 gives IBT-4X.
            if (BbqBt1xBean.getDeviceBean().getProbeSum() == 1) {
                titleText.setText("BG-BT1X");
            } else {
                titleText.setText("IBT-" + BbqBt1xBean.getDeviceBean().getDevType() + "X");
            }
            if (BbqBt1xBean.getDeviceBean().getDevName() != null) {
                nameText.setText(BbqBt1xBean.getDeviceBean().getDevName());
            }
            // init connect status
            if (BbqBt1xBean.getDeviceBean().getBleStatus() == 0) {
                statusText.setText(getString(R.string.device_bbq_disconnect));//设备已断开连接
                statusImage.setImageResource(R.mipmap.disconnected);
            } else if (BbqBt1xBean.getDeviceBean().getBleStatus() == 2) {
                statusText.setText(getString(R.string.device_bbq_connect));//设备已连接
                statusImage.setImageResource(R.mipmap.iconnected);
            }
            //init battery status
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    StringUtils.dpToPx(this, (100 - BbqBt1xBean.getDeviceBean().getBattery()) * 0.18),
                    StringUtils.dpToPx(this, 12.0));
            layoutParams.leftMargin = StringUtils.dpToPx(this,2.8);
            layoutParams.rightMargin = StringUtils.dpToPx(this, 2.8);
            layoutParams.topMargin = StringUtils.dpToPx(this, 1.8);
            layoutParams.bottomMargin = StringUtils.dpToPx(this, 1.8);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            batteryLayout.setLayoutParams(layoutParams);
            batteryText.setText(BbqBt1xBean.getDeviceBean().getBattery() + "%");
        }
    }

    /**
     * initialization bluetooth
     */
    private void initBlueTooth() {
        // Cleared before the early returns so that a failed start is not retried on every
        // onResume.
        isNeedInitBlue = false;
        if (probeBeans.size() == 0) {
            return;
        }
        // Devices without Bluetooth LE get no scanning at all; the screen then only shows stored
        // data.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return;
        }
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            return;
        }
        // The adapter is asked to turn on and the method carries on without waiting for it.
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }

        // One BluetoothLeClass is kept on the application and reused, so its listeners are
        // re-bound to this activity below.
        if (SmartApplication.mBLE == null) {
            SmartApplication.mBLE = new BluetoothLeClass(this);
        }
        // When initialize fails no listeners are bound and no scan starts.
        if (!SmartApplication.mBLE.initialize()) {
            return;
        }
        SmartApplication.mBLE.setOnDataAvailableListener(mOnDataAvailable);
        SmartApplication.mBLE.setOnDisconnectListener(mOnDisconnect);
        SmartApplication.mBLE.setOnServiceDiscoverListener(mOnServiceDiscover);
        // search device
        BbqBt1xBean.getDeviceBean().setBleStatus(0);
        SmartApplication.mBLE.disconnect();
        bluetoothAdapter.stopLeScan(mLeScanCallback);
        bluetoothAdapter.startLeScan(mLeScanCallback);
        searchText.setText(getString(R.string.bluetooth_search_device));//搜索设备中……
        searchLayout.setVisibility(View.VISIBLE);
    }

    /**
     * get bluetooth data
     */
    private void initBluetoothData() {
        // Utils.gattlist is filled by Utils.displayGattServices in onServiceDiscover just before
        // this method runs.
        for (BluetoothGattService gattService : Utils.gattlist) {
            // Only services whose UUID starts with 0000ff00 are used; the four notify
            // characteristics and the write characteristic are all taken from them.
            if (gattService.getUuid().toString().startsWith("0000ff00")) {
                notifyCharacteristics.clear();
                List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                    if (characteristic.getUuid().toString().startsWith("0000ff01")) {
                        notifyCharacteristics.add(characteristic);
                    } else if (characteristic.getUuid().toString().startsWith("0000ff03")) {
                        notifyCharacteristics.add(characteristic);
                    } else if (characteristic.getUuid().toString().startsWith("00002a19")) {
                        notifyCharacteristics.add(characteristic);
                    } else if (characteristic.getUuid().toString().startsWith("0000ff05")) {
                        notifyCharacteristics.add(characteristic);
                    }
                }
                // Each subscription is queued 260 ms after the previous one, e.g. with four
                // characteristics at 260, 520, 780 and 1040 ms, so the writes do not overlap.
                for (int i = 0; i < notifyCharacteristics.size(); i++) {
                    Message message = new Message();
                    message.what = BLUETOOTH_SET_NOTIFY;
                    message.obj = notifyCharacteristics.get(i);
                    handler.sendMessageDelayed(message, (i + 1) * 260);
                }
                gattCharacteristics = gattService.getCharacteristics();
                for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                    if (characteristic.getUuid().toString().startsWith("0000ff02")) {
                        writeCharacteristic = characteristic;
                        // The verify request is queued one slot after the last subscription, e.g.
                        // at (4 + 1) × 260 = 1300 ms, so the subscriptions are in place before the
                        // device's first reply. Its reply, fefefefefefefe on ff03, starts the read
                        // chain.
                        handler.sendEmptyMessageDelayed(BLUETOOTH_GET_VERIFYCIDE, (notifyCharacteristics.size() + 1) * 260);
                        break;
                    }
                }
            }
        }
    }

    /**
     * check temperature alerts
     */
    private void checkAlert() {
        // Alerts are taken from the shared bean, not from the sorted copy, so the order follows
        // the bean's list.
        ArrayList<ProbeBean> alertList = new ArrayList<>();
        for (int i = 0; i < BbqBt1xBean.getDeviceBean().getProbeBeans().size(); i++) {
            if (BbqBt1xBean.getDeviceBean().getProbeBeans().get(i).isAlertState()) {
                alertList.add(BbqBt1xBean.getDeviceBean().getProbeBeans().get(i));
            }
        }
        if (alertList.size() > 0) {
            // The system notification only appears while the app is in the background; in the
            // foreground the dialog below is the alert.
            if (!Utils.isAppForeground(BBQ1xActivity.this)) {
                BleNotificationUtils.sendBluetoothAlertNotification(BBQ1xActivity.this, "BBQ Bluetooth",
                        "Probe Temperature Alert", 1);
            }
        }
        // The dialog is updated only while resumed; an empty list closes an open dialog in
        // goAlert.
        if (isResume) {
            goAlert(alertList);
        }
    }

    /**
     * deal with alert ui
     */
    private void goAlert(ArrayList<ProbeBean> alertList) {
        if (alertList != null && alertList.size() > 0) {
            if (alertDialog == null) {
                // The last argument is true only after the full read chain has finished on the
                // current link.
                alertDialog = new BdBBQAlertDialog(BBQ1xActivity.this, R.style.NormalDialog, alertList, !isNeedConnect);
                alertDialog.show();
            } else {
                if (alertDialog.isShowing()) {
                    alertDialog.setHaveTarget(!isNeedConnect);
                } else {
                    alertDialog.setHaveTarget(!isNeedConnect);
                    alertDialog.show();
                }
                // The existing dialog is reused and told to reload its list, so only one alert
                // dialog is ever shown.
                alertDialog.initDataList();
            }
        } else if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
    }

    @Override
    public void trendChart(int probeNum) {
        // Opens the graph screen for the probe number the adapter reports.
        Intent intent = new Intent(BBQ1xActivity.this, BBQ1xGraphActivity.class);
        intent.putExtra("number", probeNum);
        startActivity(intent);
    }

    @Override
    public void alarmClock(int probeNum) {
        Intent intent = new Intent(BBQ1xActivity.this, BBQ1xClockActivity.class);
        intent.putExtra("address", BbqBt1xBean.getDeviceBean().getAddress());
        intent.putExtra("number", probeNum);
        // The clock screen's result comes back to onActivityResult under RequestCode.ALARM_CLOCK.
        startActivityForResult(intent, RequestCode.ALARM_CLOCK);
    }

    @Override
    public void preset(ProbeBean probeBean) {
        Intent intent = new Intent(BBQ1xActivity.this, BBQ1xPresetActivity.class);
        intent.putExtra("address", BbqBt1xBean.getDeviceBean().getAddress());
        intent.putExtra("probeBean", probeBean);
        startActivity(intent);
    }

    @Override
    public void setColor(int probeNum, String color) {
        SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit();
        // The key is "color" + device address + probe number, the same key showClockAlarm reads;
        // commit writes synchronously, so the refresh below already sees the new colour.
        editor.putString("color" + BbqBt1xBean.getDeviceBean().getAddress() + probeNum, color);
        editor.commit();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showAlarm(int probeNum, String content) {
        // Called by the adapter for a probe alarm; the dialog itself is built in showClockAlarm.
        showClockAlarm(probeNum, content);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only a successful clock-screen result schedules or clears an alarm; other results
            // are ignored.
            if (requestCode == RequestCode.ALARM_CLOCK) {
                Intent intent = new Intent();
                intent.setAction("TIMER_ACTION");
                // From Android O an explicit package is needed for this broadcast to reach the
                // app's own receiver.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.setPackage(getPackageName());
                }
                if (data.getStringExtra("content") != null) {
                    intent.putExtra("content", data.getStringExtra("content"));
                }
                intent.putExtra("title", "Alarm for BBQ");
                intent.putExtra("address", BbqBt1xBean.getDeviceBean().getAddress());
                intent.putExtra("number", data.getIntExtra("number", 1));
                // The probe number is the request code, so each probe has its own alarm slot, and
                // FLAG_UPDATE_CURRENT replaces the extras of an earlier intent in the same slot.
                PendingIntent sender = PendingIntent.getBroadcast(this, data.getIntExtra("number", 1), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                // Any alarm already set for this probe is cancelled before a new one is set or the
                // old one is removed.
                am.cancel(sender);
                // The adapter's countdown for the same probe is stopped so that it does not run
                // next to the new alarm.
                for (int i = 0; i < probeBeans.size(); i++) {
                    if (probeBeans.get(i).getProbeNum() == data.getIntExtra("number", 1)) {
                        if (adapter.countDownTimers.get(i) != null) {
                            adapter.countDownTimers.get(i).cancel();
                            adapter.countDownTimers.set(i, null);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                // A removal result stops here, after cancelling, so no new alarm is set.
                if (data.getBooleanExtra("remove", false)) {
                    return;
                }
                // When no time is given the alarm fires right away.
                long timeMillis = data.getLongExtra("time", System.currentTimeMillis());
                // The strongest exact alarm the API level offers is used: exact even in idle mode
                // from M, an alarm clock from Lollipop, exact from KitKat, else a plain alarm.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeMillis, sender);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    am.setAlarmClock(new AlarmManager.AlarmClockInfo(timeMillis, sender), sender);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    am.setExact(AlarmManager.RTC_WAKEUP, timeMillis, sender);
                } else {
                    am.set(AlarmManager.RTC_WAKEUP, timeMillis, sender);
                }
            }
        }
    }

    /**
     * battery level notification
     */
    private void showBatteryNotice() {
        // At most one battery dialog is on screen; a second call while it shows does nothing.
        if (batteryDialog != null && batteryDialog.isShowing()) {
            return;
        }
        batteryDialog = new Dialog(BBQ1xActivity.this, R.style.NormalDialog);
        View view = View.inflate(BBQ1xActivity.this, R.layout.dialog_bbq_device_low_battery, null);
        batteryDialog.setContentView(view);
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        WindowManager.LayoutParams layoutParams = batteryDialog.getWindow().getAttributes();
        // The dialog takes 60 % of the screen width and 40 % of its height, e.g. 648 × 768 px on a
        // 1080 × 1920 px screen.
        layoutParams.width = (int) (width * 0.6);
        layoutParams.height = (int) (height * 0.4);
        batteryDialog.getWindow().setAttributes(layoutParams);
        // The views are looked up after show, once the content view is attached to the dialog
        // window.
        batteryDialog.show();
        ImageView imageView = (ImageView) batteryDialog.findViewById(R.id.iv_bbq_dialog_icon);
        imageView.setImageResource(R.mipmap.icon_bbq_dialig_low_battery);
        TextView textView = (TextView) batteryDialog.findViewById(R.id.tv_bbq_dialog_content);
        textView.setText(getString(R.string.device_bbq_low_battery_notice));
        View image = batteryDialog.findViewById(R.id.iv_bbq_dialog_cancel);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                batteryDialog.dismiss();
            }
        });
    }

    /**
     * alarm reminder notification
     */
    private void showClockAlarm(int probeNum, String content) {
        // No dialog is built once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(BBQ1xActivity.this, R.style.NormalDialog);
        View view = View.inflate(BBQ1xActivity.this, R.layout.dialog_bbq_alarm_clock, null);
        dialog.setContentView(view);
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = (int) (width * 0.8);
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();
        TextView numberText = (TextView) dialog.findViewById(R.id.tv_bbq_number);
        TextView contentText = (TextView) dialog.findViewById(R.id.tv_bbq_alarm_clock_content);
        contentText.setText(content);
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // A probe with no saved colour falls back to colors[probeNum − 1], e.g. probe 3 gets the
        // third bbqNumber colour, so probe numbers must lie between 1 and 8.
        String color = sharedPreferences.getString("color" + BbqBt1xBean.getDeviceBean().getAddress() + probeNum, 
                StringUtils.toHexColor(colors[probeNum - 1]));
        numberText.setText("" + probeNum);
        numberText.setTextColor(Color.parseColor(color));
        MediaPlayer player = null;
        // The beep plays only while the app is in the foreground; if creating or starting the
        // player fails the error is logged and the dialog still shows.
        if (Utils.isAppForeground(BBQ1xActivity.this)) {
            try {
                player = MediaPlayer.create(BBQ1xActivity.this, R.raw.beep_1);
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final MediaPlayer mediaPlayer = player;
        // Tracked so that onDestroy can dismiss dialogs still on screen.
        clockDialogs.add(dialog);
        View image = dialog.findViewById(R.id.iv_bbq_dialog_cancel);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Runs for the cancel button and for dismissals from onDestroy alike: it removes the
        // dialog from the list and stops and releases its player.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                clockDialogs.remove(dialog);
                try {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        mediaPlayer.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * show location tip dialog
     */
    private void showLocationTipDialog(final boolean isPermission) {
        // With isPermission true the confirm button asks for location permissions; with false it
        // opens the location settings if the location service is still off.
        locationDialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_config_wifi_location, null);
        locationDialog.setContentView(view);
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int Width = metrics.widthPixels;
        WindowManager.LayoutParams layoutParams = locationDialog.getWindow().getAttributes();
        layoutParams.width = (int) (Width * 0.8);
        locationDialog.getWindow().setAttributes(layoutParams);
        locationDialog.show();

        View cancelButton = locationDialog.findViewById(R.id.wifi_location_cancel);
        View confirmButton = locationDialog.findViewById(R.id.wifi_location_confirm);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationDialog.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationDialog.dismiss();
                if (isPermission){
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION};
                        // The result arrives in onRequestPermissionsResult under RQEUEST_LOCATION_PERMISSION.
                        requestPermissions(permissions, RequestCode.RQEUEST_LOCATION_PERMISSION);
                    }
                } else {
                    if (!Utils.isLocServiceEnable(BBQ1xActivity.this)) {
                        goGoSetLocService();
                    }
                }
            }
        });
    }

    /**
     * check location permission
     */
    private void checkLocationPermissions() {
        // Both coarse and fine location have to be granted before initBlueTooth can run.
        String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};
        requestPermission(permissions);
    }

    /**
     * open the location settings
     */
    private void goGoSetLocService() {
        // The location settings screen is tried first; if no activity handles it, the general
        // settings screen opens instead.
        Intent locationIntent = new Intent();
        locationIntent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        locationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(locationIntent);
        } catch (ActivityNotFoundException e) {
            locationIntent.setAction(Settings.ACTION_SETTINGS);
            try {
                startActivity(locationIntent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * get permissions
     */
    private void requestPermission(String[] permissions) {
        // From Android M both permissions are checked at runtime; below M only the location
        // service switch matters.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean havePermission = true;
            for (int i = 0; i < permissions.length; i++) {
                if (checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    havePermission = false;
                    break;
                }
            }
            // Missing permissions lead to the tip dialog, and Bluetooth is not started on this
            // path.
            if (!havePermission) {
                showLocationTipDialog(true);
                return;
            } else {
                if (!Utils.isLocServiceEnable(BBQ1xActivity.this)) {
                    showLocationTipDialog(false);
                } else {
                    initBlueTooth();
                }
            }
        } else {
            if (!Utils.isLocServiceEnable(BBQ1xActivity.this)) {
                showLocationTipDialog(false);
            } else {
                initBlueTooth();
            }
        }
    }

    /**
     * A grant does not start Bluetooth here; isNeedInitBlue is still true, so the next onResume
     * repeats the check and then calls initBlueTooth.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RequestCode.RQEUEST_LOCATION_PERMISSION) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (grantResults.length > 0) {
                    boolean havePermission = true;
                    for (int i = 0; i < grantResults.length; i++) {
                        // Zero is PackageManager.PERMISSION_GRANTED, so any other value counts as
                        // refused.
                        if (grantResults[i] != 0) {
                            havePermission = false;
                            break;
                        }
                    }
                    if (havePermission) {
                        if (!Utils.isLocServiceEnable(BBQ1xActivity.this)) {
                            goGoSetLocService();
                        }
                    }
                }
            }
        }
    }

    /**
     * ble change status notification
     */
    private BroadcastReceiver mStatusReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields 0, which is not STATE_OFF, so such broadcasts are ignored.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            if (state == BluetoothAdapter.STATE_OFF) {
                // Nothing happens unless a shared link exists; otherwise the link is closed and
                // the device is reported lost at once instead of after the 15 s wait.
                if (SmartApplication.mBLE != null) {
                    SmartApplication.mBLE.close();
                    handler.sendEmptyMessage(BLUETOOTH_NOT_SEARCH);
                }
            }
        }
    };

    /**
     * search device callback
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Sightings are ignored while paused; onPause also stops the scan.
            if (!isResume) {
                return;
            }
            // Status 2 means the link is up and readings come through notifications, so
            // advertisements are skipped.
            if (BbqBt1xBean.getDeviceBean().getBleStatus() == 2) {
                return;
            }
            // Matches when the stored address begins with the seen address; every other sighting
            // goes to the lost-device branch below.
            if (BbqBt1xBean.getDeviceBean().getAddress().startsWith(device.getAddress())) {
                isSendMsg = false;
                handler.removeMessages(BLUETOOTH_NOT_SEARCH);
                statusText.setText("One-way Connected");
                statusImage.setImageResource(R.mipmap.oneway_connected);
                BbqBt1xBean.getDeviceBean().setBleStatus(1);
                // Only the first 26 bytes of the scan record are used, as 52 hex characters.
                String data = StringUtils.bytesToHex(scanRecord).substring(0, 52);
                // Readings are parsed only from records with this prefix; other records still mark
                // the device as seen and may trigger a connect.
                if (data.startsWith("020106030200ff12")) {
                    String result = data.substring(24);
                    // The byte before the last (hex characters 48 to 49) selects the unit: 46
                    // gives ℉, anything else ℃.
                    if (data.substring(data.length() - 4, data.length() - 2).equals("46")) {
                        BbqBt1xBean.getDeviceBean().setUnit("℉");
                    } else {
                        BbqBt1xBean.getDeviceBean().setUnit("℃");
                    }
                    // Slot i of the record holds probe number i + 1, so probe n reads result
                    // characters (n − 1) × 4 to n × 4. For example, probe 2 reads data characters
                    // 28 to 31, and "00c8" there sets 200.
                    for (int i = 0; i < BbqBt1xBean.getDeviceBean().getProbeBeans().size(); i++) {
                        String temp = result.substring(i * 4, (i + 1) * 4);
                        for (int j = 0; j < BbqBt1xBean.getDeviceBean().getProbeBeans().size(); j++) {
                            if (BbqBt1xBean.getDeviceBean().getProbeBeans().get(j).getProbeNum() - 1 != i) {
                                continue;
                            }
                            // 7fff or 8000 marks the probe as faulty and leaves its last
                            // temperature unchanged.
                            if (temp.equals("7fff") || temp.equals("8000")) {
                                BbqBt1xBean.getDeviceBean().getProbeBeans().get(j).setBleFault(true);
                            } else {
                                BbqBt1xBean.getDeviceBean().getProbeBeans().get(j).setCurrentTemp(Integer.valueOf(temp, 16));
                                BbqBt1xBean.getDeviceBean().getProbeBeans().get(j).setBleFault(false);
                            }
                            // The last byte is an alert bitmask with bit n − 1 for probe n; e.g.
                            // 0x05 sets alerts for probes 1 and 3, since (5 >> 2) % 2 = 1 for
                            // probe 3 and (5 >> 1) % 2 = 0 for probe 2.
                            int b = Integer.valueOf(data.substring(data.length() - 2), 16);
                            if (((b >> (BbqBt1xBean.getDeviceBean().getProbeBeans().get(j).getProbeNum() - 1)) % 2) == 1) {
                                BbqBt1xBean.getDeviceBean().getProbeBeans().get(j).setAlertState(true);
                            } else {
                                BbqBt1xBean.getDeviceBean().getProbeBeans().get(j).setAlertState(false);
                            }
                            break;
                        }
                    }
                }
                probeBeans.clear();
                probeBeans.addAll(BbqBt1xBean.getDeviceBean().getProbeBeans());
                sortProbeList();
                adapter.notifyDataSetChanged();
                // A connect is attempted only above −85 dBm; weaker sightings just update the
                // readings.
                if (rssi > -85) {
                    SmartApplication.mBLE.connect(device.getAddress());
                    searchText.setText(getString(R.string.bluetooth_connecting_device));//正在连接设备
                }
                // Alerts from the advertisement are handled here too, so alerts show even before a
                // connection exists.
                checkAlert();
            } else {
                // Sightings of other devices start the lost-device wait only after a disconnect
                // and only once; seeing this device again cancels it above.
                if (!isDisconnect) {
                    return;
                }
                if (isSendMsg) {
                    return;
                }
                isSendMsg = true;
                // If the device is not seen within 15 s, BLUETOOTH_NOT_SEARCH marks it lost.
                handler.sendEmptyMessageDelayed(BLUETOOTH_NOT_SEARCH, 15000);
            }
        }
    };

    /**
     * connect ble call back
     */
    private BluetoothLeClass.OnServiceDiscoverListener mOnServiceDiscover = new BluetoothLeClass.OnServiceDiscoverListener() {
        @Override
        public void onServiceDiscover(BluetoothGatt gatt) {
            // An 8 s watchdog starts: INIT_DATA_DONE removes it, and if the read chain stalls
            // first, BLUETOOTH_DISCONNECT tears the link down and starts over.
            handler.removeMessages(BLUETOOTH_DISCONNECT);
            handler.sendEmptyMessageDelayed(BLUETOOTH_DISCONNECT, 8000);
            // A discovered link ends any lost-device wait.
            isDisconnect = false;
            isSendMsg = false;
            handler.removeMessages(BLUETOOTH_NOT_SEARCH);
            // Fills Utils.gattlist, which initBluetoothData reads next.
            Utils.displayGattServices(SmartApplication.mBLE.getSupportedGattServices());
            initBluetoothData();
        }
    };

    /**
     * disconnect call back
     */
    private BluetoothLeClass.OnDisconnectListener mOnDisconnect = new BluetoothLeClass.OnDisconnectListener() {
        @Override
        public void onDisconnect(BluetoothGatt gatt, int status) {
            // The link is closed here and the reconnect logic is left to BLUETOOTH_DISCONNECT on
            // the handler.
            SmartApplication.mBLE.close();
            handler.sendEmptyMessage(BLUETOOTH_DISCONNECT);
        }
    };

    /**
     * ble read call back
     */
    private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new BluetoothLeClass.OnDataAvailableListener() {
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Failed reads are dropped; the chain then waits for the 8 s watchdog.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String hexStr = StringUtils.bytesToHexString(characteristic.getValue());
                Log.i("mytag", "onCharRead " + gatt.getDevice().getName()
                        + " read " + characteristic.getUuid().toString() + " -> "
                        + hexStr);
                // Replies on ff03 are told apart by their first byte (two hex characters); data is
                // the reply without that byte.
                if (characteristic.getUuid().toString().startsWith("0000ff03")) {
                    String data = hexStr.substring(2);
                    // Status 2 is set on the verify reply, before the chain finishes; from then on
                    // the scan callback ignores sightings.
                    if (hexStr.equals("fefefefefefefe")) {
                        // get bluetooth data
                        BbqBt1xBean.getDeviceBean().setBleStatus(2);
                        handler.sendEmptyMessageDelayed(BLUETOOTH_GET_CURRENT_TEMP, 50);
                    } else if (hexStr.startsWith("01")) {
                        // init alarm temp
                        BbqBluetoothDataMethod.initAlarmTemp(data);
                        // During the chain this step leads to compensation; after it, an
                        // alarm-temperature change only refreshes the probe list.
                        if (isNeedConnect) {
                            handler.sendEmptyMessageDelayed(BLUETOOTH_GET_TEMP_COMPEN, 50);
                        } else {
                            handler.sendEmptyMessage(BLUETOOTH_PROBE_UPDATE);
                        }
                    } else if (hexStr.startsWith("03")) {
                        // init temp unit
                        BbqBluetoothDataMethod.initTempUnit(data);
                        if (!isNeedConnect) {
                            handler.sendEmptyMessage(BLUETOOTH_PROBE_UPDATE);
                        }
                    } else if (hexStr.startsWith("05")) {
                        // init Temperature display brightness
                        BbqBluetoothDataMethod.initDisplayBrightness(data);
                    } else if (hexStr.startsWith("07")) {
                        // init Backlight Sleep time
                        BbqBluetoothDataMethod.initSleepTime(data);
                    } else if (hexStr.startsWith("09")) {
                        // init Temperature compensation
                        BbqBluetoothDataMethod.initTempCompen(data);
                        if (!isNeedConnect) {
                            handler.sendEmptyMessage(BLUETOOTH_PROBE_UPDATE);
                        } else {
                            handler.sendEmptyMessageDelayed(BLUETOOTH_GET_FIRMWARE_VERSION, 50);
                        }
                    } else if (hexStr.startsWith("0d")) {
                        // init Sound Switch
                        BbqBluetoothDataMethod.initSoundSwitch(data);
                    } else if (hexStr.startsWith("0f")) {
                        // init Firmware version
                        BbqBluetoothDataMethod.initFirmwareVersion(data);
                        if (isNeedConnect) {
                            handler.sendEmptyMessageDelayed(BLUETOOTH_GET_DISPLAY_TIME, 50);
                        }
                    } else if (hexStr.startsWith("10")) {
                        // init Temperature Unit Display Time
                        BbqBluetoothDataMethod.initDisplayTime(data);
                        if (isNeedConnect){
                            handler.sendEmptyMessageDelayed(BLUETOOTH_GET_MULTIPLE_SETTINGS,50);

                        }
                    } else if (hexStr.startsWith("12")) {
                        // init multiple settings
                        BbqBluetoothDataMethod.initMultipleSettings(data);
                        // After the chain a settings reply refreshes the header; during it the
                        // ring-time step follows.
                        if (!isNeedConnect) {
                            handler.sendEmptyMessage(BLUETOOTH_INFO_UPDATE);
                        } else {
                            handler.sendEmptyMessageDelayed(BLUETOOTH_GET_RING_TIME, 50);
                        }
                    } else if (hexStr.startsWith("13")) {
                        // init Alarm Duration 
                        BbqBluetoothDataMethod.initRingTime(data);
                        if (isNeedConnect) {
                            handler.sendEmptyMessageDelayed(BLUETOOTH_GET_DEVICE_NAME, 50);
                        }
                    } else if (hexStr.startsWith("fd")) {
                        // init DeviceName
                        BbqBluetoothDataMethod.initDeviceName(data);
                        // The device-name reply is the last step of the chain.
                        if (isNeedConnect) {
                            handler.sendEmptyMessage(BLUETOOTH_INIT_DATA_DONE);
                        } else {
                            handler.sendEmptyMessage(BLUETOOTH_INFO_UPDATE);
                        }
                    }else if (hexStr.startsWith("15")) {
                        // A reply starting with 15 reports that the device has powered off.
                        handler.sendEmptyMessage(BLUETOOTH_POWER_OFF);
                    }
                } else if (characteristic.getUuid().toString().startsWith("0000ff01")) {
                    // init temperature
                    BbqBluetoothDataMethod.initCurrentTemp(hexStr);
                    // Every temperature reply, in the chain or not, is logged through
                    // BLUETOOTH_SAVE_TEMP.
                    handler.sendEmptyMessage(BLUETOOTH_SAVE_TEMP);
                    if (!isNeedConnect) {
                        handler.sendEmptyMessage(BLUETOOTH_PROBE_UPDATE);
                    } else {
                        handler.sendEmptyMessageDelayed(BLUETOOTH_GET_DEVICE_BATTERY, 50);
                    }
                } else if (characteristic.getUuid().toString().startsWith("00002a19")) {
                    // init battery
                    BbqBluetoothDataMethod.initDeviceBattery(hexStr);
                    // After the chain a battery reply only refreshes the header, where the
                    // low-battery check runs.
                    if (!isNeedConnect) {
                        handler.sendEmptyMessage(BLUETOOTH_INFO_UPDATE);
                    } else {
                        handler.sendEmptyMessageDelayed(BLUETOOTH_GET_ALERT_STATE, 50);
                    }
                } else if (characteristic.getUuid().toString().startsWith("0000ff05")) {
                    // init Alarm State
                    BbqBluetoothDataMethod.initAlertState(hexStr);
                    if (!isNeedConnect) {
                        handler.sendEmptyMessage(BLUETOOTH_PROBE_UPDATE);
                    } else {
                        handler.sendEmptyMessageDelayed(BLUETOOTH_GET_ALARM_TEMP, 50);
                    }
                }
            }
        }
        // Writes are not acknowledged here; the chain advances only on replies.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        }
    };

    /**
     * ble handler
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case BLUETOOTH_SET_NOTIFY:
                    BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) message.obj;
                    // Notifications are enabled locally first, and only then is the enable value
                    // written to each descriptor of the characteristic.
                    if (SmartApplication.mBLE.setCharacteristicNotification(characteristic, true)) {
                        List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
                        if (descriptors != null && descriptors.size() > 0) {
                            for (BluetoothGattDescriptor descriptor : descriptors) {
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                SmartApplication.mBLE.writeDescriptor(descriptor);
                            }
                        }
                    }
                    break;
                case BLUETOOTH_GET_VERIFYCIDE:
                    // Fixed verify request; its ff03 reply of fefefefefefefe starts the read
                    // chain.
                    writeCharacteristic.setValue(StringUtils.hexStringToBytes("fea1b2c3e40000"));
                    SmartApplication.mBLE.writeCharacteristic(writeCharacteristic);
                    break;
                case BLUETOOTH_GET_CURRENT_TEMP:
                    // The chain has started, so the search banner now shows the loading text.
                    searchText.setText("Loading data");
                    for (int i = 0; i < notifyCharacteristics.size(); i++) {
                        if (notifyCharacteristics.get(i).getUuid().toString().startsWith("0000ff01")) {
                            // get currnet temp
                            BbqBluetoothDataMethod.getCurrentTemp(notifyCharacteristics.get(i));
                            break;
                        }
                    }
                    break;
                case BLUETOOTH_GET_DEVICE_BATTERY:
                    for (int i = 0; i < notifyCharacteristics.size(); i++) {
                        if (notifyCharacteristics.get(i).getUuid().toString().startsWith("00002a19")) {
                            // get battery
                            BbqBluetoothDataMethod.getDeviceBattery(notifyCharacteristics.get(i));
                            break;
                        }
                    }
                    break;
                case BLUETOOTH_GET_ALARM_TEMP:
                    // get alarm temp
                    BbqBluetoothDataMethod.getAlarmTemp(writeCharacteristic, 1);
                    break;
                case BLUETOOTH_GET_TEMP_COMPEN:
                    // get temp compensation
                    BbqBluetoothDataMethod.getTempCompen(writeCharacteristic, 1);
                    break;
                case BLUETOOTH_GET_FIRMWARE_VERSION:
                    // get firmware version
                    BbqBluetoothDataMethod.getFirmwareVersion(writeCharacteristic);
                    break;
                case BLUETOOTH_GET_DISPLAY_TIME:
                    BbqBluetoothDataMethod.getDisplayTime(writeCharacteristic);
                    break;
                case BLUETOOTH_GET_MULTIPLE_SETTINGS:
                    BbqBluetoothDataMethod.getMultipleSettings(writeCharacteristic);
                    break;
                case BLUETOOTH_GET_RING_TIME:
                    // get ring time
                    BbqBluetoothDataMethod.getRingTime(writeCharacteristic);
                    break;
                case BLUETOOTH_GET_ALERT_STATE:
                    // get alert states
                    for (int i = 0; i < notifyCharacteristics.size(); i++) {
                        if (notifyCharacteristics.get(i).getUuid().toString().startsWith("0000ff05")) {
                            BbqBluetoothDataMethod.getAlertState(notifyCharacteristics.get(i));
                            break;
                        }
                    }
                    break;
                case BLUETOOTH_GET_DEVICE_NAME:
                    // get Device Name
                    BbqBluetoothDataMethod.getDeviceName(writeCharacteristic);
                    break;
                case BLUETOOTH_INIT_DATA_DONE:
                    // init finish
                    handler.removeMessages(BLUETOOTH_DISCONNECT);
                    BbqBt1xBean.getDeviceBean().setBleStatus(2);
                    isNeedConnect = false;
                    initData();
                    probeBeans.clear();
                    probeBeans.addAll(BbqBt1xBean.getDeviceBean().getProbeBeans());
                    sortProbeList();
                    adapter.notifyDataSetChanged();
                    // On a finished read the notice appears whenever the level is below 10, even
                    // if it was already low before the link dropped.
                    if (BbqBt1xBean.getDeviceBean().getBattery() < 10) {
                        showBatteryNotice();
                    }
                    oldBattery = BbqBt1xBean.getDeviceBean().getBattery();
                    // The search banner stays hidden until the next disconnect.
                    searchLayout.setVisibility(View.GONE);
                    checkAlert();

                    break;
                case BLUETOOTH_PROBE_UPDATE:
                    // probe data update
                    probeBeans.clear();
                    probeBeans.addAll(BbqBt1xBean.getDeviceBean().getProbeBeans());
                    sortProbeList();
                    adapter.notifyDataSetChanged();
                    checkAlert();
                    break;
                case BLUETOOTH_INFO_UPDATE:
                    // info update
                    if (BbqBt1xBean.getDeviceBean().getBattery() < 10 && oldBattery >= 10) {
                        showBatteryNotice();
                    }
                    oldBattery = BbqBt1xBean.getDeviceBean().getBattery();
                    initData();
                    break;
                case BLUETOOTH_DISCONNECT:
                    // Sets the state back so that the next discovered link runs the whole chain
                    // again.
                    isNeedConnect = true;
                    // Status 1 lets the scan callback accept the device again.
                    BbqBt1xBean.getDeviceBean().setBleStatus(1);
                    statusText.setText("One-way Connected");
                    statusImage.setImageResource(R.mipmap.oneway_connected);
                    searchLayout.setVisibility(View.VISIBLE);
                    searchText.setText(getString(R.string.bluetooth_search_device));//搜索设备中……
                    sortProbeList();
                    adapter.notifyDataSetChanged();
                    SmartApplication.mBLE.disconnect();
                    isDisconnect = true;
                    // In the background or while paused there is no scanning, so the address is
                    // reconnected directly and retried every 5 s; in the foreground the running
                    // scan reconnects when the device is seen above −85 dBm.
                    if (!(Utils.isAppForeground(BBQ1xActivity.this) && isResume)) {
                        SmartApplication.mBLE.connect(BbqBt1xBean.getDeviceBean().getAddress());
                        handler.removeMessages(BLUETOOTH_DISCONNECT);
                        handler.sendEmptyMessageDelayed(BLUETOOTH_DISCONNECT, 5000);
                    }
                    break;
                case BLUETOOTH_NOT_SEARCH:
                    // Every probe is marked faulty, so the sort moves all of them into plain
                    // probe-number order.
                    BbqBt1xBean.getDeviceBean().setBleStatus(0);
                    for (int i=0;i< BbqBt1xBean.getDeviceBean().getProbeBeans().size();i++){
                        BbqBt1xBean.getDeviceBean().getProbeBeans().get(i).setBleFault(true);
                    }
                    probeBeans.clear();
                    probeBeans.addAll(BbqBt1xBean.getDeviceBean().getProbeBeans());
                    // Uses notification id 2, apart from the alert (1) and power-off (3)
                    // notifications.
                    BleNotificationUtils.sendBluetoothAlertNotification(BBQ1xActivity.this,
                            getString(R.string.device_bbq_notification_disconnect),
                            getString(R.string.device_bbq_notification_loss) + ":" + BbqBt1xBean.getDeviceBean().getDevName(), 2);
                    // Status was just set to 0, so this shows the disconnected text and icon.
                    if (BbqBt1xBean.getDeviceBean().getBleStatus() == 0) {
                        statusText.setText(getString(R.string.device_bbq_disconnect));//设备已断开连接
                        statusImage.setImageResource(R.mipmap.disconnected);
                    } else if (BbqBt1xBean.getDeviceBean().getBleStatus() == 2) {
                        statusText.setText(getString(R.string.device_bbq_connect));//设备已连接
                        statusImage.setImageResource(R.mipmap.iconnected);
                    }
                    sortProbeList();
                    adapter.notifyDataSetChanged();
                    break;
                case BLUETOOTH_POWER_OFF:
                    BleNotificationUtils.sendBluetoothAlertNotification(BBQ1xActivity.this,
                            getString(R.string.device_bbq_notification_disconnect),
                            getString(R.string.device_bbq_device_off)+":" + BbqBt1xBean.getDeviceBean().getDevName(),3);
                    // Status 0 is set without refreshing the views; the next update shows it.
                    BbqBt1xBean.getDeviceBean().setBleStatus(0);
                    break;
                case BLUETOOTH_SAVE_TEMP:
                    // Only a fully verified link (status 2) logs readings; advertisement readings
                    // are never stored.
                    if (BbqBt1xBean.getDeviceBean().getBleStatus() == 2) {
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
                        SimpleDateFormat formats = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
                        // save the temperature of each working probe
                        for (int i = 0; i < BbqBt1xBean.getDeviceBean().getProbeBeans().size(); i++) {
                            // Faulty probes are skipped, so a row is written only for a probe with
                            // a current reading.
                            if (BbqBt1xBean.getDeviceBean().getProbeBeans().get(i).isBleFault()) {
                                continue;
                            }
                            // Only one helper is open at a time; the previous probe's database is
                            // closed before the next one opens.
                            if (dbHelper != null) {
                                dbHelper.close();
                            }
                            // Each probe has its own database named by device address plus probe
                            // number, at version 1.
                            dbHelper = new DbHelper(BBQ1xActivity.this,
                                    BbqBt1xBean.getDeviceBean().getAddress() + BbqBt1xBean.getDeviceBean().getProbeBeans().get(i).getProbeNum(),
                                    null, 1);
                            Date now = new Date(System.currentTimeMillis());
                            // One table per day, named bbq followed by yyyyMMdd, so readings are
                            // grouped by date in each probe's database.
                            String tableName = "bbq" + format.format(now);
                            //创建特定的表
                            dbHelper.inItDb(tableName);
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("time", formats.format(now));
                            // Each row holds the time as yyyyMMddHHmmss and the temperature as
                            // text.
                            contentValues.put("temp", BbqBt1xBean.getDeviceBean().getProbeBeans().get(i).getCurrentTemp() + "");
                            dbHelper.insert(contentValues, tableName);

                        }
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Working probes come first in ascending probe number, then faulty probes in ascending probe
     * number; e.g. 1 (faulty), 2, 3 (faulty) is shown as 2, 1, 3.
     */
    private void sortProbeList(){
        Collections.sort(probeBeans, new Comparator<ProbeBean>() {
            @Override
            public int compare(ProbeBean o1, ProbeBean o2) {
                if (!o1.isBleFault()){//如果o1的状态是正常的，o2 错误的排在最后面
                    if (o2.isBleFault()){
                        return -1;
                    }else {
                        if (o1.getProbeNum() < o2.getProbeNum()){
                            return -1;
                        }else {
                            return 1;
                        }
                    }
                }else {
                    if (o2.isBleFault()){//如果o1 的状态是错误的，o2错误的但是序号小的靠前
                        if (o1.getProbeNum() < o2.getProbeNum()){
                            return -1;
                        }else {
                            return  1;
                        }
                    }else {
                        return 1;
                    }
                }
            }
        });
    }
}
