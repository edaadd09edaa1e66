/*
 * Main device screen: a probe list, a header with device name and battery icon, and a
 * connection-load progress bar, with user actions forwarded to an Iht2pbPresenter created in
 * onCreate. The presenter updates the screen through the IIht2pbView methods, and list taps come
 * in through the adapter's ProbeCallback and go back to the presenter. Loading is timed on the
 * activity's handler: each PROGRESS_LOAD message moves the bar one step per second until it
 * reaches 30, then either reports success to the presenter or opens the reconnect dialog,
 * depending on the last done flag. onResume gates BLE data loading on location permission and
 * location service, while onPause and onDestroy pause or tear down the presenter and close open
 * dialogs.
 */
package com.valbenia.bbqlink.iht2pb.activity.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.activity.BaseActivity;
import com.valbenia.bbqlink.base.base.utils.BleNotificationUtils;
import com.valbenia.bbqlink.base.base.utils.RequestCode;
import com.valbenia.bbqlink.base.base.utils.Utils;
import com.valbenia.bbqlink.iht2pb.adapter.Iht2pbDevicesAdapter;
import com.valbenia.bbqlink.iht2pb.bean.Iht2pbBean;
import com.valbenia.bbqlink.iht2pb.bean.Iht2pbProbeBean;
import com.valbenia.bbqlink.iht2pb.presenter.Iht2pbPresenter;
import com.valbenia.bbqlink.iht2pb.utils.FastClick;
import com.valbenia.bbqlink.iht2pb.widget.Iht2pbAlarmDialog;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Iht2pbActivity extends BaseActivity implements IIht2pbView, Iht2pbDevicesAdapter.ProbeCallback {

    private static final int SET_PROGRESS_BAR_GONE = 1;
    private static final int SHOW_NO_LINK_DIALOG = 2;
    private static final int PROGRESS_LOAD_DONE = 4;
    private static final int PROGRESS_LOAD = 8;
    private RelativeLayout headView;
    private TextView deviceName;
    private ImageView battery;
    private ImageView devSet;

    private ProgressBar loadPb;
    /**
     * Last done flag passed to initLoadProgress; it is read only when the bar reaches its maximum,
     * so a later call with true can still turn a running load into a success.
     */
    private boolean done = false;
    private RecyclerView recyclerView;

    private List<Iht2pbProbeBean> probeBeans = new ArrayList<>();
    private Iht2pbDevicesAdapter adapter;
    private BlurView blurView;
    private Dialog linkDialog;
    private Dialog disconDialog;
    private Iht2pbPresenter presenter;
    private Iht2pbAlarmDialog alarmDialog;
    private Dialog locationDialog;
    /**
     * Every time-alarm dialog currently open, so onDestroy can close them; each dialog removes
     * itself from this list in its own dismiss listener.
     */
    private final List<Dialog> timeDialogs = new ArrayList<>();
    private RelativeLayout bg_pb;
    private boolean pbState = false;

    /**
     * Drives the load loop and its outcomes on the thread that created the activity, so every view
     * change below happens there; returning false also lets the Handler's own handleMessage run.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_NO_LINK_DIALOG:
                    showRelinkDialog();
                    break;
                case SET_PROGRESS_BAR_GONE:
                    bg_pb.setVisibility(View.GONE);
                    loadPb.setVisibility(View.GONE);
                    break;
                case PROGRESS_LOAD_DONE:
                    // Success path: the presenter is told, the bar is hidden at once, and every
                    // pending message is dropped, including the delayed SET_PROGRESS_BAR_GONE and
                    // any other PROGRESS_LOAD chain still queued.
                    presenter.isDone(done);
                    bg_pb.setVisibility(View.GONE);
                    loadPb.setVisibility(View.GONE);
                    handler.removeCallbacksAndMessages(null);
                    break;
                case PROGRESS_LOAD:
                    int now = loadPb.getProgress();
                    int max = loadPb.getMax();
                    // pbState latches once the bar reaches max, until Retry starts a new load, so
                    // a later PROGRESS_LOAD cannot start a second end-of-load outcome.
                    if (!pbState) {
                        if (now < max) {
                            loadPb.setProgress(now + 1);

                            // One step per second, so with the maximum of 30 set in initViews a
                            // load started at 0 lasts about 30 seconds before an outcome is
                            // chosen.
                            handler.sendEmptyMessageDelayed(PROGRESS_LOAD, 1000);
                        } else if (now == max) {
                            pbState = true;
                            // The bar is hidden 300 ms later, while the outcome message below is
                            // sent with no delay.
                            handler.sendEmptyMessageDelayed(SET_PROGRESS_BAR_GONE, 300);
                            if (done) {
                                handler.sendEmptyMessage(PROGRESS_LOAD_DONE);
                            } else {
                                handler.sendEmptyMessage(SHOW_NO_LINK_DIALOG);
                            }
                        }

                    }
                    break;
            }

            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iht2pb);
        initViews();
        initPresent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so after the user grants permission or turns
        // location on elsewhere, BLE data loading starts through requestPermission.
        checkLocationPermission();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with presenter.resumeInitBleData, which the permission check calls on resume.
        presenter.pauseInitBle();
        if (locationDialog != null && locationDialog.isShowing()) {
            locationDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
        if (locationDialog != null && locationDialog.isShowing()) {
            locationDialog.dismiss();
        }
        // Iterates over a copy because each dismiss fires a listener that removes the dialog from
        // timeDialogs.
        for (Dialog timeDialog : new ArrayList<>(timeDialogs)) {
            if (timeDialog.isShowing()) {
                timeDialog.dismiss();
            }
        }
        // Stops the progress loop so no queued message touches views or the presenter after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }


    private void initViews() {
        headView = findViewById(R.id.ipt_main_head);
        deviceName = findViewById(R.id.ipt_main_deviceName);
        battery = findViewById(R.id.ipt_main_power);
        devSet = findViewById(R.id.ipt_main_devSet);

        loadPb = findViewById(R.id.ipt_main_load_progress);
        bg_pb = findViewById(R.id.ipt_main_bg_progress);
        // 30 steps of one second each; the PROGRESS_LOAD loop compares against this maximum.
        loadPb.setMax(30);

        recyclerView = findViewById(R.id.ipt_main_recyclerView);
        DefaultItemAnimator animator = (DefaultItemAnimator) recyclerView.getItemAnimator();
        // Change animations are off so the notifyDataSetChanged refreshes in refreshListView do
        // not flash the rows; the cast expects the RecyclerView's default animator.
        animator.setSupportsChangeAnimations(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        blurView = findViewById(R.id.ipt_main_blurView);
        // Built once and reused by every showRelinkDialog call, so dismissRelinkDialog can call
        // isShowing on it without a null check.
        linkDialog = new Dialog(this, R.style.NormalDialog);

        devSet.setOnClickListener(view -> {
            // Repeated quick taps are ignored, so one tap opens the settings screen only once.
            if (!FastClick.isFastClick()) {
                presenter.clickDeviceSet();
            }
        });
    }

    private void initPresent() {
        presenter = new Iht2pbPresenter(this, this);
    }

    @Override
    public void initLoadProgress(int progress, boolean isDone) {
        loadPb.setProgress(progress);
        done = isDone;
        // Each call queues one more PROGRESS_LOAD, so the bar keeps counting up from the given
        // progress.
        handler.sendEmptyMessage(PROGRESS_LOAD);
    }

    @Override
    public void showHeadBar() {
        headView.setVisibility(View.VISIBLE);
        bg_pb.setVisibility(View.VISIBLE);
        loadPb.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissHeadBar() {
        headView.setVisibility(View.GONE);
        bg_pb.setVisibility(View.GONE);
        loadPb.setVisibility(View.GONE);
    }

    @Override
    public void goPreset(Iht2pbProbeBean bean) {
        Intent intent = new Intent(this, Iht2pbPresetActivity.class);
        // The address comes from the shared Iht2pbBean device bean, not from the probe passed in.
        intent.putExtra("address", Iht2pbBean.getDeviceBean().getAddress());
        intent.putExtra("probeBean", bean);
        startActivity(intent);
    }

    @Override
    public void goHistory(int num) {
        Intent intent = new Intent(this, Iht2pbHistoryActivity.class);
        // The extra is one less than num, so probe 2 opens history with probeNum 1.
        intent.putExtra("probeNum", num - 1);
        startActivity(intent);
    }

    @Override
    public void goDeviceSet() {
        Intent intent = new Intent(this, Iht2pbSettingActivity.class);
        startActivity(intent);
    }

    @Override
    public void initAdapter(List<Iht2pbProbeBean> beans, String devName) {
        // The adapter is given this same list instance, so refreshListView can change it in place
        // and only notify.
        probeBeans.clear();
        probeBeans.addAll(beans);
        sortProbeList();
        adapter = new Iht2pbDevicesAdapter(this, probeBeans, devName, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void refreshListView(List<Iht2pbProbeBean> beans) {
        probeBeans.clear();
        probeBeans.addAll(beans);
        sortProbeList();
        // initAdapter must have run first, because the adapter is created only there.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setBattery(boolean isCharging, int power) {
        // Charging overrides the level. Levels 0 to 4 map to the 10, 25, 50, 75 and 100 icons; any
        // other value leaves the current icon in place.
        if (isCharging) {
            battery.setImageResource(R.mipmap.charging_2pb);
        } else {
            switch (power) {
                case 0:
                    battery.setImageResource(R.mipmap.power10);
                    break;
                case 1:
                    battery.setImageResource(R.mipmap.power25);
                    break;
                case 2:
                    battery.setImageResource(R.mipmap.power50);
                    break;
                case 3:
                    battery.setImageResource(R.mipmap.power75);
                    break;
                case 4:
                    battery.setImageResource(R.mipmap.power100);
                    break;
            }
        }
    }

    @Override
    public void setDeviceName(String devName) {
        // devName must not be null, because it is trimmed before being displayed.
        deviceName.setText(devName.trim());
    }

    /**
     * Puts online probes first and sorts each group by ascending probe number: online 3, offline 1
     * and online 2 end up in the order 2, 3, 1.
     */
    private void sortProbeList() {
        Collections.sort(probeBeans, new Comparator<Iht2pbProbeBean>() {
            @Override
            public int compare(Iht2pbProbeBean bean1, Iht2pbProbeBean bean2) {
                if(bean1.isProbeOnline()) {
                    if(!bean2.isProbeOnline()) {
                        return -1;
                    } else {
                        if(bean1.getProbeNum() < bean2.getProbeNum()) {
                            return -1;
                        } else {
                            return 1;
                        }
                    }
                } else {
                    if(!bean2.isProbeOnline()){
                        if(bean1.getProbeNum() < bean2.getProbeNum()) {
                            return -1;
                        } else {
                            return 1;
                        }
                    } else {
                        return 1;
                    }
                }
            }
        });
    }

    @Override
    public void clickPreset(Iht2pbProbeBean bean) {
        presenter.clickPreset(bean);
    }

    @Override
    public void clickHistory(int num) {
        presenter.clickHistory(num);
    }

    @Override
    public void clickHoldTemp(boolean isHolding) {
        presenter.holdAllTemp(isHolding);
    }

    @Override
    public void progressComplete(int num) {
        // A completed probe timer becomes a time-alarm dialog; num decides which probe image it
        // shows.
        showTimeClock(num);
    }

    private void checkLocationPermission() {
        String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};
        requestPermission(permissions);
    }

    private void requestPermission(String[] permissions) {
        // Below Android M, location permissions are granted at install time, so only the location
        // service is checked.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            boolean result = true;
            // Both permissions must be granted; the first one missing stops the loop and leads to
            // the permission dialog.
            for (int i = 0; i < permissions.length; i++) {
                if (checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                    break;
                }
            }

            if (result) {
                if (!Utils.isLocServiceEnable(this)) {
                    showLocationTipDialog(false);
                } else {
                    presenter.resumeInitBleData();
                }
            } else {
                // With true, the dialog's confirm button requests the permissions rather than
                // opening location settings.
                showLocationTipDialog(true);
            }

        } else {
            if (!Utils.isLocServiceEnable(this)) {
                showLocationTipDialog(false);
            } else {
                presenter.resumeInitBleData();
            }
        }
    }

    private void showLocationTipDialog(final boolean checkLocPermission) {
        // A new dialog is created on each call and replaces the field, so onPause and onDestroy
        // only close the latest one.
        locationDialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_config_wifi_location, null);
        locationDialog.setContentView(view);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int width = dm.widthPixels;
        WindowManager.LayoutParams lp = locationDialog.getWindow().getAttributes();
        // 80% of the screen width, for example 864 px on a 1080 px wide display.
        lp.width = (int) (width * 0.8);
        locationDialog.getWindow().setAttributes(lp);
        locationDialog.show();

        locationDialog.findViewById(R.id.wifi_location_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationDialog.dismiss();
            }
        });
        locationDialog.findViewById(R.id.wifi_location_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationDialog.dismiss();
                // In the permission case, confirm asks the system for both location permissions,
                // and onResume runs the check again afterwards.
                if (checkLocPermission) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION};
                        requestPermissions(permissions, RequestCode.RQEUEST_LOCATION_PERMISSION);
                    }
                } else {
                    // The service is checked again, so settings open only if location is still off
                    // when confirm is pressed.
                    if (!Utils.isLocServiceEnable(Iht2pbActivity.this)) {
                        goGoSetLocService();
                    }
                }
            }
        });
    }

    @Override
    public void showDisconnectBle() {
        // Reuses the alarm layout with its single-image area shown and its two-image area hidden.
        // A new dialog is created on each call, and dismissDisconnectDialog closes the most recent
        // one.
        disconDialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_2pb_alarm, null);
        disconDialog.setContentView(view);
        WindowManager windowManager = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int w = displayMetrics.widthPixels;
        int h = displayMetrics.heightPixels;
        WindowManager.LayoutParams params = disconDialog.getWindow().getAttributes();
        params.width = w * 1;
        // Full screen width and 60% of the height, for example 1152 px on a 1920 px tall display.
        params.height = (int) (h * 0.6);
        disconDialog.getWindow().setAttributes(params);
        disconDialog.show();

        ImageView img = disconDialog.findViewById(R.id.alarm_2pb_singleValue);
        img.setVisibility(View.VISIBLE);
        img.setImageResource(R.mipmap.disconnect_alarm_2pb);

        LinearLayout ll = disconDialog.findViewById(R.id.alarm_2pb_doubleValue);
        ll.setVisibility(View.GONE);

        TextView log = disconDialog.findViewById(R.id.alarm_2pb_log);
        log.setText(R.string.iht2pb_alarm_ble_disconnect);

        disconDialog.findViewById(R.id.alarm_2pb_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disconDialog.dismiss();
                // Closing the disconnect alert is reported to the presenter.
                presenter.sendAlarmDialogSwitch();
            }
        });
    }

    /**
     * Shows a time-reached alarm using the same alarm layout with its two-image area. Several of
     * these can be open at once; each one is kept in timeDialogs and owns its own beep player.
     */
    public void showTimeClock(int num) {
        final Dialog timeDialog = new Dialog(this, R.style.NormalDialog);//創建dialog對象
        View timeView = View.inflate(this, R.layout.dialog_2pb_alarm, null);
        timeDialog.setContentView(timeView);

        WindowManager windowManager = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int w = displayMetrics.widthPixels;
        int h = displayMetrics.heightPixels;
        WindowManager.LayoutParams params = timeDialog.getWindow().getAttributes();
        params.width = w * 1;
        params.height = (int) (h * 0.6);
        timeDialog.getWindow().setAttributes(params);

        timeDialog.show();
        ImageView img = timeDialog.findViewById(R.id.alarm_2pb_singleValue);
        img.setVisibility(View.GONE);

        LinearLayout ll = timeDialog.findViewById(R.id.alarm_2pb_doubleValue);
        ImageView img1 = timeDialog.findViewById(R.id.alarm_2pb_img1);
        ImageView img2 = timeDialog.findViewById(R.id.alarm_2pb_img2);
        ll.setVisibility(View.VISIBLE);
        // num 2 and 3 pick the first image; any other value leaves the layout's default image.
        if (num == 2) {
            img1.setImageResource(R.mipmap.exp1_connect_2pb);
        } else if (num == 3) {
            img1.setImageResource(R.mipmap.exp2_connect_2pb);
        }
        img2.setImageResource(R.mipmap.temp_clock_alarm_2pb);

        TextView log = timeDialog.findViewById(R.id.alarm_2pb_log);
        log.setText(R.string.iht2pb_alarm_time_reach);

        // In the background, a system notification stands in for the dialog; in the foreground, a
        // beep is played instead.
        if (!Utils.isAppForeground(this)) {
            BleNotificationUtils.sendBluetoothAlertNotification(Iht2pbActivity.this,
                    this.getString(R.string.iht2pb_alarm_time_reach_alarm),
                    this.getString(R.string.iht2pb_alarm_time_reach) + ":"
                            + Iht2pbBean.getDeviceBean().getDevName(), 1);
        }
        MediaPlayer mediaPlayer = null;
        if (Utils.isAppForeground(this)) {
            try {
                // MediaPlayer.create returns null on failure, so start then throws, the exception
                // is caught, and the dismiss listener finds no player to release.
                mediaPlayer = MediaPlayer.create(this, R.raw.beep_1);
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final MediaPlayer finalMediaPlayer = mediaPlayer;
        timeDialogs.add(timeDialog);
        timeDialog.findViewById(R.id.alarm_2pb_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeDialog.dismiss();
            }
        });

        timeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Stops and releases only this dialog's player, so closing one alarm does not
                // silence another.
                timeDialogs.remove(dialog);
                try {
                    if (finalMediaPlayer != null) {
                        if (finalMediaPlayer.isPlaying()) {
                            finalMediaPlayer.stop();
                        }
                        finalMediaPlayer.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void dismissDisconnectDialog() {
        // Expects showDisconnectBle to have run at least once, because disconDialog is only
        // created there.
        disconDialog.dismiss();
    }

    private void goGoSetLocService() {
        Intent intent = new Intent();
        // Opens the system location settings; if no activity handles that action, it falls back to
        // the general settings screen.
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setAction(Settings.ACTION_SETTINGS);
            try {
                startActivity(intent);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    @Override
    public void showAlarmDialog(ArrayList<Integer> list, boolean needShowDialog) {
        // An empty or null list closes the alarm dialog if it is open.
        if(list != null && list.size() > 0) {
            // The dialog is created lazily, and only when showing is asked for; until then, alarms
            // that arrive with needShowDialog false are not kept.
            if (alarmDialog == null) {
                if(needShowDialog){
                    alarmDialog = new Iht2pbAlarmDialog(this, R.style.NormalDialog, list);
                    // The presenter's resume state is passed to the dialog each time before it is
                    // shown.
                    alarmDialog.setResume(presenter.isResume());
                    alarmDialog.show();
                }
            } else {
                if (!alarmDialog.isShowing() && needShowDialog) {
                    alarmDialog.setResume(presenter.isResume());
                    alarmDialog.show();
                }
                // Once the dialog exists, the list is pushed to it on every call, even when it
                // stays hidden.
                alarmDialog.initDataList(list);
            }
        } else {
            if(alarmDialog != null && alarmDialog.isShowing()) {
                alarmDialog.dismiss();
            }
        }
    }

    public void showRelinkDialog() {
        // Re-inflates the layout into the shared linkDialog on each call and sizes it to the whole
        // screen.
        View timeView = View.inflate(this, R.layout.dialog_2pb_relink_ble, null);
        linkDialog.setContentView(timeView);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int w = displayMetrics.widthPixels;
        int h = displayMetrics.heightPixels;
        WindowManager.LayoutParams params = linkDialog.getWindow().getAttributes();
        params.width = w * 1;
        params.height = h * 1;
        linkDialog.getWindow().setAttributes(params);
        linkDialog.show();

        linkDialog.findViewById(R.id.link_2pb_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry restarts the load: the presenter's done flag is cleared, a reconnect is
                // requested, the pbState latch is released so the loop can reach an outcome again,
                // the bar restarts from 0 with done false, and BLE data loading resumes.
                presenter.isDone(false);
                presenter.needReConnect(true);
                pbState = false;
                showHeadBar();
                initLoadProgress(0, false);
                presenter.resumeInitBleData();
                linkDialog.dismiss();
            }
        });
    }

    @Override
    public void dismissRelinkDialog() {
        // Checked first, so calling this when the dialog is not showing does nothing.
        if (linkDialog.isShowing()) {
            linkDialog.dismiss();
        }
    }
}
