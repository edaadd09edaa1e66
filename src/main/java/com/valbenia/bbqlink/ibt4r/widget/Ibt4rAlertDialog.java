/*
 * Dialog listing probes that raised alerts, sized to 90% of the screen width and grown in height
 * with the number of alerts. show starts a looping alarm sound only when the resume flag is set
 * and no player exists, and dismiss releases that player. The clear button resets the alert state
 * of matching probes in the shared device bean, writes a stop command to the device over
 * Bluetooth, then dismisses. initDataList refills the same list in place, so the adapter and
 * height follow each new set of alerts.
 */
package com.valbenia.bbqlink.ibt4r.widget;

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
import com.valbenia.bbqlink.ibt4r.adapter.Ibt4rAlertAdapter;
import com.valbenia.bbqlink.ibt4r.bean.Ibt4rBean;
import com.valbenia.bbqlink.ibt4r.bean.ProbeBean;

import java.util.List;

public class Ibt4rAlertDialog extends Dialog {

    /**
     * initDataList clears and refills this list object, so the list passed to the constructor
     * changes too.
     */
    private List<ProbeBean> alertList;
    private ListView listView;
    private TextView clearText;
    private Ibt4rAlertAdapter alertAdapter;
    private RelativeLayout alertLayout;
    private MediaPlayer mediaPlayer;
    /**
     * Set through setResume; while false, show displays the dialog silently.
     */
    private boolean isResume;

    public Ibt4rAlertDialog(Context context, int themeResId, List<ProbeBean> lists) {
        super(context, themeResId);
        alertList=lists;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bbq4t_bw_alert);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Width is 90% of the screen width in pixels, e.g. 1080 px gives 972.
        params.width = (int)(width*0.9);
        getWindow().setAttributes(params);
        initViews();
        // initData must run after initViews because it uses listView and alertLayout.
        initData();
    }
    @Override
    public void show() {
        super.show();
        // The null check keeps one player at a time, so a repeated show does not start a second
        // sound.
        if(mediaPlayer==null && isResume){
            mediaPlayer = MediaPlayer.create(getContext(), R.raw.alarm_sound);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
    }
    @Override
    public void dismiss() {
        super.dismiss();
        // Stopping, releasing and nulling the player lets the next show create a fresh one.
        if(mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer=null;
        }
    }

    private void initViews()
    {
        listView=(ListView)findViewById(R.id.bbq_alert_list);
        clearText=(TextView)findViewById(R.id.tv_alert_clear);
        alertLayout=(RelativeLayout)findViewById(R.id.rl_alert_dialog);
        clearText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Matches each alert to the device's probes by probe number and clears that
                // probe's alert state, costing alerts times probes comparisons.
                for(int i=0;i<alertList.size();i++){
                    for(int j=0;j<Ibt4rBean.getDeviceBean().getProbeBeans().size();j++){
                        if(alertList.get(i).getProbeNum()==Ibt4rBean.getDeviceBean().getProbeBeans().get(j).getProbeNum()){
                            Ibt4rBean.getDeviceBean().getProbeBeans().get(j).setAlertState(false);
                        }
                    }
                }
                // The stop command is written before the dialog closes, and dismiss then releases
                // the sound.
                stopAlarm();
                dismiss();
            }
        });
    }

    private void setListHeight()
    {
        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)alertLayout.getLayoutParams();
        // A null or empty list leaves the height as it is.
        if(alertList!=null&&alertList.size()!=0){
            // Each row gets 100 dp plus 10 dp, with 60 dp extra; for 3 alerts that is three times
            // dpToPx(100) plus dpToPx(90).
            params.height=alertList.size()*StringUtils.dpToPx(getContext(),100)+StringUtils.dpToPx(getContext(),alertList.size()*10+60);
        }
        alertLayout.setLayoutParams(params);
    }

    private void initData()
    {
        alertAdapter=new Ibt4rAlertAdapter(getContext(),alertList);
        listView.setAdapter(alertAdapter);
        setListHeight();
    }

    public void initDataList(List<ProbeBean> alertLists)
    {
        alertList.clear();
        alertList.addAll(alertLists);
        // An empty refill closes the dialog, which also stops the sound, but the adapter refresh
        // and height update below still run.
        if(alertList.size()==0){
            dismiss();
        }
        alertAdapter.notifyDataSetChanged();
        setListHeight();
    }

    // Sends the stop-alarm command to the device over the 0000ff02 characteristic
    private void stopAlarm()
    {
        // Does nothing unless a Bluetooth handle exists and the list of discovered services is
        // non-empty.
        if(SmartApplication.mBLE!=null&& Utils.gattlist!=null&&Utils.gattlist.size()>0){
            for (BluetoothGattService gattService:Utils.gattlist){
                // Only services whose UUID string starts with 0000ff00 are searched, and the break
                // stops after the first matching characteristic in each one.
                if(gattService.getUuid().toString().startsWith("0000ff00")){
                    for (BluetoothGattCharacteristic gattCharacteristic:gattService.getCharacteristics()){
                        if(gattCharacteristic.getUuid().toString().startsWith("0000ff02")){
                            gattCharacteristic.setValue(StringUtils.hexStringToBytes("0d0f0000000000"));
                            SmartApplication.mBLE.writeCharacteristic(gattCharacteristic);
                            break;
                        }
                    }
                }
            }
        }
    }
    /**
     * Checked only by show, so it must be set before show for the alarm sound to play.
     */
    public void setResume(boolean resume){
        isResume =resume;
    }
}
