/*
 * Contract for sharing history as a CSV file and the screen as a PNG, returning each path or null.
 */
package com.valbenia.bbqlink.bgbt1w.model;

import android.app.Activity;

import com.valbenia.bbqlink.bgbt1w.bean.Bbq1wHistoryBean;

import java.util.List;

public interface IBBQ1wChartModel {

    String shareExcel(Activity activity, List<Bbq1wHistoryBean> list, String unit);

    String shareImage(Activity activity);
}
