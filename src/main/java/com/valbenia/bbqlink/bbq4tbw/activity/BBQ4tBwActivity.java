/*
 * Shows the live probe list and toolbar for a BBQ-4BW probe device, as the view half of a
 * presenter pairing. BBQ4tBwPresenter is created in onCreate and pushes state in through the
 * IBBQ4tBwView callbacks, while clicks, adapter callbacks and activity results are passed back to
 * it. Each onResume re-checks location permission and the location service, and asks the presenter
 * to resume BLE data only when both are in place; onPause pauses it again. Probe data lives in one
 * sorted list that is handed to the adapter and refilled in place on each update. Alarm, notice,
 * location and alert dialogs are held in fields so onDestroy can close them and cancel the
 * adapter's countdown timers.
 */
package com.valbenia.bbqlink.bbq4tbw.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.activity.BaseActivity;
import com.valbenia.bbqlink.base.base.utils.RequestCode;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.base.base.utils.Utils;
import com.valbenia.bbqlink.bbq4tbw.activity.wifi.BBQ4tBwAlertActivity;
import com.valbenia.bbqlink.bbq4tbw.adapter.Bbq4tBwProbeAdapter;
import com.valbenia.bbqlink.bbq4tbw.bean.Bbq4tBwBean;
import com.valbenia.bbqlink.bbq4tbw.bean.ProbeBean;
import com.valbenia.bbqlink.bbq4tbw.presenter.BBQ4tBwPresenter;
import com.valbenia.bbqlink.bbq4tbw.view.IBBQ4tBwView;
import com.valbenia.bbqlink.bbq4tbw.widget.BBQ4tBwAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements both the presenter's view interface and the adapter's ProbeCallback, so this one
 * instance is handed to the presenter as its view and to the adapter as its callback.
 */
public class BBQ4tBwActivity extends BaseActivity implements IBBQ4tBwView, Bbq4tBwProbeAdapter.ProbeCallback {
    private TextView titleText;
    private TextView nameText;
    private TextView bleStatusText;
    private ImageView bleStatusImage;
    private TextView batteryText;
    private TextView searchText;
    private ImageView wifiStatusImage;
    private TextView wifiStatusText;
    private ImageView lightImage;
    private ImageView settingImage;
    private ImageView arrangeImage;
    private LinearLayout batteryLayout;
    private ImageView chargingImage;
    private RelativeLayout batteryRlayout;
    private RelativeLayout searchLayout;
    private RelativeLayout toolbarLayout;

    private RecyclerView recyclerView;
    private Bbq4tBwProbeAdapter adapter;
    private BBQ4tBwPresenter mPresenter;
    /**
     * This single list is shared with the adapter and re-sorted by sortProbeList after every
     * refill. Its size decides the toolbar's empty state and bounds the timer loop in onDestroy.
     */
    private ArrayList<ProbeBean> probeBeans = new ArrayList<>();
    private GridLayoutManager gridLayoutManager;
    private Dialog locationDialog;
    /**
     * Built once and then reused: after the first call, showAlertDialog only re-shows it or gives
     * it new data.
     */
    private BBQ4tBwAlertDialog alertDialog;
    /**
     * Static, so one value is shared by every instance of this activity in the process. Null means
     * the built-in default from getApiUrl.
     */
    private static String apiUrl;

    /**
     * Falls back to a fixed default base address while apiUrl is null, so setApiUrl(null) brings
     * the default back.
     */
    public static String getApiUrl() {
        if (apiUrl == null) {
            return "https://api.vendor.example/v1/";
        }
        return apiUrl;
    }

    public static void setApiUrl(String apiUrl) {
        BBQ4tBwActivity.apiUrl = apiUrl;
    }

    private Dialog noticeDialog;
    /**
     * Alarm dialogs now on screen. Each is added when shown and removes itself in its dismiss
     * listener, which lets onDestroy close any still open.
     */
    private final List<Dialog> clockDialogs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbq4t_bw);
        initViews();
        // Views are bound before the presenter exists, so any view callback it makes finds these
        // fields set. The click listeners only read mPresenter when they are tapped.
        initPresenter();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so a permission granted or location turned on
        // in settings is noticed when the user comes back.
        checkLocationPermissions();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with resumeInitBleData from requestPermission, so BLE setup runs only while the
        // activity is in front.
        mPresenter.pauseInitBle();
        // A stale location tip is closed here because the next onResume runs the check again and
        // builds a fresh dialog if one is still needed.
        if (locationDialog != null && locationDialog.isShowing()) {
            locationDialog.dismiss();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
        // Loops over a copy because each dialog's dismiss listener removes it from clockDialogs,
        // and that must not change the list being walked.
        for (Dialog clockDialog : new ArrayList<>(clockDialogs)) {
            if (clockDialog.isShowing()) {
                clockDialog.dismiss();
            }
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (locationDialog != null && locationDialog.isShowing()) {
            locationDialog.dismiss();
        }

        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }

        // Timers are indexed by probe list position. Each running one is cancelled and its slot
        // nulled so none fires after the activity is gone. The adapter must already exist here, as
        // set by initAdapter.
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
        System.exit(0);
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.tv_bbq_address);
        nameText = (TextView) findViewById(R.id.tv_bbq_name);
        bleStatusText = (TextView) findViewById(R.id.tv_bbq_ble_connect_status);
        bleStatusImage = (ImageView) findViewById(R.id.iv_bbq_ble_connect_status);
        batteryText = (TextView) findViewById(R.id.tv_bbq_battery);
        searchText = (TextView) findViewById(R.id.tv_search_bluetooth);
        wifiStatusText = (TextView) findViewById(R.id.tv_bbq_wifi_connect_status);
        wifiStatusImage = (ImageView) findViewById(R.id.iv_bbq_wifi_connect_status);
        lightImage = (ImageView) findViewById(R.id.iv_bbq_light);
        settingImage = (ImageView) findViewById(R.id.iv_bbq_setting);
        arrangeImage = (ImageView) findViewById(R.id.iv_bbq_arrange_mode);
        batteryLayout = (LinearLayout) findViewById(R.id.ll_battery_white);
        chargingImage = (ImageView) findViewById(R.id.iv_bbq_charging);
        batteryRlayout = (RelativeLayout) findViewById(R.id.rl_bbq_battery);
        searchLayout = (RelativeLayout) findViewById(R.id.rl_search_bluetooth);
        toolbarLayout = (RelativeLayout) findViewById(R.id.rl_bbq_toolbar);

        recyclerView = (RecyclerView) findViewById(R.id.rv_bbq_list);
        // Starts as a one-column list; the arrange button switches between one and two spans.
        gridLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setFocusableInTouchMode(false);
        lightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.clickLightImage();
            }
        });
        settingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.clickSettingImage();
            }
        });
        arrangeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The span count doubles as the mode flag. At 1 (list), a tap switches the adapter
                // to grid style with 2 columns and shows the list icon as the way back; at 2 the
                // reverse happens.
                if (gridLayoutManager.getSpanCount() == 1) {
                    adapter.switchStyle(true);
                    gridLayoutManager.setSpanCount(2);
                    arrangeImage.setImageResource(R.mipmap.icon_bbq_switch_list);
                } else {
                    adapter.switchStyle(false);
                    gridLayoutManager.setSpanCount(1);
                    arrangeImage.setImageResource(R.mipmap.icon_bbq_switch_grid);
                }
            }
        });

    }

    private void initPresenter() {
        mPresenter = new BBQ4tBwPresenter(this, this);
    }

    @Override
    public void trendChart(int pos) {

        // pos is passed on unchanged as the probe number extra.
        Intent intent = new Intent(BBQ4tBwActivity.this, BBQ4tBwChartActivity.class);
        intent.putExtra("number", pos);
        startActivity(intent);
    }

    @Override
    public void alarmClock(int pos, String deviceName) {
        // Opens the clock screen for one probe; deviceName travels under the address key.
        Intent intent = new Intent(this, BBQ4tBwClockActivity.class);
        intent.putExtra("address", deviceName);
        intent.putExtra("number", pos);
        // The ALARM_CLOCK result comes back through onActivityResult to the presenter.
        startActivityForResult(intent, RequestCode.ALARM_CLOCK);
    }

    @Override
    public void preset(ProbeBean probeBean) {
        Intent intent = new Intent(this, BBQ4tBwPresetActivity.class);
        // The address comes from the shared device bean, not from a parameter. putExtra accepts
        // probeBean because ProbeBean is Serializable or Parcelable.
        intent.putExtra("address", Bbq4tBwBean.getDeviceBean().getAddress());
        intent.putExtra("probeBean", probeBean);
        startActivity(intent);
    }

    @Override
    public void setColor(int probeNum, int color) {
        // Colour changes go through the presenter instead of editing the list here.
        mPresenter.setProbeColor(probeNum, color);
    }

    @Override
    public void showAlarm(int pos, String data, String color) {
        showClockAlarm(pos, data, color);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, including ALARM_CLOCK and the settings screen's request code 1, is handed
        // to the presenter without filtering.
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    private void showClockAlarm(int pos, String data, String color) {
        // An alarm that arrives while the activity is finishing is dropped instead of attaching a
        // dialog to a closing window.
        if (isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_bbq_alarm_clock, null);
        dialog.setContentView(view);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int windowWidth = metrics.widthPixels;
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // The dialog is 80% of the screen width in pixels; for example, 1080 px gives (int) 864.0
        // = 864 px.
        layoutParams.width = (int) (windowWidth * 0.8);
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();
        TextView numberText = (TextView) dialog.findViewById(R.id.tv_bbq_number);
        TextView contentText = (TextView) dialog.findViewById(R.id.tv_bbq_alarm_clock_content);
        contentText.setText(data);
        numberText.setText(pos + "");
        // color must be a string Color.parseColor accepts, such as #RRGGBB; anything else throws
        // IllegalArgumentException.
        numberText.setTextColor(Color.parseColor(color));
        MediaPlayer mediaPlayer = null;

        // The beep plays only while the app is in the foreground; otherwise mediaPlayer stays null
        // and the dismiss listener skips the release.
        if (Utils.isAppForeground(this)) {
            try {
                // MediaPlayer.create returns null when it cannot prepare the sound, so start then
                // throws and the catch leaves the alarm silent.
                mediaPlayer = MediaPlayer.create(BBQ4tBwActivity.this, R.raw.beep_1);
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Copied into a final local so the anonymous dismiss listener can capture it.
        final MediaPlayer finalMediaPlayer = mediaPlayer;
        clockDialogs.add(dialog);
        dialog.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Dismissal by any path (cancel icon, back key or onDestroy) untracks the dialog and stops
        // and releases its player.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                clockDialogs.remove(dialogInterface);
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

    /**
     * ispermission picks what Confirm does: true asks for the two location permissions, while
     * false opens location settings if the service is still off. Each call builds a new dialog
     * into locationDialog, replacing the reference to any earlier one.
     */
    private void showLocationTipDialog(boolean ispermission) {

        locationDialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_config_wifi_location, null);
        locationDialog.setContentView(view);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int windowWidth = metrics.widthPixels;
        WindowManager.LayoutParams layoutParams = locationDialog.getWindow().getAttributes();
        layoutParams.width = (int) (windowWidth * 0.8);
        locationDialog.getWindow().setAttributes(layoutParams);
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
                if (ispermission) {
                    // Runtime permission requests exist only from API 23 on; below that the button
                    // just closes the dialog.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                        requestPermissions(permissions, RequestCode.RQEUEST_LOCATION_PERMISSION);
                    }
                } else {
                    // Checked again at tap time, since the service may have been turned on while
                    // the dialog was open.
                    boolean gpsEnable = Utils.isLocServiceEnable(BBQ4tBwActivity.this);
                    if (!gpsEnable) {
                        goGoSetLocService();
                    }
                }
            }
        });
    }

    private void checkLocationPermissions() {
        String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        requestPermission(permissions);
    }

    private void goGoSetLocService() {
        Intent intent;
        intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Devices without a location settings screen throw ActivityNotFoundException. The same
            // intent is then retried with the general settings action, and a failure there is only
            // logged.
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            intent.setAction(Settings.ACTION_SETTINGS);
            try {
                startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Decides the resume path. On API 23 and up, every permission must be granted, checked in
     * order and stopping at the first denial. The location service must then be on before the
     * presenter resumes BLE data. A missing permission shows the tip with true, and a disabled
     * service shows it with false.
     */
    private void requestPermission(String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean b = true;
            for (int i = 0; i < permissions.length; i++) {
                int permission = checkSelfPermission(permissions[i]);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    b = false;
                    break;
                }
            }

            if (b) {
                boolean gpsEnable = Utils.isLocServiceEnable(BBQ4tBwActivity.this);
                if (!gpsEnable) {
                    showLocationTipDialog(false);
                } else {
                    mPresenter.resumeInitBleData();
                }

            } else {
                showLocationTipDialog(true);
            }
        } else {
            // Before API 23 permissions are granted at install, so only the location service is
            // checked.
            boolean gpsEnable = Utils.isLocServiceEnable(BBQ4tBwActivity.this);
            if (!gpsEnable) {
                showLocationTipDialog(false);
            } else {
                mPresenter.resumeInitBleData();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only answers to the request made from the tip dialog (RQEUEST_LOCATION_PERMISSION). An empty result, such as
        // a cancelled prompt, is ignored.
        if (requestCode == RequestCode.RQEUEST_LOCATION_PERMISSION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (grantResults.length > 0) {
                boolean b = true;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        b = false;
                        break;
                    }
                }
                //定位权限获取成功之后的处理
                if (b) {
                    // With everything granted but the service off, settings open at once. If the
                    // service is on, nothing starts here; the BLE resume comes from
                    // requestPermission when onResume runs.
                    boolean gpsEnable = Utils.isLocServiceEnable(BBQ4tBwActivity.this);
                    if (!gpsEnable) {
                        goGoSetLocService();
                    }
                }
            }
        }
    }

    /**
     * 排序探针列表
     */
    private void sortProbeList() {
        // Probes with both BLE and WiFi faults sink to the end. The others, and the faulted probes
        // among themselves, go by ascending probe number. For example, probes 1 (both faults), 2
        // and 3 sort to 2, 3, 1. A probe with only one fault counts as healthy.
        Collections.sort(probeBeans, new Comparator<ProbeBean>() {
            @Override
            public int compare(ProbeBean o1, ProbeBean o2) {
                if (o1.isBleFault() && o1.isWifiFault()) {
                    if (o2.isBleFault() && o2.isWifiFault()) {
                        return o1.getProbeNum() < o2.getProbeNum() ? -1 : 1;
                    } else {
                        return 1;
                    }
                } else if (o2.isBleFault() && o2.isWifiFault()) {
                    return -1;
                }
                return o1.getProbeNum() < o2.getProbeNum() ? -1 : 1;
            }
        });
    }

    @Override
    public void initAdapter(List<ProbeBean> probes, String deviceName) {

        // Appends to the current list instead of replacing it, then hands that same list to the
        // new adapter. Later refreshes refill it in place, so this must run before
        // refreshListView, showNotSearchBle, showDisconnectBle, initBleDataDone,
        // initAlarmCountTimer or adapterNotifyData touch the adapter.
        probeBeans.addAll(probes);
        sortProbeList();
        adapter = new Bbq4tBwProbeAdapter(this, probeBeans, deviceName, this);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void setToolBar(String deviceName, int bleStatus, int battery, boolean charging, int wifiStatus, boolean isBreathScreen) {
        // With no probes the toolbar hides its device details. Light and name are set to GONE,
        // while the others are INVISIBLE and keep their layout space.
        if (probeBeans.size() == 0) {
            lightImage.setVisibility(View.GONE);
            titleText.setVisibility(View.INVISIBLE);
            nameText.setVisibility(View.GONE);
            bleStatusText.setVisibility(View.INVISIBLE);
            batteryText.setVisibility(View.INVISIBLE);
            findViewById(R.id.rl_bbq_battery).setVisibility(View.INVISIBLE);
        } else {
            lightImage.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.VISIBLE);
            bleStatusText.setVisibility(View.VISIBLE);
            batteryText.setVisibility(View.VISIBLE);
            findViewById(R.id.rl_bbq_battery).setVisibility(View.VISIBLE);
            titleText.setText("BBQ-4BW");
            nameText.setText(deviceName);
            // 0: disconnected, 2: connected
            if (bleStatus == 0) {
                bleStatusText.setText(getString(R.string.device_bbq_disconnect));
                bleStatusImage.setImageResource(R.mipmap.icon_ble_disconnect);
            } else if (bleStatus == 2) {
                bleStatusText.setText(getString(R.string.device_bbq_connect));
                bleStatusImage.setImageResource(R.mipmap.icon_smoker_ble);
            }
            // While charging, the battery gauge is swapped for the charging icon; the gauge strip
            // below is still recomputed.
            if (charging) {
                batteryRlayout.setVisibility(View.GONE);
                chargingImage.setVisibility(View.VISIBLE);
            } else {
                batteryRlayout.setVisibility(View.VISIBLE);
                chargingImage.setVisibility(View.GONE);
            }

            // The strip is (100 - battery) × 0.18 dp wide, up to 18 dp at 0%. For example, battery
            // 75 gives 25 × 0.18 = 4.5 dp, and 100% gives 0 dp. It is 12 dp high and pinned to its
            // parent's right edge inside small margins.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(StringUtils.dpToPx(this, ((100 - battery) * 0.18)), StringUtils.dpToPx(this, 12.0));

            layoutParams.leftMargin = StringUtils.dpToPx(this, 2.8);
            layoutParams.rightMargin = StringUtils.dpToPx(this, 2.8);
            layoutParams.topMargin = StringUtils.dpToPx(this, 1.8);
            layoutParams.bottomMargin = StringUtils.dpToPx(this, 1.8);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            batteryLayout.setLayoutParams(layoutParams);

            batteryText.setText(battery + "%");
        }


        // WiFi state is drawn only when probes exist; any code outside 0–5 leaves the previous
        // text and icon in place.
        if (probeBeans.size() != 0) {
            // 0: disconnected, 1: connected, 2: wifi off, 3: no network, 4: AP mode, 5: smart config
            if (wifiStatus == 0) {
                wifiStatusText.setText(getString(R.string.device_bbq_disconnect));
                wifiStatusImage.setImageResource(R.mipmap.icon_wifi_disconnect);
            } else if (wifiStatus == 1) {
                wifiStatusText.setText(getString(R.string.device_bbq_connect));
                wifiStatusImage.setImageResource(R.mipmap.icon_smoker_wifi);
            } else if (wifiStatus == 2) {
                wifiStatusText.setText(getString(R.string.device_bbq_wifi_off));
                wifiStatusImage.setImageResource(R.mipmap.icon_wifi_switch_off);
            } else if (wifiStatus == 3) {
                wifiStatusText.setText(getString(R.string.device_bbq_no_network));
                wifiStatusImage.setImageResource(R.mipmap.icon_wifi_not_network);
            } else if (wifiStatus == 4) {
                wifiStatusText.setText(getString(R.string.device_bbq_disconnect));
                Glide.with(this).load(R.mipmap.icon_wifi_ap_mode).into(wifiStatusImage);
            } else if (wifiStatus == 5) {
                wifiStatusText.setText(getString(R.string.device_bbq_disconnect));
                Glide.with(this).load(R.mipmap.icon_wifi_smart_config).into(wifiStatusImage);
            }
        }
        // The screen mode icon is set whether or not there are probes.
        if (isBreathScreen) {
            lightImage.setImageResource(R.mipmap.icon_bbq_breath_screen_btn);
        } else {
            lightImage.setImageResource(R.mipmap.icon_bbq_bright_screen_btn);
        }

    }

    @Override
    public void showToolBar() {
        toolbarLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissToolBar() {
        // INVISIBLE keeps the toolbar's space, so the views laid out around it do not shift.
        toolbarLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initAlarmCountTimer(int pos) {
        // pos is 1-based: pos 3 cancels the timer at index 2, and the size check keeps index pos -
        // 1 inside the list. The adapter is refreshed even when no timer was running.
        if (adapter.countDownTimers.size() >= pos && adapter.countDownTimers.get(pos - 1) != null) {
            adapter.countDownTimers.get(pos - 1).cancel();
            adapter.countDownTimers.set(pos - 1, null);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshListView(List<ProbeBean> data) {
        // Clear then addAll keeps the same list object that was passed to the adapter, while
        // replacing its contents.
        probeBeans.clear();
        probeBeans.addAll(data);
        sortProbeList();
        adapter.notifyDataSetChanged();

    }

    @Override
    public void showConnectingBle() {
        searchText.setText(getString(R.string.bluetooth_connecting_device));
        searchLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNotSearchBle(List<ProbeBean> data) {
        // Used when no device is found: the search banner goes away and BLE shows disconnected,
        // while the given data is still listed.
        probeBeans.clear();
        probeBeans.addAll(data);
        searchLayout.setVisibility(View.GONE);
        bleStatusText.setText(getString(R.string.device_bbq_disconnect));
        bleStatusImage.setImageResource(R.mipmap.icon_ble_disconnect);
        sortProbeList();
        adapter.notifyDataSetChanged();

    }

    @Override
    public void showDisconnectBle() {
        // Unlike showNotSearchBle, this keeps the current list and only re-sorts it, showing the
        // connecting banner during the reconnect.
        bleStatusText.setText(getString(R.string.device_bbq_disconnect));
        bleStatusImage.setImageResource(R.mipmap.icon_ble_disconnect);
        searchLayout.setVisibility(View.VISIBLE);
        searchText.setText(getString(R.string.bluetooth_connecting_device));

        sortProbeList();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showBatteryNotice() {
        // A new dialog is built on every call and not kept in a field; only its cancel icon closes
        // it. Its size is 60% by 40% of the screen, so 1080×1920 px gives 648×768 px.
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_bbq_device_low_battery, null);
        dialog.setContentView(view);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int windowWidth = metrics.widthPixels;
        int windowHeight = metrics.heightPixels;
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = (int) (windowWidth * 0.6);
        layoutParams.height = (int) (windowHeight * 0.4);
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();
        ImageView icon = (ImageView) dialog.findViewById(R.id.iv_bbq_dialog_icon);
        icon.setImageResource(R.mipmap.icon_bbq_dialig_low_battery);
        TextView textView = (TextView) dialog.findViewById(R.id.tv_bbq_dialog_content);
        textView.setText(getString(R.string.device_bbq_low_battery_notice));
        dialog.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void showAlertDialog(ArrayList<ProbeBean> alertList) {
        // A null or empty list hides the alert. Otherwise the single alertDialog is built on first
        // use; after that it is re-shown if hidden and always given the new list. Each show first
        // passes the presenter's isResume flag.
        if (alertList != null && alertList.size() > 0) {
            if (alertDialog == null) {
                alertDialog = new BBQ4tBwAlertDialog(this, R.style.NormalDialog, alertList);
                alertDialog.setResume(mPresenter.isResume());
                alertDialog.show();
            } else {
                if (!alertDialog.isShowing()) {
                    alertDialog.setResume(mPresenter.isResume());
                    alertDialog.show();
                }

                alertDialog.initDataList(alertList);
            }
        } else {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
    }


    @Override
    public void initBleDataDone(List<ProbeBean> data) {
        // The same refill as refreshListView, plus hiding the search banner once BLE data is
        // ready.
        probeBeans.clear();
        probeBeans.addAll(data);
        sortProbeList();
        adapter.notifyDataSetChanged();
        searchLayout.setVisibility(View.GONE);
    }


    @Override
    public void goSettingActivity(int bleStatus, int wifiStatus) {
        Intent intent = new Intent(this, BBQ4tBwSettingActivity.class);
        intent.putExtra("bleStatus", bleStatus);
        intent.putExtra("wifiStatus", wifiStatus);
        // Request code 1 is a literal, not a RequestCode constant; its result reaches the
        // presenter through onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    public void initWifiDataDone() {
        // Arriving WiFi data marks WiFi as connected directly, apart from the status codes handled
        // in setToolBar.
        searchLayout.setVisibility(View.GONE);
        wifiStatusText.setText(getString(R.string.device_bbq_connect));
        wifiStatusImage.setImageResource(R.mipmap.icon_smoker_wifi);
    }

    @Override
    public void showDisconnectWifi() {
        wifiStatusText.setText(getString(R.string.device_bbq_disconnect));
        wifiStatusImage.setImageResource(R.mipmap.icon_wifi_disconnect);
    }

    @Override
    public void goToWifiAlarmActivity(String devId, ArrayList<ProbeBean> alertList) {
        // Nothing opens for a null or empty list.
        if (alertList != null && alertList.size() > 0) {
            Intent intent = new Intent(BBQ4tBwActivity.this, BBQ4tBwAlertActivity.class);
            intent.putExtra("devId", devId);
            intent.putExtra("alertList", alertList);
            startActivity(intent);

        }
    }

    @Override
    public void adapterNotifyData() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showDeviceTempAlarmDialog() {
        // At most one notice shows at a time: a new one is built only when none exists or the last
        // one was dismissed.
        if (noticeDialog == null || !noticeDialog.isShowing()) {
            noticeDialog = new Dialog(this, R.style.NormalDialog);
            View view = View.inflate(this, R.layout.dialog_bbq_4t_bw_notice, null);
            noticeDialog.setContentView(view);
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            int windowWidth = metrics.widthPixels;
            int windowHeight = metrics.heightPixels;
            WindowManager.LayoutParams layoutParams = noticeDialog.getWindow().getAttributes();
            layoutParams.width = (int) (windowWidth * 0.6);
            layoutParams.height = (int) (windowHeight * 0.4);
            noticeDialog.getWindow().setAttributes(layoutParams);
            noticeDialog.show();
            // Neither an outside touch nor back closes it, because the key listener consumes
            // KEYCODE_BACK. Only dismissDeviceTempAlarmDialog or onDestroy can close it.
            noticeDialog.setCancelable(false);
            noticeDialog.setCanceledOnTouchOutside(false);
            noticeDialog.setOnKeyListener((dialogInterface, i, keyEvent) -> {
                if (i == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            });
        }
    }

    @Override
    public void dismissDeviceTempAlarmDialog() {
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }
    }
}
