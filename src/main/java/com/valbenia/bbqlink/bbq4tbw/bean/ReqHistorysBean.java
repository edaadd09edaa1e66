/*
 * Carries the parameters of a history request: product and device ids, which data points to fetch,
 * a start and end time, and an optional interval. There are three constructors. Each sets either
 * the list of data point ids or the single data point id and leaves the other null, and one of
 * them omits the interval.
 */
package com.valbenia.bbqlink.bbq4tbw.bean;

import java.util.List;

public class ReqHistorysBean {
    private String product_id;
    private String dev_id;
    private List<Integer> dp_id_list;
    private String dp_id;
    private long dateline_begin;
    private long dateline_end;
    private int time_interval;

    /**
     * Multi-point form. dp_id stays null.
     */
    public ReqHistorysBean(String product_id, String dev_id, List<Integer> dp_id_list, long dateline_begin, long dateline_end, int time_interval) {
        this.product_id = product_id;
        this.dev_id = dev_id;
        this.dp_id_list = dp_id_list;
        this.dateline_begin = dateline_begin;
        this.dateline_end = dateline_end;
        this.time_interval = time_interval;
    }

    /**
     * Single-point form. The id is passed as a string here, and dp_id_list stays null.
     */
    public ReqHistorysBean(String product_id, String dev_id, String dp_id, long dateline_begin, long dateline_end, int time_interval) {
        this.product_id = product_id;
        this.dev_id = dev_id;
        this.dp_id = dp_id;
        this.dateline_begin = dateline_begin;
        this.dateline_end = dateline_end;
        this.time_interval = time_interval;
    }

    /**
     * Same as the first form but without an interval, so time_interval stays 0.
     */
    public ReqHistorysBean(String product_id, String dev_id, List<Integer> dp_id_list, long dateline_begin, long dateline_end) {
        this.product_id = product_id;
        this.dev_id = dev_id;
        this.dp_id_list = dp_id_list;
        this.dateline_begin = dateline_begin;
        this.dateline_end = dateline_end;
    }
}
