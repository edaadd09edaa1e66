/*
 * Exports chart data for sharing: shareExcel builds a tab-separated history table through
 * writeCsvFile and offers it in a system share chooser, while shareImage snapshots the activity
 * window to a PNG and shares it the same way. Both name files with a second-resolution timestamp
 * under the app's external files directory, expose them as content URIs from Android N on, and
 * start the chooser with RequestCode.SHARE_GRAPH so the result returns to the calling activity.
 * Each returns the written path, or null when nothing usable was written.
 */
package com.valbenia.bbqlink.bgbt1w.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.content.FileProvider;

import com.valbenia.bbqlink.base.base.utils.RequestCode;
import com.valbenia.bbqlink.bgbt1w.bean.Bbq1wHistoryBean;
import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.mvp.model.BaseModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BBQ1wChartModel extends BaseModel implements IBBQ1wChartModel {

    public BBQ1wChartModel(Context context, SafeHandler handler) {
        super(context, handler);
    }

    @Override
    public void onDestroy() {

    }

    /**
     * The path is built before the list check; a null list returns null without writing. A
     * returned path does not mean a share app was found.
     */
    @Override
    public String shareExcel(final Activity activity, List<Bbq1wHistoryBean> list, final String unit) {

        String fileName = "";
        String storagePath = "";

        SimpleDateFormat fileFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        fileName = fileFormat.format(new Date(System.currentTimeMillis()));

        storagePath = activity.getExternalFilesDir("csvFiles").getPath() + File.separator + "history_probe_" + fileName + ".csv";

        if (list == null) {
            return null;
        }

        writeCsvFile(list, unit, storagePath);

        // writeCsvFile deletes the file on an IOException, so this existence check is how a failed
        // write becomes null.
        if (storagePath == null || !new File(storagePath).exists()) {
            return null;
        }

        //分享
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        File excelFile = new File(storagePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri excelUri = FileProvider.getUriForFile(activity.getApplication(), "com.valbenia.bbqlink.fileprovider", excelFile);
            shareIntent.putExtra(Intent.EXTRA_STREAM, excelUri);
        } else {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(excelFile));
        }
        shareIntent.setType("*/*"); // 设置分享内容的类型

        Intent chooserIntent = Intent.createChooser(shareIntent, "Share history file");
        // The chooser only starts when some app accepts ACTION_SEND. The result comes back to
        // onActivityResult with RequestCode.SHARE_GRAPH.
        if (shareIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(chooserIntent, RequestCode.SHARE_GRAPH);
        }

        return storagePath;
    }

    @Override
    public String shareImage(final Activity activity) {

        String fileName = "";
        String storagePath = null;

        // The decor view's drawing cache captures the whole window; it is released at the end
        // whether or not sharing happened.
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();

        Bitmap bitmap = view.getDrawingCache();

        SimpleDateFormat fileFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        Date currentTime = new Date(System.currentTimeMillis());
        fileName = fileFormat.format(currentTime);

        if (bitmap != null) {
            try {
                storagePath = mContext.getExternalFilesDir("images").getPath() + File.separator + "graph_" + fileName + ".png";
                File bitmapFile = new File(storagePath);
                try (FileOutputStream fos = new FileOutputStream(bitmapFile)) {
                    // A false return from compress reports null, so no share is started even
                    // though the file may exist.
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                        storagePath = null;
                    }
                    fos.flush();
                    fos.close();
                }
            } catch (Exception e) {
                storagePath = null;
                e.printStackTrace();
            }
        }

        if (storagePath != null) {
            //分享
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            File imageFile = new File(storagePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri imgUri = FileProvider.getUriForFile(activity.getApplication(), "com.valbenia.bbqlink.fileprovider", imageFile);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
            }
            shareIntent.setType("image/*"); // 设置分享内容的类型

            Intent chooserIntent = Intent.createChooser(shareIntent, "Share screen shot");
            if (shareIntent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivityForResult(chooserIntent, RequestCode.SHARE_GRAPH);
            }
        }

        // Runs on every path so the cached bitmap is not kept after this call.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(false);

        return storagePath;
    }


    /**
     * Writes a header and one row per sample, tab-separated, as UTF-16 little-endian with a
     * byte-order mark. unit must be non-null; a unit other than ℃ or ℉ leaves the temperature and
     * unit columns empty.
     */
    private void writeCsvFile(List<Bbq1wHistoryBean> list, String unit, String filePath) {

        String historyUnit = "";
        if (unit.equals("℃")) {
            historyUnit = "C";
        } else if (unit.equals("℉")) {
            historyUnit = "F";
        }

        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        DecimalFormat df = new DecimalFormat("#.0");

        String pFoodTemp = "";
        String pStoveTemp = "";
        String timeHistory = "";
        StringBuilder writeString = new StringBuilder("Time\tFood\tStove\tUnit\n");

        for (int i = 0; i < list.size(); i++) {
            // Stored values are treated as Celsius: for ℉ a food temp of 100 becomes 100*1.8+32 =
            // 212, written as 212.0; for ℃ 25 is written as 25.0.
            if (unit.equals("℉")) {
                pFoodTemp = df.format(list.get(i).getFoodTemp() * 1.8 + 32);
                pStoveTemp = df.format(list.get(i).getStoveTemp() * 1.8 + 32);
            } else if (unit.equals("℃")) {
                pFoodTemp = df.format(list.get(i).getFoodTemp());
                pStoveTemp = df.format(list.get(i).getStoveTemp());
            }

            timeHistory = timeFormat.format(new Date(list.get(i).getDateline()));

            writeString.append(timeHistory).append("\t");
            writeString.append(pFoodTemp).append("\t");
            writeString.append(pStoveTemp).append("\t");
            writeString.append(historyUnit).append("\n");
        }

        try {
            // Java's UTF-16 encoder puts a big-endian mark FE FF first, so uncode[0] is -2 and the
            // pairwise swap runs, turning the mark into FF FE and each char low-byte-first, e.g.
            // 'T' as 00 54 becomes 54 00. The header keeps the array non-empty.
            byte[] uncode = writeString.toString().getBytes(StandardCharsets.UTF_16);

            // swap byte pairs to little-endian unless the data already starts with 0xFF
            byte[] code = new byte[uncode.length];
            if (uncode[0] != -1) {
                for (int i = 1; i < uncode.length; i = i + 2) {
                    code[i - 1] = uncode[i];
                    code[i] = uncode[i - 1];
                }
            } else {
                code = uncode;
            }

            //写入文件
            File file = new File(filePath);
            // Opened in append mode, so a second export within the same second adds to the
            // existing file.
            try (FileOutputStream fos = new FileOutputStream(file, true)) {
                fos.write(code);
                fos.close();
            }

        } catch (IOException e) {
            // Removing the partial file makes shareExcel return null.
            new File(filePath).delete();
            e.printStackTrace();
        }
    }
}
