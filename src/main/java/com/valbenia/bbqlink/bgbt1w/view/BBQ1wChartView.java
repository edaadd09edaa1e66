/*
 * Declares what a chart screen for one probe must offer: setting up its probe, data, date and
 * trend views, then refreshing the temperature, the history points and the show mode. Each method
 * takes the unit, probe or mode it needs as arguments.
 */
package com.valbenia.bbqlink.bgbt1w.view;

import com.valbenia.bbqlink.bgbt1w.bean.Bbq1wHistoryBean;
import com.valbenia.bbqlink.bgbt1w.bean.ProbeBean;
import com.valbenia.bbqlink.bgbt1w.widget.Bbq1wTrendView;

import java.util.List;

public interface BBQ1wChartView {

    void initProbeView(Bbq1wTrendView.ShowMode showMode);

    void updateTemp(ProbeBean probeBean, String unit, Bbq1wTrendView.ShowMode showMode);

    void updateChart(List<Bbq1wHistoryBean> historyBeanList);

    void initDataView(ProbeBean probeBean, String unit, Bbq1wTrendView.ShowMode showMode);

    void updateChartShowMode(Bbq1wTrendView.ShowMode showMode);

    void initTrendView(String unit, long startTime, ProbeBean probeBean, List<Bbq1wHistoryBean> list, Bbq1wTrendView.ShowMode showMode);

    long initDateView();

}
