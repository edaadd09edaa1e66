/*
 * Provisions a Bluetooth LE device with Wi-Fi credentials while a 60-second countdown and a
 * spinning image show progress. onCreate packs the Wi-Fi id, password and token into JSON, encodes
 * the result into the text held in data, and writes a Wi-Fi switch query on characteristic ff02.
 * Replies on ff03 reach onCharacteristicRead, which posts handler messages that either open the
 * switch or enter configuration mode. Configuration mode then sends data in 40-character frames on
 * ff06, and each frame after the first waits for an ff06 acknowledgement, with frameNum shared
 * between the handler and the read callback. Success comes only from the home listener's
 * onDeviceAdded, and timeout only from the countdown finishing.
 */
package com.valbenia.bbqlink.bbq4tbw.activity.wifi.config;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.base.base.activity.BaseActivity;
import com.valbenia.bbqlink.base.base.eventbus.MessageEvent;
import com.valbenia.bbqlink.base.base.utils.ActivityManager;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.base.base.utils.Utils;
import com.valbenia.bbqlink.bbq4tbw.activity.BBQ4tBwActivity;
import com.valbenia.bbqlink.bbq4tbw.bean.Bbq4tBwBean;
import com.valbenia.bbqlink.bbq4tbw.utils.BBQ4tBwBluetoothManager;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.api.ITuyaHomeStatusListener;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class BBQBleAssistConfigActivity extends BaseActivity implements ITuyaHomeStatusListener, BBQ4tBwBluetoothManager.BluetoothDataListener {

    private ImageView progressImage;
    private TextView timeText;
    private LinearLayout cancelLayout;
    private ObjectAnimator rotateAnim;
    private CountDownTimer searchCountDownTimer;
    private long homeId;
    private String wifiId;
    private String pwd;
    private String token;
    /**
     * Encoded JSON credentials. Frame building treats this as hex text: it halves lengths to get
     * byte counts and converts pieces with hexStringToBytes, and each full frame carries 34 of its
     * characters.
     */
    private String data;
    private int frameNum;//当前发送的帧序号
    /**
     * Message codes for mHandler, each naming one step of the provisioning sequence.
     */
    private static final int BLE_OPEN_WIFI_SWITCH = 0;
    private static final int BLE_SET_CONFIG_MODE = 1;
    private static final int BLE_SEND_CONFIG_INFO_STEP1 = 2;
    private static final int BLE_SEND_CONFIG_INFO_STEP2 = 3;
    private static final int BLE_CONFIG_WIFI_SUCCESS = 4;

    /**
     * Messages run on the looper of the thread that built the activity, so the Bluetooth and home
     * callbacks, which only post here, have their steps run in order on that thread. Returning
     * false lets the Handler's own handleMessage run as well, and that method does nothing.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case BLE_OPEN_WIFI_SWITCH:
                    bleOpenWifSwitch();
                    break;
                case BLE_SEND_CONFIG_INFO_STEP1://ff06特征值发送成功后再发送下一帧
                    // A full frame is marker 01, then the total byte count, then 11 (hex for the
                    // 17 payload bytes), then the 34 characters at frameNum. For frameNum 1 those
                    // are characters 34 to 67, giving a 40-character, 20-byte frame.
                    String data1 = "01" + StringUtils.intToHex(data.length() / 2, 2) + "11" + data.substring(frameNum * 34, ((frameNum + 1) * 34));
                    bleConfigWifi(data1);
                    break;
                case BLE_SEND_CONFIG_INFO_STEP2:
                    // The tail is whatever the full frames leave over. With 80 characters, two
                    // full frames use 68, so frameTailLength is 12.
                    int frameTailLength = data.length() % 34;
                    if (frameTailLength > 0) {
                        // The tail frame gives its own byte count in place of 11. For a
                        // 12-character tail that count is 6, and the frame is 18 characters long
                        // before padding.
                        String data2 = "01" + StringUtils.intToHex(data.length() / 2, 2) + StringUtils.intToHex(frameTailLength / 2, 2) + data.substring(data.length() - frameTailLength);
                        // Zero padding brings the tail up to the 40 characters of a full frame, 22
                        // zeros in the example. When data is an exact multiple of 34, no tail
                        // frame is sent at all.
                        int bitNum = 40 - data2.length();
                        for (int i = 0; i < bitNum; i++) {
                            data2 = data2 + "0";
                        }
                        bleConfigWifi(data2);
                    }
                    break;
                case BLE_SET_CONFIG_MODE://开始配网
                    // Records on the shared device bean that the switch is on, since this case is
                    // reached only after a reply reporting it open.
                    Bbq4tBwBean.getDeviceBean().setWifiSwitch(true);
                    bleSetWifiConfigMode();
                    // Frame numbering restarts, so entering configuration mode again resends from
                    // the first frame. That first frame goes out 6 seconds after the mode command.
                    frameNum = 0;
                    mHandler.sendEmptyMessageDelayed(BLE_SEND_CONFIG_INFO_STEP1, 6000);
                    break;
                case BLE_CONFIG_WIFI_SUCCESS:
                    // The spinner and countdown are stopped first, so the timeout dialog cannot
                    // follow the success dialog.
                    rotateAnim.pause();
                    searchCountDownTimer.cancel();
                    showPairSuccessNotice();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbqble_assist_config);
        homeId = getIntent().getLongExtra("homeId", 0);
        wifiId = getIntent().getStringExtra("wifiId");
        pwd = getIntent().getStringExtra("pwd");
        token = getIntent().getStringExtra("token");
        // Registering with the home for the intent's homeId is what lets onDeviceAdded report
        // success. onDestroy unregisters using the same id.
        TuyaHomeSdk.newHomeInstance(homeId).registerHomeStatusListener(this);
        progressImage = (ImageView) findViewById(R.id.iv_config_progress);
        timeText = (TextView) findViewById(R.id.tv_bluetooth_search_time);
        cancelLayout = (LinearLayout) findViewById(R.id.ll_bluetooth_search_cancel);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // One full turn per second, repeated until the animation is paused or cancelled.
        rotateAnim = ObjectAnimator.ofFloat(progressImage, "rotation", 0f, 360f);
        rotateAnim.setDuration(1000);
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnim.setRepeatMode(ValueAnimator.RESTART);
        rotateAnim.start();
        // Counts 60 seconds in 1-second ticks; onFinish is the timeout path.
        searchCountDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed seconds. For example, 54,300 ms left gives 60 - 54 = 6, shown as 06/60.
                int searchTime = (int) (60 - millisUntilFinished / 1000);
                if (searchTime < 10) {
                    timeText.setText("0" + searchTime + "/60");
                } else {
                    timeText.setText(searchTime + "/60");
                }
            }

            @Override
            public void onFinish() {
                timeText.setText("60/60");
                rotateAnim.pause();
                showNotFoundNotice();
            }
        };
        searchCountDownTimer.start();
        BBQ4tBwBluetoothManager.getInstance().registerBluetoothDataListener(this);
        // Credentials go under the keys s, p and t, and Gson turns the map into JSON text before
        // encoding.
        HashMap<String, String> map = new HashMap<>();
        map.put("s", wifiId);
        map.put("p", pwd);
        map.put("t", token);
        Gson gson = new Gson();
        data = gson.toJson(map);
        data = StringUtils.encode(data);
        // Starts the exchange; every later step is driven by replies arriving in
        // onCharacteristicRead.
        bleGetWifiSwitch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        rotateAnim.cancel();
        searchCountDownTimer.cancel();
        BBQ4tBwBluetoothManager.getInstance().unRegisterBluetoothDataListener(this);
        TuyaHomeSdk.newHomeInstance(homeId).unRegisterHomeStatusListener(this);
        // Clearing the handler drops any delayed frame or pending config-mode step, so none of
        // them runs after destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Writes a 7-byte command to the first ff02 characteristic of each ff00 service. Its leading
     * 13 matches the ff03 reply prefix that onCharacteristicRead handles as the switch state. With
     * no BLE object or no discovered services, it writes nothing and only the countdown keeps
     * running.
     */
    public void bleGetWifiSwitch() {
        if (SmartApplication.mBLE == null || Utils.gattlist == null || Utils.gattlist.size() <= 0) {
            return;
        }
        for (BluetoothGattService gattService : Utils.gattlist) {
            if (gattService.getUuid().toString().startsWith("0000ff00")) {
                for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
                    if (characteristic.getUuid().toString().startsWith("0000ff02")) {
                        characteristic.setValue(StringUtils.hexStringToBytes("13000000000000"));
                        SmartApplication.mBLE.writeCharacteristic(characteristic);
                        // break ends only the characteristic loop, so any further ff00 service is
                        // written as well.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same write path as bleGetWifiSwitch, with a command led by 12. Replies with that prefix
     * either retry this write or move on to configuration mode.
     */
    public void bleOpenWifSwitch() {
        if (SmartApplication.mBLE == null || Utils.gattlist == null || Utils.gattlist.size() <= 0) {
            return;
        }
        for (BluetoothGattService gattService : Utils.gattlist) {
            if (gattService.getUuid().toString().startsWith("0000ff00")) {
                for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
                    if (characteristic.getUuid().toString().startsWith("0000ff02")) {
                        characteristic.setValue(StringUtils.hexStringToBytes("12010000000000"));
                        SmartApplication.mBLE.writeCharacteristic(characteristic);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same write path, with a command led by 14. It is sent once the switch is reported open,
     * before the first frame.
     */
    public void bleSetWifiConfigMode() {
        if (SmartApplication.mBLE == null || Utils.gattlist == null || Utils.gattlist.size() <= 0) {
            return;
        }
        for (BluetoothGattService gattService : Utils.gattlist) {
            if (gattService.getUuid().toString().startsWith("0000ff00")) {
                for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
                    if (characteristic.getUuid().toString().startsWith("0000ff02")) {
                        characteristic.setValue(StringUtils.hexStringToBytes("14000000000000"));
                        SmartApplication.mBLE.writeCharacteristic(characteristic);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Writes one frame, given as hex text, to the ff06 characteristic of each ff00 service.
     * Acknowledgements come back through onCharacteristicRead on ff06.
     */
    public void bleConfigWifi(String data) {
        if (SmartApplication.mBLE == null || Utils.gattlist == null || Utils.gattlist.size() <= 0) {
            return;
        }
        for (BluetoothGattService gattService : Utils.gattlist) {
            if (gattService.getUuid().toString().startsWith("0000ff00")) {
                for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
                    if (characteristic.getUuid().toString().startsWith("0000ff06")) {
                        characteristic.setValue(StringUtils.hexStringToBytes(data));
                        SmartApplication.mBLE.writeCharacteristic(characteristic);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Decodes a status word read from ff04 into the shared device bean. Empty or odd-length hex is
     * ignored.
     */
    public void bleParseDeviceStaus(String data) {
        if (data.length() <= 0 || data.length() % 2 != 0) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        // Reverses the byte order, so 0A0B0C becomes 0C0B0A and the last byte received becomes the
        // most significant.
        for (int i = 0; i < (data.length() / 2); i++) {
            builder.append(data.substring(data.length() - (i + 1) * 2, data.length() - i * 2));
        }
        // A value that does not fit a positive int makes Integer.valueOf throw
        // NumberFormatException.
        int dataInt = Integer.valueOf(builder.toString(), 16);
        //充电状态
        if (((dataInt >> 18) % 2) != 0) {
            Bbq4tBwBean.getDeviceBean().setCharge(true);
        } else {
            Bbq4tBwBean.getDeviceBean().setCharge(false);
        }
        //背光状态
        if (((dataInt >> 19) % 2) != 0) {
            Bbq4tBwBean.getDeviceBean().setLight(true);
        } else {
            Bbq4tBwBean.getDeviceBean().setLight(false);
        }
        //安装探针或配网模式
        if (((dataInt >> 20) % 2) == 0) {
            Bbq4tBwBean.getDeviceBean().setWifiStatus(2);
        } else {
            if (((dataInt >> 21) % 2) != 0) {
                Bbq4tBwBean.getDeviceBean().setWifiStatus(5);
            } else if (((dataInt >> 22) % 2) != 0) {
                Bbq4tBwBean.getDeviceBean().setWifiStatus(4);
            } else if (((dataInt >> 23) % 2) != 0) {
                Bbq4tBwBean.getDeviceBean().setWifiStatus(0);
            } else if (((dataInt >> 24) % 2) != 0) {
                Bbq4tBwBean.getDeviceBean().setWifiStatus(3);
            } else if (((dataInt >> 25) % 2) != 0) {
                MessageEvent event = new MessageEvent();
                event.setEventType(1);
                EventBus.getDefault().post(event);
            }
        }
        // Each probe's probeNum picks its bits. For probe 2 the alert bit is 1 and the fault bits
        // are 5, 9 and 13, and any one of those three being set marks a fault.
        for (int i = 0; i < Bbq4tBwBean.getDeviceBean().getProbeBeans().size(); i++) {
            //探针1-4 报警
            if (((dataInt >> (Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).getProbeNum() - 1)) % 2) != 0) {
                Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).setAlertState(true);
            } else {
                Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).setAlertState(false);
            }
            //bit4-7、bit8-11、bit12-15 为探针1-4 的故障位
            if ((((dataInt >> (Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).getProbeNum() + 3)) % 2) == 0)
                    && (((dataInt >> (Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).getProbeNum() + 7)) % 2) == 0)
                    && (((dataInt >> (Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).getProbeNum() + 11)) % 2) == 0)) {
                Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).setBleFault(false);
            } else {
                Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).setBleFault(true);
            }
        }
    }

    /**
     * Shows a success dialog at 60% of the screen width; for example, a 1080 px screen gives 648.
     * It is skipped when the activity is finishing, so no dialog is shown on a closing activity.
     */
    private void showPairSuccessNotice() {
        if (isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(BBQBleAssistConfigActivity.this, R.style.NormalDialog);
        View view = View.inflate(BBQBleAssistConfigActivity.this, R.layout.dialog_bluetooth_pair_success, null);
        dialog.setContentView(view);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (width * 0.6);
        dialogWindow.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Key code 4 is the Back key, which does the same as tapping the success icon.
                if (i == 4) {
                    dialogInterface.dismiss();
                    MessageEvent event = new MessageEvent();
                    event.setEventType(1);
                    EventBus.getDefault().post(event);
                    ActivityManager.getAppManager().finishUntilActivity(BBQ4tBwActivity.class);
                }
                return false;
            }
        });
        dialog.show();
        view.findViewById(R.id.iv_pair_success).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Posts event type 1, then calls finishUntilActivity with BBQ4tBwActivity.
                MessageEvent event = new MessageEvent();
                event.setEventType(1);
                EventBus.getDefault().post(event);
                ActivityManager.getAppManager().finishUntilActivity(BBQ4tBwActivity.class);
            }
        });
    }

    /**
     * The timeout dialog reuses the low-battery layout, replacing its icon and text with the
     * not-found ones. Closing it with Back or the cancel icon finishes this activity.
     */
    private void showNotFoundNotice() {
        if (isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(BBQBleAssistConfigActivity.this, R.style.NormalDialog);
        View view = View.inflate(BBQBleAssistConfigActivity.this, R.layout.dialog_bbq_device_low_battery, null);
        dialog.setContentView(view);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (width * 0.6);
        dialogWindow.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == 4) {
                    finish();
                }
                return false;
            }
        });
        dialog.show();
        ImageView iconImage = (ImageView) dialog.findViewById(R.id.iv_bbq_dialog_icon);
        iconImage.setImageResource(R.mipmap.icon_bluetooth_not_found);
        TextView noticeText = (TextView) dialog.findViewById(R.id.tv_bbq_dialog_content);
        noticeText.setText(getString(R.string.bluetooth_not_found_notice));
        dialog.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    @Override
    public void onDeviceAdded(String s) {
        // Any device added to the home counts as success, since the id s is not compared. Posting
        // moves the UI work onto the handler's thread.
        mHandler.sendEmptyMessage(BLE_CONFIG_WIFI_SUCCESS);
    }

    @Override
    public void onDeviceRemoved(String s) {

    }

    @Override
    public void onGroupAdded(long l) {

    }

    @Override
    public void onGroupRemoved(long l) {

    }

    @Override
    public void onMeshAdded(String s) {

    }

    @Override
    public void onConnected(String address) {

    }

    @Override
    public void onMtuChanged(int mtu) {

    }

    @Override
    public void onDisconnected(String address, int status) {

    }

    @Override
    public void onCharacteristicRead(String address, String uuid, String value) {
        // ff04 carries device status, ff03 carries command replies, and ff06 carries frame
        // acknowledgements.
        if (uuid.startsWith("0000ff04")) {//BLE_READ_DEVICE_STATUS
            bleParseDeviceStaus(value);
        } else if (uuid.startsWith("0000ff03")) {
            // replyData drops the first byte, so for the reply 1301 it is 01.
            String replyData = value.substring(2);//BLE_NOTIFY_DEVICE_STATUS_REPLY
            if (value.startsWith("12")) {//BLE_NOTIFY_DEVICE_DATA open WifiSwitch
                if (replyData.startsWith("00")) {
                    mHandler.sendEmptyMessage(BLE_OPEN_WIFI_SWITCH);
                } else if (replyData.startsWith("01")) {
                    // After the open command succeeds, configuration mode waits 10 seconds. When
                    // the query reports the switch already open, it starts at once.
                    mHandler.sendEmptyMessageDelayed(BLE_SET_CONFIG_MODE, 10000);
                }
            } else if (value.startsWith("13")) {//BLE_GET_WIFI_SWITCH Wifi Switch
                if (replyData.startsWith("00")) {//0--close,  1-- open
                    mHandler.sendEmptyMessage(BLE_OPEN_WIFI_SWITCH);
                } else if (replyData.startsWith("01")) {
                    mHandler.sendEmptyMessage(BLE_SET_CONFIG_MODE);
                }
            }
        } else if (uuid.startsWith("0000ff06")) {
            // 0200 must be tested before the general 02 case, which would otherwise resend a frame
            // for it.
            if (value.startsWith("0200")) {//不做处理
                return;
            } else if (value.startsWith("0206")) {//发送下一帧或尾帧
                // data.length() / 34 is the number of full frames. With 80 characters that is 2:
                // after frame 0 is acknowledged frame 1 follows, and after frame 1 the tail is
                // sent.
                if (frameNum + 1 < data.length() / 34) {
                    frameNum++;
                    mHandler.sendEmptyMessageDelayed(BLE_SEND_CONFIG_INFO_STEP1, 260);
                } else {
                    mHandler.sendEmptyMessageDelayed(BLE_SEND_CONFIG_INFO_STEP2, 260);
                }
            } else if (value.startsWith("02")) {//重发当前帧
                // Any other reply starting 02 resends frame frameNum unchanged, again after 260
                // ms.
                mHandler.sendEmptyMessageDelayed(BLE_SEND_CONFIG_INFO_STEP1, 260);
            }
        }
    }

    @Override
    public void onCharacteristicWrite(String address, String uuid, String value) {

    }
}
