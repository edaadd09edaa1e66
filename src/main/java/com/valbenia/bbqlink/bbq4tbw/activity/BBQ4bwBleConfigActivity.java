/*
 * Finds and pairs a grilling device over Bluetooth LE, then hands over to BBQ4tBwActivity. While a
 * 60 s search timer runs, it scans for advertisements with a fixed prefix and keeps the strongest
 * one in address. Once advertisements have been quiet for 3 s it connects through the shared
 * SmartApplication.mBLE. On connection it enables notifications on one characteristic and writes a
 * pair command to another, then runs a 30 s pair countdown. A reported value starting with fd
 * saves the device details to SharedPreferences and shows a success dialog. One main-thread
 * Handler orders every step, so address, devName, mRssi and the timers are only changed on that
 * thread.
 */
package com.valbenia.bbqlink.bbq4tbw.activity;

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
import com.valbenia.bbqlink.bbq4tbw.utils.BBQ4tBwBluetoothManager;

import java.util.List;

public class BBQ4bwBleConfigActivity extends BaseActivity implements BBQ4tBwBluetoothManager.BluetoothDataListener {
    /**
     * What codes for handler: CONNECT, NOTIFY and WRITE set up the link in that order, and the
     * last three carry the steps after a pair reply.
     */
    private final static int BLUETOOTH_CONNECT = 0;
    private final static int BLUETOOTH_NOTIFY = 1;
    private final static int BLUETOOTH_WRITE = 2;
    private final static int BLUETOOTH_PAIR_SUCCESS = 3;
    private final static int BLUETOOTH_SHOW_PAIR_SUCCESS = 4;
    private final static int BLUETOOTH_AUTO_PAIR_DONE = 5;

    private BluetoothAdapter bluetoothAdapter;  //蓝牙适配器
    /**
     * Stays null until the scan callback picks a device; read by BLUETOOTH_CONNECT and saved to
     * preferences when pairing succeeds.
     */
    private String address;
    private String devName;
    private String devType;
    /**
     * Never read here, only passed on to preferences on success.
     */
    private int probeSum;//探头数目

    private ImageView progressImage;
    private ImageView pairImage;
    private LinearLayout cancelLayout;
    private ObjectAnimator rotateAnim;
    private TextView timeText;
    private TextView titleText;
    private TextView noticeText1;
    private TextView noticeText2;
    /**
     * Limits the search to 60 s; pairCountDownTimer limits the pair wait to 30 s once the command
     * is written.
     */
    private CountDownTimer searchCountDownTimer;
    private CountDownTimer pairCountDownTimer;
    /**
     * Held as a field so only one disconnect dialog can be open at once, and so onDestroy can
     * dismiss it.
     */
    private Dialog connectDialog;

    /**
     * Starts at Integer.MIN_VALUE so the first matching advertisement always wins. It only ever
     * rises here: -80 is taken, then -70, and a later -75 is ignored.
     */
    private int mRssi=Integer.MIN_VALUE;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbq4bw_ble_config);
        // initViews runs before the extras are read; it also starts the spinner and the 60 s
        // search timer straight away.
        initViews();
        // A missing extra gives 1 probe and a null devType, and both are stored as they are.
        probeSum=getIntent().getIntExtra("probeSum",1);
        devType=getIntent().getStringExtra("devType");
        //监听蓝牙开关状态
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered here and unregistered in onDestroy, so it stays active across pauses while
        // the activity exists.
        registerReceiver(bluetoothListenerReceiver,intentFilter);
    }

    @Override
    protected void onResume() {
        // initBlueTooth runs on every resume, so coming back to the screen closes any open link,
        // reconnects to a known address and restarts the scan.
        super.onResume();
        //初始化蓝牙适配器，请求打开蓝牙，系统支持等方面的判断
        this.initBlueTooth();

    }

    @Override
    public void onDestroy() {
        this.scanLeDevice(false);
        // Dropping every queued message stops a delayed connect, notify, write or success step
        // from running after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        if (pairCountDownTimer != null) {
            pairCountDownTimer.cancel();
        }
        unregisterReceiver(bluetoothListenerReceiver);
        if (connectDialog != null && connectDialog.isShowing()) {
            connectDialog.dismiss();
        }
        BBQ4tBwBluetoothManager.getInstance().unRegisterBluetoothDataListener(this);
        super.onDestroy();
    }
    /**
     * Binds the views, starts the endless one-turn-per-second spin and starts the 60 s search
     * timer, replacing any earlier one.
     */
    private void initViews(){
        progressImage=findViewById(R.id.iv_config_progress);
        pairImage=findViewById(R.id.iv_bluetooth_pair);
        cancelLayout=findViewById(R.id.ll_bluetooth_search_cancel);
        timeText=findViewById(R.id.tv_bluetooth_search_time);
        titleText=findViewById(R.id.tv_search_title);
        noticeText1=findViewById(R.id.tv_search_notice1);
        noticeText2=findViewById(R.id.tv_bluetooth_pair);
        rotateAnim=ObjectAnimator.ofFloat(progressImage,"rotation",0f,360f);
        rotateAnim.setDuration(1000);
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnim.setRepeatMode(ObjectAnimator.RESTART);
        rotateAnim.start();
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared link is disconnected and closed before leaving, so a half-made
                // connection does not stay open.
                SmartApplication.mBLE.disconnect();
                SmartApplication.mBLE.close();
                finish();
            }
        });
        //开始倒计时
        if (searchCountDownTimer!=null){
            searchCountDownTimer.cancel();
        }
        searchCountDownTimer=new CountDownTimer(60*1000, 1000) {
            @Override
            public void onTick(long l) {
                // Elapsed whole seconds: with l = 52 300 ms left, 52 300 / 1000 = 52 and 60 - 52 =
                // 8, which shows with a leading zero as 08/60.
                int time=(int)(60-l/1000);
                if (time<10){
                    timeText.setText("0"+time+"/60");
                }else{
                    timeText.setText(time+"/60");
                }
            }

            @Override
            public void onFinish() {
                timeText.setText("60/60");
                // Reaching the end means no pair command was written in time, because a successful
                // write cancels this timer through scanLeDevice(false).
                scanLeDevice(false);
                SmartApplication.mBLE.disconnect();
                SmartApplication.mBLE.close();
                showNotFoundNotice();
            }
        }.start();
    }
    /**
     * 判断蓝牙低功耗是否正常，如果正常则开始扫描，
     * 既然要进行扫描，那么就要初始化一个蓝牙适配器，这知道蓝牙硬件的进行。
     */
    private void initBlueTooth() {
        // With no LE support or no adapter, the method returns quietly: no scan starts and mBLE
        // may stay null.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return;
        }
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            return;
        }
        if (!bluetoothAdapter.isEnabled()){
            // enable() does not wait for the radio to turn on, so the scan at the end may be
            // skipped; the STATE_ON broadcast then starts it.
            bluetoothAdapter.enable();
        }

        // One BluetoothLeClass is shared across the app and is made only once, with this activity
        // as its context.
        if (SmartApplication.mBLE==null){
            SmartApplication.mBLE=new BluetoothLeClass(this);
        }
        //如果到这里没错 那么蓝牙应该准备好扫描了
        if (!SmartApplication.mBLE.initialize()) {
            return;
        }

        // Runs on every resume: the listener is removed and then added back, and onDestroy removes
        // it for good.
        BBQ4tBwBluetoothManager.getInstance().unRegisterBluetoothDataListener(this);
        BBQ4tBwBluetoothManager.getInstance().registerBluetoothDataListener(this);
        // Any link from before is closed first, so each resume starts with no connection.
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
        // Scanning resumes even when a connect is queued; the BLUETOOTH_CONNECT step stops the
        // scan before it connects.
        scanLeDevice(true);
    }

    private void scanLeDevice(boolean enable) {
        // The scan calls run only while the adapter is present and enabled. The timer and
        // animation cancels in the stop branch always run.
        if (!enable) {
            // Stopping also cancels the search timer. Because of this, a successful pair write
            // ends the 60 s limit, and so do destroy, timeout and Bluetooth turning off.
            searchCountDownTimer.cancel();
            rotateAnim.cancel();
        }
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()){
            if (enable) {
                bluetoothAdapter.startLeScan(mLeScanCallback);
            } else {
                bluetoothAdapter.stopLeScan(mLeScanCallback);
            }
            // The menu is rebuilt only when a scan was actually started or stopped.
            invalidateOptionsMenu();
        }

    }
    @Override
    public void onCharacteristicRead(String deviceMac, String uuid, String value) {
        // A value whose hex starts with fd, the same first byte as the command written in
        // onConnected, counts as a successful pair. Posting it lets the handler finish the work on
        // the main thread.
        if (value.startsWith("fd")){//配对成功
            handler.sendEmptyMessage(BLUETOOTH_PAIR_SUCCESS);
        }
    }

    @Override
    public void onCharacteristicWrite(String deviceMac, String uuid, String value) {

    }

    @Override
    public void onConnected(String deviceMac) {
        // The loop below reads Utils.gattlist right after this call, so it walks whatever list
        // that call leaves there.
        Utils.displayGattServices(SmartApplication.mBLE
                .getSupportedGattServices());
        List<BluetoothGattService> gattlist= Utils.gattlist;
        if (gattlist!=null){
            for (BluetoothGattService gattService:gattlist){
                // Only services whose UUID text starts with 0000ff00 are used. In each one, the
                // first ff03 characteristic gets notifications and the first ff02 gets the pair
                // command.
                if (gattService.getUuid().toString().startsWith("0000ff00")){
                    List<BluetoothGattCharacteristic> charts=gattService.getCharacteristics();
                    for (BluetoothGattCharacteristic chart:charts){
                        if (chart.getUuid().toString().startsWith("0000ff03")){
                            Message msg=new Message();
                            msg.what=BLUETOOTH_NOTIFY;
                            msg.obj=chart;
                            // The 260 ms and 1040 ms delays make notification setup run before the
                            // write, so the reply can reach this activity.
                            handler.sendMessageDelayed(msg,260);
                            break;
                        }
                    }
                    for (BluetoothGattCharacteristic chart:charts){
                        if (chart.getUuid().toString().startsWith("0000ff02")){
                            // Fourteen hex characters become 7 bytes: fd followed by six zero
                            // bytes. The value is set now, but the handler sends it later.
                            String writeData="fd000000000000";
                            chart.setValue(StringUtils.hexStringToBytes(writeData));
                            Message msg=new Message();
                            msg.what=BLUETOOTH_WRITE;
                            msg.obj=chart;
                            handler.sendMessageDelayed(msg,1040);
                            break;
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onDisconnected(String deviceMac, int status) {
        // Each drop closes the link and retries the same address 2 s later; this repeats until
        // onDestroy clears the queue.
        SmartApplication.mBLE.close();
        handler.sendEmptyMessageDelayed(BLUETOOTH_CONNECT,2000);
    }

    @Override
    public void onMtuChanged(int mtu) {

    }
    //    蓝牙相关
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    // The first 10 hex characters, five bytes, are skipped, and a device counts
                    // only if the next six read 011011.
                    String strScanRecord= StringUtils.bytesToHex(scanRecord).substring(10);
                    if (strScanRecord.startsWith("011011")){//匹配前缀
                        // The device already chosen is skipped, so its repeated advertisements do
                        // not keep pushing back the connect.
                        if (!device.getAddress().equals(address)){
                            if (rssi>mRssi){
                                mRssi=rssi;
                                if (scanRecord != null) {
                                    devName=device.getName();
                                    address=device.getAddress();
                                    // This clears only the pending connect. Each better candidate
                                    // restarts the 3 s wait, so the
                                    // connect goes to whichever device was strongest once
                                    // advertisements have been quiet for 3 s.
                                    handler.removeMessages(BLUETOOTH_CONNECT);
                                    // This clears only the pending connect. Each better candidate
                                    // restarts the 3 s wait, so the connect goes to whichever
                                    // device was strongest once advertisements have been quiet for
                                    // 3 s.
                                    handler.sendEmptyMessageDelayed(BLUETOOTH_CONNECT,3000);
                                }
                            }
                        }
                    }

                }
            };
    //    监听蓝牙状态
    BroadcastReceiver bluetoothListenerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            switch(action){
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing state defaults to 0, which matches no case, so nothing happens.
                    int blueState=intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch(blueState){
                        case BluetoothAdapter.STATE_TURNING_ON:
                            break;
                        case BluetoothAdapter.STATE_ON:
                            // This is where the scan starts when initBlueTooth had to turn
                            // Bluetooth on first.
                            scanLeDevice(true);
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            // Turning Bluetooth off stops the scan, spinner and search timer, then
                            // asks the user to leave through the disconnect dialog.
                            scanLeDevice(false);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showBluetoothDisconnectNotice();
                                }
                            });
                            break;
                    }
                    break;
            }
        }
    };
    /**
     * Made on the main thread, so every link step, timer change and dialog here runs in the order
     * it was queued, on that thread.
     */
    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what){
                case BLUETOOTH_CONNECT:
                    // The scan stops before connecting to the chosen address.
                    bluetoothAdapter.stopLeScan(mLeScanCallback);
                    SmartApplication.mBLE.connect(address);
                    break;
                case BLUETOOTH_NOTIFY:
                    BluetoothGattCharacteristic chart=(BluetoothGattCharacteristic)message.obj;
                    // Only if notifications turn on locally does each descriptor of the
                    // characteristic get ENABLE_NOTIFICATION_VALUE written to it.
                    if(SmartApplication.mBLE.setCharacteristicNotification(chart, true)){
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
                    BluetoothGattCharacteristic chart2=(BluetoothGattCharacteristic)message.obj;
                    writeCharacteristicWrite(chart2);
                    break;
                case BLUETOOTH_PAIR_SUCCESS:
                    // A pair reply ends the 30 s wait. The device's type, probe count, name and
                    // address are saved under preferences named by the package, then the success
                    // dialog opens 1 s later.
                    pairCountDownTimer.cancel();
                    SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("devType", devType);
                    editor.putInt("probeSum", probeSum);
                    editor.putString("devName", devName);
                    editor.putString("address", address);
                    editor.apply();
                    handler.sendEmptyMessageDelayed(BLUETOOTH_SHOW_PAIR_SUCCESS,1000);
                    break;
                case BLUETOOTH_SHOW_PAIR_SUCCESS:
                    showPairSuccessNotice();
                    break;
                case BLUETOOTH_AUTO_PAIR_DONE:
                    Intent intent=new Intent(BBQ4bwBleConfigActivity.this,BBQ4tBwActivity.class);
                    // NEW_TASK with CLEAR_TASK starts the main screen in a fresh task, so this
                    // activity does not stay behind it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    break;
            }
            return false;
        }
    });
    /**
     * A null characteristic is ignored. The pairing view and its countdown start only when the
     * write call returns true; otherwise the 60 s search timer keeps running.
     */
    private void writeCharacteristicWrite(BluetoothGattCharacteristic characteristic){
        if (characteristic==null) return;
        if (SmartApplication.mBLE.writeCharacteristic(characteristic)){
            scanLeDevice(false);
            devPair();
        }
    }
    /**
     * Switches the screen from searching to pairing and starts a 30 s countdown. If that countdown
     * runs out, the link is closed and a time-out dialog is shown.
     */
    private void devPair(){
        titleText.setVisibility(View.INVISIBLE);
        progressImage.setVisibility(View.INVISIBLE);
        noticeText1.setVisibility(View.INVISIBLE);
        pairImage.setVisibility(View.VISIBLE);
        noticeText2.setVisibility(View.VISIBLE);
        timeText.setText("00/30");
        //开始倒计时
        if (pairCountDownTimer!=null){
            pairCountDownTimer.cancel();
        }
        pairCountDownTimer=new CountDownTimer(30*1000, 1000) {
            @Override
            public void onTick(long l) {
                // Same count as the search timer: with l = 12 400 ms left, 30 - 12 = 18 shows as
                // 18/30.
                int time=(int)(30-l/1000);
                if (time<10){
                    timeText.setText("0"+time+"/30");
                }else{
                    timeText.setText(time+"/30");
                }
            }

            @Override
            public void onFinish() {
                timeText.setText("30/30");
                SmartApplication.mBLE.disconnect();
                SmartApplication.mBLE.close();
                showPairTimeOutNotice();
            }
        }.start();
    }
    private void showBluetoothDisconnectNotice() {
        // Repeated STATE_OFF broadcasts reuse the dialog that is already open, so only one is
        // shown.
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
        // The dialog is 60% of the screen width; on a 1080-pixel screen that is 648 pixels.
        layoutParams.width = (int) (width * 0.6);
        connectDialog.getWindow().setAttributes(layoutParams);

        connectDialog.setCanceledOnTouchOutside(false);
        connectDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                // Back finishes the activity. Returning false still lets the dialog handle the key
                // as usual.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        finish();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        connectDialog.show();

        // The views are looked up after show(), once the inflated content is attached to the
        // dialog.
        ImageView ivDialogIcon = connectDialog.findViewById(R.id.iv_bbq_dialog_icon);
        ivDialogIcon.setImageResource(R.mipmap.icon_bbq_dialog_disconnect);
        TextView tvDialogContent = connectDialog.findViewById(R.id.tv_bbq_dialog_content);
        tvDialogContent.setText(getString(R.string.device_bbq_disconnect_notice));
        connectDialog.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectDialog.dismiss();
                finish();
            }
        });
    }
    private void showNotFoundNotice() {
        // Skipped while the activity is finishing, because a dialog cannot be shown on a closing
        // window.
        if (isFinishing()) {
            return;
        }
        // The layout is reused from the low-battery dialog, with its icon and text replaced below.
        Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_bbq_device_low_battery, null);
        dialog.setContentView(view);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = (int) (width * 0.6);
        dialog.getWindow().setAttributes(layoutParams);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        finish();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        dialog.show();

        ImageView ivDialogIcon = dialog.findViewById(R.id.iv_bbq_dialog_icon);
        ivDialogIcon.setImageResource(R.mipmap.icon_bluetooth_not_found);
        TextView tvDialogContent = dialog.findViewById(R.id.tv_bbq_dialog_content);
        tvDialogContent.setText(getString(R.string.bluetooth_not_found_notice));
        dialog.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }
    /**
     * Shown when the 30 s pair countdown ends; it uses the same layout as the not-found dialog,
     * with the literal text Time out.
     */
    private void showPairTimeOutNotice() {
        if (isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_bbq_device_low_battery, null);
        dialog.setContentView(view);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = (int) (width * 0.6);
        dialog.getWindow().setAttributes(layoutParams);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        finish();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        dialog.show();

        ImageView ivDialogIcon = dialog.findViewById(R.id.iv_bbq_dialog_icon);
        ivDialogIcon.setImageResource(R.mipmap.icon_bluetooth);
        TextView tvDialogContent = dialog.findViewById(R.id.tv_bbq_dialog_content);
        tvDialogContent.setText("Time out");
        dialog.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }
    /**
     * Back, or a tap on the success icon, dismisses the dialog and opens BBQ4tBwActivity in a
     * cleared task. Unlike the other dialogs, back here opens the main screen instead of finishing
     * the activity.
     */
    private void showPairSuccessNotice() {
        if (isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_bluetooth_pair_success, null);
        dialog.setContentView(view);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = (int) (width * 0.6);
        dialog.getWindow().setAttributes(layoutParams);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        arg0.dismiss();
                        Intent intent=new Intent(BBQ4bwBleConfigActivity.this,BBQ4tBwActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        dialog.show();

        dialog.findViewById(R.id.iv_pair_success).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent=new Intent(BBQ4bwBleConfigActivity.this,BBQ4tBwActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }
}
