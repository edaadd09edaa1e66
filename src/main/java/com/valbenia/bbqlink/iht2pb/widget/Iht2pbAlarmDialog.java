/*
 * Shows a titleless alarm dialog, 90% of the screen wide, that lists the current device's alarm
 * codes in a vertical RecyclerView whose container grows with the list size. The constructor
 * builds the views and an adapter over the caller's list, and initDataList later refills that same
 * list object in place, dismissing the dialog when it becomes empty. show starts a looping alarm
 * sound only after setResume(true), and dismiss stops and frees it and clears
 * Iht2pbDataUtil.batteryAlarm. The cancel button writes a command to the connected BLE device
 * through SmartApplication.mBLE and then dismisses.
 */
package com.valbenia.bbqlink.iht2pb.widget;

import android.app.Dialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.base.base.utils.Utils;
import com.valbenia.bbqlink.iht2pb.adapter.Iht2pbAlarmAdapter;
import com.valbenia.bbqlink.iht2pb.utils.Iht2pbDataUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * @ClassName: Iht2pbAlarmDialog
 * @Description: 报警弹窗
 */
public class Iht2pbAlarmDialog extends Dialog {

    private RecyclerView recyclerView;
    private Iht2pbAlarmAdapter alarmAdapter;
    private Context context;
    private TextView cancel;
    private RelativeLayout alarmLayout;
    //当前设备的报警列表
    private ArrayList<Integer> alarmList;
    /**
     * Gate for starting the sound in show; false until setResume(true) is called.
     */
    private boolean isResume;
    /**
     * Non-null only while the sound is playing; show creates it and dismiss releases it, so a
     * second show does not stack a second player.
     */
    private MediaPlayer mediaPlayer;

    public Iht2pbAlarmDialog(Context context, int theme, ArrayList<Integer> alarmList) {
        super(context, theme);
        this.context = context;
        this.alarmList = alarmList;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_iht2pb_alarm);

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        // 获得屏幕的宽
        int screenWidth = metrics.widthPixels;
        // The window width becomes 90% of the screen width, truncated to an int: a 1080 px screen
        // gives 972 px.
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // 设置弹出宽的大小
        p.width = (int)(screenWidth * 0.9);
        getWindow().setAttributes(p);
        // initView must run before initData, because the adapter is attached to the RecyclerView
        // it looks up and setListHeight needs alarmLayout.
        initView();
        initData();
    }

    @Override
    public void show() {
        super.show();
        // Repeated show calls while the sound is already playing, or calls before setResume(true),
        // start no new player.
        if(mediaPlayer == null && isResume) {
            mediaPlayer = MediaPlayer.create(getContext(),R.raw.alarm_sound);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if(mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The flag is reset on every dismiss, whether it comes from cancel, from an empty list
        // update or from any other caller.
        Iht2pbDataUtil.batteryAlarm = false;
    }

    private void initView(){
        recyclerView = findViewById(R.id.alarm_2pb_recyclerview);
        cancel = findViewById(R.id.alarm_2pb_cancel);
        alarmLayout = findViewById(R.id.rl_alert_dialog);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing false sends the "00" variant of the command before the dialog closes.
                stopAlarm(false);
                dismiss();
            }
        });
    }

    private void initData(){
        alarmAdapter = new Iht2pbAlarmAdapter(context,alarmList);
        recyclerView.setAdapter(alarmAdapter);
        setListHeight();
    }

    /**
     * 更新报警列表
     * @param alarmList
     */
    public void initDataList(ArrayList<Integer> alarmList){
        // This is the same list object given to the constructor and the adapter, so clearing and
        // refilling it changes the adapter's data without building a new adapter.
        this.alarmList.clear();
        this.alarmList.addAll(alarmList);
        // An empty update closes the dialog and stops the sound, but the adapter is still notified
        // and the height is left as it was.
        if(this.alarmList.size() == 0){
            dismiss();
        }
        alarmAdapter.notifyDataSetChanged();
        setListHeight();
    }

    /**
     * 高度自适应
     */
    private void setListHeight(){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) alarmLayout.getLayoutParams();
        // Each row reserves 300 dp plus 10 dp, with 60 dp extra for the frame: two alarms give 600
        // + 80 = 680 dp. For an empty list the previous height is kept.
        if(alarmList != null && alarmList.size() > 0){
            params.height = StringUtils.dpToPx(context,300) * alarmList.size() + StringUtils.dpToPx(context,10*alarmList.size() + 60);
        }
        alarmLayout.setLayoutParams(params);
    }

    /**
     * 关闭当前设备声音报警
     */
    private void stopAlarm(boolean stopVoice){
        // The payload is a fixed hex frame with "00" or "01" inserted in the middle, depending on
        // stopVoice.
        String isOpen = "00";
        if(stopVoice){
            isOpen = "01";
        }
        // Does nothing unless a BLE handle exists and services have been stored in Utils.gattlist;
        // otherwise the same frame is written to every characteristic whose UUID starts with
        // 0000ffe9 under each service starting with 0000ffe0.
        if(SmartApplication.mBLE!=null) {
            if (Utils.gattlist!=null && Utils.gattlist.size()>0){
                for (BluetoothGattService service : Utils.gattlist) {
                    if (service.getUuid().toString().startsWith("0000ffe0")) {
                        // 只写入该服务的 0000ffe9 特征值
                        Iterator<BluetoothGattCharacteristic> iterator = service.getCharacteristics().iterator();
                        while (iterator.hasNext()) {
                            BluetoothGattCharacteristic gattCharacteristic = iterator.next();
                            if (gattCharacteristic.getUuid().toString().startsWith("0000ffe9")){
                                gattCharacteristic.setValue(StringUtils.hexStringToBytes("55aa1701"+isOpen+"17"));
                                SmartApplication.mBLE.writeCharacteristic(gattCharacteristic);
                            }
                        }
                    }
                }
            }
        }
    }

    public void setResume(boolean resume) {
        isResume = resume;
    }
}
