/*
 * Shows the probe list of one Bluetooth device and acts as the view that IBT4rPresenter drives
 * through the IIBT4rView callbacks. onCreate builds the views and then the presenter; each
 * onResume checks location permissions and the location service before asking the presenter to
 * resume BLE data, and onPause pauses it again. The presenter pushes probe lists through
 * initAdapter, initBleDataDone, refreshListView and showNotSearchBle, which refill probeBeans in
 * place, re-sort it and notify the adapter. initAdapter has to run before the other list
 * callbacks, because until then adapter is null and they dereference it. Dialogs are kept in
 * fields or in clockDialogs so onDestroy can close them.
 */
package com.valbenia.bbqlink.ibt4r.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.activity.BaseActivity;
import com.valbenia.bbqlink.base.base.utils.RequestCode;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.base.base.utils.Utils;
import com.valbenia.bbqlink.ibt4r.adapter.Ibt4rProbeAdapter;
import com.valbenia.bbqlink.ibt4r.bean.Ibt4rBean;
import com.valbenia.bbqlink.ibt4r.bean.ProbeBean;
import com.valbenia.bbqlink.ibt4r.presenter.IBT4rPresenter;
import com.valbenia.bbqlink.ibt4r.view.IIBT4rView;
import com.valbenia.bbqlink.ibt4r.widget.Ibt4rAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Also serves as the adapter's ProbeCallback, so taps on a probe row reach setColor and the
 * navigation methods below.
 */
public class IBT4rActivity extends BaseActivity implements IIBT4rView,Ibt4rProbeAdapter.ProbeCallback {

    /**
     * Created in onCreate after initViews; the click listeners read this field only when clicked,
     * so building the presenter after them is fine.
     */
    private IBT4rPresenter mPresenter;

    private TextView titleText;
    private TextView nameText;
    private TextView bleStatusText;
    private ImageView bleStatusImage;
    private TextView batteryText;
    private TextView searchText;
    private ImageView settingImage;
    private ImageView arrangeImage;
    private ImageView chargingImage;
    private RelativeLayout searchLayout;
    private RelativeLayout toolbarLayout;
    private RecyclerView recyclerView;
    private LinearLayout batteryLayout;
    private RelativeLayout batteryRlayout;

    /**
     * The list handed to the adapter constructor. Updates clear and refill this same object rather
     * than assigning a new list, then call notifyDataSetChanged.
     */
    private ArrayList<ProbeBean> probeBeans = new ArrayList<>();
    private GridLayoutManager gridLayoutManager;

    private Ibt4rProbeAdapter adapter;

    private Dialog noticeDialog;
    private Dialog locationDialog;
    private Ibt4rAlertDialog alertDialog;
    /**
     * Each alarm dialog is added when shown and removed by its own dismiss listener, so the list
     * holds the dialogs still open.
     */
    private final List<Dialog> clockDialogs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ibt4r);
        initViews();
        initPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including coming back from the permission prompt or
        // the location settings, so those paths are rechecked here.
        checkLocationPermissions();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops BLE setup while hidden; onResume restarts it through checkLocationPermissions.
        mPresenter.pauseInitBle();
        if(locationDialog!=null&&locationDialog.isShowing()){
            locationDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
        if(alertDialog!=null&&alertDialog.isShowing()){
            alertDialog.dismiss();
        }
        if(locationDialog!=null&&locationDialog.isShowing()){
            locationDialog.dismiss();
        }
        if(noticeDialog!=null&&noticeDialog.isShowing()){
            noticeDialog.dismiss();
        }
        // Iterates a copy because each dismiss listener removes its dialog from clockDialogs, and
        // the loop must not depend on that list changing.
        for(Dialog clockDialog : new ArrayList<>(clockDialogs)){
            if(clockDialog.isShowing()){
                clockDialog.dismiss();
            }
        }
        // Cancels the adapter's countdown timers for indexes 0 to probeBeans.size() - 1 and clears
        // their slots.
        for(int i=0;i<probeBeans.size();i++){
            if(adapter.countDownTimers.get(i)!=null){
                adapter.countDownTimers.get(i).cancel();
                adapter.countDownTimers.set(i,null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Ends the whole process once the back press has finished the activity, so no presenter or
        // BLE state outlives this screen.
        System.exit(0);
    }

    private void initViews() {
        titleText = findViewById(R.id.tv_bbq_address);
        nameText = findViewById(R.id.tv_bbq_name);
        bleStatusText = findViewById(R.id.tv_bbq_ble_connect_status);
        bleStatusImage = findViewById(R.id.iv_bbq_ble_connect_status);
        batteryText = findViewById(R.id.tv_bbq_battery);
        searchText = findViewById(R.id.tv_search_bluetooth);
        settingImage = findViewById(R.id.iv_bbq_setting);
        arrangeImage = findViewById(R.id.iv_bbq_arrange_mode);
        batteryLayout = findViewById(R.id.ll_battery_white);
        chargingImage = findViewById(R.id.iv_bbq_charging);
        batteryRlayout = findViewById(R.id.rl_bbq_battery);
        searchLayout = findViewById(R.id.rl_search_bluetooth);
        toolbarLayout = findViewById(R.id.rl_bbq_toolbar);

        recyclerView = findViewById(R.id.rv_bbq_list);
        // Starts with one column; the arrange button switches between one and two columns.
        gridLayoutManager = new GridLayoutManager(this,1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setFocusableInTouchMode(false);

        settingImage.setOnClickListener(v -> mPresenter.clickSettingImage());
        arrangeImage.setOnClickListener(v -> {
            if(gridLayoutManager.getSpanCount()==1){//一列换成两列 奇数靠左，偶数靠右
                // The style is set before sorting because sortProbeList reads
                // adapter.getSwitchStyle() to choose its order; for probes 1 to 4 the two-column
                // order becomes 1, 3, 2, 4.
                adapter.setSwitchStyle(true);
                sortProbeList();
                gridLayoutManager.setSpanCount(2);
                arrangeImage.setImageResource(R.mipmap.icon_bbq_switch_list);
            } else {
                // Back to one column: sortProbeList now puts probes without a BLE fault first,
                // each group ascending.
                adapter.setSwitchStyle(false);
                sortProbeList();
                gridLayoutManager.setSpanCount(1);
                arrangeImage.setImageResource(R.mipmap.icon_bbq_switch_grid);
            }
        });
    }

    private void initPresenter() {
        mPresenter = new IBT4rPresenter(this,this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a new alarm dialog for probe number with its name and color each time; nothing is
     * shown once the activity is finishing.
     */
    private void showClockAlarm(int number,String name,String color) {
        if (isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(this, R.style.NormalDialog);
        MediaPlayer player = null;
        // 得到加载view
        View view = View.inflate(this, R.layout.dialog_bbq_alarm_clock, null);
        dialog.setContentView(view);
        // 获取对话框所在的窗体
        Window dialogWindow = dialog.getWindow();
        TextView numText = dialog.findViewById(R.id.tv_bbq_number);
        TextView nameText = dialog.findViewById(R.id.tv_bbq_alarm_clock_content);
        nameText.setMovementMethod(ScrollingMovementMethod.getInstance());
        nameText.setText(name);
        numText.setText(number + "");
        // Color.parseColor throws IllegalArgumentException for a string it can't parse, so color
        // has to be a valid color string.
        numText.setTextColor(Color.parseColor(color));

        // Sound plays only while the app is in the foreground. If MediaPlayer.create fails it
        // returns null, and the resulting exception is caught here, leaving player null.
        if(Utils.isAppForeground(this)){
            try{
                player = MediaPlayer.create(this, R.raw.beep_1);
                player.start();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics d = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(d); // 获取屏幕宽、高度
        int width = d.widthPixels;
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // For a 1080 px wide screen the dialog becomes (int)(1080 * 0.8) = 864 px wide.
        lp.width = (int) (width * 0.8); // 宽度设置为屏幕的0.8
        dialogWindow.setAttributes(lp);

        dialog.show();

        // The lambdas need an effectively final copy of player; it is null when no sound was
        // started.
        MediaPlayer finalPlayer = player;
        clockDialogs.add(dialog);
        view.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener(v -> {
            dialog.dismiss();
            // Tells the presenter to stop the alarm for this probe number; dismissing by other
            // means only closes the dialog.
            mPresenter.stopTimerAlarm(number);
        });
        // Runs on every kind of dismissal, including the loop in onDestroy, so the player is
        // stopped and released exactly where the dialog goes away.
        dialog.setOnDismissListener(dialog1 -> {
            clockDialogs.remove(dialog1);
            if(finalPlayer!=null){
                try{
                    if(finalPlayer.isPlaying()){
                        finalPlayer.stop();
                    }
                    finalPlayer.release();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * isRequest true asks for both location permissions with RQEUEST_LOCATION_PERMISSION, which
     * onRequestPermissionsResult matches. false opens the location settings, but only if the
     * service is still off. Each call replaces locationDialog.
     */
    private void showLocationTipDialog(boolean isRequest) {
        locationDialog = new Dialog(this, R.style.NormalDialog);
        // 得到加载view
        View view = View.inflate(this, R.layout.dialog_config_wifi_location, null);
        locationDialog.setContentView(view);
        // 获取对话框所在的窗体
        Window dialogWindow = locationDialog.getWindow();
        WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics d = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(d); // 获取屏幕宽、高度
        int width = d.widthPixels;
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.width = (int) (width * 0.8); // 宽度设置为屏幕的0.8
        dialogWindow.setAttributes(lp);
        // Shown before the buttons are wired; both handlers read the locationDialog field when
        // clicked.
        locationDialog.show();

        locationDialog.findViewById(R.id.wifi_location_cancel).setOnClickListener(l -> locationDialog.dismiss());
        locationDialog.findViewById(R.id.wifi_location_confirm).setOnClickListener(l -> {
            locationDialog.dismiss();
            if(isRequest){
                //request
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    this.requestPermissions(new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                    }, RequestCode.RQEUEST_LOCATION_PERMISSION);
                }
            } else {
                if(!Utils.isLocServiceEnable(this)){
                    goGoSetLocService();
                }
            }
        });
    }

    /**
     * Starts the chain on each onResume: permissions, then location service, then
     * presenter.resumeInitBleData.
     */
    private void checkLocationPermissions() {
        requestPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,});
    }

    //location service
    private void goGoSetLocService() {
        // FLAG_ACTIVITY_NEW_TASK opens the settings screen in its own task; if no activity handles
        // the location settings action, general settings are tried instead.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            intent.setAction(Settings.ACTION_SETTINGS);
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * All listed permissions have to be granted. A missing one shows the request dialog; granted
     * permissions with the location service off show the settings dialog; otherwise BLE data
     * resumes. Below API 23 only the service is checked.
     */
    private void requestPermission(String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasPermission = true;
            for (int i = 0; i < permissions.length; i++) {
                if (checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    hasPermission = false;
                    break;
                }
            }
            if (hasPermission){
                if (!Utils.isLocServiceEnable(this)){
                    showLocationTipDialog(false);
                }else{
                    mPresenter.resumeInitBleData();
                }
            }else {
                showLocationTipDialog(true);
            }
        } else {
            if (!Utils.isLocServiceEnable(this)){
                showLocationTipDialog(false);
            }else{
                mPresenter.resumeInitBleData();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the location request raised by showLocationTipDialog uses RQEUEST_LOCATION_PERMISSION.
        if (requestCode != RequestCode.RQEUEST_LOCATION_PERMISSION){
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //pms granted
            boolean allGranted = true;
            // An empty result, as when the request is interrupted, counts as denied.
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                }
            } else {
                allGranted = false;
            }
            // BLE isn't resumed here; once the system prompt closes, onResume runs
            // checkLocationPermissions again and resumes it when everything is in place.
            if (allGranted) {
                //LOCATION SERVICE
                if (!Utils.isLocServiceEnable(this)) {
                    goGoSetLocService();
                }
            }
        }
    }

    /**
     * Sorts probeBeans in place for the current style. In grid style odd probe numbers come before
     * even ones, each ascending; in list style probes without a BLE fault come first, each group
     * ascending. Example list style: 1 (fault), 2, 3 (fault), 4 becomes 2, 4, 1, 3.
     */
    private void sortProbeList(){
        Collections.sort(probeBeans, (o1, o2) -> {
            // When adapter is still null, as during initAdapter, the list order is used.
            if (adapter!=null&&adapter.getSwitchStyle()){
                if(o1.getProbeNum()%2!=0&&o2.getProbeNum()%2!=0){
                    return o1.getProbeNum()-o2.getProbeNum();
                } else if(o1.getProbeNum()%2!=0){
                    return -1;
                } else if(o2.getProbeNum()%2!=0){
                    return 1;
                }else{
                    return o1.getProbeNum()-o2.getProbeNum();
                }
            }else{
                if (o1.isBleFault()) {
                    if(o2.isBleFault()){
                        if(o1.getProbeNum() < o2.getProbeNum()){
                            return -1;
                        }else{
                            return 1;
                        }
                    }else{
                        return 1;
                    }
                } else {
                    if(o2.isBleFault()){
                        return -1;
                    }else{
                        if(o1.getProbeNum() < o2.getProbeNum()){
                            return -1;
                        }else{
                            return 1;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void initAdapter(List<ProbeBean> mProbeBeans, final String names) {
        // Adds to probeBeans without clearing, so the list has to be empty before the first call.
        probeBeans.addAll(mProbeBeans);
        sortProbeList();
        adapter = new Ibt4rProbeAdapter(this, probeBeans, names,this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setToolBar(String address, String name, int mStatus, final int battery, boolean isCharging) {
       if(probeBeans.size()==0){
           titleText.setVisibility(View.INVISIBLE);
           nameText.setVisibility(View.GONE);
           bleStatusText.setVisibility(View.INVISIBLE);
           batteryText.setVisibility(View.INVISIBLE);
           findViewById(R.id.rl_bbq_battery).setVisibility(View.INVISIBLE);
       } else {
           titleText.setVisibility(View.VISIBLE);
           nameText.setVisibility(View.VISIBLE);
           bleStatusText.setVisibility(View.VISIBLE);
           batteryText.setVisibility(View.VISIBLE);
           findViewById(R.id.rl_bbq_battery).setVisibility(View.VISIBLE);

           titleText.setText(address);
           nameText.setText(name);
           // 0: disconnected, 2: connected
           if (mStatus == 0) {
               bleStatusText.setText(getString(R.string.device_bbq_disconnect));
               bleStatusImage.setImageResource(R.mipmap.icon_ble_disconnect);
           } else if (mStatus == 2) {
               bleStatusText.setText(getString(R.string.device_bbq_connect));
               bleStatusImage.setImageResource(R.mipmap.icon_smoker_ble);
           }
           // While charging, the charging icon replaces the battery box.
           if (isCharging) {
               batteryRlayout.setVisibility(View.GONE);
               chargingImage.setVisibility(View.VISIBLE);
           } else {
               batteryRlayout.setVisibility(View.VISIBLE);
               chargingImage.setVisibility(View.GONE);
           }

           // The overlay's width shrinks as the battery rises: (100 - battery) * 0.18 dp, so 75%
           // gives 4.5 dp, 100% gives 0 and 0% gives 18 dp.
           RelativeLayout.LayoutParams layoutParams =
                   new RelativeLayout.LayoutParams(StringUtils.dpToPx(this, ((100 - battery) * 0.18)), StringUtils.dpToPx(this, 12.0));
           layoutParams.leftMargin = StringUtils.dpToPx(this, 2.8);
           layoutParams.rightMargin = StringUtils.dpToPx(this, 2.8);
           layoutParams.topMargin = StringUtils.dpToPx(this, 1.8);
           layoutParams.bottomMargin = StringUtils.dpToPx(this, 1.8);
           layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
           batteryLayout.setLayoutParams(layoutParams);
           batteryText.setText(battery + "%");
       }
    }

    @Override
    public void showToolBar() {
        toolbarLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissToolBar() {
        toolbarLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initAlarmCountTimer(int number) {
        if(adapter.countDownTimers.size()>=number&&adapter.countDownTimers.get(number-1)!=null){
            adapter.countDownTimers.get(number-1).cancel();
            adapter.countDownTimers.set(number-1,null);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showConnectingBle() {
        searchText.setText(getString(R.string.bluetooth_connecting_device));
        searchLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDisconnectBle() {
        // Marks the device disconnected and shows the connecting overlay, then re-sorts because
        // the probes' BLE fault flags decide their order in list style.
        bleStatusText.setText(getString(R.string.device_bbq_disconnect));
        bleStatusImage.setImageResource(R.mipmap.icon_ble_disconnect);
        searchLayout.setVisibility(View.VISIBLE);
        searchText.setText(getString(R.string.bluetooth_connecting_device));
        sortProbeList();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showBatteryNotice() {
        // Each call builds a new dialog that isn't kept in a field, so onDestroy doesn't close it;
        // it is 60% of the screen width and 40% of its height.
        Dialog dialog = new Dialog(this, R.style.NormalDialog);
        dialog.setContentView(View.inflate(this, R.layout.dialog_bbq_device_low_battery, null));

        WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics d = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(d);
        int width = d.widthPixels;
        int height = d.heightPixels;
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (width * 0.6);
        lp.height = (int) (height * 0.4);
        window.setAttributes(lp);
        dialog.show();

        ImageView imageView = dialog.findViewById(R.id.iv_bbq_dialog_icon);
        imageView.setImageResource(R.mipmap.icon_bbq_dialig_low_battery);

        TextView tv = dialog.findViewById(R.id.tv_bbq_dialog_content);
        tv.setText(getString(R.string.device_bbq_low_battery_notice));
        dialog.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener(l -> dialog.dismiss());
    }

    @Override
    public void goSettingActivity() {
        Intent intent = new Intent(this,IBT4rSettingsActivity.class);
        startActivity(intent);
    }

    @Override
    public void showDeviceTempAlarmDialog() {
        // Only one notice at a time: a new dialog is built only when none is showing.
        if (noticeDialog == null || !noticeDialog.isShowing()) {
            noticeDialog = new Dialog(this, R.style.NormalDialog);
            // 得到加载view
            View view = View.inflate(this, R.layout.dialog_bbq_4t_bw_notice, null);
            noticeDialog.setContentView(view);

            // 获取当前Activity所在的窗体
            WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics d = new DisplayMetrics();
            m.getDefaultDisplay().getMetrics(d); // 获取屏幕宽、高度
            int width = d.widthPixels;
            int height = d.heightPixels;
            // 获取对话框当前的参数值
            Window dialogWindow = noticeDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = (int) (width * 0.6); // 宽度设置为屏幕的0.6
            lp.height = (int) (height * 0.4); // 高度
            dialogWindow.setAttributes(lp);

            noticeDialog.show();
            // Back presses and outside touches can't close it, and the key listener consumes
            // KEYCODE_BACK, so only dismissDeviceTempAlarmDialog or onDestroy removes it.
            noticeDialog.setCancelable(false);
            noticeDialog.setCanceledOnTouchOutside(false);
            noticeDialog.setOnKeyListener((dialog1, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        }
    }

    @Override
    public void dismissDeviceTempAlarmDialog() {
        if (null != noticeDialog && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }
    }

    @Override
    public void initBleDataDone(List<ProbeBean> mProbeBeans) {
        // Replaces the list with the finished BLE data and hides the search overlay.
        probeBeans.clear();
        probeBeans.addAll(mProbeBeans);
        sortProbeList();
        adapter.notifyDataSetChanged();
        searchLayout.setVisibility(View.GONE);
    }

    @Override
    public void showAlertDialog(ArrayList<ProbeBean> array) {
        // A null or empty array hides the dialog; otherwise the one dialog instance is created on
        // first use and reused.
        if(array!=null&&array.size()>0){
            if(alertDialog == null){
                alertDialog = new Ibt4rAlertDialog(this,R.style.NormalDialog,array);
                // The presenter's isResume value is passed in before every show.
                alertDialog.setResume(mPresenter.isResume());
                alertDialog.show();
            }else{
                if(!alertDialog.isShowing()){
                    alertDialog.setResume(mPresenter.isResume());
                    alertDialog.show();
                }
                // Only the reused dialog gets its data here; a new one receives array through its
                // constructor.
                alertDialog.initDataList(array);
            }
        } else{
            if(alertDialog!=null&&alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
    }

    @Override
    public void showNotSearchBle(List<ProbeBean> mProbeBeans) {
        // Used when no device was found: the list is still replaced and re-sorted, and the header
        // shows the disconnected state.
        probeBeans.clear();
        probeBeans.addAll(mProbeBeans);
        searchLayout.setVisibility(View.GONE);
        bleStatusText.setText(getString(R.string.device_bbq_disconnect));
        bleStatusImage.setImageResource(R.mipmap.icon_ble_disconnect);
        sortProbeList();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshListView(List<ProbeBean> mProbeBeans) {
        probeBeans.clear();
        probeBeans.addAll(mProbeBeans);
        sortProbeList();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void trendChart(int probeNum) {
        Intent intent = new Intent(this,IBT4rChartActivity.class);
        // The chart screen reads the probe number from the "number" extra.
        intent.putExtra("number",probeNum);
        startActivity(intent);
    }

    @Override
    public void alarmClock(int probeNum,String address) {
        Intent intent = new Intent(this, IBT4rClockActivity.class);
        intent.putExtra("address", address);
        intent.putExtra("number", probeNum);
        // Started for a result with RequestCode.ALARM_CLOCK; the result reaches the presenter
        // through onActivityResult.
        startActivityForResult(intent, RequestCode.ALARM_CLOCK);
    }

    @Override
    public void showAlarm(int probeNum,String mName,String color) {
        // Called by the presenter when a probe alarm fires.
        showClockAlarm(probeNum,mName,color);
    }

    @Override
    public void preset(ProbeBean probeBean) {
        Intent intent = new Intent(this, IBT4rPresetActivity.class);
        // The address comes from Ibt4rBean.getDeviceBean(), not from the probe, and probeBean
        // travels as an extra under "probeBean".
        intent.putExtra("address", Ibt4rBean.getDeviceBean().getAddress());
        intent.putExtra("probeBean", probeBean);
        startActivity(intent);
    }

    @Override
    public void setColor(int position, int color) {
        // Adapter callback; the presenter applies the color for this position.
        mPresenter.setProbeColor(position,color);
    }
}
