package com.valbenia.bbqlink.iht2pb.activity.activity;

import com.valbenia.bbqlink.base.base.bean.HistoryBean;
import com.valbenia.bbqlink.iht2pb.bean.Iht2pbProbeBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * History screen callbacks driven by Iht2pbHistoryPresenter. pos is the index of the probe shown
 * (1 or 2); the history lists hold one list per probe, values in tenths of a degree F.
 */
public interface IIht2pbHistoryView {

    void initProbeData(List<Iht2pbProbeBean> probeBeans, boolean isF, int pos);

    /**
     * colors are the line colours of HistoryTrendView, one per probe.
     */
    void initTrendChar(ArrayList<ArrayList<HistoryBean>> list, boolean isF, int pos, String[] colors, boolean is24Hour);

    /**
     * The day whose history is shown.
     */
    Date initDate();

    /**
     * tempHex is the probe's current reading as 4 hex digits, tenths in the device unit.
     */
    void updateCurrentTemp(String tempHex, boolean isF);

    void updateChart(ArrayList<ArrayList<HistoryBean>> list);
}
