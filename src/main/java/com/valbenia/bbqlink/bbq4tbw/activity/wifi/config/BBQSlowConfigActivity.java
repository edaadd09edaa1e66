/*
 * Drives Wi-Fi pairing of a grill device through the Tuya activator while a round progress view
 * counts up, and ends with a success or not-found dialog. onCreate reads the network name,
 * password and token from the intent, starts a 100-second main timer, then starts the activator
 * with this activity as its listener. The activator callbacks set the step flags and swap in
 * shorter, faster timers. Each timer's onFinish reads those flags to choose success, a fresh main
 * timer, or giving up. All timers share the progress field and the countDownTimer slot, and
 * onDestroy cancels the timer and stops the activator.
 */
package com.valbenia.bbqlink.bbq4tbw.activity.wifi.config;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.activity.BaseActivity;
import com.valbenia.bbqlink.base.base.eventbus.MessageEvent;
import com.valbenia.bbqlink.base.base.utils.ActivityManager;
import com.valbenia.bbqlink.base.base.widget.ApConfigRoundProgressView;
import com.valbenia.bbqlink.bbq4tbw.activity.BBQ4tBwActivity;
import com.valbenia.bbqlink.bbq4tbw.bean.Bbq4tBwBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.builder.ActivatorBuilder;
import com.tuya.smart.sdk.api.ITuyaActivator;
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.enums.ActivatorModelEnum;

import org.greenrobot.eventbus.EventBus;

public class BBQSlowConfigActivity extends BaseActivity implements ITuyaSmartActivatorListener {
    private LinearLayout cancelLayout;
    private ApConfigRoundProgressView progressBar;
    /**
     * Progress is in tenths of a percent: 10 shows 1%, and a value above 1000 ends the running
     * timer early. It is never reset, so each new timer carries on from where the last one
     * stopped.
     */
    private int progress = 10;
    private MyCountDownTimer countDownTimer;
    /**
     * Set by the activator callbacks (device found, bound, activated) and read only in
     * MyCountDownTimer.onFinish.
     */
    private boolean isStep1, isStep2,isStep3;
    private ITuyaActivator mTuyaActivator;

    private String wifiId, pwd, token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbqslow_config);
        wifiId = getIntent().getStringExtra("wifiId");
        pwd = getIntent().getStringExtra("pwd");
        token = getIntent().getStringExtra("token");
        cancelLayout = (LinearLayout) findViewById(R.id.ll_bluetooth_search_cancel);
        progressBar = (ApConfigRoundProgressView) findViewById(R.id.iv_config_progress);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The main timer gives about 1000 ticks of +1 each, so starting from 10 it reaches roughly
        // 1000 only as the 100 seconds run out.
        countDownTimer = new MyCountDownTimer(100 * 1000, 100);
        countDownTimer.start();

        // Started after the timer exists, since the step callbacks call countDownTimer.cancel().
        configAP(wifiId, pwd, token);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from updating the progress view or opening dialogs after the
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mTuyaActivator != null) {
            mTuyaActivator.stop();
            mTuyaActivator.onDestroy();
        }
    }

    /** The activator's mode; BBQFastConfigActivity, the EZ counterpart, overrides it. */
    protected ActivatorModelEnum activatorModel() {
        return ActivatorModelEnum.TY_AP;
    }

    private void configAP(String ssid, String pwd, String token) {
        // The builder's listener is this activity, so onStep, onActiveSuccess and onError arrive
        // here; the mode comes from activatorModel().
        mTuyaActivator = TuyaHomeSdk.getActivatorInstance().newActivator(
                new ActivatorBuilder()
                        .setSsid(ssid)
                        .setContext(this)
                        .setPassword(pwd)
                        .setActivatorModel(activatorModel()) // AP
                        .setTimeOut(100)
                        .setToken(token)
                        .setListener(this));
        mTuyaActivator.start();
    }

    @Override
    public void onError(String errorCode, String errorMsg) {
        // Only a toast; the running timer is left alone, so the flow still ends through onFinish.
        Toast.makeText(BBQSlowConfigActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActiveSuccess(DeviceBean devResp) {
        // Any other product id is ignored, which leaves the timer to run out into the not-found
        // notice.
        if (devResp.getProductId().equals("coa4tu1646wdybzy")) {
            isStep3 = true;
            countDownTimer.cancel();
            //完成配网
            countDownTimer = new MyCountDownTimer(5 * 1000, 50);
            countDownTimer.start();
            // probeSum defaults to 0 when it was never saved, so the type, a probe count of 4 and
            // the device name are written only when no count is stored yet; a stored non-zero
            // count is left unchanged.
            int probeSum = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("probeSum", 0);
            if (probeSum == 0) {
                SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit();
                String type = "BBQ-4BW";
                int probeSumNew = 4;
                editor.putString("devType", type);
                editor.putInt("probeSum", probeSumNew);
                editor.putString("devName", devResp.getName());
                editor.commit();
            }
        }
    }

    @Override
    public void onStep(String step, Object data) {
        // Only these two step names are handled; any other step is ignored.
        if (step.equals("device_find")) {
            isStep1 = true;
            // Below 700 (70% shown), a 1-second burst adds about 200; at or above 700, the current
            // timer keeps running unchanged.
            if (progress < 700) {
                countDownTimer.cancel();
                countDownTimer = new MyCountDownTimer(1 * 1000, 50);
                countDownTimer.start();
            }
        } else if (step.equals("device_bind_success")) {
            isStep2 = true;
            if (progress < 700) {
                countDownTimer.cancel();
                countDownTimer = new MyCountDownTimer(1 * 1000, 50);
                countDownTimer.start();
            }
        }
    }

    private void showPairSuccessNotice() {
        // Returns without a dialog when the activity is already finishing.
        if (isFinishing()) return;
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        dialog.setContentView(View.inflate(this, R.layout.dialog_bluetooth_pair_success, null));
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        android.view.WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        // The dialog is 60% of the screen width, e.g. 648 px on a 1080 px screen.
        params.width = (int) (width * 0.6);
        dialog.getWindow().setAttributes(params);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    dialogInterface.dismiss();
                    // With no stored device bean or a zero probe count, BBQ4tBwActivity starts as
                    // a fresh task; otherwise an event of type 1 is posted and the activities
                    // above BBQ4tBwActivity are finished.
                    if (Bbq4tBwBean.getDeviceBean() == null || Bbq4tBwBean.getDeviceBean().getProbeSum() == 0) {
                        Intent intent = new Intent(BBQSlowConfigActivity.this, BBQ4tBwActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        //清除弹出的activities
                        MessageEvent messageEvent = new MessageEvent();
                        messageEvent.setEventType(1);
                        EventBus.getDefault().post(messageEvent);
                        ActivityManager.getAppManager().finishUntilActivity(BBQ4tBwActivity.class);

                    }
                }
                // Returning false lets the back key continue to the dialog's default handling.
                return false;
            }
        });
        dialog.show();
        dialog.findViewById(R.id.iv_pair_success).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Same routing as the back-key handler above.
                if (Bbq4tBwBean.getDeviceBean() == null || Bbq4tBwBean.getDeviceBean().getProbeSum() == 0) {
                    Intent intent = new Intent(BBQSlowConfigActivity.this, BBQ4tBwActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    //清除弹出的activities
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setEventType(1);
                    EventBus.getDefault().post(messageEvent);
                    ActivityManager.getAppManager().finishUntilActivity(BBQ4tBwActivity.class);

                }

            }
        });
    }

    private void showNotFoundNotice() {
        if (isFinishing()) return;
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        // Reuses the low-battery dialog layout; its icon and text are replaced after show().
        dialog.setContentView(View.inflate(this, R.layout.dialog_bbq_device_low_battery, null));
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        android.view.WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        params.width = (int) (width * 0.6);
        dialog.getWindow().setAttributes(params);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    // Back closes the whole activity, not just the dialog.
                    finish();
                }
                return false;
            }
        });
        dialog.show();
        ((ImageView) dialog.findViewById(R.id.iv_bbq_dialog_icon)).setImageResource(R.mipmap.icon_bluetooth_not_found);
        ((TextView) dialog.findViewById(R.id.tv_bbq_dialog_content)).setText(getString(R.string.bluetooth_not_found_notice));

        dialog.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Shared by all phases: the duration passed to the constructor tells the 100-second main timer
     * apart from the 1- and 5-second bursts.
     */
    class MyCountDownTimer extends CountDownTimer {
        private long time;

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // Kept here because CountDownTimer exposes no getter for its total duration.
            time = millisInFuture;
        }

        @Override
        public void onTick(long l) {
            // Short timers advance the progress faster than the main one
            if (time < 100000) {
                progress += 10;
            } else {
                progress += 1;
            }

            // Dividing by 10 maps 0–1000 onto a 0–100 scale, e.g. 455 gives 45.5.
            progressBar.setProgress(progress / 10f);
            // This timer is cancelled before onFinish, which may start a replacement.
            if (progress > 1000) {
                // cancel() comes first so the timer's own onFinish cannot fire a second time.
                cancel();
                onFinish();
            }

        }

        @Override
        public void onFinish() {
            // Without step3, pairing is given up and the activator is stopped, unless an earlier
            // step ended a short timer, which hands over to a new main timer.
            if(isStep3){
                showPairSuccessNotice();
            }else if ((isStep2 || isStep1) && time < 100000) {
                // Since progress is not reset, after two bursts from 10 the bar sits near 410 and
                // climbs from there at +1 per 100 ms.
                countDownTimer = new MyCountDownTimer(100 * 1000, 100);
                countDownTimer.start();
            } else {
                showNotFoundNotice();
                // Stopping the activator here means no later step or success callback can restart
                // a timer.
                if (mTuyaActivator != null) {
                    mTuyaActivator.stop();
                    mTuyaActivator.onDestroy();
                }
            }
        }
    }
}
