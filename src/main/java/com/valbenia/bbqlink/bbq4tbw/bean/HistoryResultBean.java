package com.valbenia.bbqlink.bbq4tbw.bean;

import com.valbenia.bbqlink.base.base.bean.HistoryBean;

import java.util.List;

/**
 * Body of the dp_history_list answer, read by Gson: {"list":[{"dpId":107,"dpValue":2350,
 * "dateline":1700000000000}, ...]}. Each element is one recorded data point value with its time
 * in epoch milliseconds; the key names of an element are those of HistoryBean's fields.
 */
public class HistoryResultBean {
    private List<HistoryBean> list;

    public List<HistoryBean> getList() {
        return list;
    }
}
