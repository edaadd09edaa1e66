/*
 * Collects the Wi-Fi name and password that a device will be given during network setup, then
 * fetches an activator token through TuyaHomeSdk and opens the next setup screen for the chosen
 * mode. onCreate reads the home id and mode and registers a network receiver. Both onResume and
 * that receiver call checkLocationPermissions, which fills the name field from the connected
 * network once location is on and allowed. The confirm button saves the password under the network
 * name and BSSID, checks it and the band through notice dialogs, and ends in goToConfig. Whether
 * dialogs actually appear is gated by isShowDialog.
 */
package com.valbenia.bbqlink.bbq4tbw.activity.wifi.config;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.activity.BaseActivity;
import com.valbenia.bbqlink.base.base.utils.RequestCode;
import com.valbenia.bbqlink.base.base.utils.Utils;
import com.valbenia.bbqlink.base.base.widget.LoadingDialog;
import com.tuya.smart.android.common.utils.WiFiUtil;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;

/**
 * Mode 0 goes to the BLE-assisted screen and mode 2 to the AP notice screen; any other value,
 * including the default 1, goes to the fast-config screen. Only mode 0 skips the "Wi-Fi must be
 * enabled" checks.
 */
public class EnterWifiActivity extends BaseActivity {

    private TextView            changeText;
    private TextView            confirmText; //确认键
    private TextView            nameNotice;
    private EditText            nameText;
    private EditText            pwdText;
    private ToggleButton statusPwdBtn; //密码
    /**
     * Each dialog is rebuilt on every call unless the previous instance is still showing, and
     * onDestroy dismisses any that are showing.
     */
    private Dialog              connectDialog, nameDialog, locationDialog, noticeDialog, wifiTypeDialog;

    /**
     * wifiId is set both when the name is read from the phone and when confirm is pressed; pwd is
     * set only on confirm. The token callbacks read both fields at callback time.
     */
    private String pwd, wifiId;
    private long   homeId;
    private int mode;
    private LoadingDialog loadingDialog;
    private SharedPreferences sharedPreferences;
    /**
     * Reset to false by onPause and by every network broadcast, and set back to true only by the
     * confirm button. While it is false, the show methods build their dialog but do not display
     * it, so a dialog built then is not showing and is rebuilt on the next call.
     */
    private boolean isShowDialog = true;//是否允许显示弹窗

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_wifi);
        // The home id defaults to 0 when absent and is passed unchanged to getActivatorToken.
        homeId = getIntent().getLongExtra("homeId", 0);
        mode = getIntent().getIntExtra("mode", 1);
        // The store is private to this app and keyed by network name plus BSSID; confirm writes to
        // it and getWifiName reads it back.
        sharedPreferences = getSharedPreferences(getPackageName(),Context.MODE_PRIVATE);
        initViews();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // The receiver stays registered until onDestroy, so network changes while paused still run
        // the permission check, but with dialogs suppressed.
        registerReceiver(netWorkReceiver, intentFilter);
    }

//    监听网络变化
    private BroadcastReceiver netWorkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Turns dialogs off first so a background network change refreshes the name field
            // without popping any prompt.
            isShowDialog = false;
            checkLocationPermissions();//网络变化，wifi名称也可能会变化
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including coming back from the Wi-Fi or location
        // settings opened by the dialogs, so the name field picks up any change made there.
        checkLocationPermissions();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Prompts built after the user leaves, for example by a broadcast, stay hidden until the
        // next confirm.
        isShowDialog = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(netWorkReceiver);
        if(loadingDialog!=null&&loadingDialog.isShowing()) loadingDialog.dismiss();
        if(locationDialog!=null&&locationDialog.isShowing()) locationDialog.dismiss();
        if(connectDialog!=null&&connectDialog.isShowing()) connectDialog.dismiss();
        if(nameDialog!=null&&nameDialog.isShowing()) nameDialog.dismiss();
        if(noticeDialog!=null&&noticeDialog.isShowing()) noticeDialog.dismiss();
        if(wifiTypeDialog!=null&&wifiTypeDialog.isShowing()) wifiTypeDialog.dismiss();
    }

    /**
     * Once true, requestPermission stops asking the system again. Only tapping the link in
     * nameNotice resets it, so a refused request is not repeated on each resume or broadcast.
     */
    private boolean requestPermission = false;//不再申请权限

    private void initViews() {
        loadingDialog = new LoadingDialog(this);
        nameText = findViewById(R.id.enter_wifi_name_edit);
        pwdText = findViewById(R.id.enter_wifi_pwd_edit);
        statusPwdBtn = findViewById(R.id.enter_wifi_pwd_dismiss);
        changeText = findViewById(R.id.enter_wifi_change);
        confirmText = findViewById(R.id.enter_wifi_confirm);
        nameNotice = findViewById(R.id.tv_wif_name_notice);

        statusPwdBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changing the transformation method moves the cursor, so the text length is taken
                // first and the cursor is put back at the end.
                String pwdText1 = pwdText.getText().toString();
                if (isChecked) {//显示明文
                    pwdText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {//隐藏密码
                    pwdText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                pwdText.setSelection(pwdText1.length());
            }
        });

        changeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        //输入完成，下一步，向涂鸦发起配网请求
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowDialog = true;//点击下一步，表示允许显示弹窗
                // Wi-Fi off blocks progress in every mode except BLE (mode 0); nothing is saved in
                // that case.
                if (!Utils.isWifiEnabled(getApplicationContext())&& mode!=0) {
                    showConnectWifiDialog();
                } else {
                    pwd = pwdText.getText().toString();
                    wifiId = nameText.getText().toString();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // The password is stored before it is checked, under the SSID joined with the
                    // current BSSID. A later visit on the same network therefore pre-fills it,
                    // even if it was empty or had a space.
                    editor.putString(wifiId + WiFiUtil.getBssid(EnterWifiActivity.this), pwd);
                    editor.commit();
                    // An empty password or one containing a space only raises a notice. Its
                    // continue button still leads on to the band check and goToConfig.
                    if (TextUtils.isEmpty(pwdText.getText().toString())) {
                        showNoticeDialog(getString(R.string.add_device_wifi_pwd_empty));
                    //wifi密码中间不能包含空格
                    }else if(pwdText.getText().toString().contains(" ")){
                        showNoticeDialog(getString(R.string.add_device_wifi_pwd_space));
                    }  else if (Utils.isWifiEnabled(getApplicationContext())) {
                        // With Wi-Fi on, a network that is not 2.4G gets a warning whose continue
                        // button still calls goToConfig.
                        if(Utils.isWifi24G(EnterWifiActivity.this)){
                            goToConfig();
                        }else{
                            show24GNoticeDialog();
                        }
                    } else {
                        // Reached only in mode 0 with Wi-Fi off, since other modes were stopped
                        // above.
                        goToConfig();
                    }
                }
            }
        });

        //拼接富文本
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The notice text and the settings label are joined; only the label part is made clickable
        // below.
        builder.append(getString(R.string.add_device_wifi_no_location_notice)+getString(R.string.add_device_wifi_loacatin_set));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                requestPermission = false;
                checkLocationPermissions();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                //不调用super，去掉下划线
                ds.setColor(getResources().getColor(R.color.personalBlueColor));
            }
        };
        nameNotice.setMovementMethod(LinkMovementMethod.getInstance());
        // The span starts at the notice length and ends at the joined length. If the notice is 20
        // chars and the label 4, the span covers chars 20 to 24, exactly the label.
        builder.setSpan(clickableSpan, getString(R.string.add_device_wifi_no_location_notice).length(), (getString(R.string.add_device_wifi_no_location_notice)+getString(R.string.add_device_wifi_loacatin_set)).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//加超文本
        nameNotice.setText(builder);
        // Without this, LinkMovementMethod paints a highlight over the link while it is pressed.
        nameNotice.setHighlightColor(Color.TRANSPARENT);//把点击时背景设为透明色
    }



    public void goBack(View view) {
        finish();
    }

    //获取手机当前连接的wifi名称,并在editText中显示
    private void getWifiName() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // With location permission missing or location off, the SSID returned may not be the real
        // name, which is why checkLocationPermissions only calls this once both are satisfied.
        wifiId = WiFiUtil.getCurrentSSID(wifiManager);
        nameText.setText(wifiId);
        nameText.setSelection(nameText.getText().length());

        // Uses the same SSID plus BSSID key that confirm writes, so a saved password returns only
        // for the same network name and access point; otherwise the field is cleared to "".
        String wifiPwd = sharedPreferences.getString(wifiId + WiFiUtil.getBssid(EnterWifiActivity.this),"");
        pwdText.setText(wifiPwd);
        pwdText.setSelection(pwdText.getText().length());
    }

    /**
     * 进入下一配网页面
     */
    private void goToConfig() {
        // An empty name stops here even if all earlier checks passed; the user can also type a
        // name by hand.
        if (TextUtils.isEmpty(nameText.getText().toString())) {
            showNameEmptyDialog();
        } else {
            // The three branches differ only in the screen opened with the token; the fast-config
            // branch does not pass homeId.
            if(mode == 0){
                getConfigBle();
            }else if(mode == 2){
                getConfigTokenAP();
            }
            else{
                getConfigTokenEZ();
            }
        }
    }

    /**
     * 获取配网所需参数：token
     */
    private void getConfigTokenAP() {
        loadingDialog.show();
        // The loading dialog stays up until one of the two callbacks runs.
        TuyaHomeSdk.getActivatorInstance().getActivatorToken(homeId, new ITuyaActivatorGetToken() {
            @Override
            public void onSuccess(String token) {
                // Dismissed only if still showing, because the activity may have been destroyed
                // and dismissed it in onDestroy.
                if(loadingDialog.isShowing()) loadingDialog.dismiss();
                Intent intent = new Intent(EnterWifiActivity.this, ApConfigNoticeActivity.class);
                intent.putExtra("homeId", homeId);
                intent.putExtra("wifiId", wifiId);
                intent.putExtra("pwd", pwd);
                intent.putExtra("token", token);
                startActivity(intent);
            }

            @Override
            public void onFailure(String s, String s1) {
                // The second failure string is shown to the user as the message; the first is not
                // used.
                loadingDialog.dismiss();
                Toast.makeText(EnterWifiActivity.this, s1, Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * 获取配网所需参数：token
     */
    private void getConfigTokenEZ() {
        loadingDialog.show();
        TuyaHomeSdk.getActivatorInstance().getActivatorToken(homeId, new ITuyaActivatorGetToken() {
            @Override
            public void onSuccess(String token) {
                if(loadingDialog.isShowing()) loadingDialog.dismiss();
                // Unlike the AP and BLE paths, homeId is not put into this intent.
                Intent intent = new Intent(EnterWifiActivity.this, BBQFastConfigActivity.class);
                //获取其他需要的参数
                intent.putExtra("wifiId", wifiId);
                intent.putExtra("pwd", pwd);
                intent.putExtra("token", token);
                startActivity(intent);
            }

            @Override
            public void onFailure(String s, String s1) {
                loadingDialog.dismiss();
                Toast.makeText(EnterWifiActivity.this, s1, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Ble配网
     */
    private void getConfigBle() {
        // Same token request as the other two paths; only the target screen and its extras differ.
        loadingDialog.show();
        TuyaHomeSdk.getActivatorInstance().getActivatorToken(homeId, new ITuyaActivatorGetToken() {
            @Override
            public void onSuccess(String token) {
                if(loadingDialog.isShowing()) loadingDialog.dismiss();
                Intent intent = new Intent(EnterWifiActivity.this, BBQBleAssistConfigActivity.class);
                intent.putExtra("homeId", homeId);
                intent.putExtra("wifiId", wifiId);
                intent.putExtra("pwd", pwd);
                intent.putExtra("token", token);
                startActivity(intent);
            }

            @Override
            public void onFailure(String s, String s1) {
                loadingDialog.dismiss();
                Toast.makeText(EnterWifiActivity.this, s1, Toast.LENGTH_LONG).show();
            }
        });
    }

    //    检查位置权限
    private void checkLocationPermissions() {
        // Checks run in order: Wi-Fi enabled (skipped for BLE), then location service on, then
        // runtime permission. Only the last step can fill the name field, and the link text stays
        // visible while location is off.
        if (!Utils.isWifiEnabled(getApplicationContext())&&mode!=0) showConnectWifiDialog();
        else if (!Utils.isLocServiceEnable(this)) {
            nameNotice.setVisibility(View.VISIBLE);
            showLocationTipDialog();
        } else {
            // Android 6.0 and above need runtime location permission before the SSID is read;
            // below that the install-time grant is enough.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //如果系统版本大于或等于6.0，动态申请权限
                requestPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
            } else {
                // Hides the link text because the name can now be read.
                nameNotice.setVisibility(View.GONE);
                getWifiName();
            }
        }
    }

    //申请权限
    private void requestPermission(String[] permission) {
        // Starts true, so an empty array counts as granted. The loop ends true only when every
        // permission is already granted and stops at the first one that is not.
        boolean isPermit = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //如果系统版本大于或等于6.0，动态申请权限
            for (int i = 0; i < permission.length; i++) {
                if (checkSelfPermission(permission[i]) == PackageManager.PERMISSION_GRANTED) {
                    isPermit = true;
                } else {
                    isPermit = false;
                    break;
                }
            }
            // With both permissions granted the notice is hidden and the name is read. Otherwise
            // the notice and its link stay visible, and the system dialog is requested at most
            // once per reset of the flag.
            if (isPermit) {
                nameNotice.setVisibility(View.GONE);
                getWifiName();
            } else {
                nameNotice.setVisibility(View.VISIBLE);
                if (!requestPermission) {//不再申请权限
                    requestPermission = true;
                    // The RQEUEST_LOCATION_PERMISSION must match the check in onRequestPermissionsResult, or
                    // the result is ignored.
                    requestPermissions(permission, RequestCode.RQEUEST_LOCATION_PERMISSION);
                }
            }
        }

    }

    /**
     * 申请权限结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isPermit = false;
        // Results for other request codes are ignored here, which is why the code passed in
        // requestPermissions must match this one.
        if (requestCode == RequestCode.RQEUEST_LOCATION_PERMISSION) {
            // An empty result array, for example after a cancelled request, changes nothing and
            // leaves the notice as it was.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0) {//如果系统版本大于或等于6.0，动态申请权限
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        isPermit = true;
                    } else {
                        isPermit = false;
                        break;
                    }
                }
                // Same all-granted rule as requestPermission: one denial keeps the link text
                // visible and the name unread.
                if (isPermit) {
                    nameNotice.setVisibility(View.GONE);
                    getWifiName();
                } else {
                    nameNotice.setVisibility(View.VISIBLE);
                }
            }
        }

    }


    //    没有打开位置，提示要打开位置
    private void showLocationTipDialog() {
        // Returns early while the previous prompt is still up, so repeated resumes and broadcasts
        // do not stack dialogs.
        if (locationDialog != null && locationDialog.isShowing()) return;
        locationDialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_config_wifi_location, null);
        locationDialog.setContentView(view);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int window_width = dm.widthPixels; // 得到屏幕宽度
        WindowManager.LayoutParams params = locationDialog.getWindow().getAttributes();
        // The dialog is sized to 80 percent of the screen width: on a 1080-pixel-wide screen, 1080
        // × 0.8 = 864 pixels.
        params.width = (int) (window_width * 0.8); // 宽度为屏幕80%
        locationDialog.getWindow().setAttributes(params);
        // Listeners are attached after the show call, so they are also set on a dialog that stays
        // hidden.
        if(isShowDialog) locationDialog.show();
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
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // FLAG_ACTIVITY_NEW_TASK launches the location settings in their own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // If no screen handles the location-settings action, the same intent is
                    // retried with the general settings action; a second failure is only printed.
                    intent.setAction(Settings.ACTION_SETTINGS);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //    wifi未连网
    private void showConnectWifiDialog() {
        if (connectDialog != null && connectDialog.isShowing()) return;
        connectDialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_no_connect_wifi, null);
        connectDialog.setContentView(view);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int window_width = dm.widthPixels; // 得到屏幕宽度
        WindowManager.LayoutParams params = connectDialog.getWindow().getAttributes();
        params.width = (int) (window_width * 0.8); // 宽度为屏幕80%
        connectDialog.getWindow().setAttributes(params);
        // The settings button dismisses the dialog, and onResume re-runs the checks when the user
        // returns.
        if(isShowDialog) connectDialog.show();
        connectDialog.findViewById(R.id.wifi_connect_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectDialog.dismiss();
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
    }

    //    空wifi名称弹窗
    private void showNameEmptyDialog() {
        if (nameDialog != null && nameDialog.isShowing()) return;
        nameDialog = new Dialog(this, R.style.NormalDialog);
        // Reuses the "no Wi-Fi" layout; its message and button text are replaced below, and its
        // button only dismisses.
        View view = View.inflate(this, R.layout.dialog_no_connect_wifi, null);
        nameDialog.setContentView(view);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int window_width = dm.widthPixels; // 得到屏幕宽度
        WindowManager.LayoutParams params = nameDialog.getWindow().getAttributes();
        params.width = (int) (window_width * 0.8); // 宽度为屏幕80%
        nameDialog.getWindow().setAttributes(params);
        // The texts are set after the show call, on the same views, so the shown dialog still
        // displays them.
        if(isShowDialog)  nameDialog.show();
        TextView textViewContent = nameDialog.findViewById(R.id.connect_notice_content);
        TextView textViewConfirm = nameDialog.findViewById(R.id.wifi_connect_go);
        textViewContent.setText(getString(R.string.add_device_wifi_name_empty));
        textViewConfirm.setText(getString(R.string.normal_confirm));
        nameDialog.findViewById(R.id.wifi_connect_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameDialog.dismiss();
            }
        });
    }


    //    密码提示对话框
    private void showNoticeDialog(String content) {
        // The content string is set into a fresh dialog each time, but a call made while an
        // earlier notice is showing is dropped with its message.
        if (noticeDialog != null && noticeDialog.isShowing()) return;
        noticeDialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_wifi_config_notice, null);
        noticeDialog.setContentView(view);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int window_width = dm.widthPixels; // 得到屏幕宽度
        WindowManager.LayoutParams params = noticeDialog.getWindow().getAttributes();
        params.width = (int) (window_width * 0.8); // 宽度为屏幕80%
        noticeDialog.getWindow().setAttributes(params);
        if(isShowDialog)  noticeDialog.show();
        TextView textViewContent = noticeDialog.findViewById(R.id.wifi_notice_content);
        textViewContent.setText(content);
        noticeDialog.findViewById(R.id.wifi_notice_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
            }
        });
        // Continue runs the same band check as the confirm button, so a password warning can still
        // lead to the 2.4G warning before goToConfig.
        noticeDialog.findViewById(R.id.wifi_notice_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
                // The BLE path with Wi-Fi off skips the band check and goes straight to
                // goToConfig.
                if (Utils.isWifiEnabled(getApplicationContext())) {
                    if(Utils.isWifi24G(EnterWifiActivity.this)){
                        goToConfig();//继续配网
                    }else{
                        show24GNoticeDialog();
                    }
                } else {
                    goToConfig();//继续配网
                }
            }
        });
    }


    //    非2.4G wifi,显示对话框
    private void show24GNoticeDialog() {
        if (wifiTypeDialog != null && wifiTypeDialog.isShowing()) return;
        wifiTypeDialog = new Dialog(this, R.style.NormalDialog);
        // Reuses the password-notice layout; the back button is relabelled with the settings text
        // and opens the Wi-Fi settings instead of only closing.
        View view = View.inflate(this, R.layout.dialog_wifi_config_notice, null);
        wifiTypeDialog.setContentView(view);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int window_width = dm.widthPixels; // 得到屏幕宽度
        WindowManager.LayoutParams params = wifiTypeDialog.getWindow().getAttributes();
        params.width = (int) (window_width * 0.8); // 宽度为屏幕80%
        wifiTypeDialog.getWindow().setAttributes(params);
        if(isShowDialog)  wifiTypeDialog.show();
        TextView textViewContent = wifiTypeDialog.findViewById(R.id.wifi_notice_content);
        TextView textViewBack = wifiTypeDialog.findViewById(R.id.wifi_notice_back);
        TextView textViewCon = wifiTypeDialog.findViewById(R.id.wifi_notice_continue);

        textViewContent.setText(getString(R.string.add_device_wifi_only_24g));
        // This button takes the same settings label as the clickable part of nameNotice.
        textViewBack.setText(getString(R.string.add_device_wifi_loacatin_set));
        textViewCon.setText(getString(R.string.normal_continue));

        wifiTypeDialog.findViewById(R.id.wifi_notice_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiTypeDialog.dismiss();
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        // Continue accepts a non-2.4G network and goes on to goToConfig, which still requires a
        // non-empty name.
        wifiTypeDialog.findViewById(R.id.wifi_notice_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiTypeDialog.dismiss();
                goToConfig();
            }
        });
    }

}
