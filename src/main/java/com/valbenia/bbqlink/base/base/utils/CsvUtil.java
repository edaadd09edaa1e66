/*
 * Writes temperature history records to a text file as tab-separated rows of time, temperature and
 * unit, encoded as UTF-16 little-endian with a byte-order mark. Both methods build the whole text
 * in memory from a header line and one row per record, converting each stored reading from tenths
 * of a degree Fahrenheit, then append the bytes to the named file. The second method also walks
 * the list backwards and keeps only records inside one day from a chosen start time.
 */
package com.valbenia.bbqlink.base.base.utils;

import com.valbenia.bbqlink.base.base.bean.HistoryBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CsvUtil {

    /**
     * Every element of datas must be a HistoryBean, because each one is cast; an empty list still
     * writes the header. The file is opened in append mode, so a second call on the same file adds
     * another header and its rows after the existing content.
     */
    public static <T> void bbqBleWriteCsvFile(ArrayList<T> datas, String temperatureUnit, String fileName, boolean timeUnit) {
        String line;
        String unitDesc = "";
        // Only the exact symbols ℃ and ℉ are recognised; any other unit leaves the unit column and
        // every temperature value empty.
        if (temperatureUnit.equals("℃")) {
            unitDesc = "C";
        }else if (temperatureUnit.equals("℉")) {
            unitDesc = "F";
        }


        SimpleDateFormat dateFormat;
        if (timeUnit) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");        // 24小时
        }else {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa");  // 12小时
        }

        // One digit after the point and none forced before it, so 100 prints as 100.0 and 0.5
        // prints as .5.
        DecimalFormat decimalFormat = new DecimalFormat("#.0");

        line = "Time\tTemperature\tUnit\n";
        StringBuilder lineBuilder = new StringBuilder(line);
        // Rows come out in list order, one per record.
        for (int i = 0; i < datas.size(); i++) {
            HistoryBean historyBean = (HistoryBean) datas.get(i);

            String time = dateFormat.format(new Date(historyBean.getDateline()));

            //温度
            String value = "";
            if (temperatureUnit.equals("℉")) {
                // The stored value is tenths of a degree Fahrenheit, so 2120 gives 212.0.
                value = decimalFormat.format(historyBean.getDpValue() / 10.0);
            }else if (temperatureUnit.equals("℃")) {
                // The same reading converted to Celsius: 2120 gives 212.0, then (212.0 - 32) / 1.8
                // = 100.0.
                value = decimalFormat.format((historyBean.getDpValue() / 10.0 - 32.0) / 1.8);
            }

            line = time + "\t" + value+ "\t"  + unitDesc + "\n";
            lineBuilder.append(line);
        }
        line = lineBuilder.toString();
//        写入文件
        try {
            // Java's UTF-16 encoder writes big-endian with a leading FE FF mark, so the first byte
            // is not FF and the pair swap below runs.
            byte[] bytes = line.getBytes("UTF-16");
            byte[] bytesBE;
            byte byteBol = (byte) 0xFF;
            if (bytes[0] != byteBol) {
            /* 说明不是LE，那么就是BE了 */
                bytesBE = new byte[bytes.length];
                // i starts at 1 and steps by 2, so each loop handles one two-byte pair; the
                // encoded length is even, so no byte is left unswapped.
                for (int i = 1; i < bytes.length; i = i + 2) {
                    bytesBE[i - 1] = bytes[i];
                    bytesBE[i] = bytes[i - 1];
                }
            /* Swapping every byte pair, BOM included, turns the data into UTF-16LE. */
                bytes = bytesBE;
            }

        File file = new File(fileName);

            // The stream is closed in finally even if write throws; the IOException is only
            // printed, so the caller gets no sign that the write failed.
            FileOutputStream out = new FileOutputStream(file, true);    // true:表示连续写入
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Same output as bbqBleWriteCsvFile, limited to one day of records starting at selectTime,
     * given in epoch milliseconds.
     */
    public static <T> void ibt4rBleWriteCsvFile(ArrayList<T> datas, String temperatureUnit, String fileName, boolean timeUnit, long selectTime) {
        String line;

        String unitDesc = "";
        if (temperatureUnit.equals("℃")) {
            unitDesc = "C";
        }else if (temperatureUnit.equals("℉")) {
            unitDesc = "F";
        }
        SimpleDateFormat dateFormat;
        if (timeUnit) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");        // 24小时
        }else {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa");  // 12小时
        }

        DecimalFormat decimalFormat = new DecimalFormat("#.0");

        line = "Time\tTemperature\tUnit\n";
        StringBuilder lineBuilder = new StringBuilder(line);
        // Walks from the last element to the first, so rows appear in the reverse of list order.
        for (int i = datas.size() - 1; i >= 0; i--) {
            // A record is kept only when its dateline lies in the half-open window from selectTime
            // up to selectTime + 86,400,000 ms; with selectTime at midnight, that day is kept up
            // to but not including the next midnight.
            HistoryBean historyBean = (HistoryBean) datas.get(i);

            //筛选选中的相应的当天天数
            if (historyBean.getDateline() >= selectTime && historyBean.getDateline() < (selectTime + 1000 * 60 * 60 * 24)) {
                String time = dateFormat.format(new Date(historyBean.getDateline()));

                //温度
                String value = "";
                if (temperatureUnit.equals("℉")) {
                    value = decimalFormat.format(historyBean.getDpValue() / 10.0);
                }else if (temperatureUnit.equals("℃")) {
                    value = decimalFormat.format((historyBean.getDpValue() / 10.0 - 32.0) / 1.8);
                }

                line = time + "\t" + value+ "\t"  + unitDesc + "\n";
                lineBuilder.append(line);
            }
        }
        line = lineBuilder.toString();
        //        写入文件
        try {
            // Same big-endian to little-endian conversion as in the method above.
            byte[] bytes = line.getBytes("UTF-16");
            byte[] bytesBE;
            byte byteBol = (byte) 0xFF;
            if (bytes[0] != byteBol) {
            /* 说明不是LE，那么就是BE了 */
                bytesBE = new byte[bytes.length];
                for (int i = 1; i < bytes.length; i = i + 2) {
                    bytesBE[i - 1] = bytes[i];
                    bytesBE[i] = bytes[i - 1];
                }
            /* Swapping every byte pair, BOM included, turns the data into UTF-16LE. */
                bytes = bytesBE;
            }

            File file = new File(fileName);

            FileOutputStream out = new FileOutputStream(file, true);    // true:表示连续写入
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }


}
