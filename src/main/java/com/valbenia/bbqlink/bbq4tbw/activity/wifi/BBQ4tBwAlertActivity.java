/*
 * Shows a full-screen alarm that lists the probes raising alerts for one device, plays a looping
 * alarm sound while the screen is visible, and keeps the list in step with the device's data-point
 * pushes. The device id and the first alert list come in through the intent, and the activity
 * registers itself as that device's listener. The dialog is sized to the number of entries. Each
 * push carrying data point "13" rebuilds the list by bit mask from the shared probe beans. The
 * screen closes when no alerts remain or when the clear button sends data point "105" with value
 * 15, and the back key is swallowed so it cannot be left any other way.
 */
package com.valbenia.bbqlink.bbq4tbw.activity.wifi;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.activity.BaseActivity;
import com.valbenia.bbqlink.base.base.utils.DeviceUtils;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.bbq4tbw.adapter.Bbq4tBwAlertAdapter;
import com.valbenia.bbqlink.bbq4tbw.bean.Bbq4tBwBean;
import com.valbenia.bbqlink.bbq4tbw.bean.ProbeBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;

import java.util.List;

public class BBQ4tBwAlertActivity extends BaseActivity implements IDevListener {
    private ListView listView;
    private List<ProbeBean> alertList;
    private Bbq4tBwAlertAdapter alertAdapter;
    private TextView clearText;
    private String devId;
    private ITuyaDevice mDevice;
    private MediaPlayer mediaPlayer;
    private RelativeLayout alertLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_bbq4t_bw_alert);
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player is created lazily and kept across pause and resume, so coming back to the
        // screen continues the same looping sound instead of starting a second player.
        // MediaPlayer.create returns null when the resource cannot be prepared, which is why a
        // second check follows.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(this, R.raw.alarm_sound);
        }
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(true);
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregister the listener before destroying the device handle so that no data-point
        // callbacks reach this finished activity.
        if (mDevice!=null){
            mDevice.unRegisterDevListener();
            mDevice.onDestroy();
        }
        if (mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer=null;
        }
    }

    /**
     * 初始化View
     */
    private void initViews() {
        listView = (ListView) findViewById(R.id.bbq_alert_list);
        clearText = (TextView) findViewById(R.id.tv_alert_clear);
        alertLayout = (RelativeLayout) findViewById(R.id.rl_alert_dialog);
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes value 15 to data point "105" and closes at once, without waiting for the
                // device to acknowledge.
                DeviceUtils.sendCommand("105", Integer.valueOf(15), mDevice);
                finish();
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        devId = getIntent().getStringExtra("devId");
        // A missing extra leaves the list null, in which case setListHeight keeps the layout's own
        // height.
        alertList = (List<ProbeBean>) getIntent().getSerializableExtra("alertList");
        alertAdapter = new Bbq4tBwAlertAdapter(this,alertList);
        listView.setAdapter(alertAdapter);
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        if (mDevice != null) {
            mDevice.registerDevListener(this);
        }
        setListHeight();
    }

    /**
     * 设置报警信息弹框予以
     */
    private void setListHeight(){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) alertLayout.getLayoutParams();
        if (alertList!=null && alertList.size()!=0){
            // Each entry adds 100dp, plus a base of 60dp and 10dp per entry, converted in two
            // parts. For example, three alerts give 300dp + 90dp = 390dp in pixels. An empty list
            // applies the params unchanged.
            params.height = alertList.size()*StringUtils.dpToPx(BBQ4tBwAlertActivity.this,100)
                    +StringUtils.dpToPx(BBQ4tBwAlertActivity.this,60+alertList.size()*10);
        }
        alertLayout.setLayoutParams(params);

    }

    /**
     * 屏蔽返回键
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming back means the alarm can only be left through clear or through the alerts
        // stopping.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDevInfoUpdate(String devId) {

    }

    @Override
    public void onDpUpdate(String devId, String dpStr) {
        // Pushes for other devices are ignored.
        if (devId.equals(this.devId)) {
            JSONObject jsonObject = JSONObject.parseObject(dpStr);
            if (jsonObject.containsKey("13")){
                alertList.clear();
                // Bit (probeNum - 1) of data point 13 marks a probe in alarm. For example, value 5
                // selects probes 1 and 3: 5>>0 is 5 (odd), 5>>1 is 2 (even), and 5>>2 is 1 (odd).
                int alertCode = Integer.valueOf(jsonObject.get("13").toString());
                for (int i=0;i<Bbq4tBwBean.getDeviceBean().getProbeBeans().size();i++){
                    if ((alertCode >>(Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).getProbeNum()-1))%2!=0){
                        alertList.add(Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i));
                }
            }
        }
            // Runs on every push for this device, even one without "13". It swaps each entry for
            // the shared bean with the same probe number, so the adapter shows that bean's latest
            // values.
            for (int i=0;i<Bbq4tBwBean.getDeviceBean().getProbeBeans().size();i++){
                for (int j=0;j<alertList.size();j++){
                    if (Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).getProbeNum()
                            == alertList.get(j).getProbeNum()){
                        alertList.set(j,Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i));
                    }
                }
            }

            // When no probe is left in alarm the screen closes itself. The adapter is still
            // notified before finish takes effect.
            if (alertList.size()==0){
                finish();
            }
            alertAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRemoved(String devId) {

    }

    @Override
    public void onStatusChanged(String devId, boolean online) {

    }

    @Override
    public void onNetworkStatusChanged(String devId, boolean status) {

    }
}
