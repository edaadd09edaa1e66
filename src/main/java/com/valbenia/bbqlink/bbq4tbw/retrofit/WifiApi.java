/*
 * Declares Retrofit PUT endpoints relative to the base URL of the Retrofit instance that creates
 * it, each returning a Call for the caller to execute.
 */
package com.valbenia.bbqlink.bbq4tbw.retrofit;

import com.alibaba.fastjson.JSONObject;
import com.valbenia.bbqlink.bbq4tbw.bean.HistoryResultBean;
import com.valbenia.bbqlink.bbq4tbw.bean.ReqHistorysBean;
import com.valbenia.bbqlink.iht2pb.bean.FeedbackBean;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.PUT;

public interface WifiApi {
    @PUT("sendEmail")
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    public Call<JSONObject> sendFeedback(@Body FeedbackBean feedbackBean);

    @PUT("ping")
    Call<JSONObject> pingAddress();

    /**
     * Only this endpoint adds the key headers, and the converter serializes ReqHistorysBean as the
     * JSON body.
     */
    @PUT("dp_history_list")
    @Headers({"Accept: application/json", "Content-Type: application/json", "API-KEY: YOUR_API_KEY", "API-SECRET-KEY: YOUR_API_SECRET_KEY"})
    Call<HistoryResultBean> getHistorys(@Body ReqHistorysBean reqHistorysBean);
}
