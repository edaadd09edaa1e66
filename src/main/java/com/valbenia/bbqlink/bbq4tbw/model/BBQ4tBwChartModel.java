/*
 * Loads, filters and shares probe temperature history for the chart. bleGetHistoryData reads one
 * day of stored readings per probe from a separate database for each probe. parseWifiHistory
 * splits a mixed history list into one list per data point, scaling and thinning the values.
 * shareExcel writes one probe's list to a CSV file, and shareImage saves a PNG of the whole
 * window; each then offers its file through a share chooser. The dbHelper field holds the most
 * recently opened database and is closed by the next read or by onDestroy.
 */
package com.valbenia.bbqlink.bbq4tbw.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.content.FileProvider;

import com.valbenia.bbqlink.base.base.bean.HistoryBean;
import com.valbenia.bbqlink.base.base.utils.CsvUtil;
import com.valbenia.bbqlink.base.base.utils.RequestCode;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.bbq4tbw.bean.Bbq4tBwBean;
import com.valbenia.bbqlink.bbq4tbw.bean.ProbeBean;
import com.valbenia.bbqlink.bgbt1x.database.DbHelper;
import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.mvp.model.BaseModel;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BBQ4tBwChartModel extends BaseModel implements IBBQ4tBwChartModel{
    /**
     * Only one database handle is kept at a time, and each probe in bleGetHistoryData replaces it.
     */
    private DbHelper dbHelper;
    public BBQ4tBwChartModel(Context context, SafeHandler safeHandler) {
        super(context,safeHandler);
    }

    @Override
    public void onDestroy() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    @Override
    public ArrayList<ArrayList<HistoryBean>> bleGetHistoryData(List<ProbeBean> probeBeans, Date date) {
        ArrayList<ArrayList<HistoryBean>> historyBeanList = new ArrayList<>();
        SimpleDateFormat historySimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        for (int i = 0; i < probeBeans.size(); i++) {
            ArrayList<HistoryBean> historyList = new ArrayList<>();
            // Closes the previous probe's handle before opening the next one. The last probe's
            // handle stays open until the next call or onDestroy.
            if (dbHelper != null) {
                dbHelper.close();
            }
            dbHelper = new DbHelper(mContext, Bbq4tBwBean.getDeviceBean().getAddress() + probeBeans.get(i).getProbeNum(), null, 1);
            // Runs before the query, using the same table name the query uses.
            dbHelper.inItDb("bbq" + historySimpleDateFormat.format(date));
            Cursor cursor = dbHelper.query("bbq" + historySimpleDateFormat.format(date));
            while (cursor.moveToNext()) {
                HistoryBean bean = new HistoryBean();
                // Both columns are read as strings. Integer.valueOf throws NumberFormatException
                // for a temp that is not an integer, and that aborts the whole load.
                String time = cursor.getString(cursor.getColumnIndex("time"));
                String temp = cursor.getString(cursor.getColumnIndex("temp"));
                bean.setDateline(StringUtils.dateToStamp(time));
                bean.setDpValue(Integer.valueOf(temp));
                historyList.add(bean);
            }
            cursor.close();
            historyBeanList.add(historyList);
        }
        return historyBeanList;
    }

    /* 过滤wifi历史数据 */
    @Override
    public ArrayList<ArrayList<HistoryBean>> parseWifiHistory(List<Integer> dpIdSize,List<HistoryBean> historyBeanList) {
        // Builds one empty list per entry in dpIdSize, in the same order, so the result has that
        // size even when historyBeanList is null.
        ArrayList<ArrayList<HistoryBean>> list = new ArrayList<>();
        for (int i = 0; i < dpIdSize.size(); i++) {
            ArrayList<HistoryBean> historyBeanArrayList = new ArrayList<>();
            list.add(historyBeanArrayList);
        }
        if (historyBeanList != null) {
            for (int i = 0; i < historyBeanList.size(); i++) {
                // Each value is divided by 10 with integer division, so 2345 becomes 234, and the
                // entry is kept only if the result is below 30000. The division is written back
                // into the caller's HistoryBean objects, so passing the same list again divides it
                // again.
                if (historyBeanList.get(i).getDpValue() / 10 < 30000) {  //过滤脏数据
                    historyBeanList.get(i).setDpValue(historyBeanList.get(i).getDpValue() / 10);
                    // An entry goes to the output list whose index matches its dp id. Entries
                    // whose dp id matches no entry in dpIdSize are dropped.
                    for (int j = 0; j < dpIdSize.size(); j++) {
                        if (historyBeanList.get(i).getDpId() == dpIdSize.get(j).intValue()) {
                            if (list.get(j).size() > 0) {
                                // Thins each list: an entry is added only if its dateline is at
                                // least 60000 past the last kept entry in the same list. For
                                // example, with the last kept entry at t, an entry at t + 30000 is
                                // skipped and one at t + 60000 is kept.
                                long timeData = historyBeanList.get(i).getDateline() - list.get(j).get(list.get(j).size() - 1).getDateline();
                                if (timeData >= 60 * 1000) {
                                    list.get(j).add(historyBeanList.get(i));
                                }
                            } else {
                                list.get(j).add(historyBeanList.get(i));
                            }
                            // Stops at the first matching dp id, so an entry lands in at most one
                            // list.
                            break;
                        }
                    }
                }
            }
        }

        return list;
    }

    /* 根据 探针执行的 数据写入csv 文件 */
    @Override
    public String shareExcel(Activity mActivity, int  probeNum, ArrayList<ArrayList<HistoryBean>> probeDatas) {
        String fileName = null;
        SimpleDateFormat fileSimpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeStamp = fileSimpleDateFormat.format(new Date(System.currentTimeMillis()));
        fileName = mActivity.getExternalFilesDir("csvFiles").getPath() + File.separator + "history_probe_" + probeNum + "_" + timeStamp + ".csv";
        if (probeDatas.get(probeNum-1) == null) return null;
        // Reads a per-device boolean stored under "time_mode" plus the device address in the
        // package-named preferences, defaulting to true, and passes it to the CSV writer along
        // with the current unit.
        boolean time_status = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).getBoolean("time_mode"+Bbq4tBwBean.getDeviceBean().getAddress(), true);
        CsvUtil.bbqBleWriteCsvFile(probeDatas.get(probeNum - 1), Bbq4tBwBean.getDeviceBean().getUnit(), fileName,time_status);
        if (fileName != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            File file = new File(fileName);
            Uri uri;
            // From API 24 the file is shared as a content URI through the FileProvider authority;
            // older versions use a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(mActivity.getApplication(), "com.valbenia.bbqlink.fileprovider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("*/*");
            Intent intent2 = Intent.createChooser(intent, "Share history file");
            // The chooser opens only if some activity can handle the send. Otherwise the CSV is
            // still written and its path still returned.
            if (intent.resolveActivity(mActivity.getPackageManager()) != null) {

                // SHARE_GRAPH is also used by shareImage.
                mActivity.startActivityForResult(intent2, RequestCode.SHARE_GRAPH);
            }
        }

        return fileName;
    }

    /*截图分享事件*/
    @Override
    public String shareImage(Activity mActivity) {

        View dView = mActivity.getWindow().getDecorView();

        // The cache must be enabled before buildDrawingCache and getDrawingCache. It is destroyed
        // and disabled again at the end, on every path.
        dView.setDrawingCacheEnabled(true);

        dView.buildDrawingCache();

        Bitmap bmp = dView.getDrawingCache();

        String fileName = null;
        SimpleDateFormat fileSimpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeStamp = fileSimpleDateFormat.format(new Date(System.currentTimeMillis()));
        if (bmp != null) {
            try {
                fileName = mContext.getExternalFilesDir("images").getPath() + File.separator + "graph_"
                        + timeStamp + ".png";
                File file = new File(fileName);

                FileOutputStream fos = new FileOutputStream(file);
                try {
                    // Nulling the name on a failed compress also stops the share step below from
                    // running.
                    if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                        fileName = null;
                    }

                    fos.flush();
                } finally {
                    // Closes the stream even if compress or flush throws; the outer catch then
                    // turns the failure into a null result.
                    fos.close();
                }

            } catch (Exception e) {
                fileName = null;
            }

        }

        if (fileName != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);

            File file = new File(fileName);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(mActivity.getApplication(), "com.valbenia.bbqlink.fileprovider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);

            intent.setType("image/*");

            Intent intent2 = Intent.createChooser(intent, "Share screen shot");
            if (intent.resolveActivity(mActivity.getPackageManager()) != null) {

                mActivity.startActivityForResult(intent2, RequestCode.SHARE_GRAPH);
            }
        }
        // Frees the captured bitmap now that the file has been written or abandoned.
        dView.destroyDrawingCache();
        dView.setDrawingCacheEnabled(false);

        return fileName;

    }

}
