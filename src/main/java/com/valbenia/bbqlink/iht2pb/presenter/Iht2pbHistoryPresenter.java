/*
 * Drives the history screen for one device: it loads stored temperature history for the probes on
 * a background thread, hands the result back through the presenter's handler, and asks the view to
 * draw probe data and a trend chart. Once the first load is handled, the handler reschedules
 * itself every 30 seconds to reload history, refresh the selected probe's current temperature and
 * update the chart. Incoming BLE notifications are routed by their two-character frame prefix to
 * the model's parsers, and the model shares the presenter's handler. onDestroy stops the handler
 * loop and unregisters from the Bluetooth manager; after it, queued messages are ignored.
 */
package com.valbenia.bbqlink.iht2pb.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.valbenia.bbqlink.base.base.bean.HistoryBean;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.iht2pb.activity.activity.IIht2pbHistoryView;
import com.valbenia.bbqlink.iht2pb.bean.Iht2pbBean;
import com.valbenia.bbqlink.iht2pb.bean.Iht2pbProbeBean;
import com.valbenia.bbqlink.iht2pb.model.Iht2pbHistoryModel;
import com.valbenia.bbqlink.iht2pb.utils.Iht2pbBluetoothManager;
import com.valbenia.bbqlink.iht2pb.utils.Iht2pbDataUtil;
import com.tuya.smart.android.mvp.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class Iht2pbHistoryPresenter extends BasePresenter implements Iht2pbBluetoothManager.BluetoothDataListener {

    private static final int BLE_UPDATE_HISTORY_DATA = 1;
    private static final int GET_HISTORY_DATA_DONE = 2;


    private Activity context;
    private IIht2pbHistoryView mView;
    private Iht2pbHistoryModel mModel;
    /**
     * Per-probe history series shown on the chart; the background load appends to it, the periodic
     * refresh clears and refills it, and this same list object is passed to the view.
     */
    private ArrayList<ArrayList<HistoryBean>> historyBean = new ArrayList<>();

    private List<Iht2pbProbeBean> probeBeans;

    /**
     * Set in onDestroy and checked at the top of handleMessage; volatile makes the write visible
     * to any thread that reads it.
     */
    private volatile boolean destroyed;

    private int probeNum;
    private String[] lineColors;
    private boolean timeMode;
    private SharedPreferences sp;

    public Iht2pbHistoryPresenter(Activity context, IIht2pbHistoryView mView) {
        this.context = context;
        this.mView = mView;
        mModel = new Iht2pbHistoryModel(context, mHandler);

        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // Dropping pending messages ends the 30-second refresh loop, which otherwise keeps
        // rescheduling itself.
        mHandler.removeCallbacksAndMessages(null);
        Iht2pbBluetoothManager.getInstance().unRegisterBluetoothDataListener(this);
        mModel.onDestroy();
    }

    private void initData() {
        // Selected probe, defaulting to 1 when the intent has no "probeNum" extra; the periodic
        // refresh also uses it as an index into probeBeans.
        probeNum = context.getIntent().getIntExtra("probeNum", 1);
        probeBeans = Iht2pbBean.getDeviceBean().getProbeBeans();
        lineColors = new String[3];
        sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // The time display mode is stored per device by appending the device address to the key,
        // and defaults to true.
        timeMode = sp.getBoolean("time_mode" + Iht2pbBean.getDeviceBean().getAddress(), true);

        Iht2pbBluetoothManager.getInstance().registerBluetoothDataListener(this);
        if (probeBeans != null) {
            // Each of the three colours is taken from Iht2pbDataUtil.color by the same index and
            // turned into a hex string for the chart.
            for (int i = 0; i < lineColors.length; i++) {
                String lineColor = StringUtils.toHexColor(context.getResources().getColor(Iht2pbDataUtil.color[i]));
                lineColors[i] = lineColor;
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The history read runs off the calling thread; its result is copied into a
                    // new list and posted to the handler, so historyBean is only changed from
                    // handleMessage.
                    final List<ArrayList<HistoryBean>> data = new ArrayList<>(mModel.bleGetHistoryData(probeBeans, mView.initDate()));

                    mHandler.obtainMessage(GET_HISTORY_DATA_DONE, data).sendToTarget();
                }
            }).start();


            // This message carries no obj, so the handler draws the chart with whatever
            // historyBean holds now; the threaded result arrives as a separate message and is
            // appended then.
            mHandler.sendEmptyMessage(GET_HISTORY_DATA_DONE);
            mView.initProbeData(probeBeans, Iht2pbBean.getDeviceBean().isUnitF(), probeNum);

            mView.initTrendChar(historyBean, Iht2pbBean.getDeviceBean().isUnitF(), probeNum, lineColors, timeMode);


        }
    }


    @Override
    public void onCharacteristicWrite(String deviceMac, String characUuid, String writeValue) {

    }

    @Override
    public void onCharacteristicRead(String deviceMac, String characUuid, String writeValue) {
        // Only notifications from a characteristic whose UUID starts with 0000ffe4 are parsed; all
        // others are ignored.
        if (characUuid.startsWith("0000ffe4")) {


            // One notification may hold several frames, and each is dispatched by its first two
            // hex characters.
            String[] dataPacks = Iht2pbDataUtil.splitFrames(writeValue);

            for (int i = 0; i < dataPacks.length; i++) {
                if (dataPacks[i].isEmpty() || dataPacks[i] == null)
                    continue;
                // Both codes of each pair go to the same parser, e.g. a frame starting "03" is
                // handled exactly like one starting "02".
                if (dataPacks[i].substring(0, 2).equals("02") || dataPacks[i].substring(0, 2).equals("03")) {

                    mModel.bleParseProbeTemp(dataPacks[i]);


                } else if (dataPacks[i].substring(0, 2).equals("04") || dataPacks[i].substring(0, 2).equals("05")) {

                    mModel.bleParseP1Temp(dataPacks[i]);

                } else if (dataPacks[i].substring(0, 2).equals("06") || dataPacks[i].substring(0, 2).equals("07")) {

                    mModel.bleParseP2Temp(dataPacks[i]);

                } else if (dataPacks[i].substring(0, 2).equals("0d")) {

                    mModel.bleParseProbeTargetTemp(dataPacks[i]);
                } else if (dataPacks[i].substring(0, 2).equals("0e")) {

                    mModel.bleParseExp1TargetTemp(dataPacks[i]);
                } else if (dataPacks[i].substring(0, 2).equals("0f")) {

                    mModel.bleParseExp2TargetTemp(dataPacks[i]);
                }
            }
        }
    }

    /**
     * Reloads history on the calling thread, not in the background, and redraws the chart from the
     * refilled list.
     */
    public void initHistoryChart() {
        historyBean.clear();
        historyBean.addAll(mModel.bleGetHistoryData(probeBeans, mView.initDate()));
        mView.initTrendChar(historyBean, Iht2pbBean.getDeviceBean().isUnitF(), probeNum, lineColors, timeMode);
    }

    /**
     * Stores the chosen probe so later refreshes read its current temperature, then redraws both
     * the probe data and the chart.
     */
    public void clickProbeBtn(int probeNum) {
        this.probeNum = probeNum;
        mView.initProbeData(probeBeans, Iht2pbBean.getDeviceBean().isUnitF(), probeNum);

        mView.initTrendChar(historyBean, Iht2pbBean.getDeviceBean().isUnitF(), probeNum, lineColors, timeMode);
    }

    public void clickAllBtn() {
        mView.initProbeData(probeBeans, Iht2pbBean.getDeviceBean().isUnitF(), probeNum);
        mView.initTrendChar(historyBean, Iht2pbBean.getDeviceBean().isUnitF(), probeNum, lineColors, timeMode);
    }


    @Override
    public boolean handleMessage(Message msg) {
        // After onDestroy, messages go straight to the base class without touching the view or
        // model.
        if (destroyed) {
            return super.handleMessage(msg);
        }
        switch (msg.what) {
            case BLE_UPDATE_HISTORY_DATA:
                historyBean.clear();

                historyBean.addAll(mModel.bleGetHistoryData(probeBeans, mView.initDate()));


                // probeNum is used directly as the list index here, so it must be a valid position
                // in probeBeans.
                mView.updateCurrentTemp(probeBeans.get(probeNum).getCurrentTemp(),
                        Iht2pbBean.getDeviceBean().isUnitF());

                mView.updateChart(historyBean);

                // 15 * 1000 * 2 ms is 30 000 ms, so the refresh repeats every 30 seconds until
                // onDestroy clears the handler.
                mHandler.sendEmptyMessageDelayed(BLE_UPDATE_HISTORY_DATA, 15 * 1000 * 2);
                break;
            case GET_HISTORY_DATA_DONE:
                if (msg.obj != null) {
                    // obj is null for the empty message sent from initData, so only the background
                    // load's result is appended here.
                    historyBean.addAll((List<ArrayList<HistoryBean>>) msg.obj);
                }
                mView.initTrendChar(historyBean, Iht2pbBean.getDeviceBean().isUnitF(), probeNum, lineColors, timeMode);
                mHandler.sendEmptyMessageDelayed(BLE_UPDATE_HISTORY_DATA, 15 * 1000 * 2);

                break;
        }


        return super.handleMessage(msg);
    }
}
