package com.valbenia.bbqlink.base.base.bean;

import java.io.Serializable;

/**
 * One chart sample of a probe. dpValue is in tenths of a degree Fahrenheit (2120 is 212.0 °F) and
 * dateline is in epoch milliseconds. The field names are the keys of the cloud history JSON.
 */
public class HistoryBean implements Serializable {

    private int dpId;
    private int dpValue;
    private long dateline;

    public HistoryBean() {
    }

    public HistoryBean(int dpId, int dpValue, long dateline) {
        this.dpId = dpId;
        this.dpValue = dpValue;
        this.dateline = dateline;
    }

    public int getDpId() {
        return dpId;
    }

    public int getDpValue() {
        return dpValue;
    }

    public void setDpValue(int dpValue) {
        this.dpValue = dpValue;
    }

    public long getDateline() {
        return dateline;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }
}
