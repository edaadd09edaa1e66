/*
 * Shows a list of alerting probes in a dialog whose width is 90% of the screen and whose height
 * follows the list length. It plays a looping alarm sound when shown, but only after
 * setResume(true). The dialog and its adapter share one alertList, so initDataList refreshes both
 * by rewriting that list in place. The clear action resets the alert flag on matching probes of
 * Bbq4tBwBean.getDeviceBean(), writes a fixed BLE command and dismisses the dialog, which stops
 * and releases the player.
 */
package com.valbenia.bbqlink.bbq4tbw.widget;

import android.app.Dialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.base.base.utils.Utils;
import com.valbenia.bbqlink.bbq4tbw.adapter.Bbq4tBwAlertAdapter;
import com.valbenia.bbqlink.bbq4tbw.bean.Bbq4tBwBean;
import com.valbenia.bbqlink.bbq4tbw.bean.ProbeBean;

import java.util.List;

public class BBQ4tBwAlertDialog extends Dialog {
    private List<ProbeBean> alertList;
    private Bbq4tBwAlertAdapter alertAdapter;
    private RelativeLayout alertLayout;
    private ListView listView;
    private TextView clearText;
    private MediaPlayer mediaPlayer;
    /**
     * Must be true before show() is called, or the alarm sound does not start.
     */
    private boolean isResume;

    public BBQ4tBwAlertDialog(Context context, int themeResId, List<ProbeBean> alertList) {
        super(context, themeResId);
        this.alertList = alertList;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bbq4t_bw_alert);

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        WindowManager.LayoutParams lp = getWindow().getAttributes(); // 获取对话框当前的参数值
        // For example, a 1080 px wide screen gives a dialog 972 px wide.
        lp.width = (int) (0.9 * width);
        getWindow().setAttributes(lp);
        initViews();
        initData();
    }

    @Override
    public void show() {
        super.show();
        // The null check keeps repeated show() calls from starting a second player.
        if (mediaPlayer == null&&isResume) {
            mediaPlayer = MediaPlayer.create(getContext(), R.raw.alarm_sound);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs on every dismissal, including the clear button and initDataList emptying the list,
        // so the sound never outlives the dialog.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.bbq_alert_list);
        clearText = (TextView) findViewById(R.id.tv_alert_clear);
        alertLayout = (RelativeLayout) findViewById(R.id.rl_alert_dialog);
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matches alerting probes to the device bean's probes by probe number and clears
                // their alert flag; entries with no matching probe are skipped.
                for (int i = 0; i < alertList.size(); i++) {
                    for (int j = 0; j < Bbq4tBwBean.getDeviceBean().getProbeBeans().size(); j++) {
                        if (alertList.get(i).getProbeNum() == Bbq4tBwBean.getDeviceBean().getProbeBeans().get(j).getProbeNum()) {
                            Bbq4tBwBean.getDeviceBean().getProbeBeans().get(j).setAlertState(false);
                        }
                    }
                }
                stopAlarm();
                dismiss();
            }
        });

    }

    private void setListHeight() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) alertLayout.getLayoutParams();
        if (alertList != null && alertList.size() != 0) {
            // Each row adds 100 dp plus 10 dp, with 60 dp on top: three probes give 300 + 90 = 390
            // dp. A null or empty list keeps the previous height.
            params.height = alertList.size() * StringUtils.dpToPx(getContext(), 100) + StringUtils.dpToPx(getContext(), alertList.size() * 10 + 60);
        }

        alertLayout.setLayoutParams(params);
    }

    private void initData() {
        alertAdapter = new Bbq4tBwAlertAdapter(getContext(), alertList);
        listView.setAdapter(alertAdapter);
        setListHeight();
    }

    public void initDataList(List<ProbeBean> list) {
        // Clears and refills the list rather than replacing it, so the adapter's reference stays
        // valid. An empty result dismisses the dialog, which also silences the sound.
        alertList.clear();
        alertList.addAll(list);
        if (alertList.size() == 0) {
            dismiss();
        }
        alertAdapter.notifyDataSetChanged();
        setListHeight();
    }

    private void stopAlarm() {
        // Writes nothing unless the BLE helper exists and Utils.gattlist holds discovered
        // services.
        if (SmartApplication.mBLE != null && Utils.gattlist != null && Utils.gattlist.size() > 0) {
            for (BluetoothGattService gattService : Utils.gattlist) {
                String uuid = gattService.getUuid().toString();
                if (uuid.startsWith("0000ff00")) {
                    List<BluetoothGattCharacteristic> gattCharacteristics =
                            gattService.getCharacteristics();
                    for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                        // In each service whose UUID starts with 0000ff00, only the first
                        // characteristic starting with 0000ff02 gets the fixed command; break ends
                        // only the inner loop.
                        if (characteristic.getUuid().toString().startsWith("0000ff02")) {
                            characteristic.setValue(StringUtils.hexStringToBytes("0d0f0000000000"));
                            SmartApplication.mBLE.writeCharacteristic(characteristic);
                            break;
                        }
                    }
                }
            }
        }
    }

    public void setResume(boolean isResume) {
        this.isResume = isResume;
    }
}
