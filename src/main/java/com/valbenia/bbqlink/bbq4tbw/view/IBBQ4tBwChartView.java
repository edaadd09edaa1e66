/*
 * Declares the methods a chart view implements. They build and refresh a trend chart from nested
 * lists of HistoryBean, fill probe and data views from ProbeBean values, update temperature and
 * progress text, show or hide a loading dialog, and supply a Date.
 */
package com.valbenia.bbqlink.bbq4tbw.view;

import com.valbenia.bbqlink.base.base.bean.HistoryBean;
import com.valbenia.bbqlink.bbq4tbw.bean.ProbeBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public interface IBBQ4tBwChartView {
    void initTrendChart(ArrayList<ArrayList<HistoryBean>> historyBeansLists, String lineString, int historyCount,
                        String[] probeLegendsString, boolean allString);

    void initProbeView(List<ProbeBean> probeBeans, int probeNum, String colorString);

    void updateCurTemp(int tempNum,String string);

    Date initDateView();

    void updateChart(ArrayList<ArrayList<HistoryBean>> historyBeans);

    void setProgressText(String str);

    void initDataView(ProbeBean probeBean, String temString);

    void showLoadingDialog();

    void dismissLoadingDialog();


}
