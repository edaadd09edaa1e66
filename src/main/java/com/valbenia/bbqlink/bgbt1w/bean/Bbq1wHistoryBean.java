/*
 * One logged history sample: a millisecond timestamp and integer food and stove temperatures,
 * which BBQ1wChartModel writes as one tab-separated row, reading the temperatures as Celsius.
 */
package com.valbenia.bbqlink.bgbt1w.bean;

import java.io.Serializable;

public class Bbq1wHistoryBean implements Serializable {

    private long dateline;
    private int foodTemp;
    private int stoveTemp;

    public long getDateline() {
        return dateline;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public int getFoodTemp() {
        return foodTemp;
    }

    public void setFoodTemp(int foodTemp) {
        this.foodTemp = foodTemp;
    }

    public int getStoveTemp() {
        return stoveTemp;
    }

    public void setStoveTemp(int stoveTemp) {
        this.stoveTemp = stoveTemp;
    }
}
