/*
 * Actions the chart screen delegates: a date change, three button clicks, and sharing an Excel
 * export or an image.
 */
package com.valbenia.bbqlink.bgbt1w.presenter;

public interface IBBQ1wChartPresenter {
    void changeDate();
    void clickAllBtn();
    void clickFoodBtn();
    void clickStoveBtn();
    void shareExcel(long interval);
    void shareImage();
}
