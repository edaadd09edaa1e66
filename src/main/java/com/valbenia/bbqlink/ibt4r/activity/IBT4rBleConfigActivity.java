/*
 * Drives the search-and-pair flow for one IBT thermometer. onCreate starts a 60 s search timer and
 * a spinner. Each onResume runs initBlueTooth, which switches Bluetooth on, registers this screen
 * with Ibt4rBluetoothManager, drops any old link and starts an LE scan. The scan callback picks a
 * device and queues BLUETOOTH_CONNECT. onConnected queues the notify and pairing-write steps, and
 * a reply starting fd queues the save and then the success dialog. Every step passes through the
 * one main-thread handler, so onDestroy can stop them all by clearing it.
 */
package com.valbenia.bbqlink.ibt4r.activity;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.base.base.activity.BaseActivity;
import com.valbenia.bbqlink.base.base.utils.BluetoothLeClass;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.base.base.utils.Utils;
import com.valbenia.bbqlink.ibt4r.utils.Ibt4rBluetoothManager;

import java.util.List;

/**
 * Searches for an IBT-4RT or IBT-24S (the "devType" extra), pairs with it and saves it as the
 * device (prefs devType, probeSum, devName, address), then opens IBT4rActivity.
 *
 * Advert filter: the scan record starts with the flags structure (3 bytes), then the list of
 * 16-bit services 03 02 00 ff, i.e. service ff00, the service IBT4rPresenter talks to; and the
 * advertised name begins with the chosen model, e.g. "IBT-4RT", which tells the IBT models
 * apart from each other and from the other thermometers of the ff00 family.
 * Pairing: notify on ff03 at 260 ms, write fd 00 00 00 00 00 00 to ff02 at 1040 ms; a reply on
 * ff03 starting fd means paired.
 */
public class IBT4rBleConfigActivity extends BaseActivity implements Ibt4rBluetoothManager.BluetoothDataListener {
    /**
     * Handler message codes for the steps of the flow, listed in the order they normally run.
     */
    private final static int BLUETOOTH_CONNECT = 0;
    private final static int BLUETOOTH_NOTIFY = 1;
    private final static int BLUETOOTH_WRITE = 2;
    private final static int BLUETOOTH_PAIR_SUCCESS = 3;
    private final static int BLUETOOTH_SHOW_PAIR_SUCCESS = 4;

    private BluetoothAdapter bluetoothAdapter;  //蓝牙适配器
    /**
     * Address of the best match so far; it is also the address reconnected after a drop and the
     * one saved on success.
     */
    private String address;
    private String devName;
    /**
     * Prefix a device's advertised name must start with, taken from the intent.
     */
    private String devType;
    private int probeSum;//探头数目

    private ImageView progressImage;
    private ImageView pairImage;
    private LinearLayout cancelLayout;
    private ObjectAnimator rotateAnim;
    private TextView timeText;
    private TextView titleText;
    private TextView noticeText1;
    private TextView noticeText2;
    private CountDownTimer searchCountDownTimer;
    /**
     * Exists only once the pairing write has been accepted; cancelled on success or destroy.
     */
    private CountDownTimer pairCountDownTimer;
    /**
     * The Bluetooth-off dialog, kept so onDestroy can dismiss it.
     */
    private Dialog connectDialog;

    /**
     * Signal strength of the chosen device, starting at MIN_VALUE so the first matching advert is
     * taken.
     */
    private int mRssi = Integer.MIN_VALUE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ibt4r_ble_config);
        initViews();
        // Defaults to 4 probes when the extra is missing; the count is stored with the device only
        // on success.
        probeSum = getIntent().getIntExtra("probeSum", 4);
        devType = getIntent().getStringExtra("devType");
        //监听蓝牙开关状态
        registerReceiver(bluetoothListenerReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeated after each return to the foreground, so the scan and any reconnect start again
        // then.
        initBlueTooth();
    }

    @Override
    public void onDestroy() {
        // The scan and every delayed step stop first, so nothing fires after the screen is gone.
        scanLeDevice(false);
        // pairCountDownTimer exists only after the pairing write; the search timer is cancelled
        // inside scanLeDevice(false).
        if (pairCountDownTimer != null) {
            pairCountDownTimer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(bluetoothListenerReceiver);
        if (connectDialog != null && connectDialog.isShowing()) {
            connectDialog.dismiss();
        }
        Ibt4rBluetoothManager.getInstance().unRegisterBluetoothDataListener(this);
        super.onDestroy();
    }

    private void initViews() {
        progressImage = findViewById(R.id.iv_config_progress);
        pairImage = findViewById(R.id.iv_bluetooth_pair);
        cancelLayout = findViewById(R.id.ll_bluetooth_search_cancel);
        timeText = findViewById(R.id.tv_bluetooth_search_time);
        titleText = findViewById(R.id.tv_search_title);
        noticeText1 = findViewById(R.id.tv_search_notice1);
        noticeText2 = findViewById(R.id.tv_bluetooth_pair);
        // One full turn per second, repeated until scanLeDevice(false) cancels it.
        rotateAnim = ObjectAnimator.ofFloat(progressImage, "rotation", 0f, 360f);
        rotateAnim.setDuration(1000);
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnim.setRepeatMode(ObjectAnimator.RESTART);
        rotateAnim.start();
        // Cancel closes any link in progress before leaving; the rest of the clean-up runs in
        // onDestroy.
        cancelLayout.setOnClickListener(v -> {
            if (SmartApplication.mBLE != null) {
                SmartApplication.mBLE.disconnect();
                SmartApplication.mBLE.close();
            }
            finish();
        });
        // 60 s search, shown as elapsed seconds "15/60".
        searchCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                // onTick gets the remaining milliseconds, so elapsed seconds are 60 minus the
                // remaining seconds: with 47000 ms left it shows 13/60, and single digits are
                // padded, e.g. 05/60.
                int time = (int) (60 - l / 1000);
                if (time < 10) {
                    timeText.setText("0" + time + "/60");
                } else {
                    timeText.setText(time + "/60");
                }
            }

            @Override
            public void onFinish() {
                // The search gives up: the scan stops, any link is closed and the not-found notice
                // is shown, which leaves the screen when closed.
                timeText.setText("60/60");
                scanLeDevice(false);
                if (SmartApplication.mBLE != null) {
                    SmartApplication.mBLE.disconnect();
                    SmartApplication.mBLE.close();
                }
                showNotice(R.mipmap.icon_bluetooth_not_found, getString(R.string.bluetooth_not_found_notice));
            }
        }.start();
    }

    private void initBlueTooth() {
        // Without Bluetooth LE or an adapter, set-up stops and the already running search timer
        // ends the search with the not-found notice.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return;
        }
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            // enable() only starts switching on; scanLeDevice skips scanning while the adapter is
            // off, and the STATE_ON broadcast starts the scan later.
            bluetoothAdapter.enable();
        }
        // mBLE must exist before the manager is first built, which wires its listeners to it.
        if (SmartApplication.mBLE == null) {
            SmartApplication.mBLE = new BluetoothLeClass(this);
        }
        // Stops here if the shared link object cannot be initialised, leaving the timer to end the
        // search.
        if (!SmartApplication.mBLE.initialize()) {
            return;
        }

        Ibt4rBluetoothManager.getInstance().unRegisterBluetoothDataListener(this);
        Ibt4rBluetoothManager.getInstance().registerBluetoothDataListener(this);
        // Any earlier connection is dropped before scanning. This runs on every onResume.
        SmartApplication.mBLE.disconnect();
        SmartApplication.mBLE.close();
        if (address != null) {
            // The closed link's pending steps are dropped before the chosen device is connected
            // again.
            handler.removeMessages(BLUETOOTH_CONNECT);
            handler.removeMessages(BLUETOOTH_NOTIFY);
            handler.removeMessages(BLUETOOTH_WRITE);
            handler.sendEmptyMessage(BLUETOOTH_CONNECT);
        }
        // The scan starts straight away; when a reconnect was queued above, the handler's connect
        // step stops this scan again once it runs.
        scanLeDevice(true);
    }

    /**
     * Stopping also ends the search timer and the spinner, even when the adapter is off or absent;
     * starting does not restart them.
     */
    private void scanLeDevice(boolean enable) {
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            if (enable) {
                bluetoothAdapter.startLeScan(mLeScanCallback);
            } else {
                bluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        }
        if (!enable) {
            searchCountDownTimer.cancel();
            rotateAnim.cancel();
        }
    }

    @Override
    public void onCharacteristicRead(String deviceMac, String uuid, String value) {
        // Only the fd prefix is checked; the characteristic uuid and device address are not. The
        // save itself runs on the handler.
        if (value.startsWith("fd")) {//配对成功
            handler.sendEmptyMessage(BLUETOOTH_PAIR_SUCCESS);
        }
    }

    @Override
    public void onCharacteristicWrite(String deviceMac, String uuid, String value) {

    }

    @Override
    public void onConnected(String deviceMac) {
        Utils.displayGattServices(SmartApplication.mBLE.getSupportedGattServices());
        List<BluetoothGattService> gattlist = Utils.gattlist;
        if (gattlist != null) {
            for (BluetoothGattService gattService : gattlist) {
                // Service ff00 is matched by the start of its full UUID text; other services are
                // ignored.
                if (gattService.getUuid().toString().startsWith("0000ff00")) {
                    List<BluetoothGattCharacteristic> charts = gattService.getCharacteristics();
                    // Notify on ff03 at 260 ms, then the pairing write to ff02 at 1040 ms.
                    for (BluetoothGattCharacteristic chart : charts) {
                        if (chart.getUuid().toString().startsWith("0000ff03")) {
                            handler.sendMessageDelayed(handler.obtainMessage(BLUETOOTH_NOTIFY, chart), 260);
                            break;
                        }
                    }
                    for (BluetoothGattCharacteristic chart : charts) {
                        if (chart.getUuid().toString().startsWith("0000ff02")) {
                            // The value is set now and sent when the delayed write step runs; the
                            // message carries this characteristic object to the handler.
                            chart.setValue(StringUtils.hexStringToBytes("fd000000000000"));
                            handler.sendMessageDelayed(handler.obtainMessage(BLUETOOTH_WRITE, chart), 1040);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDisconnected(String deviceMac, int status) {
        // Retries the same address 2 s after every drop, until the screen is destroyed.
        SmartApplication.mBLE.close();
        // Each retry goes through the connect step, which stops the scan again, and a new
        // onConnected repeats the notify and write steps.
        handler.sendEmptyMessageDelayed(BLUETOOTH_CONNECT, 2000);
    }

    @Override
    public void onMtuChanged(int mtu) {

    }

    //    蓝牙相关
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Skips the 3-byte flags structure; see the class comment.
            String strScanRecord = StringUtils.bytesToHex(scanRecord).substring(6);
            // Both the service list and the name prefix must match, so adverts without a name
            // never match.
            if (strScanRecord.startsWith("030200ff") && device.getName() != null
                    && device.getName().startsWith(devType)) {
                // The strongest matching device is taken; each better one restarts the 3 s wait.
                if (!device.getAddress().equals(address) && rssi > mRssi) {
                    mRssi = rssi;
                    devName = device.getName();
                    address = device.getAddress();
                    // Only one connect is pending at a time.
                    handler.removeMessages(BLUETOOTH_CONNECT);
                    handler.sendEmptyMessageDelayed(BLUETOOTH_CONNECT, 3000);
                }
            }
        }
    };

    //    监听蓝牙状态
    private BroadcastReceiver bluetoothListenerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // EXTRA_STATE defaults to 0, which matches neither STATE_OFF nor STATE_ON, so other
            // state changes are ignored.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())
                    && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) == BluetoothAdapter.STATE_OFF) {
                // The search timer and spinner are cancelled here; a later STATE_ON restarts only
                // the scan.
                scanLeDevice(false);
                showBluetoothDisconnectNotice();
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())
                    && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) == BluetoothAdapter.STATE_ON) {
                scanLeDevice(true);
            }
        }
    };

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case BLUETOOTH_CONNECT:
                    // The scan stops before connecting; address is set by the scan callback before
                    // this message is first queued.
                    bluetoothAdapter.stopLeScan(mLeScanCallback);
                    SmartApplication.mBLE.connect(address);
                    break;
                case BLUETOOTH_NOTIFY:
                    BluetoothGattCharacteristic chart = (BluetoothGattCharacteristic) message.obj;
                    // Descriptors are written only when notification was enabled locally; every
                    // descriptor of the characteristic gets the enable value.
                    if (SmartApplication.mBLE.setCharacteristicNotification(chart, true)) {
                        List<BluetoothGattDescriptor> desList = chart.getDescriptors();
                        if (desList != null && desList.size() > 0) {
                            for (BluetoothGattDescriptor des : desList) {
                                des.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                SmartApplication.mBLE.writeDescriptor(des);
                            }
                        }
                    }
                    break;
                case BLUETOOTH_WRITE:
                    writeCharacteristicWrite((BluetoothGattCharacteristic) message.obj);
                    break;
                case BLUETOOTH_PAIR_SUCCESS:
                    // The pairing time-out stops first, so it cannot close the link after success.
                    if (pairCountDownTimer != null) {
                        pairCountDownTimer.cancel();
                    }
                    // Saved in the preferences named after the package; apply writes them in the
                    // background.
                    SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit();
                    editor.putString("devType", devType);
                    editor.putInt("probeSum", probeSum);
                    editor.putString("devName", devName);
                    editor.putString("address", address);
                    editor.apply();
                    // The success dialog follows 1 s after the save.
                    handler.sendEmptyMessageDelayed(BLUETOOTH_SHOW_PAIR_SUCCESS, 1000);
                    break;
                case BLUETOOTH_SHOW_PAIR_SUCCESS:
                    showPairSuccessNotice();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    /**
     * Once the pairing write is accepted the search stops and the 30 s pairing window starts.
     */
    private void writeCharacteristicWrite(BluetoothGattCharacteristic characteristic) {
        if (characteristic == null) return;
        // If writeCharacteristic returns false the search keeps running, so the search timer can
        // still end it.
        if (SmartApplication.mBLE.writeCharacteristic(characteristic)) {
            scanLeDevice(false);
            devPair();
        }
    }

    private void devPair() {
        // Switches the screen from search to pairing: the spinner and search text are hidden, and
        // the pair image and instructions are shown.
        titleText.setVisibility(View.INVISIBLE);
        progressImage.setVisibility(View.INVISIBLE);
        noticeText1.setVisibility(View.INVISIBLE);
        pairImage.setVisibility(View.VISIBLE);
        noticeText2.setVisibility(View.VISIBLE);
        timeText.setText("00/30");
        // A second accepted write, e.g. after a reconnect, restarts the 30 s window instead of
        // running two timers.
        if (pairCountDownTimer != null) {
            pairCountDownTimer.cancel();
        }
        pairCountDownTimer = new CountDownTimer(30 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                // Same elapsed-seconds format as the search, e.g. 8000 ms left shows 22/30.
                int time = (int) (30 - l / 1000);
                if (time < 10) {
                    timeText.setText("0" + time + "/30");
                } else {
                    timeText.setText(time + "/30");
                }
            }

            @Override
            public void onFinish() {
                timeText.setText("30/30");
                // The pairing window ran out without an fd reply, so the link is closed.
                SmartApplication.mBLE.disconnect();
                SmartApplication.mBLE.close();
                showNotice(R.mipmap.icon_bluetooth, getString(R.string.ibt4r_pair_time_out));
            }
        }.start();
    }

    private void showBluetoothDisconnectNotice() {
        // Only one disconnect dialog is kept, so repeated off broadcasts do not stack dialogs.
        if (connectDialog != null && connectDialog.isShowing()) {
            return;
        }
        connectDialog = showNotice(R.mipmap.icon_bbq_dialog_disconnect, getString(R.string.device_bbq_disconnect_notice));
    }

    /**
     * A notice whose close button, and the back key, leave this screen.
     */
    private Dialog showNotice(int icon, String text) {
        // Returns null when the screen is already finishing, so callers get no dialog to keep.
        if (isFinishing()) {
            return null;
        }
        Dialog dialog = new Dialog(this, R.style.NormalDialog);
        // The layout is shared with the low-battery notice; only its icon and text are replaced
        // below.
        dialog.setContentView(View.inflate(this, R.layout.dialog_bbq_device_low_battery, null));
        setDialogWidth(dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                }
                // Returning false lets the dialog's own back handling run as well.
                return false;
            }
        });
        dialog.show();

        ImageView ivDialogIcon = dialog.findViewById(R.id.iv_bbq_dialog_icon);
        ivDialogIcon.setImageResource(icon);
        TextView tvDialogContent = dialog.findViewById(R.id.tv_bbq_dialog_content);
        tvDialogContent.setText(text);
        dialog.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });
        return dialog;
    }

    private void showPairSuccessNotice() {
        if (isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(this, R.style.NormalDialog);
        dialog.setContentView(View.inflate(this, R.layout.dialog_bluetooth_pair_success, null));
        setDialogWidth(dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back, like the close button, leads to the device screen rather than out of
                    // the flow.
                    arg0.dismiss();
                    goDeviceActivity();
                }
                return false;
            }
        });
        dialog.show();

        dialog.findViewById(R.id.iv_pair_success).setOnClickListener(v -> {
            dialog.dismiss();
            goDeviceActivity();
        });
    }

    private void goDeviceActivity() {
        Intent intent = new Intent(this, IBT4rActivity.class);
        // NEW_TASK with CLEAR_TASK removes the pairing screens, so back does not return to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void setDialogWidth(Dialog dialog) {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // 60% of the screen width.
        layoutParams.width = (int) (displayMetrics.widthPixels * 0.6);
        dialog.getWindow().setAttributes(layoutParams);
    }
}
