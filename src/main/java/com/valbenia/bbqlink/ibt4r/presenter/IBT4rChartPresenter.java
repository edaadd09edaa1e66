/*
 * Presenter for a single-probe temperature chart screen of a Bluetooth thermometer. It loads
 * stored history through the model, then downloads newer history records from the device and
 * merges them into the stored lists. Live readings drive the current-temperature view and a
 * 30-second chart sampling loop. The Bluetooth callbacks only stash raw hex and post handler
 * messages, so all parsing and view work runs in handleMessage. The per-probe lists keep the
 * newest entry at index 0, and the download cut-off is derived from that entry.
 */
package com.valbenia.bbqlink.ibt4r.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.widget.Toast;

import com.valbenia.bbqlink.base.base.bean.HistoryBean;
import com.valbenia.bbqlink.base.base.utils.RequestCode;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.bbq4tbw.utils.BBQ4tBwDataUtils;
import com.valbenia.bbqlink.ibt4r.bean.Ibt4rBean;
import com.valbenia.bbqlink.ibt4r.bean.ProbeBean;
import com.valbenia.bbqlink.ibt4r.model.IBT4rChartModel;
import com.valbenia.bbqlink.ibt4r.utils.Ibt4rBluetoothManager;
import com.valbenia.bbqlink.ibt4r.utils.Ibt4rHelper;
import com.valbenia.bbqlink.ibt4r.utils.SimpleDB;
import com.valbenia.bbqlink.ibt4r.view.IIBT4rChartView;
import com.tuya.smart.android.mvp.presenter.BasePresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IBT4rChartPresenter extends BasePresenter implements Ibt4rBluetoothManager.BluetoothDataListener {
    private Activity mContext;
    private IBT4rChartModel mModel;
    private IIBT4rChartView mView;
    private SharedPreferences sp;
    /**
     * dbHistorys holds one list per probe, as stored and displayed; historyBeans stages records
     * downloaded in the current session, one list per probe, until the download finishes.
     */
    private ArrayList<ArrayList<HistoryBean>> dbHistorys, historyBeans = new ArrayList<>();

    private String historyStr;
    /**
     * number is the 1-based probe shown, used as number - 1 to index colours; dataLen is the
     * record total reported by the device, the divisor for the progress percentage.
     */
    private int number, dataLen;
    /**
     * Newest stored timestamp in milliseconds; downloaded records at or before it are dropped. It
     * stays 0 when nothing is stored, so every record is kept.
     */
    private long endTime;
    private String[] lineColors;
    private List<ProbeBean> probeBeans;
    public static final int BLUETOOTH_INIT_CHART = 0;
    private static final int BLUETOOTH_REQUEST_HISTORY = 1;
    private static final int BLUETOOTH_GET_HISTORY_DONE = 2;
    private static final int BLUETOOTH_PARSE_HISTORY = 3;
    private static final int BLUETOOTH_UPDATE_TEMP = 4;
    private static final int BLUETOOTH_REQUEST_TIMEOUT = 5;
    private static final int BLUETOOTH_UPDATE_CHART = 6;
    private boolean timeMode;

    public IBT4rChartPresenter(Activity context, IIBT4rChartView view) {
        super(context);
        mContext = context;
        mView = view;
        mModel = new IBT4rChartModel(mContext, mHandler);
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mModel.stopHistory();
        // Dropping queued messages also ends the self-rescheduling BLUETOOTH_UPDATE_CHART loop.
        mHandler.removeCallbacksAndMessages(null);
        Ibt4rBluetoothManager.getInstance().unRegisterBluetoothDataListener(this);
    }

    private void initData() {
        //number是item编号
        number = mContext.getIntent().getIntExtra("number", 1);
        probeBeans = Ibt4rBean.getDeviceBean().getProbeBeans();
        lineColors = new String[Ibt4rBean.getDeviceBean().getProbeSum()];
        sp = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        timeMode = sp.getBoolean("time_mode" + Ibt4rBean.getDeviceBean().getAddress(), true);
        Ibt4rBluetoothManager.getInstance().registerBluetoothDataListener(this);
        mView.showLoadingDialog();
        if (probeBeans != null) {
            // Default colour follows the probe number; a non-zero colorIndex on the matching probe
            // overrides it below.
            String colorStr = StringUtils.toHexColor(mContext.getResources().getColor(BBQ4tBwDataUtils.colors[number - 1]));
            for (int i = 0; i < probeBeans.size(); i++) {
                int p = probeBeans.get(i).getProbeNum();
                if (probeBeans.get(i).getColorIndex() != 0) {
                    p = probeBeans.get(i).getColorIndex();
                }
                String lineColor = StringUtils.toHexColor(mContext.getResources().getColor(BBQ4tBwDataUtils.colors[p - 1]));
                // Slots are keyed by probe number rather than list position, so lineColors must be
                // sized by the device's probe count.
                lineColors[probeBeans.get(i).getProbeNum() - 1] = lineColor;

                if (probeBeans.get(i).getProbeNum() == number && probeBeans.get(i).getColorIndex() != 0) {
                    colorStr = StringUtils.toHexColor(mContext.getResources().getColor(BBQ4tBwDataUtils.colors[probeBeans.get(i).getColorIndex() - 1]));
                }
            }

            mView.initDataView(Ibt4rHelper.getNumProbeBean(number), Ibt4rBean.getDeviceBean().getUnit());
            mView.initProbeView(probeBeans, number, colorStr);
            // The chart is built later, in the BLUETOOTH_INIT_CHART case, which reads msg.obj as
            // the per-probe history lists.
            mModel.getDbHistory();
        }

    }

    @Override
    public void onConnected(String address) {
    }

    @Override
    public void onDisconnected(String address, int status) {

    }

    @Override
    public void onCharacteristicRead(String address, String uuid, String value) {
        // Only the UUID prefix is matched, so any characteristic starting with these hex digits is
        // routed here.
        if (uuid.startsWith("0000ff07")) {
            //接收历史数据
            historyStr = value;
        } else if (uuid.startsWith("0000ff08")) {
            //下载历史记录
            if (historyStr != null && historyStr.startsWith(value.substring(0, 6))) {
                // A chunk is accepted only when its first 6 hex chars match the start of the
                // stored header, and its remainder is appended.
                historyStr = historyStr + value.substring(6);
                mHandler.sendEmptyMessage(BLUETOOTH_PARSE_HISTORY);
            }
        } else if (uuid.startsWith("0000ff09")) {
            if (value.startsWith("10") || value.startsWith("04")) {
                //历史记录下载完毕
                mHandler.sendEmptyMessage(BLUETOOTH_GET_HISTORY_DONE);
            } else if (value.startsWith("20")) {
                mHandler.sendEmptyMessage(BLUETOOTH_REQUEST_TIMEOUT);
            } else if (value.startsWith("01")) {
                // Little-endian 16-bit count: for value "01c800", the swapped bytes give "00c8",
                // so dataLen becomes 200.
                dataLen = Integer.valueOf(value.substring(4, 6) + value.substring(2, 4), 16);
            }
        } else if (uuid.startsWith("0000ff01")) {
            //更新当前温度
            mModel.bleParseCurrentTemp(value);
            // Parsing happens on the callback thread; only the view update is posted to the
            // handler.
            mHandler.sendEmptyMessage(BLUETOOTH_UPDATE_TEMP);
        }
    }

    @Override
    public void onCharacteristicWrite(String address, String uuid, String value) {

    }

    @Override
    public void onMtuChanged(int mtu) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case BLUETOOTH_INIT_CHART:
                dbHistorys = (ArrayList<ArrayList<HistoryBean>>) msg.obj;
                mView.initDateView();
                mView.initTrendChart(dbHistorys, Ibt4rBean.getDeviceBean().getUnit(), number, lineColors, timeMode);
                // Requesting history only after dbHistorys is set matters because requestHistory
                // reads it to find endTime.
                mHandler.sendEmptyMessage(BLUETOOTH_REQUEST_HISTORY);
                break;
            case BLUETOOTH_REQUEST_HISTORY:
                // History is requested only when the BLE status equals 2; otherwise the loading
                // dialog is simply closed.
                if (Ibt4rBean.getDeviceBean().getBleStatus() == 2) {
                    requestHistory();
                } else {
                    mView.dismissLoadingDialog();
                }
                break;
            case BLUETOOTH_UPDATE_TEMP:
                mView.updateCurTemp(Ibt4rHelper.getNumProbeBean(number).getCurrentTemp(), Ibt4rBean.getDeviceBean().getUnit());
                break;
            case BLUETOOTH_GET_HISTORY_DONE:
                for (int i = 0; i < dbHistorys.size(); i++) {
                    // Downloaded records go in front, which keeps newest-first order, since
                    // parseHistory walks each packet from its last record back.
                    dbHistorys.get(i).addAll(0, historyBeans.get(i));
                    historyBeans.get(i).clear();
                }
                SimpleDB.saveDeviceHistory(Ibt4rBean.getDeviceBean().getAddress(), dbHistorys);
                mView.dismissLoadingDialog();
                mView.initTrendChart(dbHistorys, Ibt4rBean.getDeviceBean().getUnit(), number, lineColors, timeMode);
                // DONE can arrive both from the device status and from parseHistory, so pending
                // chart updates are cleared first to avoid running two loops.
                mHandler.removeMessages(BLUETOOTH_UPDATE_CHART);
                mHandler.sendEmptyMessageDelayed(BLUETOOTH_UPDATE_CHART, 30000);
                break;
            case BLUETOOTH_PARSE_HISTORY:
                // Record index from the header, little-endian and plus one. Index 49 with dataLen
                // 200 gives 50 * 100 / 200 = 25%. Integer division truncates, and a dataLen still
                // at 0 would throw.
                int count = Integer.valueOf(historyStr.substring(4, 6) + historyStr.substring(2, 4), 16) + 1;
                mView.setProgressText(count * 100 / dataLen + "%");
                parseHistory();
                break;
            case BLUETOOTH_REQUEST_TIMEOUT:
                mView.dismissLoadingDialog();
                mView.initTrendChart(dbHistorys, Ibt4rBean.getDeviceBean().getUnit(), number, lineColors, timeMode);
                Toast.makeText(mContext, "Time out!", Toast.LENGTH_SHORT).show();
                break;
            case BLUETOOTH_UPDATE_CHART:
                for (int i = 0; i < dbHistorys.size(); i++) {
                    int n = i + 1;
                    ProbeBean probeBean = Ibt4rHelper.getNumProbeBean(n);
                    // Probes flagged with a BLE fault get no sample, so the lists can differ in
                    // length.
                    if (!probeBean.isBleFault()) {
                        HistoryBean historyBean = new HistoryBean();
                        historyBean.setDpValue(probeBean.getCurrentTemp());
                        historyBean.setDateline(System.currentTimeMillis());
                        dbHistorys.get(i).add(0, historyBean);
                    }
                }
                mView.updateChart(dbHistorys);
                // Rescheduling itself makes a live sample every 30 seconds until onDestroy clears
                // the handler.
                mHandler.sendEmptyMessageDelayed(BLUETOOTH_UPDATE_CHART, 30000);
                break;
        }

        return super.handleMessage(msg);
    }

    /**
     * 解析历史记录
     */
    private void parseHistory() {
        // Header layout in hex chars: 6-14 is a little-endian base time in seconds, 14-16 is a
        // byte count, and data starts at 16.
        long dateAll = Long.valueOf(historyStr.substring(12, 14) + historyStr.substring(10, 12) + historyStr.substring(8, 10) + historyStr.substring(6, 8), 16).longValue();
        // Each record is 8 bytes, that is 16 hex chars holding four 2-byte readings. A count of
        // 0x20 (32) gives 4 records.
        int len = Integer.valueOf(historyStr.substring(14, 16), 16).intValue() / 8;
        String value = historyStr.substring(16);
        for (int i = len - 1; i >= 0; i--) {
            // Records are 30 s apart: with base 1000, records 0 to 3 are at 1000, 1030, 1060 and
            // 1090 seconds.
            long date = dateAll + i * 30;
            if (date * 1000 > endTime) {
                String item = value.substring(i * 16, (i + 1) * 16);
                for (int j = 0; j < historyBeans.size(); j++) {
                    String iStr = item.substring(j * 4, (j + 1) * 4);
                    // Readings equal to any of these three codes are skipped, so that probe gets
                    // no point at that time.
                    if (!iStr.equals("ff7f") && !iStr.equals("fe7f") && !iStr.equals("0080")) {
                        HistoryBean historyBean = new HistoryBean();
                        historyBean.setDateline(date * 1000);
                        // Bytes are swapped and narrowed to a signed short: "1401" reads as
                        // 0x0114, which is 276, and "ffff" reads as -1.
                        historyBean.setDpValue(Integer.valueOf(iStr.substring(2, 4) + iStr.substring(0, 2), 16).shortValue());
                        historyBeans.get(j).add(historyBean);
                    }
                }
            }
        }
        // Once a packet's base time reaches already-stored data, older packets are not needed, so
        // the download is stopped.
        if (dateAll * 1000 <= endTime) {
            //下载完毕
            mModel.stopHistory();
            mHandler.sendEmptyMessage(BLUETOOTH_GET_HISTORY_DONE);
        }
    }

    public void clickProbeText(int n) {
        number = n;
        // Same colour rule as initData: colorIndex overrides the probe-number colour for the
        // selected probe.
        String colorStr = StringUtils.toHexColor(mContext.getResources().getColor(BBQ4tBwDataUtils.colors[number - 1]));
        for (int i = 0; i < probeBeans.size(); i++) {
            if (probeBeans.get(i).getProbeNum() == number && probeBeans.get(i).getColorIndex() != 0) {
                colorStr = StringUtils.toHexColor(mContext.getResources().getColor(BBQ4tBwDataUtils.colors[probeBeans.get(i).getColorIndex() - 1]));
            }
        }
        mView.initDataView(Ibt4rHelper.getNumProbeBean(number), Ibt4rBean.getDeviceBean().getUnit());
        mView.initProbeView(probeBeans, number, colorStr);
        mView.initTrendChart(dbHistorys, Ibt4rBean.getDeviceBean().getUnit(), number, lineColors, timeMode);
    }

    public void clickAllBtn() {
        String colorStr = StringUtils.toHexColor(mContext.getResources().getColor(BBQ4tBwDataUtils.colors[number - 1]));
        for (int i = 0; i < probeBeans.size(); i++) {
            if (probeBeans.get(i).getColorIndex() != 0) {
                // Unlike clickProbeText, this writes the resolved colour into each coloured
                // ProbeBean. Probes with colorIndex 0 keep their existing colour.
                probeBeans.get(i).setColor(StringUtils.toHexColor(mContext.getResources().getColor(BBQ4tBwDataUtils.colors[probeBeans.get(i).getColorIndex() - 1])));
                if (probeBeans.get(i).getProbeNum() == number) {
                    colorStr = probeBeans.get(i).getColor();
                }
            }
        }
        mView.initProbeView(probeBeans, number, colorStr);
        mView.initTrendChart(dbHistorys, Ibt4rBean.getDeviceBean().getUnit(), number, lineColors, timeMode);
    }

    public void initHistoryChart() {
        mView.initDateView();
        mView.initTrendChart(dbHistorys, Ibt4rBean.getDeviceBean().getUnit(), number, lineColors, timeMode);
    }

    /**
     * 发送历史记录请求
     */
    private void requestHistory() {
        mView.showLoadingDialog();
        mView.initDateView();
        for (int i = 0; i < dbHistorys.size(); i++) {
            if (dbHistorys.get(i).size() > 0) {
                // The newest stored time across all probes becomes the cut-off, because index 0 of
                // each list is its newest entry.
                if (endTime < dbHistorys.get(i).get(0).getDateline()) {
                    endTime = dbHistorys.get(i).get(0).getDateline();
                }
            }
        }

        historyBeans.clear();
        // Four staging lists are created, and parseHistory reads exactly as many readings per
        // record as there are lists.
        for (int i = 0; i < 4; i++) {
            historyBeans.add(new ArrayList<HistoryBean>());
        }
        mModel.getHistory();
    }

    public String shareExcel(long time) {
        // Returns null when there is no history, so callers must handle a missing export path.
        if (dbHistorys.size() != 0) {
            return mModel.shareExcel(mContext, number, dbHistorys, time);
        }
        return null;
    }

    public String shareImage() {
        return mModel.shareImage(mContext);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, String filePath) {
        if (requestCode == RequestCode.SHARE_GRAPH) {
            // After the graph share returns, the exported image file is deleted if it still
            // exists.
            if(filePath!=null) {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }
}
