/*
 * Drives the chart screen for one probe, whose address comes from the launching intent under
 * "address". It loads that probe's stored history, keeps only the entries inside the day window
 * the view reports, and hands them to the trend view. Bluetooth reads for the same address refresh
 * the live temperature, while a 30-second handler loop appends a sample whenever the probe is
 * connected. The show mode is kept here and redrawn into three views on each button press. Share
 * calls remember the produced file path so onActivityResult can delete it, and onDestroy removes
 * the listener added during construction.
 */
package com.valbenia.bbqlink.bgbt1w.presenter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Message;

import com.valbenia.bbqlink.base.base.utils.RequestCode;
import com.valbenia.bbqlink.bgbt1w.bean.Bbq1wHistoryBean;
import com.valbenia.bbqlink.bgbt1w.bean.BbqBt1wBean;
import com.valbenia.bbqlink.bgbt1w.bean.ProbeBean;
import com.valbenia.bbqlink.bgbt1w.model.BBQ1wChartModel;
import com.valbenia.bbqlink.bgbt1w.utils.SimpleBluetoothManager;
import com.valbenia.bbqlink.bgbt1w.utils.SimpleDB;
import com.valbenia.bbqlink.bgbt1w.view.BBQ1wChartView;
import com.valbenia.bbqlink.bgbt1w.widget.Bbq1wTrendView;
import com.tuya.smart.android.mvp.presenter.BasePresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BBQ1wChartPresenter extends BasePresenter implements IBBQ1wChartPresenter, SimpleBluetoothManager.BluetoothDataListener {

    /**
     * Handler message for the sampling loop; each handling posts it again 30 seconds later.
     */
    private static final int BLUETOOTH_UPDATE_CHART = 1;//更新chart

    private BBQ1wChartModel mModel;
    private BBQ1wChartView mView;
    private Activity mContext;

    private String curAddress;
    private List<Bbq1wHistoryBean> historyBeans;
    /**
     * Subset of historyBeans with dateline in [begin, end); rebuilt by initHistory and extended by
     * handleMessage.
     */
    private List<Bbq1wHistoryBean> dateHistory = new ArrayList<>();
    private long begin;
    private long end;
    private Bbq1wTrendView.ShowMode showMode = Bbq1wTrendView.ShowMode.SHOW_FOOD;
    /**
     * Path of the file from the latest share call, deleted when the graph share request returns.
     */
    private String sharePath;

    public BBQ1wChartPresenter(Activity context, BBQ1wChartView view) {
        mContext = context;
        mView = view;
        mModel = new BBQ1wChartModel(mContext, mHandler);
        initData();
    }

    private void initData() {
        // The address is the key for every lookup in the shared probe map below, so the intent
        // must carry a probe known to that map.
        curAddress = mContext.getIntent().getStringExtra("address");
        //初始化历史数据
        historyBeans = SimpleDB.getDeviceHistory(curAddress);
        SimpleBluetoothManager.getInstance().registerBluetoothDataListener(this);
        mView.initDataView(BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress),BbqBt1wBean.getDeviceBean().getUnit(), showMode);
        mView.initProbeView(showMode);
        initHistory();
        // The first sample is taken 30 seconds after opening; handleMessage re-posts, so sampling
        // continues until the handler stops delivering.
        mHandler.sendEmptyMessageDelayed(BLUETOOTH_UPDATE_CHART, 30*1000);
    }


    private void initHistory() {
        // The window is half-open and exactly one day long: end = begin + 86,400,000 ms, so a
        // sample stamped exactly at end belongs to the next day.
        begin = mView.initDateView();
        end = begin + 24*60*60*1000L;
        // Cleared before filtering so a date change does not mix two days' entries.
        dateHistory.clear();
        for (Bbq1wHistoryBean history : historyBeans) {
            if (history.getDateline() >= begin && history.getDateline() < end) {
                dateHistory.add(history);
            }
        }
        mView.initTrendView(BbqBt1wBean.getDeviceBean().getUnit(), begin,
                BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress), dateHistory, showMode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SimpleBluetoothManager.getInstance().unRegisterBluetoothDataListener(this);
    }


    @Override
    public void onLeScanDataUpdate() {

    }


    @Override
    public void onConnectedStatusChanged(String address, boolean isConnected) {

    }

    @Override
    public void onCharacteristicWrite(String address, String serviceUuid, String characteristicUuid) {

    }

    @Override
    public void onCharacteristicRead(String address, String serviceUuid, String value) {
        if (address.equals(curAddress)) {
            mView.updateTemp(BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress),BbqBt1wBean.getDeviceBean().getUnit(), showMode);
        }
    }


    @Override
    public void clickAllBtn() {
        // Toggle between SHOW_ALL and SHOW_FOOD only; from SHOW_STOVE a press goes to ALL, and a
        // second press to FOOD, not back to STOVE.
        if (showMode != Bbq1wTrendView.ShowMode.SHOW_ALL) {
            showMode = Bbq1wTrendView.ShowMode.SHOW_ALL;
        } else {
            showMode = Bbq1wTrendView.ShowMode.SHOW_FOOD;
        }
        mView.initDataView(BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress),BbqBt1wBean.getDeviceBean().getUnit(),showMode);
        mView.updateChartShowMode(showMode);
        mView.initProbeView(showMode);
    }


    @Override
    public void clickFoodBtn() {
        showMode = Bbq1wTrendView.ShowMode.SHOW_FOOD;
        mView.initDataView(BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress),BbqBt1wBean.getDeviceBean().getUnit(),showMode);
        mView.updateChartShowMode(showMode);
        mView.initProbeView(showMode);
    }


    @Override
    public void clickStoveBtn() {
        showMode = Bbq1wTrendView.ShowMode.SHOW_STOVE;
        mView.initDataView(BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress),BbqBt1wBean.getDeviceBean().getUnit(),showMode);
        mView.updateChartShowMode(showMode);
        mView.initProbeView(showMode);
    }


    @Override
    public void changeDate() {
        initHistory();
    }


    @Override
    public void shareExcel(long time) {
        // With no entries for the chosen day nothing is exported, and sharePath keeps its previous
        // value.
        if (dateHistory.size() != 0) {
            sharePath = mModel.shareExcel(mContext, dateHistory, BbqBt1wBean.getDeviceBean().getUnit());
        }
    }


    @Override
    public void shareImage() {
        sharePath = mModel.shareImage(mContext);
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked, so the shared file is removed whether or not sharing
        // succeeded.
        if (requestCode == RequestCode.SHARE_GRAPH) {
            if (sharePath != null) {
                File file = new File(sharePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case BLUETOOTH_UPDATE_CHART:
                // A sample is recorded only while connected; it always joins the full in-memory
                // history, but joins the displayed day only if now falls inside [begin, end).
                if (BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress).getBleStatus() == BluetoothAdapter.STATE_CONNECTED) {
                    Bbq1wHistoryBean history = new Bbq1wHistoryBean();
                    history.setDateline(System.currentTimeMillis());
                    history.setFoodTemp(BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress).getFoodTemp());
                    history.setStoveTemp(BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress).getStoveTemp());
                    historyBeans.add(history);
                    if (history.getDateline() >= begin && history.getDateline() < end) {
                        dateHistory.add(history);
                        // The first point of an empty day triggers a full rebuild through
                        // initHistory, since the chart was set up without data; later points only
                        // update the existing chart.
                        if (dateHistory.size() == 1) initHistory(); else mView.updateChart(dateHistory);
                    }
                }
                // Re-posted even when disconnected, so sampling resumes once the probe reconnects.
                mHandler.sendEmptyMessageDelayed(BLUETOOTH_UPDATE_CHART, 30*1000);
                break;
        }
        return super.handleMessage(msg);
    }
}
