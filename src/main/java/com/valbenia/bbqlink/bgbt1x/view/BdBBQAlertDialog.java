/*
 * Shows the probes whose alert flag is set on the current device, sorted by probe number, and
 * plays a looping alarm sound while the dialog is visible. The constructor sizes the window and
 * fills the list through initData and initDataList, which rebuilds alertList from the device's
 * probe beans and resizes the layout. Swiping an item or tapping clear turns off alertState on the
 * matching device probes and then calls BbqBluetoothDataMethod.setAlertState. alertList is the
 * caller's list object and is cleared and refilled in place.
 */
package com.valbenia.bbqlink.bgbt1x.view;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.bgbt1x.adapter.Bbq1xAlertAdapter;
import com.valbenia.bbqlink.bgbt1x.bean.BbqBt1xBean;
import com.valbenia.bbqlink.bbq4tbw.bean.ProbeBean;
import com.valbenia.bbqlink.bgbt1x.utils.BbqBluetoothDataMethod;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BdBBQAlertDialog extends Dialog {

    private List<ProbeBean> alertList;
    private boolean isHaveTarget;
    private Bbq1xAlertAdapter alertAdapter;
    private SlideCutListView listView;
    private TextView clearText;
    private RelativeLayout alertLayout;
    /**
     * Created on show and released on dismiss; null means no sound is playing.
     */
    private MediaPlayer mediaPlayer;

    public BdBBQAlertDialog(Context context, int themeResId, List<ProbeBean> alertList, boolean isHaveTarget) {
        super(context, themeResId);
        this.alertList=alertList;
        this.isHaveTarget=isHaveTarget;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_bd_bbq_alert);
        //调整dialog的长宽
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        WindowManager.LayoutParams params = getWindow().getAttributes(); //获取对话框当前的参数值
        params.width =(int)( width * 0.9);
        getWindow().setAttributes(params);
        initViews();
        initData();
    }

    @Override
    public void show() {
        super.show();
        // The null check keeps a second show from starting another player on top of the one
        // already running.
        if(mediaPlayer==null) {
            mediaPlayer = MediaPlayer.create(getContext(), R.raw.alarm_sound);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if(mediaPlayer!=null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            // Setting it back to null lets the next show create a fresh player.
            mediaPlayer = null;
        }
    }

    private void initViews(){
        listView = (SlideCutListView) findViewById(R.id.bbq_alert_list);
        clearText = (TextView) findViewById(R.id.tv_alert_clear);
        alertLayout = (RelativeLayout) findViewById(R.id.rl_alert_dialog);
        listView.setRemoveListener(new SlideCutListView.RemoveListener() {
            @Override
            public void removeItem(SlideCutListView.RemoveDirection direction, int position) {
                //修改蓝牙设备上的告警状态，并且告警列表中去除该条目
                for(int j=0;j<BbqBt1xBean.getDeviceBean().getProbeBeans().size();j++){
                    // Matching is by probe number, so every device probe with the swiped probe's
                    // number has its alert cleared.
                    if(alertList.get(position).getProbeNum()==BbqBt1xBean.getDeviceBean().getProbeBeans().get(j).getProbeNum()){
                        BbqBt1xBean.getDeviceBean().getProbeBeans().get(j).setAlertState(false);
                    }
                }

                // With one item left, the dialog is dismissed without removing the item, so
                // alertList still holds that probe afterwards. Otherwise the row is removed and
                // the layout is shrunk to fit.
                if(alertList.size()==1){
                    dismiss();
                }else{
                    alertList.remove(position);
                    setListHeight();
                }
                BbqBluetoothDataMethod.setAlertState();
            }
        });

        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int i=0;i<alertList.size();i++){
                    //修改蓝牙设备上的告警状态
                    for(int j=0;j<BbqBt1xBean.getDeviceBean().getProbeBeans().size();j++){
                        if(alertList.get(i).getProbeNum()==BbqBt1xBean.getDeviceBean().getProbeBeans().get(j).getProbeNum()){
                            BbqBt1xBean.getDeviceBean().getProbeBeans().get(j).setAlertState(false);
                        }
                    }
                }
                BbqBluetoothDataMethod.setAlertState();
                dismiss();
            }
        });
    }

    private void initData(){
        alertAdapter = new Bbq1xAlertAdapter(getContext(), alertList, BbqBt1xBean.getDeviceBean().getAddress());
        listView.setAdapter(alertAdapter);
        initDataList();
    }

    /**
     *设置告警弹窗的高度
     */
    private void setListHeight() {

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) alertLayout.getLayoutParams();
        if (alertList == null || alertList.size() == 0) {
        } else {
            // The height is 100 dp per row, plus 10 dp per row and 60 dp extra, each part
            // converted through StringUtils.dpToPx; e.g. three rows give 300 dp plus 90 dp. An
            // empty list leaves the current height unchanged.
            params.height = (alertList.size() * StringUtils.dpToPx(getContext(), 100.0)) + (StringUtils.dpToPx(getContext(),alertList.size()*10+50+10));
        }
        alertLayout.setLayoutParams(params);
    }

    /**
     * 初始化告警数据
     */
    public void initDataList() {

        // Only probes with isAlertState true are kept, so the list mirrors the device's current
        // alert flags.
        alertList.clear();
        for (int i = 0; i < BbqBt1xBean.getDeviceBean().getProbeBeans().size(); i++) {
            if(BbqBt1xBean.getDeviceBean().getProbeBeans().get(i).isAlertState()){
                alertList.add(BbqBt1xBean.getDeviceBean().getProbeBeans().get(i));
            }
        }
        // With no alerts the dialog is dismissed, and the method then still sorts, updates the
        // adapter and sets the height.
        if(alertList.size()==0){
            dismiss();
        }
        // Sorts in ascending order of probe number, e.g. probes 3, 1, 2 are shown as 1, 2, 3.
        Collections.sort(alertList, new Comparator<ProbeBean>() {
            @Override
            public int compare(ProbeBean o1, ProbeBean o2) {
                return (o1.getProbeNum() - o2.getProbeNum());
            }
        });
        // The stored target flag reaches the adapter only here, so a later setHaveTarget takes
        // effect on the next initDataList call.
        alertAdapter.setHaveTarget(isHaveTarget);
        alertAdapter.notifyDataSetChanged();
        setListHeight();
    }

    public void setHaveTarget(boolean haveTarget) {
        isHaveTarget = haveTarget;
    }
}
