/*
 * Declares the calls a chart screen must handle: loading dialog and progress text, probe and data
 * setup with a unit string, trend chart setup and refresh from history series, current temperature
 * updates, and a date the view supplies.
 */
package com.valbenia.bbqlink.ibt4r.view;

import com.valbenia.bbqlink.base.base.bean.HistoryBean;
import com.valbenia.bbqlink.ibt4r.bean.ProbeBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public interface IIBT4rChartView {
    void initDataView(ProbeBean probeBean,String unit);
    void initProbeView(List<ProbeBean> probeBeanList,int position,String unit);
    void dismissLoadingDialog();
    void setProgressText(String tempText);
    void showLoadingDialog();
    /**
     * historyBeans is a list of HistoryBean lists, and updateChart takes the same nested shape.
     */
    void initTrendChart(ArrayList<ArrayList<HistoryBean>> historyBeans,String unit ,int type,String[] xType,boolean isColorful);
    void updateChart(ArrayList<ArrayList<HistoryBean>> datas);
    void updateCurTemp(int i, String unit);
    Date initDateView();
}
