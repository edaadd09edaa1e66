/*
 * Drives a chart screen that shows the temperature history of each probe on the device held in
 * Bbq4tBwBean. The constructor reads the selected probe number and gives each probe a line color.
 * It draws an empty chart, then loads history: through a web request when wifi status is 1,
 * otherwise from the model on a worker thread. Both paths end at GET_HISTORY_DONE on mHandler,
 * which redraws the chart and starts a 30-second refresh loop that reschedules itself. The Wi-Fi
 * branch of that loop appends live datapoint values, and the BLE branch reloads the whole history
 * from the model. historyBeans is the series list shared by the chart, the click handlers and the
 * Excel export; onDestroy sets a flag and empties the handler queue so the loop stops.
 */
package com.valbenia.bbqlink.bbq4tbw.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;

import com.valbenia.bbqlink.base.base.bean.HistoryBean;
import com.valbenia.bbqlink.base.base.utils.RequestCode;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.bbq4tbw.activity.BBQ4tBwActivity;
import com.valbenia.bbqlink.bbq4tbw.bean.Bbq4tBwBean;
import com.valbenia.bbqlink.bbq4tbw.bean.HistoryResultBean;
import com.valbenia.bbqlink.bbq4tbw.bean.ProbeBean;
import com.valbenia.bbqlink.bbq4tbw.bean.ReqHistorysBean;
import com.valbenia.bbqlink.bbq4tbw.model.BBQ4tBwChartModel;
import com.valbenia.bbqlink.bbq4tbw.retrofit.DataResponseBody;
import com.valbenia.bbqlink.bbq4tbw.retrofit.RetrofitCallBack;
import com.valbenia.bbqlink.bbq4tbw.retrofit.WifiApi;
import com.valbenia.bbqlink.bbq4tbw.utils.BBQ4tBwDataUtils;
import com.valbenia.bbqlink.bbq4tbw.utils.BBQ4tBwHelper;
import com.valbenia.bbqlink.bbq4tbw.view.IBBQ4tBwChartView;
import com.tuya.smart.android.mvp.presenter.BasePresenter;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BBQ4tBwChartPresenter extends BasePresenter {

    private BBQ4tBwChartModel mModel;
    private IBBQ4tBwChartView mView;
    private Activity mContext;

    /**
     * One inner list per series. It is cleared and refilled in place rather than reassigned,
     * because this same object is what gets passed to the view's chart calls.
     */
    private ArrayList<ArrayList<HistoryBean>> historyBeans = new ArrayList<>();
    private List<ProbeBean> probeBeans;
    private String[] lineColors;
    /**
     * 1-based number of the probe shown in detail, defaulting to 1 when the intent has no extra;
     * it is used as index number - 1 into BBQ4tBwDataUtils.colors.
     */
    private int number;
    private SharedPreferences sp;
    /**
     * Per-device flag read from preferences under "time_mode" plus the device address, true by
     * default; it is only passed through to the chart.
     */
    private boolean timeMode;
    /**
     * Datapoint ids 107 to 110 are added in order, so index j stands for probe j + 1, and probe
     * n's value sits at id 106 + n.
     */
    private List<Integer> dpList = new ArrayList<>();
    /**
     * Needed besides clearing the handler queue: the worker thread started in initData can still
     * post GET_HISTORY_DONE after onDestroy has run.
     */
    private boolean destroyed;

    public BBQ4tBwChartPresenter(Activity context, IBBQ4tBwChartView view) {
        super(context);
        this.mContext = context;
        this.mView = view;
        this.mModel = new BBQ4tBwChartModel(context, mHandler);
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // Drops any pending 30-second refresh, which would otherwise keep rescheduling itself.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void initData() {
        number = mContext.getIntent().getIntExtra("number", 1);
        probeBeans = Bbq4tBwBean.getDeviceBean().getProbeBeans();
        // Indexed by probe number minus 1, so a probe without a ProbeBean leaves its slot null.
        lineColors = new String[Bbq4tBwBean.getDeviceBean().getProbeSum()];
        sp = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        timeMode = sp.getBoolean("time_mode" + Bbq4tBwBean.getDeviceBean().getAddress(), true);

        // With no probe list, the screen gets no views, no loading dialog and no history load.
        if (probeBeans != null) {
            mView.showLoadingDialog();
            // Starts as the selected probe's default slot color and is replaced in the loop below
            // only if that probe has a chosen color.
            String curColor = StringUtils.toHexColor(mContext.getResources().getColor(BBQ4tBwDataUtils.colors[number - 1]));
            //保存各个探针对应的线条颜色
            for (int i = 0; i < probeBeans.size(); i++) {
                //如果没有选中颜色则设置成默认颜色
                int colorIndex = probeBeans.get(i).getProbeNum();
                // A colorIndex of 0 means none chosen; otherwise it is 1-based, e.g. probe 3 with
                // index 0 uses colors[2], and with index 5 uses colors[4].
                if (probeBeans.get(i).getColorIndex() != 0) {
                    colorIndex = probeBeans.get(i).getColorIndex();
                }
                String color = StringUtils.toHexColor(mContext.getResources().getColor(BBQ4tBwDataUtils.colors[colorIndex - 1]));
                lineColors[probeBeans.get(i).getProbeNum() - 1] = color;
                if ((probeBeans.get(i).getProbeNum() == number) && probeBeans.get(i).getColorIndex() != 0) {
                    curColor = StringUtils.toHexColor(mContext.getResources().getColor(BBQ4tBwDataUtils.colors[probeBeans.get(i).getColorIndex() - 1]));
                }
            }

            mView.initDataView(BBQ4tBwHelper.getNumProbeBean(number), Bbq4tBwBean.getDeviceBean().getUnit());
            mView.initProbeView(probeBeans, number, curColor);
            // Draws the chart with the still-empty series so it exists while history is loading.
            mView.initTrendChart(historyBeans, Bbq4tBwBean.getDeviceBean().getUnit(), number, lineColors, timeMode);

            dpList.add(107);
            dpList.add(108);
            dpList.add(109);
            dpList.add(110);
            // Wi-Fi status 1 selects the asynchronous request. Otherwise the model read runs on a
            // new thread, fills historyBeans there, and hands control back through
            // GET_HISTORY_DONE.
            if (Bbq4tBwBean.getDeviceBean().getWifiStatus() == 1) {
                requestHistory(mView.initDateView());
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        historyBeans.addAll(mModel.bleGetHistoryData(probeBeans, mView.initDateView()));
                        mHandler.sendEmptyMessage(GET_HISTORY_DONE);
                    }
                }).start();
            }
        }
    }

    /**
     * Deletes the temporary file at path once the share of a graph returns; other request codes
     * and a null path are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, String path) {
        if (requestCode == RequestCode.SHARE_GRAPH && path != null) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private static final int WIFI_HISTORY_PROGRESS = 0;
    private static final int BLE_UPDATE_HISTORY_DATA = 1;
    private static final int WIFI_GET_HISTORY_SUCCESS = 2;
    private static final int GET_HISTORY_DONE = 3;
    private static final int WIFI_UPDATE_HISTORY_DATA = 4;

    @Override
    public boolean handleMessage(Message msg) {
        // Returns false without calling super, so messages that arrive late are dropped.
        if (destroyed) {
            return false;
        }
        switch (msg.what) {
            case WIFI_HISTORY_PROGRESS:
                // obj is the percentage string built in onLoading.
                mView.setProgressText(msg.obj.toString());
                break;
            case BLE_UPDATE_HISTORY_DATA:
                // Each BLE tick replaces all series with a fresh read instead of appending, then
                // queues itself again 30000 ms later.
                historyBeans.clear();
                historyBeans.addAll(mModel.bleGetHistoryData(probeBeans, mView.initDateView()));
                mView.updateCurTemp(BBQ4tBwHelper.getNumProbeBean(number).getCurrentTemp(), Bbq4tBwBean.getDeviceBean().getUnit());
                mView.updateChart(historyBeans);
                mHandler.sendEmptyMessageDelayed(BLE_UPDATE_HISTORY_DATA, 30000);
                break;
            case WIFI_GET_HISTORY_SUCCESS:
                // obj is null when onError sent this code, and may also be a null response body.
                HistoryResultBean historyResultBean = (HistoryResultBean) msg.obj;
                // a failed request arrives without a result and gives empty lists, which the
                // live points then fill
                historyBeans.clear();
                historyBeans.addAll(mModel.parseWifiHistory(dpList, historyResultBean == null ? null : historyResultBean.getList()));
                mHandler.sendEmptyMessage(GET_HISTORY_DONE);
                break;
            case GET_HISTORY_DONE:
                mView.initTrendChart(historyBeans, Bbq4tBwBean.getDeviceBean().getUnit(), number, lineColors, timeMode);
                mView.dismissLoadingDialog();
                // Removing a pending Wi-Fi tick first means a repeated history load through
                // initHistoryChart does not start a second refresh chain.
                mHandler.removeMessages(WIFI_UPDATE_HISTORY_DATA);
                if (Bbq4tBwBean.getDeviceBean().getWifiStatus() == 1) {
                    mHandler.sendEmptyMessageDelayed(WIFI_UPDATE_HISTORY_DATA, 30000);
                } else {
                    mHandler.sendEmptyMessageDelayed(BLE_UPDATE_HISTORY_DATA, 30000);
                }
                break;
            case WIFI_UPDATE_HISTORY_DATA:
                // Any exception from the SDK lookup, a missing datapoint or a failed cast skips
                // this tick only; the reschedule below lies outside the try.
                try {
                    DeviceBean deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(Bbq4tBwBean.getDeviceBean().getDevId());
                    for (int j = 0; j < historyBeans.size(); j++) {
                        // Faulted probes get no point. Raw values are divided as integers, e.g.
                        // 1237 becomes 123, and series j reads datapoint dpList.get(j).
                        if (!BBQ4tBwHelper.getNumProbeBean(j + 1).isWifiFault()) {
                            HistoryBean historyBean = new HistoryBean(dpList.get(j), (int) deviceBean.getDps().get(String.valueOf(dpList.get(j))) / 10, System.currentTimeMillis());
                            historyBeans.get(j).add(historyBean);
                        }
                    }

                    // 106 + number picks the selected probe's datapoint, e.g. number 2 reads
                    // "108".
                    mView.updateCurTemp((int) deviceBean.getDps().get("" + (106 + number)) / 10, Bbq4tBwBean.getDeviceBean().getUnit());
                    mView.updateChart(historyBeans);
                } catch (Exception e) {
                }

                mHandler.sendEmptyMessageDelayed(WIFI_UPDATE_HISTORY_DATA, 30000);
                break;
        }
        return super.handleMessage(msg);
    }

    /**
     * Asks for one calendar day of history. "yyyyMMdd" plus "000000" gives the start of the chosen
     * day, and end lies 86,400,000 ms later. A new OkHttp client and Retrofit instance are built
     * on every call.
     */
    private void requestHistory(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        long start = StringUtils.dateToStamp(simpleDateFormat.format(date) + "000000");
        long end = start + 24 * 60 * 60 * 1000L;
        RetrofitCallBack<HistoryResultBean> callBack = new RetrofitCallBack<HistoryResultBean>() {

            @Override
            public void onSuccess(Call<HistoryResultBean> call, Response<HistoryResultBean> response) {
                Message message = new Message();
                message.what = WIFI_GET_HISTORY_SUCCESS;
                message.obj = response.body();
                mHandler.sendMessage(message);
            }

            // Failure reuses the success code with no obj, so the loading dialog is still
            // dismissed and the refresh loop still starts.
            @Override
            public void onError(Call<HistoryResultBean> call, Throwable t) {
                mHandler.sendEmptyMessage(WIFI_GET_HISTORY_SUCCESS);
            }

            @Override
            public void onLoading(long total, long progress) {
                Message progressMsg = new Message();
                progressMsg.what = WIFI_HISTORY_PROGRESS;
                // Integer percentage, e.g. 512 of 2048 bytes gives "25%".
                progressMsg.obj = (progress * 100 / total) + "%";
                mHandler.sendMessage(progressMsg);
            }
        };
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Every response body is wrapped in a DataResponseBody that holds callBack; onLoading is
        // not called anywhere in this class, so progress reporting rests on that wrapper.
        builder.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                okhttp3.Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new DataResponseBody<>(originalResponse.body(), callBack))
                        .build();
            }
        });

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BBQ4tBwActivity.getApiUrl())
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        WifiApi wifiApi = retrofit.create(WifiApi.class);
        ReqHistorysBean bean = new ReqHistorysBean(Bbq4tBwBean.getDeviceBean().getProductId(), Bbq4tBwBean.getDeviceBean().getDevId(),
                dpList, start, end, 60);
        // Runs asynchronously; each callback only posts a message, so all view work happens in
        // handleMessage.
        wifiApi.getHistorys(bean).enqueue(callBack);
    }

    /**
     * Switches the detailed probe and redraws from the series already loaded, without fetching
     * again; lineColors is left as it is.
     */
    public void clickProbeText(int num) {
        number = num;
        String curColor = StringUtils.toHexColor(mContext.getResources().getColor(BBQ4tBwDataUtils.colors[number - 1]));
        for (int i = 0; i < probeBeans.size(); i++) {
            if ((probeBeans.get(i).getProbeNum() == number) && probeBeans.get(i).getColorIndex() != 0) {
                curColor = StringUtils.toHexColor(mContext.getResources().getColor(BBQ4tBwDataUtils.colors[probeBeans.get(i).getColorIndex() - 1]));
            }
        }
        mView.initDataView(BBQ4tBwHelper.getNumProbeBean(number), Bbq4tBwBean.getDeviceBean().getUnit());
        mView.initProbeView(probeBeans, number, curColor);
        mView.initTrendChart(historyBeans, Bbq4tBwBean.getDeviceBean().getUnit(), number, lineColors, timeMode);
    }

    /**
     * Copies the hex color of every probe with a chosen colorIndex into its ProbeBean; probes with
     * index 0 keep their color, and lineColors is not recomputed.
     */
    public void clickAllBtn() {
        String curColor = StringUtils.toHexColor(mContext.getResources().getColor(BBQ4tBwDataUtils.colors[number - 1]));
        for (int i = 0; i < probeBeans.size(); i++) {
            if (probeBeans.get(i).getColorIndex() != 0) {
                probeBeans.get(i).setColor(StringUtils.toHexColor(mContext.getResources().getColor(BBQ4tBwDataUtils.colors[probeBeans.get(i).getColorIndex() - 1])));
                if (probeBeans.get(i).getProbeNum() == number) {
                    curColor = probeBeans.get(i).getColor();
                }
            }
        }
        mView.initProbeView(probeBeans, number, curColor);
        mView.initTrendChart(historyBeans, Bbq4tBwBean.getDeviceBean().getUnit(), number, lineColors, timeMode);
    }

    /**
     * Reloads for the date the view reports. The Wi-Fi path is asynchronous and ends in
     * GET_HISTORY_DONE. The BLE path reads on the calling thread and redraws directly, without
     * scheduling another refresh.
     */
    public void initHistoryChart() {
        if (Bbq4tBwBean.getDeviceBean().getWifiStatus() == 1) {
            mView.showLoadingDialog();
            requestHistory(mView.initDateView());
        } else {
            historyBeans.clear();
            historyBeans.addAll(mModel.bleGetHistoryData(probeBeans, mView.initDateView()));
            mView.initTrendChart(historyBeans, Bbq4tBwBean.getDeviceBean().getUnit(), number, lineColors, timeMode);
        }
    }

    public String shareExcel() {
        // Returns null when there are no series at all; series that are present but empty still go
        // to the model.
        if (historyBeans.size() != 0) {
            return mModel.shareExcel(mContext, number, historyBeans);
        }
        return null;
    }

    public String shareImage() {
        return mModel.shareImage(mContext);
    }

}
