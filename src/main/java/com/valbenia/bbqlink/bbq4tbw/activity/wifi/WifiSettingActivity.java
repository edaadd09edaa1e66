/*
 * A settings screen for a device bound through the Tuya home SDK. On each resume it shows the
 * logged-in user's account, region and timezone. It then finds or creates the user's first home
 * and scans that home's devices for the one whose data point "106" matches the address of the
 * device held by Bbq4tBwBean, unbinding every other device it meets. A full-screen overlay stays
 * up until that match is found, and the device rows and the sign-out text act only while the
 * overlay is gone. The overlay's buttons link a device, log in, log out or leave. A push switch
 * keeps the account's push flag in step with the system notification permission.
 */
package com.valbenia.bbqlink.bbq4tbw.activity.wifi;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.activity.BaseActivity;
import com.valbenia.bbqlink.base.base.bean.BeanCountry;
import com.valbenia.bbqlink.base.base.eventbus.MessageEvent;
import com.valbenia.bbqlink.base.base.utils.Utils;
import com.valbenia.bbqlink.base.base.widget.LoadingDialog;
import com.valbenia.bbqlink.base.login.LoginActivity;
import com.valbenia.bbqlink.bbq4tbw.activity.wifi.config.BBQConfigNoticeActivity;
import com.valbenia.bbqlink.bbq4tbw.bean.Bbq4tBwBean;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.push.PushStatusBean;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class WifiSettingActivity extends BaseActivity {

    private TextView tvInfoPhone;
    private TextView tvInfoRegion;
    private TextView tvInfoTimezone;
    private TextView tvDevId;
    private RelativeLayout infoLayout;
    private RelativeLayout timezoneLayout;
    private RelativeLayout changeLayout;
    /**
     * Shown while no matching device is bound. Click handlers for device actions test for GONE, so
     * they do nothing while it is visible.
     */
    private RelativeLayout overlayLayout;
    private TextView removeText;
    private TextView signOutText;
    private ImageView pushImage;
    private TextView confirmText;
    private TextView exitText;
    private TextView logoutText;
    private ImageView statusImage;

    /**
     * The matching device found by initTuyaDevice. It is null until then and is reset to null at
     * the start of each scan, so every action that needs a device ID checks it first.
     */
    private DeviceBean deviceBean;
    private String infoPhone;
    private String infoTimezone;
    private String infoRegion;
    /**
     * The account's dial code, which getRegion compares with each country code. It must be
     * assigned before getRegion is called.
     */
    private String infoPhoneCode;

    private LoadingDialog loadingDialog;
    /**
     * The last known account push flag, taken from getPushStatus or from a confirmed
     * setPushSwitch. The switch image can still show off while this is true, if the system blocks
     * notifications.
     */
    private boolean isPush;
    /**
     * The home picked or created by getDeviceData. It stays zero until that query finishes, and it
     * is passed to the setup screen as the "homeId" extra.
     */
    private long homeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_setting);
        // Created once here, then shown by getDeviceData and dismissed on every success and error
        // path of the home and device queries.
        loadingDialog = new LoadingDialog(this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume rather than once in onCreate, so returning from the timezone, login
        // or setup screens reloads the account details and rescans the devices.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog that getDeviceData may have left showing if the activity ends before the
        // query answers.
        loadingDialog.dismiss();
    }

    private void initViews() {
        tvInfoPhone = findViewById(R.id.tv_wifi_account);
        tvInfoRegion = findViewById(R.id.tv_wifi_region);
        tvInfoTimezone = findViewById(R.id.tv_wifi_timezone);
        tvDevId = findViewById(R.id.tv_wifi_devid);
        timezoneLayout = findViewById(R.id.rl_wifi_timezone);
        changeLayout = findViewById(R.id.rl_wifi_change_network);
        infoLayout = findViewById(R.id.rl_wifi_device_info);
        overlayLayout = findViewById(R.id.rl_overlay);
        removeText = findViewById(R.id.tv_device_remove);
        signOutText = findViewById(R.id.tv_account_sign_out);
        confirmText = findViewById(R.id.tv_wifi_setting_confirm);
        exitText = findViewById(R.id.tv_wifi_setting_exit);
        logoutText = findViewById(R.id.tv_wifi_setting_logout);
        statusImage = findViewById(R.id.iv_wifi_status);
        pushImage = findViewById(R.id.iv_push_switch);
        pushImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There are three cases. If push is on and notifications are allowed, push is
                // turned off. If notifications are allowed and push is off, push is turned on. If
                // the system blocks notifications, the system settings open whatever isPush holds.
                if(isPush && isNotificationEnabled(WifiSettingActivity.this)) {
                    setPushSwitch(false);
                } else {
                    if(isNotificationEnabled(WifiSettingActivity.this)) {
                        setPushSwitch(true);
                    } else {
                        gotoSet(WifiSettingActivity.this);
                    }
                }
            }
        });
        timezoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visibility test stops this row, and the ones below it, from acting until
                // initTuyaDevice has found a device and hidden the overlay.
                if (overlayLayout.getVisibility() == View.GONE) {
                    Intent intent = new Intent(WifiSettingActivity.this, TimeZoneSettingActivity.class);
                    WifiSettingActivity.this.startActivity(intent);
                }
            }
        });
        changeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (overlayLayout.getVisibility() == View.GONE) {
                    if (deviceBean != null && deviceBean.getDevId() != null) {
                        // Changing network first unbinds the current device, and only when that
                        // succeeds does it open the setup screen with the current home. A failed
                        // unbind leaves the user on this screen.
                        TuyaHomeSdk.newDeviceInstance(deviceBean.getDevId()).removeDevice(new IResultCallback() {
                            @Override
                            public void onError(String code, String error) {

                            }

                            @Override
                            public void onSuccess() {
                                Intent intent = new Intent(WifiSettingActivity.this, BBQConfigNoticeActivity.class);
                                intent.putExtra("homeId", homeId);
                                WifiSettingActivity.this.startActivity(intent);
                            }
                        });
                    }
                }
            }
        });
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (overlayLayout.getVisibility() == View.GONE) {
                    if (deviceBean != null && deviceBean.getDevId() != null) {
                        Intent intent = new Intent(WifiSettingActivity.this, DeviceInfoActivity.class);
                        intent.putExtra("devId", deviceBean.getDevId());
                        WifiSettingActivity.this.startActivity(intent);
                    }
                }
            }
        });
        removeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (overlayLayout.getVisibility() == View.GONE) {
                    if (deviceBean != null && deviceBean.getDevId() != null) {
                        // The screen closes only after the SDK reports the device unbound.
                        TuyaHomeSdk.newDeviceInstance(deviceBean.getDevId()).removeDevice(new IResultCallback() {
                            @Override
                            public void onError(String code, String error) {

                            }

                            @Override
                            public void onSuccess() {
                                finish();
                            }
                        });
                    }
                }
            }
        });
        signOutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (overlayLayout.getVisibility() == View.GONE) {
                    // After a successful logout, the Firebase instance ID is deleted, a
                    // MessageEvent of type 3 is posted on the default EventBus for its
                    // subscribers, and the screen closes. A failed logout changes nothing here.
                    TuyaHomeSdk.getUserInstance().logout(new ILogoutCallback() {
                        @Override
                        public void onSuccess() {
                            try {
                                FirebaseInstanceId.getInstance().deleteInstanceId();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            MessageEvent messageEvent = new MessageEvent();
                            messageEvent.setEventType(3);
                            EventBus.getDefault().post(messageEvent);
                            finish();
                        }

                        @Override
                        public void onError(String code, String error) {

                        }
                    });
                }
            }
        });
        logoutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does the same logout steps as signOutText but is not gated by the overlay.
                // initData hides it when logged out, and initTuyaDevice shows it when no device
                // matches.
                TuyaHomeSdk.getUserInstance().logout(new ILogoutCallback() {
                    @Override
                    public void onSuccess() {
                        try {
                            FirebaseInstanceId.getInstance().deleteInstanceId();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        MessageEvent messageEvent = new MessageEvent();
                        messageEvent.setEventType(3);
                        EventBus.getDefault().post(messageEvent);
                        finish();
                    }

                    @Override
                    public void onError(String code, String error) {

                    }
                });
            }
        });
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button serves both states: logged in, it starts device setup for the stored
                // homeId, and otherwise it opens login. initData and initTuyaDevice set its label
                // to match.
                if(TuyaHomeSdk.getUserInstance().isLogin()){
                    Intent intent = new Intent(WifiSettingActivity.this, BBQConfigNoticeActivity.class);
                    intent.putExtra("homeId", homeId);
                    WifiSettingActivity.this.startActivity(intent);
                } else {
                    Intent intent = new Intent(WifiSettingActivity.this, LoginActivity.class);
                    WifiSettingActivity.this.startActivity(intent);
                }
            }
        });
        exitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        if(TuyaHomeSdk.getUserInstance().isLogin()) {
            // The overlay is shown first in both branches. Only initTuyaDevice hides it, once a
            // matching device has been found.
            overlayLayout.setVisibility(View.VISIBLE);
            User user = TuyaHomeSdk.getUserInstance().getUser();
            if (user != null) {
                this.infoPhone = user.getMobile();
                this.infoPhoneCode = user.getPhoneCode();
                // Depends on infoPhoneCode, assigned just above.
                this.infoRegion = getRegion();
                this.infoTimezone = user.getTimezoneId();
                // Accounts without a mobile number show their email instead. If both are empty,
                // the view keeps whatever text it had.
                if (TextUtils.isEmpty(this.infoPhone)) {
                    this.infoPhone = user.getEmail();
                }
                if (!TextUtils.isEmpty(this.infoPhone)) {
                    tvInfoPhone.setText(this.infoPhone);
                }
                if (this.infoRegion != null) {
                    tvInfoRegion.setText(this.infoRegion);
                }
                if (this.infoTimezone != null) {
                    tvInfoTimezone.setText(this.infoTimezone);
                }
            }
            getDeviceData();
        } else {
            confirmText.setText(getString(R.string.device_bbq_wifi_sign));
            logoutText.setVisibility(View.GONE);
            overlayLayout.setVisibility(View.VISIBLE);
        }
        // The push flag is read whether or not the user is logged in. The switch shows on only
        // when the flag is "1" and the app may post notifications.
        TuyaHomeSdk.getPushInstance().getPushStatus(new ITuyaResultCallback<PushStatusBean>() {
            @Override
            public void onSuccess(PushStatusBean result) {
                if(result.getIsPushEnable().equals("1")) {
                    isPush = true;
                } else {
                    isPush = false;
                }
                if(isNotificationEnabled(WifiSettingActivity.this)) {
                    if(isPush) {
                        pushImage.setImageResource(R.mipmap.family_switch_on);
                    } else {
                        pushImage.setImageResource(R.mipmap.family_switch_off);
                    }
                } else {
                    pushImage.setImageResource(R.mipmap.family_switch_off);
                }

            }

            @Override
            public void onError(String errorCode, String errorMessage) {

            }
        });
    }

    private void getDeviceData() {
        // Stays visible across both asynchronous steps, the home list and then the home detail,
        // until one of them finishes or fails.
        loadingDialog.show();
        TuyaHomeSdk.getHomeManagerInstance().queryHomeList(new ITuyaGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> homeBeans) {
                if(homeBeans.size() == 0) {
                    // An account with no homes gets one named "home" with zero coordinates and an
                    // empty room list, so there is always a homeId to scan and to hand to setup.
                    TuyaHomeSdk.getHomeManagerInstance().createHome("home", 0, 0, null, new ArrayList<>(), new ITuyaHomeResultCallback() {
                        @Override
                        public void onSuccess(HomeBean bean) {
                            homeId = bean.getHomeId();
                            initTuyaDevice(homeId);
                        }

                        @Override
                        public void onError(String errorCode, String error) {
                            loadingDialog.dismiss();
                            Toast.makeText(WifiSettingActivity.this, error, Toast.LENGTH_SHORT).show();
                        }

                    });
                } else {
                    // When there are several homes, only the first in the returned list is used.
                    homeId = homeBeans.get(0).getHomeId();
                    initTuyaDevice(homeId);
                }
            }

            @Override
            public void onError(String errorCode, String error) {
                // A failed home query leaves deviceBean as it was and the overlay visible.
                loadingDialog.dismiss();
                Toast.makeText(WifiSettingActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initTuyaDevice(long homeId) {
        TuyaHomeSdk.newHomeInstance(homeId).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                loadingDialog.dismiss();
                // The reset drops a device matched on an earlier resume if it is no longer in this
                // home's list.
                deviceBean = null;
                for(int index = 0; index < bean.getDeviceList().size(); index++) {
                    // A device qualifies only if data point "106" exists and its text is exactly
                    // 12 characters long. Every other device in the home is unbound further down.
                    if(bean.getDeviceList().get(index).getDps().get("106") != null && bean.getDeviceList().get(index).getDps().get("106").toString().length() == 12) {
                        String macHex = bean.getDeviceList().get(index).getDps().get("106").toString();
                        // reverse the byte order of the hex string
                        String mac = "";
                        // Copies two-character pairs starting from the end, so "a1b2c3d4e5f6"
                        // becomes "f6e5d4c3b2a1".
                        for (int i = 0; i <macHex.length()/2; i++) {
                            mac += macHex.substring(macHex.length() - (i+1)*2, macHex.length() - i*2);
                        }
                        // Upper-casing and then putting a colon after each pair that has another
                        // character behind it turns "f6e5d4c3b2a1" into "F6:E5:D4:C3:B2:A1", which
                        // is compared with the stored device's address. If several devices match,
                        // the last one in the list is kept.
                        if (mac.toUpperCase().replaceAll("(\\w{2})(?=.)", "$1:").equals(Bbq4tBwBean.getDeviceBean().getAddress())) {
                            deviceBean = bean.getDeviceList().get(index);
                        } else {
                            // The unbind is started without waiting for its result, so the screen
                            // below updates before these removals finish.
                            TuyaHomeSdk.newDeviceInstance(bean.getDeviceList().get(index).getDevId()).removeDevice(new IResultCallback() {
                                @Override
                                public void onError(String code, String error) {

                                }

                                @Override
                                public void onSuccess() {

                                }
                            });
                        }
                    } else {
                        // Devices without a usable "106" value are unbound in the same
                        // fire-and-forget way.
                        TuyaHomeSdk.newDeviceInstance(bean.getDeviceList().get(index).getDevId()).removeDevice(new IResultCallback() {
                            @Override
                            public void onError(String code, String error) {

                            }

                            @Override
                            public void onSuccess() {

                            }
                        });
                    }
                }
                // With no match, the screen shows the offline icon and the link label, and the
                // logout text and overlay stay visible. With a match, it shows the online icon and
                // the device ID and lifts the overlay.
                if(deviceBean == null)  {
                    statusImage.setImageResource(R.mipmap.icon_somker_wifi_status_offline);
                    confirmText.setText(getString(R.string.device_bbq_wifi_link));
                    logoutText.setVisibility(View.VISIBLE);
                    overlayLayout.setVisibility(View.VISIBLE);
                } else {
                    statusImage.setImageResource(R.mipmap.icon_somker_wifi_status_online);
                    tvDevId.setText(deviceBean.getDevId());
                    overlayLayout.setVisibility(View.GONE);
                }
            }
            @Override
            public void onError(String errorCode, String error) {
                loadingDialog.dismiss();
                Toast.makeText(WifiSettingActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Collects the English name of each default country whose code equals infoPhoneCode and joins
     * them with " & " when several share a code. For example, entries X and Y both with code "1"
     * give "X & Y". Returns null when no entry matches, and the caller then leaves the region view
     * unchanged.
     */
    private String getRegion() {
        String region = null;
        ArrayList<BeanCountry> countrys = Utils.getDefaultCountryData();
        for(int i = 0; i < countrys.size(); i ++){
            if(countrys.get(i).getCode().equals(infoPhoneCode)) {
                if(region == null) {
                    region = countrys.get(i).getEnglish();
                } else {
                    region = region + " & " + countrys.get(i).getEnglish();
                }
            }
        }
        return region;
    }

    /**
     * Reads the app's post-notification op through reflection, calling AppOpsManager's
     * checkOpNoThrow with the OP_POST_NOTIFICATION value, the app's uid and its package. The
     * result is true only for MODE_ALLOWED. Any reflection failure is printed and counted as not
     * enabled.
     */
    private boolean isNotificationEnabled(Context context) {

        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // OP_POST_NOTIFICATION is static, so the object passed to get is ignored.
            int value = (int) opPostNotificationValue.get(Integer.class);
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void gotoSet(Context context) {
        Intent intent = new Intent();

        // Oreo and later use the app notification screen with EXTRA_APP_PACKAGE. From Lollipop up
        // to Oreo, the same action takes "app_package" and "app_uid" extras. Older versions fall
        // back to the general app details page for this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);

        } else {

            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));

        }
        // NEW_TASK lets the intent start from a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    private void setPushSwitch(final boolean open) {
        // isPush and the switch image change only after the SDK confirms the new state, so a
        // failed request leaves both as they were.
        TuyaHomeSdk.getPushInstance().setPushStatus(open, new ITuyaDataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if(open) {
                    isPush = true;
                    pushImage.setImageResource(R.mipmap.family_switch_on);
                } else {
                    isPush = false;
                    pushImage.setImageResource(R.mipmap.family_switch_off);
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {

            }
        });
    }
}
