/*
 * Shows a title-less dialog, 90% of the screen width, that lists probes in alert through
 * Bbq1wAlertAdapter and loops an alarm sound while it is open. initDataList later refills the same
 * list, and the adapter and dialog height follow it. The sound only starts if setResume(true) was
 * called before show. dismiss stops and frees the player, whether it is reached from the clear
 * text, an emptied list or the caller.
 */
package com.valbenia.bbqlink.bgbt1w.widget;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.bgbt1w.adapter.Bbq1wAlertAdapter;
import com.valbenia.bbqlink.bgbt1w.bean.ProbeBean;

import java.util.List;

public class Bbq1wAlertDialog extends Dialog {

    private ListView listView;
    private TextView clearText;
    private Bbq1wAlertAdapter adapter;
    private List<ProbeBean> alertList;
    private RelativeLayout alertLayout;
    private MediaPlayer mediaPlayer;
    private boolean isResume;


    /**
     * initViews must run before initData, because initData binds the adapter to listView and sizes
     * alertLayout.
     */
    public Bbq1wAlertDialog(Context context, int themeResId, List<ProbeBean> alertList) {
        super(context, themeResId);
        this.alertList = alertList;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bbq4t_bw_alert);

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = (int) (width * 0.9);
        getWindow().setAttributes(layoutParams);

        initViews();

        initData();
    }

    @Override
    public void show() {
        super.show();
        // The null check keeps a second show from starting another player on top of the first.
        if (mediaPlayer == null && isResume) {
            mediaPlayer = MediaPlayer.create(getContext(), R.raw.alarm_sound);
            mediaPlayer.setLooping(true); // set the media player to loop playback
            mediaPlayer.start();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Nulling the released player lets a later show create a fresh one.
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

        clearText.setOnClickListener(view -> {
            dismiss();
        });
    }

    private void initData() {
        adapter = new Bbq1wAlertAdapter(getContext(), alertList);
        listView.setAdapter(adapter);

        setListHeight();
    }

    /**
     * The list is refilled in place rather than replaced, since the adapter was built with this
     * same list object. An empty result closes the dialog instead of redrawing it.
     */
    public void initDataList(List<ProbeBean> alertList) {
        this.alertList.clear();
        this.alertList.addAll(alertList);

        if (this.alertList.size() == 0) {
            dismiss();
        } else {
            adapter.notifyDataSetChanged();

            setListHeight();
        }
    }

    private void setListHeight() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) alertLayout.getLayoutParams();
        if (alertList != null && alertList.size() != 0) {
            // Each alert adds 110dp on top of a 60dp base. For two alerts that is 2*100dp +
            // (2*10+60)dp = 280dp, converted to pixels by StringUtils.dpToPx. With no alerts the
            // current height is kept.
            layoutParams.height = alertList.size() * StringUtils.dpToPx(getContext(), 100.0)
                    + StringUtils.dpToPx(getContext(), alertList.size() * 10 + 60);
        }
        alertLayout.setLayoutParams(layoutParams);
    }

    public void setResume(boolean resume) {
        isResume = resume;
    }
}
