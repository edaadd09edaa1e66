/*
 * Contract for the chart model: parse live temperatures, fetch, load from database or stop
 * history, and export an image or spreadsheet, each export returning a String.
 */
package com.valbenia.bbqlink.ibt4r.model;

import android.app.Activity;

import com.valbenia.bbqlink.base.base.bean.HistoryBean;

import java.util.ArrayList;

public interface IIBT4rChartModel {
    void bleParseCurrentTemp(String data);

    void getHistory();

    void getDbHistory();

    void stopHistory();

    String shareImage(Activity activity);

    String shareExcel(Activity activity, int maxAtlas, ArrayList<ArrayList<HistoryBean>> list, long startTime);
}
