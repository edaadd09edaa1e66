/*
 * Chart-screen model contract: it shares temperature history as a spreadsheet or an image, each
 * returning a String, and builds nested lists of HistoryBean either from probe beans and a start
 * date or from Wi-Fi history records.
 */
package com.valbenia.bbqlink.bbq4tbw.model;

import android.app.Activity;

import com.valbenia.bbqlink.base.base.bean.HistoryBean;
import com.valbenia.bbqlink.bbq4tbw.bean.ProbeBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public interface IBBQ4tBwChartModel {

    String shareExcel(Activity context, int probeIndex, ArrayList<ArrayList<HistoryBean>> temps);
    String shareImage(Activity context);
    ArrayList<ArrayList<HistoryBean>> bleGetHistoryData(List<ProbeBean> probeBeans, Date sdate);
    ArrayList<ArrayList<HistoryBean>> parseWifiHistory(List<Integer> nums, List<HistoryBean> terms);
}
