/*
 * Finds, connects to and pairs a Bluetooth LE device, then stores its details in shared
 * preferences. Each resume opens a scan, and the strongest device whose advertising data carries a
 * fixed marker is picked. After three quiet seconds the scan stops and the app-wide link
 * SmartApplication.mBLE connects to it. Once services are found, one characteristic gets
 * notifications and another gets a pairing command. A confirming read value saves the device and
 * shows a success dialog. The steps run in order through one Handler, and a 60-second search timer
 * and a 30-second pair timer end the flow with notice dialogs when they run out.
 */
package com.valbenia.bbqlink.bgbt1x.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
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

import java.util.List;

public class BBQ1xBleConfigActivity extends BaseActivity {

    /**
     * Two screens share this layout: progressImage, titleText and noticeText1 belong to the search
     * stage, and pairImage and noticeText2 to the pair stage; devPair swaps them. timeText shows
     * the count for whichever timer is running.
     */
    private ImageView progressImage;
    private ImageView pairImage;
    private LinearLayout cancelLayout;
    private TextView timeText;
    private TextView titleText;
    private TextView noticeText1;
    private TextView noticeText2;
    /**
     * Kept in a field so showBluetoothDisconnectNotice can skip a second copy while one is
     * showing, and so onDestroy can dismiss it.
     */
    private Dialog connectDialog;
    private ObjectAnimator rotateAnim;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Created once in initViews and cancelled by scanLeDevice(false), so it runs until a pairing
     * write succeeds, covering the connect phase as well as the scan.
     */
    private CountDownTimer searchCountDownTimer;
    /**
     * Stays null until devPair runs after a successful pairing write; onDestroy checks for null
     * before cancelling it.
     */
    private CountDownTimer pairCountDownTimer;
    /**
     * Address of the current pick; null until the scan chooses a device. The connect step reads
     * it, initBlueTooth reconnects to it when it is set, and pair success saves it.
     */
    private String address;
    private String devName;
    private String devType;
    /**
     * Read from the launching intent (default 1) and only passed through to the saved preferences.
     */
    private int probeSum;
    /**
     * Message codes for the handler, one per step of the connect, notify, write and success
     * sequence.
     */
    private static final int BLUETOOTH_CONNECT = 0;
    private static final int BLUETOOTH_NOTIFY = 1;
    private static final int BLUETOOTH_WRITE = 2;
    private static final int BLUETOOTH_PAIR_SUCCESS = 3;
    /**
     * Strongest signal seen so far. It starts at Integer.MIN_VALUE so the first marked device
     * always wins, and only onLeScan assigns it, so a new scan after a resume must still beat
     * every earlier strength.
     */
    private int mRssi = Integer.MIN_VALUE;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbq1x_ble_config);
        initViews();
        // A missing extra gives 1 here, and a missing devType gives null, which is then stored as
        // is.
        probeSum = getIntent().getIntExtra("probeSum", 1);
        devType = getIntent().getStringExtra("devType");
        // Registered here and unregistered in onDestroy, so adapter on/off changes are followed
        // for the whole life of the screen.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothListenerReceiver, intentFilter);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen closes the current link and starts
        // over: a fresh scan, plus a reconnect if a device was already picked.
        initBlueTooth();
    }

    @Override
    public void onDestroy() {
        // Stopping the scan also cancels the search timer and spinner. Clearing the handler drops
        // any delayed connect, notify or write step so none fires on a destroyed screen.
        scanLeDevice(false);
        handler.removeCallbacksAndMessages(null);
        if (pairCountDownTimer != null) {
            pairCountDownTimer.cancel();
        }
        unregisterReceiver(bluetoothListenerReceiver);
        if (connectDialog != null && connectDialog.isShowing()) {
            connectDialog.dismiss();
        }
        super.onDestroy();
    }

    private void initViews() {
        progressImage = (ImageView) findViewById(R.id.iv_config_progress);
        pairImage = (ImageView) findViewById(R.id.iv_bluetooth_pair);
        cancelLayout = (LinearLayout) findViewById(R.id.ll_bluetooth_search_cancel);
        timeText = (TextView) findViewById(R.id.tv_bluetooth_search_time);
        titleText = (TextView) findViewById(R.id.tv_search_title);
        noticeText1 = (TextView) findViewById(R.id.tv_search_notice1);
        noticeText2 = (TextView) findViewById(R.id.tv_bluetooth_pair);
        // One full turn per second at a steady speed, repeated until scanLeDevice(false) cancels
        // it.
        rotateAnim = ObjectAnimator.ofFloat(progressImage, "rotation", 0f, 360f);
        rotateAnim.setDuration(1000);
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnim.setRepeatMode(ValueAnimator.RESTART);
        rotateAnim.start();
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared link is closed before leaving so no connection outlives this screen.
                SmartApplication.mBLE.disconnect();
                SmartApplication.mBLE.close();
                finish();
            }
        });
        if (searchCountDownTimer != null) {
            searchCountDownTimer.cancel();
        }
        // Ticks once a second for 60 seconds, showing elapsed time rather than remaining time.
        searchCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Turns remaining time into elapsed seconds: 54,300 ms left gives 54,300 / 1000 =
                // 54, so 60 - 54 = 6, shown with a leading zero as "06/60". At 48,900 ms left it
                // gives 48 and then "12/60".
                int time = (int) (60 - millisUntilFinished / 1000);
                if (time < 10) {
                    timeText.setText("0" + time + "/" + "60");
                } else {
                    timeText.setText(time + "/" + "60");
                }
            }
            @Override
            public void onFinish() {
                // No successful pairing write within 60 seconds: the scan stops, any half-open
                // link is dropped and the not-found dialog appears.
                timeText.setText("60" + "/" + "60");
                scanLeDevice(false);
                SmartApplication.mBLE.disconnect();
                SmartApplication.mBLE.close();
                showNotFoundNotice();
            }
        }.start();
    }

    /**
     * Returns quietly when the device lacks BLE, has no adapter, or mBLE fails to initialize.
     * enable() does not wait for the adapter to come on, so the scan below may be skipped. The
     * STATE_ON broadcast then calls this method again.
     */
    private void initBlueTooth() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return;
        }
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
        if (SmartApplication.mBLE == null) {
            // The link object is app-wide and created lazily with this activity as its context.
            // Later calls reuse it.
            SmartApplication.mBLE = new BluetoothLeClass(this);
        }
        if (!SmartApplication.mBLE.initialize()) {
            return;
        }
        // Closing first makes every call start from no connection before the listeners are
        // reattached.
        SmartApplication.mBLE.disconnect();
        SmartApplication.mBLE.close();
        SmartApplication.mBLE.setOnDisconnectListener(mOnDisconnect);
        SmartApplication.mBLE.setOnServiceDiscoverListener(mOnServiceDiscover);
        SmartApplication.mBLE.setOnDataAvailableListener(mOnDataAvailable);
        if (address != null) {
            // The closed link's pending steps are dropped before the chosen device is connected
            // again.
            handler.removeMessages(BLUETOOTH_CONNECT);
            handler.removeMessages(BLUETOOTH_NOTIFY);
            handler.removeMessages(BLUETOOTH_WRITE);
            handler.sendEmptyMessage(BLUETOOTH_CONNECT);
        }
        // The scan starts even when reconnecting to a known address; the connect step stops it
        // when it runs.
        scanLeDevice(true);
    }

    private void scanLeDevice(final boolean enable) {
        // Both starting and stopping the scan are skipped while the adapter is missing or off.
        // The timer and spinner cancels in the stop branch always run.
        if (!enable) {
            searchCountDownTimer.cancel();
            rotateAnim.cancel();
        }
        // Each start or stop also calls invalidateOptionsMenu so the options menu is rebuilt.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            if (enable) {
                bluetoothAdapter.startLeScan(mLeScanCallback);
            } else {
                bluetoothAdapter.stopLeScan(mLeScanCallback);
            }
            invalidateOptionsMenu();
        }
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            // Pick the strongest device whose advertising data carries the 111111 marker
            String advertisingStr = StringUtils.bytesToHex(scanRecord).substring(18);
            // The marker must sit right after the skipped prefix, not anywhere else in the record.
            if (advertisingStr.startsWith("111111")) {
                // Repeated adverts from the current pick are ignored, so they cannot keep pushing
                // back the connect. A different device must be strictly stronger: with A picked at
                // -70, B at -65 replaces it, and A again at -68 is rejected because -68 is not
                // above -65.
                if (!device.getAddress().equals(address) && rssi > mRssi) {
                    mRssi = rssi;
                    if (scanRecord != null) {
                        devName = device.getName();
                        address = device.getAddress();
                        // Each new pick drops the pending connect and restarts the 3 s wait. The
                        // connect happens only after 3 s with no stronger device, and it stops the
                        // scan.
                        handler.removeMessages(BLUETOOTH_CONNECT);
                        handler.sendEmptyMessageDelayed(BLUETOOTH_CONNECT, 3000);
                    }
                }
            }
        }
    };

    private BluetoothLeClass.OnDisconnectListener mOnDisconnect = new BluetoothLeClass.OnDisconnectListener() {
        @Override
        public void onDisconnect(BluetoothGatt gatt, int status) {
            // After a drop, the link is closed and a connect to the same address is retried 2
            // seconds later through the handler.
            SmartApplication.mBLE.close();
            handler.sendEmptyMessageDelayed(BLUETOOTH_CONNECT, 2000);
        }
    };

    private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new BluetoothLeClass.OnDataAvailableListener() {
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Failed reads and any value other than the exact confirmation text are ignored, so
            // the pair timer keeps running.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String tmp = StringUtils.bytesToHexString(characteristic.getValue());
                if (tmp.equals("fefefefefefefe")) {
                    handler.sendEmptyMessage(BLUETOOTH_PAIR_SUCCESS);
                }
            }
        }
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        }
    };

    private BluetoothLeClass.OnServiceDiscoverListener mOnServiceDiscover = new BluetoothLeClass.OnServiceDiscoverListener() {
        @Override
        public void onServiceDiscover(BluetoothGatt gatt) {
            // Passes the supported services to Utils.displayGattServices and then reads the shared
            // list Utils.gattlist; when that list is null, nothing is scheduled.
            Utils.displayGattServices(SmartApplication.mBLE.getSupportedGattServices());
            if (Utils.gattlist != null) {
                for (BluetoothGattService service : Utils.gattlist) {
                    // UUID.toString gives lowercase hex in full 128-bit form, so this prefix test
                    // picks out the short ID ff00 on the Bluetooth base UUID. Each matching
                    // service is handled.
                    if (service.getUuid().toString().startsWith("0000ff00")) {
                        for (BluetoothGattCharacteristic bc : service.getCharacteristics()) {
                            if (bc.getUuid().toString().startsWith("0000ff03")) {
                                // Notifications are enabled first, 260 ms after discovery. The
                                // command write follows at 1040 ms, which leaves time for the
                                // descriptor writes because the GATT client runs one operation at
                                // a time.
                                Message message = new Message();
                                message.what = BLUETOOTH_NOTIFY;
                                message.obj = bc;
                                handler.sendMessageDelayed(message, 260);
                                // Only the first matching characteristic in the service is used.
                                break;
                            }
                        }
                        for (BluetoothGattCharacteristic bc : service.getCharacteristics()) {
                            if (bc.getUuid().toString().startsWith("0000ff02")) {
                                // The value is set now, but it is only sent when the delayed write
                                // message reaches the handler.
                                bc.setValue(StringUtils.hexStringToBytes("fea1b2c3e4f5f5"));
                                Message message = new Message();
                                message.what = BLUETOOTH_WRITE;
                                message.obj = bc;
                                handler.sendMessageDelayed(message, 1040);
                                break;
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Moves to the pairing stage only when mBLE.writeCharacteristic returns true. On false nothing
     * more happens, and the 60-second search timer runs on to its not-found notice.
     */
    private void writeCharacteristicWrite(BluetoothGattCharacteristic mWriteCharacteristic) {
        if (mWriteCharacteristic == null) {
            return;
        }
        boolean isSuccess = SmartApplication.mBLE.writeCharacteristic(mWriteCharacteristic);
        if (isSuccess) {
            // Stops the scan, the search timer and the spinner, so the search timeout can no
            // longer fire during pairing.
            scanLeDevice(false);
            devPair();
        }
    }

    /**
     * Created with the activity, so its steps run one at a time on that thread, whichever callback
     * posted them.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case BLUETOOTH_CONNECT:
                    // The pick is final once this runs, so scanning stops before the connect.
                    // Reconnects after a drop come through here too, with the same address.
                    bluetoothAdapter.stopLeScan(mLeScanCallback);
                    SmartApplication.mBLE.connect(address);
                    break;
                case BLUETOOTH_NOTIFY:
                    BluetoothGattCharacteristic mNotifyCharacteristic = (BluetoothGattCharacteristic) msg.obj;
                    // Enables notifications on the link, then writes ENABLE_NOTIFICATION_VALUE to
                    // every descriptor of the characteristic. If enabling fails, no descriptors
                    // are written.
                    boolean isEnabled = SmartApplication.mBLE.setCharacteristicNotification(mNotifyCharacteristic, true);
                    if (isEnabled) {
                        List<BluetoothGattDescriptor> descriptorList = mNotifyCharacteristic.getDescriptors();
                        if (descriptorList != null && descriptorList.size() > 0) {
                            for (BluetoothGattDescriptor descriptor : descriptorList) {
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                SmartApplication.mBLE.writeDescriptor(descriptor);
                            }
                        }
                    }
                    break;
                case BLUETOOTH_WRITE:
                    writeCharacteristicWrite((BluetoothGattCharacteristic) msg.obj);
                    break;
                case BLUETOOTH_PAIR_SUCCESS:
                    // The link is closed and the pair timer cancelled first, so its time-out
                    // dialog cannot follow the success dialog.
                    SmartApplication.mBLE.disconnect();
                    SmartApplication.mBLE.close();
                    pairCountDownTimer.cancel();
                    // Uses a preferences file named after the package, with mode 0 (MODE_PRIVATE).
                    // commit writes to storage before the dialog is shown.
                    SharedPreferences sp = getSharedPreferences(getPackageName(), 0);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("devType", devType);
                    editor.putInt("probeSum", probeSum);
                    editor.putString("devName", devName);
                    editor.putString("address", address);
                    editor.commit();
                    showPairSuccessNotice();
                    break;
            }
            return false;
        }
    });

    private void devPair() {
        // Hides the search stage, shows the pair stage and resets the label to 00/30 before the
        // first tick.
        titleText.setVisibility(View.INVISIBLE);
        progressImage.setVisibility(View.INVISIBLE);
        noticeText1.setVisibility(View.INVISIBLE);
        pairImage.setVisibility(View.VISIBLE);
        noticeText2.setVisibility(View.VISIBLE);
        timeText.setText("00" + "/" + "30");
        if (pairCountDownTimer != null) {
            pairCountDownTimer.cancel();
        }
        pairCountDownTimer = new CountDownTimer(30 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Same elapsed-time maths as the search timer: 18,200 ms left gives 18, so 30 - 18
                // = 12, shown as "12/30".
                int time = (int) (30 - millisUntilFinished / 1000);
                if (time < 10) {
                    timeText.setText("0" + time + "/" + "30");
                } else {
                    timeText.setText(time + "/" + "30");
                }
            }
            @Override
            public void onFinish() {
                // No confirmation within 30 seconds: the link is dropped and the time-out dialog
                // appears. Only pair success and onDestroy cancel this timer.
                timeText.setText("30" + "/" + "30");
                SmartApplication.mBLE.disconnect();
                SmartApplication.mBLE.close();
                showPairTimeOutNotice();
            }
        }.start();
    }

    /**
     * Reuses the battery-notice layout but sets its own icon and text. The early return keeps
     * repeated adapter-off broadcasts from stacking dialogs.
     */
    private void showBluetoothDisconnectNotice() {
        if (connectDialog != null && connectDialog.isShowing()) {
            return;
        }
        connectDialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_bbq_device_low_battery, null);
        connectDialog.setContentView(view);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        WindowManager.LayoutParams layoutParams = connectDialog.getWindow().getAttributes();
        // Sized to 60 percent of the screen width, so a 1080-pixel-wide display gives a 648-pixel
        // dialog.
        layoutParams.width = (int) (0.6 * width);
        connectDialog.getWindow().setAttributes(layoutParams);
        connectDialog.setCanceledOnTouchOutside(false);
        connectDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back closes the whole screen, not just the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                }
                return false;
            }
        });
        connectDialog.show();
        // The icon, text and close control are looked up inside the dialog's own view after it is
        // shown.
        ImageView iconImage = (ImageView) connectDialog.findViewById(R.id.iv_bbq_dialog_icon);
        iconImage.setImageResource(R.mipmap.icon_bbq_dialog_disconnect);
        TextView contentText = (TextView) connectDialog.findViewById(R.id.tv_bbq_dialog_content);
        contentText.setText(getString(R.string.device_bbq_disconnect_notice));
        View cancelLayout = connectDialog.findViewById(R.id.iv_bbq_dialog_cancel);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectDialog.dismiss();
                finish();
            }
        });
    }

    private void showNotFoundNotice() {
        // No dialog is built while the screen is finishing, for example when the timer ends as the
        // user leaves.
        if (isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        dialog.setContentView(View.inflate(this, R.layout.dialog_bbq_device_low_battery, null));
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = (int) (0.6 * width);
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                }
                return false;
            }
        });
        dialog.show();
        ImageView iconImage = (ImageView) dialog.findViewById(R.id.iv_bbq_dialog_icon);
        iconImage.setImageResource(R.mipmap.icon_bluetooth_not_found);
        TextView contentText = (TextView) dialog.findViewById(R.id.tv_bbq_dialog_content);
        contentText.setText(getString(R.string.bluetooth_not_found_notice));
        View cancelLayout = dialog.findViewById(R.id.iv_bbq_dialog_cancel);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Shown when the 30-second pair timer runs out, using the same layout and exit behaviour as
     * the not-found notice.
     */
    private void showPairTimeOutNotice() {
        if (isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        dialog.setContentView(View.inflate(this, R.layout.dialog_bbq_device_low_battery, null));
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = (int) (0.6 * width);
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                }
                return false;
            }
        });
        dialog.show();
        ImageView iconImage = (ImageView) dialog.findViewById(R.id.iv_bbq_dialog_icon);
        iconImage.setImageResource(R.mipmap.icon_bluetooth);
        TextView contentText = (TextView) dialog.findViewById(R.id.tv_bbq_dialog_content);
        // This message is a literal, not a string resource like the other notices.
        contentText.setText("Time out");
        View cancelLayout = dialog.findViewById(R.id.iv_bbq_dialog_cancel);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Both exits, the back key and a tap on the success image, open BBQ1xActivity with NEW_TASK
     * and CLEAR_TASK. That clears the current task, so this screen is not returned to.
     */
    private void showPairSuccessNotice() {
        if (isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        dialog.setContentView(View.inflate(this, R.layout.dialog_bluetooth_pair_success, null));
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = (int) (0.6 * width);
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    Intent intent = new Intent(BBQ1xBleConfigActivity.this, BBQ1xActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                return false;
            }
        });
        dialog.show();
        View imageView = dialog.findViewById(R.id.iv_pair_success);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(BBQ1xBleConfigActivity.this, BBQ1xActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Adapter changes can happen at any stage. Turning Bluetooth off stops the scan and timers and
     * shows the disconnect notice, and turning it on runs the full setup again.
     */
    BroadcastReceiver bluetoothListenerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing extra reads as 0. STATE_OFF and STATE_ON are acted on, and the
                    // other adapter states are ignored.
                    if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) == BluetoothAdapter.STATE_OFF) {
                        scanLeDevice(false);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Shows the notice through runOnUiThread, since the dialog must be
                                // created on the UI thread.
                                showBluetoothDisconnectNotice();
                            }
                        });
                    } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) == BluetoothAdapter.STATE_ON) {
                        // Covers the case where enable() in initBlueTooth had not finished: once
                        // the adapter is on, setup runs again and the scan can start.
                        initBlueTooth();
                    }
                    break;
            }
        }
    };
}
