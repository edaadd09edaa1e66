/*
 * Notice screen shown before pairing a BLE thermometer: it shows the icon for the device type
 * passed in, checks location access, and its next button opens the matching config screen. The
 * intent extras "devType" and "probeSum" are read in onCreate and forwarded unchanged. The
 * location check runs on create. Missing permissions or a disabled location service lead to a tip
 * dialog, whose confirm button either asks for both location permissions or opens system settings.
 * onRequestPermissionsResult then sends the user to settings if permissions were granted but the
 * service is still off.
 */
package com.valbenia.bbqlink.base.base.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.utils.RequestCode;
import com.valbenia.bbqlink.base.base.utils.Utils;
import com.valbenia.bbqlink.bbq4tbw.activity.BBQ4bwBleConfigActivity;
import com.valbenia.bbqlink.bgbt1x.activity.BBQ1xBleConfigActivity;
import com.valbenia.bbqlink.ibt4r.activity.IBT4rBleConfigActivity;
import com.valbenia.bbqlink.iht2pb.activity.activity.IHT2pbBleConfigActivity;

public class BleBBQConfigNoticeActivity extends BaseActivity {

    private TextView nextText;
    private ImageView iconImage;
    /**
     * Model string from the launching intent, which picks both the icon and the next screen.
     */
    private String devType;
    private int probeSum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_config_notice);
        nextText = findViewById(R.id.tv_add_bbq_next);
        iconImage = findViewById(R.id.iv_device_icon);
        // Defaults to 1 when the extra is absent.
        probeSum = getIntent().getIntExtra("probeSum", 1);
        devType = getIntent().getStringExtra("devType");

        // A missing or unrecognized type leaves the icon unchanged.
        if (devType != null) {
            if (devType.equals("BBQ-4BW")) {
                iconImage.setImageResource(R.mipmap.device_4t_bw);
            } else if (devType.equals("BG-BT1X")) {
                iconImage.setImageResource(R.mipmap.icon_bg_bt1x);
            } else if (devType.equals("IBT-4RT")) {
                iconImage.setImageResource(R.mipmap.device_ibt_4r);
            } else if (devType.equals("IHT-2PB")) {
                iconImage.setImageResource(R.mipmap.icon_iht_2xp);
            } else if (devType.equals("IBT-24S")) {
                iconImage.setImageResource(R.mipmap.device_ibt_24s);
            }
        }

        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;

                if (devType.equals("BBQ-4BW")) {
                    intent = new Intent(BleBBQConfigNoticeActivity.this, BBQ4bwBleConfigActivity.class);
                } else if (devType.equals("BG-BT1X")) {
                    intent = new Intent(BleBBQConfigNoticeActivity.this, BBQ1xBleConfigActivity.class);
                } else if (devType.equals("IBT-4RT")) {
                    intent = new Intent(BleBBQConfigNoticeActivity.this, IBT4rBleConfigActivity.class);
                } else if (devType.equals("IHT-2PB")) {
                    intent = new Intent(BleBBQConfigNoticeActivity.this, IHT2pbBleConfigActivity.class);
                } else if (devType.equals("IBT-24S")) {
                    // IBT-24S is sent to the same config activity as IBT-4RT.
                    intent = new Intent(BleBBQConfigNoticeActivity.this, IBT4rBleConfigActivity.class);
                }
                intent.putExtra("devType", devType);
                intent.putExtra("probeSum", probeSum);
                startActivity(intent);
                // Finishing here means pressing back on the config screen skips this notice.
                finish();
            }
        });
        // Called from onCreate, so the check repeats only when the screen is created again.
        checkLocationPermissions();
    }

    public void goBack(View view) {
        finish();
    }

    private void checkLocationPermissions() {
        requestPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
    }

    /**
     * Before M, location permissions come with the install, so only the service state is checked.
     * From M on, one missing permission is enough to show the permission variant of the dialog,
     * which then asks for both.
     */
    private void requestPermission(String[] permissions) { // check devices are hava the permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean per = true;
            for (int i = 0; i < permissions.length; i++) {
                if (checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    per = false;
                    break;
                }
            }
            if (per) {
                if (!Utils.isLocServiceEnable(this)) {
                    showLocationTipDialog(false);// check open the location service
                }
            } else {
                showLocationTipDialog(true); // request permission
            }
        } else {
            if (!Utils.isLocServiceEnable(this)) {
                showLocationTipDialog(false); // check open the location service
            }
        }
    }

    /**
     * Opens location source settings, falling back to the general settings screen if no activity
     * handles that; a failure of the fallback is only logged.
     */
    private void goGoSetLocService() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent); // to location service settings
        } catch (ActivityNotFoundException e) {
            intent.setAction(Settings.ACTION_SETTINGS);
            try {
                startActivity(intent); // to system settings
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Matches the request code used by the dialog's permission request, and the version check
        // mirrors the one guarding requestPermissions.
        if (requestCode == RequestCode.RQEUEST_LOCATION_PERMISSION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // An empty result, given when the request was interrupted, is ignored.
            if (grantResults.length > 0) {
                boolean haveAllPermission = true;
                for (int i : grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        haveAllPermission = false;
                        break;
                    }
                }
                // If any permission was denied, nothing further happens; the dialog does not
                // reappear until the check runs again.
                if (haveAllPermission) {
                    if (!Utils.isLocServiceEnable(this)) {
                        goGoSetLocService();
                    }
                }
            }
        }
    }

    /**
     * noPermission selects the confirm action: true asks for the permissions, false opens location
     * settings. Only the width is set, to 80% of the screen (864 px on a 1080 px wide screen), and
     * the height is left as is.
     */
    private void showLocationTipDialog(boolean noPermission) {
        Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_config_wifi_location, null);
        dialog.setContentView(view);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics d = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(d);
        int width = d.widthPixels;
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        params.width = (int) (width * 0.8);
        dialog.getWindow().setAttributes(params);
        dialog.show();
        view.findViewById(R.id.wifi_location_cancel).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.wifi_location_confirm).setOnClickListener(v -> {
            dialog.dismiss();
            if (noPermission) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, RequestCode.RQEUEST_LOCATION_PERMISSION);
                }
            } else {
                // Rechecked at tap time because the service may have been switched on while the
                // dialog was open.
                if (!Utils.isLocServiceEnable(this)) {
                    goGoSetLocService();
                }
            }
        });
    }
}
