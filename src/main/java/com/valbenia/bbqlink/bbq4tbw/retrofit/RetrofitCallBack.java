package com.valbenia.bbqlink.bbq4tbw.retrofit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback that also hears how far the response body has been read (through
 * DataResponseBody). onResponse goes to onSuccess and onFailure to onError.
 */
public abstract class RetrofitCallBack<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        onSuccess(call, response);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onError(call, t);
    }

    public abstract void onSuccess(Call<T> call, Response<T> response);

    public abstract void onError(Call<T> call, Throwable t);

    /**
     * @param total    body length in bytes
     * @param progress bytes read so far
     */
    public abstract void onLoading(long total, long progress);
}
