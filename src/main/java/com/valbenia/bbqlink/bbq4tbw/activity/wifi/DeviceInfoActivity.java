/*
 * Shows identity and network details for the device named by the "devId" extra. The id and time
 * zone come from the SDK's cached device bean, the Wi-Fi signal strength from a device query, and
 * the IP and MAC from the "tuya.m.device.get" API call. Both remote results arrive through
 * callbacks that write straight into their text views, and failures leave those fields as they
 * were. All of this, including the copy button, is set up only when a cached bean exists for the
 * id.
 */
package com.valbenia.bbqlink.bbq4tbw.activity.wifi;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.activity.BaseActivity;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IRequestCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.api.WifiSignalListener;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Des:设备信息
 */
public class DeviceInfoActivity extends BaseActivity {
    private TextView devIdText;
    private TextView ipText;
    private TextView macText;
    private TextView timezoneText;
    private TextView signalText;
    private TextView copyText;
    private String devId;
    private ITuyaDevice mDevice;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_device_info);
        devIdText = (TextView) findViewById(R.id.tv_dev_info_devid);
        ipText = (TextView) findViewById(R.id.tv_dev_info_devip);
        macText = (TextView) findViewById(R.id.tv_dev_info_devmac);
        timezoneText = (TextView) findViewById(R.id.tv_dev_info_dev_timezone);
        signalText = (TextView) findViewById(R.id.tv_dev_info_dev_signal);
        copyText = (TextView) findViewById(R.id.tv_copy_devid);
        devId = getIntent().getStringExtra("devId");
        DeviceBean deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        // The handle is created whether or not the bean is found, and onDestroy releases it
        // whenever it is non-null.
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        if (deviceBean!=null){
            devIdText.setText(devId);
            // Concatenating with "" turns a null time zone into the text "null" instead of
            // throwing.
            timezoneText.setText(deviceBean.getTimezoneId()+"");
            mDevice.requestWifiSignal(new WifiSignalListener() {
                @Override
                public void onSignalValueFind(String s) {
                    // The signal value arrives as a string and is shown with "dBm" appended.
                    signalText.setText(s+"dBm");
                }

                @Override
                public void onError(String s, String s1) {

                }
            });
            Map<String,Object> map = new HashMap<>();
            map.put("devId",devId);
            // The only parameter is the device id. The response is treated as a Map whose "ip" and
            // "mac" entries must be present for toString to succeed.
            TuyaHomeSdk.getRequestInstance().requestWithApiName("tuya.m.device.get", "1.0" ,map, new IRequestCallback() {
                @Override
                public void onSuccess(Object o) {
                    ipText.setText(((Map)o).get("ip").toString());
                    macText.setText(((Map)o).get("mac").toString());
                }

                @Override
                public void onFailure(String s, String s1) {

                }
            });

            copyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //系统剪切板管理
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    //设置文本剪辑
                    ClipData vData = ClipData.newPlainText("DevId", devId);
                    // Puts the device id on the system clipboard as plain text labelled "DevId".
                    clipboardManager.setPrimaryClip(vData);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDevice != null) {
            mDevice.onDestroy();
        }
    }

    /**
     * 返回上一页
     * @param view
     */
    public void goBack(View view) {
        // Takes a View so it can act as a click handler.
        finish();
    }
}
