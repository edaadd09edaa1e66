package com.valbenia.bbqlink.ibt4r.model;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.base.base.bean.HistoryBean;
import com.valbenia.bbqlink.base.base.utils.CsvUtil;
import com.valbenia.bbqlink.base.base.utils.RequestCode;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.base.base.utils.Utils;
import com.valbenia.bbqlink.bbq4tbw.model.BBQ4tBwChartModel;
import com.valbenia.bbqlink.ibt4r.bean.Ibt4rBean;
import com.valbenia.bbqlink.ibt4r.presenter.IBT4rChartPresenter;
import com.valbenia.bbqlink.ibt4r.utils.SimpleDB;
import com.tuya.smart.android.common.utils.SafeHandler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Chart model of the IBT thermometers: stored history (SnappyDB), the history download commands,
 * live temperatures, and sharing. shareImage is BBQ4tBwChartModel's.
 *
 * History commands, written to the history control characteristic ff09 (the device answers on
 * ff09 with the same first byte: 01 + packet count when it starts, 04 when stopped):
 * <pre>
 * start   01 00 00 00 00 00 00
 * stop    04 00 00 00 00 00 00
 * </pre>
 */
public class IBT4rChartModel extends BBQ4tBwChartModel implements IIBT4rChartModel {

    /** Parses the live temperatures as on the main screen. */
    private final IBT4rSettingsModel settingsModel;

    public IBT4rChartModel(Context context, SafeHandler safeHandler) {
        super(context, safeHandler);
        settingsModel = new IBT4rSettingsModel(context, safeHandler);
    }

    @Override
    public void bleParseCurrentTemp(String data) {
        settingsModel.bleParseCurrentTemp(data);
    }

    @Override
    public void getHistory() {
        writeHistoryControl("01000000000000");
    }

    @Override
    public void getDbHistory() {
        ArrayList<ArrayList<HistoryBean>> history = SimpleDB.getDeviceHistory(Ibt4rBean.getDeviceBean().getAddress());
        // One list per probe (index = probe number - 1), also when nothing is stored yet, so the
        // download has a list to merge into.
        while (history.size() < Ibt4rBean.getDeviceBean().getProbeSum()) {
            history.add(new ArrayList<>());
        }
        mHandler.sendMessage(mHandler.obtainMessage(IBT4rChartPresenter.BLUETOOTH_INIT_CHART, history));
    }

    @Override
    public void stopHistory() {
        writeHistoryControl("04000000000000");
    }

    /* 根据 探针执行的 数据写入csv 文件 (the day starting at startTime) */
    @Override
    public String shareExcel(Activity activity, int maxAtlas, ArrayList<ArrayList<HistoryBean>> list, long startTime) {
        SimpleDateFormat fileSimpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeStamp = fileSimpleDateFormat.format(new Date(System.currentTimeMillis()));
        String fileName = activity.getExternalFilesDir("csvFiles").getPath() + File.separator + "history_probe_" + maxAtlas + "_" + timeStamp + ".csv";
        if (list.get(maxAtlas - 1) == null) return null;
        boolean time_status = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).getBoolean("time_mode" + Ibt4rBean.getDeviceBean().getAddress(), true);
        CsvUtil.ibt4rBleWriteCsvFile(list.get(maxAtlas - 1), Ibt4rBean.getDeviceBean().getUnit(), fileName, time_status, startTime);
        Intent intent = new Intent(Intent.ACTION_SEND);
        File file = new File(fileName);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity.getApplication(), "com.valbenia.bbqlink.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("*/*");
        Intent intent2 = Intent.createChooser(intent, "Share history file");
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            // SHARE_GRAPH: the presenter deletes the file when the chooser returns.
            activity.startActivityForResult(intent2, RequestCode.SHARE_GRAPH);
        }
        return fileName;
    }

    private void writeHistoryControl(String hex) {
        if (SmartApplication.mBLE == null || Utils.gattlist == null || Utils.gattlist.size() <= 0) {
            return;
        }
        for (BluetoothGattService gattService : Utils.gattlist) {
            if (gattService.getUuid().toString().startsWith("0000ff00")) {
                for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
                    if (characteristic.getUuid().toString().startsWith("0000ff09")) {
                        characteristic.setValue(StringUtils.hexStringToBytes(hex));
                        SmartApplication.mBLE.writeCharacteristic(characteristic);
                        break;
                    }
                }
            }
        }
    }
}
