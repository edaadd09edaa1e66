package com.valbenia.bbqlink.bbq4tbw.retrofit;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Wraps a response body and tells the callback how many bytes have been read as the body is
 * consumed. Progress is only reported when the body's length is known (a chunked body reports
 * -1), since the callback turns it into a percentage of that length.
 */
public class DataResponseBody<T> extends ResponseBody {

    private final ResponseBody responseBody;
    private final RetrofitCallBack<T> callBack;
    private BufferedSource bufferedSource;

    public DataResponseBody(ResponseBody responseBody, RetrofitCallBack<T> callBack) {
        this.responseBody = responseBody;
        this.callBack = callBack;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // read returns -1 at the end of the body
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                long total = contentLength();
                if (total > 0) {
                    callBack.onLoading(total, totalBytesRead);
                }
                return bytesRead;
            }
        };
    }
}
