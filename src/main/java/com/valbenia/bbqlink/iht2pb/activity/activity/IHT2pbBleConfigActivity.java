package com.valbenia.bbqlink.iht2pb.activity.activity;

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
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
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
import com.valbenia.bbqlink.iht2pb.utils.Iht2pbBluetoothManager;
import com.valbenia.bbqlink.iht2pb.utils.Iht2pbDataUtil;

import java.util.List;

/**
 * Search and pairing screen of the iht2pb thermometer, after BBQ1xBleConfigActivity and
 * BBQ4bwBleConfigActivity: a 60 s search, the strongest matching device is connected after 3 s
 * without a stronger one, then a 30 s pairing phase. On success the device is saved (prefs devType, probeSum, devName, address)
 * and Iht2pbActivity opens, which reconnects by the saved address.
 *
 * Advert filter (nothing in the code names one; chosen from what Iht2pbPresenter needs): the scan
 * record must list the 16-bit service UUID 0xFFE0 in an AD structure of type 0x02 or 0x03
 * (incomplete/complete list of 16-bit UUIDs, bytes "e0 ff").
 *
 * Pairing (no handshake is visible in the code, so it is the main screen's own start-up): after
 * service discovery, service 0000ffe0 must hold notify characteristic 0000ffe4 and write
 * characteristic 0000ffe9. Notifications of ffe4 are enabled at 260 ms, MTU 40 is requested at
 * 1040 ms, and once the MTU is granted "55aa19010019" (get all data) is written to ffe9. The device
 * counts as paired when a notified frame "55aa 18 ..." (version, the last frame of the state dump)
 * arrives within 30 s.
 *
 * Data comes through Iht2pbBluetoothManager, whose data listener this screen attaches to the shared
 * SmartApplication.mBLE, so the main screen keeps receiving after pairing.
 */
public class IHT2pbBleConfigActivity extends BaseActivity implements Iht2pbBluetoothManager.BluetoothDataListener {

    private static final int BLUETOOTH_CONNECT = 0;
    private static final int BLUETOOTH_NOTIFY = 1;
    private static final int BLUETOOTH_MTU = 2;
    private static final int BLUETOOTH_WRITE = 3;
    private static final int BLUETOOTH_PAIR_SUCCESS = 4;

    private ImageView progressImage;
    private ImageView pairImage;
    private LinearLayout cancelLayout;
    private TextView timeText;
    private TextView titleText;
    private TextView noticeText1;
    private TextView noticeText2;
    private Dialog connectDialog;
    private ObjectAnimator rotateAnim;
    private BluetoothAdapter bluetoothAdapter;
    private CountDownTimer searchCountDownTimer;
    private CountDownTimer pairCountDownTimer;
    private BluetoothGattCharacteristic writeCharacteristic;
    private String address;
    private String devName;
    private String devType;
    private int probeSum;
    private boolean paired = false;
    private boolean bleStarted = false;
    private boolean enabling = false;
    /**
     * Strongest signal seen among matching devices so far.
     */
    private int mRssi = Integer.MIN_VALUE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iht2pb_ble_config);
        initViews();
        // The iht2pb code uses probe indexes 0..2, so 3 is the default.
        probeSum = getIntent().getIntExtra("probeSum", 3);
        devType = getIntent().getStringExtra("devType");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothListenerReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!paired && !bleStarted) {
            bleStarted = true;
            initBlueTooth();
        }
    }

    @Override
    public void onDestroy() {
        scanLeDevice(false);
        if (!paired) {
            closeBle();
        }
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(bluetoothListenerReceiver);
        if (pairCountDownTimer != null) {
            pairCountDownTimer.cancel();
        }
        if (connectDialog != null && connectDialog.isShowing()) {
            connectDialog.dismiss();
        }
        Iht2pbBluetoothManager.getInstance().unRegisterBluetoothDataListener(this);
        super.onDestroy();
    }

    private void initViews() {
        progressImage = (ImageView) findViewById(R.id.config_2pb_progress);
        pairImage = (ImageView) findViewById(R.id.config_2pb_pair);
        cancelLayout = (LinearLayout) findViewById(R.id.config_2pb_cancel);
        timeText = (TextView) findViewById(R.id.config_2pb_time);
        titleText = (TextView) findViewById(R.id.config_2pb_title);
        noticeText1 = (TextView) findViewById(R.id.config_2pb_notice);
        noticeText2 = (TextView) findViewById(R.id.config_2pb_pairNotice);
        rotateAnim = ObjectAnimator.ofFloat(progressImage, "rotation", 0f, 360f);
        rotateAnim.setDuration(1000);
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnim.setRepeatMode(ValueAnimator.RESTART);
        rotateAnim.start();
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeBle();
                finish();
            }
        });
        searchCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed seconds, zero-padded: 45,300 ms left shows "15/60".
                int time = (int) (60 - millisUntilFinished / 1000);
                if (time < 10) {
                    timeText.setText("0" + time + "/60");
                } else {
                    timeText.setText(time + "/60");
                }
            }

            @Override
            public void onFinish() {
                timeText.setText("60/60");
                scanLeDevice(false);
                closeBle();
                showNoticeDialog(getString(R.string.iht2pb_config_not_found), false);
            }
        }.start();
    }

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
            enabling = true;
            bluetoothAdapter.enable();
        }
        if (SmartApplication.mBLE == null) {
            SmartApplication.mBLE = new BluetoothLeClass(this);
        }
        if (!SmartApplication.mBLE.initialize()) {
            return;
        }
        // Drops any earlier connection, then binds this screen's listeners and scans again.
        SmartApplication.mBLE.disconnect();
        SmartApplication.mBLE.close();
        SmartApplication.mBLE.setOnDisconnectListener(mOnDisconnect);
        SmartApplication.mBLE.setOnServiceDiscoverListener(mOnServiceDiscover);
        SmartApplication.mBLE.setOnMtuChangedListener(mOnMtuChanged);
        // The data listener of the shared mBLE may belong to another device's screen, or may never
        // have been attached if Iht2pbBluetoothManager was made before mBLE existed.
        SmartApplication.mBLE.setOnDataAvailableListener(Iht2pbBluetoothManager.getInstance().mOnDataAvailable);
        Iht2pbBluetoothManager.getInstance().unRegisterBluetoothDataListener(this);
        Iht2pbBluetoothManager.getInstance().registerBluetoothDataListener(this);
        scanLeDevice(true);
    }

    /**
     * Stopping also ends the search countdown and the spinner, so the not-found dialog cannot
     * follow.
     */
    private void scanLeDevice(boolean enable) {
        if (enable) {
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.startLeScan(mLeScanCallback);
            }
        } else {
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.stopLeScan(mLeScanCallback);
            }
            searchCountDownTimer.cancel();
            rotateAnim.cancel();
        }
    }

    /**
     * Disconnects the shared mBLE without the reconnect that this screen's disconnect listener
     * would schedule.
     */
    private void closeBle() {
        if (SmartApplication.mBLE != null) {
            SmartApplication.mBLE.setOnDisconnectListener(null);
            SmartApplication.mBLE.disconnect();
            SmartApplication.mBLE.close();
        }
    }

    /**
     * True when the scan record lists the 16-bit service UUID 0xFFE0 (AD type 0x02 or 0x03).
     */
    private static boolean advertisesFfe0(byte[] scanRecord) {
        if (scanRecord == null) {
            return false;
        }
        int pos = 0;
        while (pos < scanRecord.length) {
            int len = scanRecord[pos] & 0xff;
            if (len == 0 || pos + len >= scanRecord.length) {
                break;
            }
            int type = scanRecord[pos + 1] & 0xff;
            if (type == 0x02 || type == 0x03) {
                for (int i = pos + 2; i + 1 <= pos + len; i += 2) {
                    int uuid = (scanRecord[i] & 0xff) | ((scanRecord[i + 1] & 0xff) << 8);
                    if (uuid == 0xffe0) {
                        return true;
                    }
                }
            }
            pos += len + 1;
        }
        return false;
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            if (advertisesFfe0(scanRecord)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The strongest matching device wins; each better one restarts the 3 s
                        // wait before connecting.
                        if (!paired && !device.getAddress().equals(address) && rssi > mRssi) {
                            mRssi = rssi;
                            devName = device.getName();
                            address = device.getAddress();
                            handler.removeMessages(BLUETOOTH_CONNECT);
                            handler.sendEmptyMessageDelayed(BLUETOOTH_CONNECT, 3000);
                        }
                    }
                });
            }
        }
    };

    private BluetoothLeClass.OnDisconnectListener mOnDisconnect = new BluetoothLeClass.OnDisconnectListener() {
        @Override
        public void onDisconnect(BluetoothGatt gatt, int status) {
            SmartApplication.mBLE.close();
            // Retries the same address 2 s later until pairing ends.
            handler.sendEmptyMessageDelayed(BLUETOOTH_CONNECT, 2000);
        }
    };

    private BluetoothLeClass.OnServiceDiscoverListener mOnServiceDiscover = new BluetoothLeClass.OnServiceDiscoverListener() {
        @Override
        public void onServiceDiscover(BluetoothGatt gatt) {
            Utils.displayGattServices(SmartApplication.mBLE.getSupportedGattServices());
            if (Utils.gattlist == null) {
                return;
            }
            BluetoothGattCharacteristic notifyCharacteristic = null;
            BluetoothGattCharacteristic write = null;
            for (BluetoothGattService service : Utils.gattlist) {
                if (service.getUuid().toString().startsWith("0000ffe0")) {
                    for (BluetoothGattCharacteristic bc : service.getCharacteristics()) {
                        if (notifyCharacteristic == null && bc.getUuid().toString().startsWith("0000ffe4")) {
                            notifyCharacteristic = bc;
                        } else if (write == null && bc.getUuid().toString().startsWith("0000ffe9")) {
                            write = bc;
                        }
                    }
                }
            }
            if (notifyCharacteristic != null && write != null) {
                Message message = new Message();
                message.what = BLUETOOTH_NOTIFY;
                message.obj = notifyCharacteristic;
                handler.sendMessageDelayed(message, 260);
                Message mtuMessage = new Message();
                mtuMessage.what = BLUETOOTH_MTU;
                mtuMessage.obj = write;
                handler.sendMessageDelayed(mtuMessage, 1040);
            }
        }
    };

    private BluetoothLeClass.OnMtuChangedListener mOnMtuChanged = new BluetoothLeClass.OnMtuChangedListener() {
        @Override
        public void OnMtuChangedListener(int mtu) {
            handler.sendEmptyMessage(BLUETOOTH_WRITE);
        }
    };

    @Override
    public void onCharacteristicRead(String address, String uuid, String value) {
        if (uuid.startsWith("0000ffe4")) {
            // A notification may carry several frames, each led by "55aa" on a byte boundary and
            // followed by the frame code. "18" is the version, the last frame of the state dump.
            for (String frame : Iht2pbDataUtil.splitFrames(value)) {
                if (frame.startsWith("18")) {
                    handler.sendEmptyMessage(BLUETOOTH_PAIR_SUCCESS);
                }
            }
        }
    }

    @Override
    public void onCharacteristicWrite(String address, String uuid, String value) {

    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case BLUETOOTH_CONNECT:
                    bluetoothAdapter.stopLeScan(mLeScanCallback);
                    SmartApplication.mBLE.connect(address);
                    break;
                case BLUETOOTH_NOTIFY:
                    BluetoothGattCharacteristic notifyCharacteristic = (BluetoothGattCharacteristic) msg.obj;
                    // Every descriptor gets the notification value, as on the main screen.
                    if (SmartApplication.mBLE.setCharacteristicNotification(notifyCharacteristic, true)) {
                        List<BluetoothGattDescriptor> descriptors = notifyCharacteristic.getDescriptors();
                        if (descriptors != null) {
                            for (BluetoothGattDescriptor descriptor : descriptors) {
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                SmartApplication.mBLE.writeDescriptor(descriptor);
                            }
                        }
                    }
                    break;
                case BLUETOOTH_MTU:
                    writeCharacteristic = (BluetoothGattCharacteristic) msg.obj;
                    SmartApplication.mBLE.requestMtu(40);
                    break;
                case BLUETOOTH_WRITE:
                    writeCharacteristic.setValue(StringUtils.hexStringToBytes("55aa19010019"));
                    // Only an accepted write ends the search and starts the 30 s pairing phase.
                    if (SmartApplication.mBLE.writeCharacteristic(writeCharacteristic)) {
                        scanLeDevice(false);
                        devPair();
                    }
                    break;
                case BLUETOOTH_PAIR_SUCCESS:
                    if (paired) {
                        break;
                    }
                    paired = true;
                    handler.removeCallbacksAndMessages(null);
                    closeBle();
                    if (pairCountDownTimer != null) {
                        pairCountDownTimer.cancel();
                    }
                    SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("devType", devType);
                    editor.putInt("probeSum", probeSum);
                    editor.putString("devName", devName);
                    editor.putString("address", address);
                    editor.commit();
                    showNoticeDialog(getString(R.string.iht2pb_config_pair_success), true);
                    break;
            }
            return false;
        }
    });

    private void devPair() {
        titleText.setVisibility(View.INVISIBLE);
        progressImage.setVisibility(View.INVISIBLE);
        noticeText1.setVisibility(View.INVISIBLE);
        pairImage.setVisibility(View.VISIBLE);
        noticeText2.setVisibility(View.VISIBLE);
        timeText.setText("00/30");
        if (pairCountDownTimer != null) {
            pairCountDownTimer.cancel();
        }
        pairCountDownTimer = new CountDownTimer(30 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int time = (int) (30 - millisUntilFinished / 1000);
                if (time < 10) {
                    timeText.setText("0" + time + "/30");
                } else {
                    timeText.setText(time + "/30");
                }
            }

            @Override
            public void onFinish() {
                timeText.setText("30/30");
                handler.removeCallbacksAndMessages(null);
                closeBle();
                showNoticeDialog(getString(R.string.iht2pb_config_pair_timeout), false);
            }
        }.start();
    }

    /**
     * One dialog (layout dialog_2pb_tip) for every outcome. On success either button opens
     * Iht2pbActivity as the root of a new task; otherwise either button leaves this screen.
     */
    private void showNoticeDialog(String text, final boolean success) {
        if (isFinishing()) {
            return;
        }
        if (connectDialog != null && connectDialog.isShowing()) {
            connectDialog.dismiss();
        }
        connectDialog = new Dialog(this);
        connectDialog.setContentView(View.inflate(this, R.layout.dialog_2pb_tip, null));
        connectDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        connectDialog.setCancelable(false);
        connectDialog.show();
        TextView tipText = connectDialog.findViewById(R.id.dialog_2pb_tip);
        tipText.setText(text);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectDialog.dismiss();
                if (success) {
                    Intent intent = new Intent(IHT2pbBleConfigActivity.this, Iht2pbActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    finish();
                }
            }
        };
        connectDialog.findViewById(R.id.dialog_2pb_cancel).setOnClickListener(listener);
        connectDialog.findViewById(R.id.dialog_2pb_ok).setOnClickListener(listener);
    }

    private BroadcastReceiver bluetoothListenerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())
                    && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) == BluetoothAdapter.STATE_ON
                    && enabling && !paired) {
                enabling = false;
                scanLeDevice(true);
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())
                    && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) == BluetoothAdapter.STATE_OFF
                    && !paired) {
                enabling = false;
                scanLeDevice(false);
                if (pairCountDownTimer != null) {
                    pairCountDownTimer.cancel();
                }
                handler.removeCallbacksAndMessages(null);
                closeBle();
                showNoticeDialog(getString(R.string.iht2pb_config_bluetooth_off), false);
            }
        }
    };
}
