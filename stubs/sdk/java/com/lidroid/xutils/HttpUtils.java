// Replacement for xUtils 2: form or multipart requests and file downloads over OkHttp 2.7.5, answered on the main
// thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;

public class HttpUtils {

    private static final OkHttpClient sClient = new OkHttpClient();

    /**
     * Sends params as the body; onSuccess gets the body text. A failed transport or a status
     * outside 2xx calls onFailure.
     */
    public void send(HttpRequest.HttpMethod method, String url, RequestParams params,
                     RequestCallBack<String> callBack) {
        Request request = new Request.Builder().url(url).method(method.name(), params.toRequestBody()).build();
        execute(request, callBack, response -> response.body().string());
    }

    /**
     * Writes the body to target; onSuccess gets that file. With autoResume a partly downloaded
     * target is completed with a Range request (appended when the server answers 206, replaced
     * when it sends the whole file).
     */
    public void download(String url, String target, boolean autoResume, RequestCallBack<File> callBack) {
        final File file = new File(target);
        Request.Builder request = new Request.Builder().url(url);
        if (autoResume && file.length() > 0) {
            request.header("Range", "bytes=" + file.length() + "-");
        }
        execute(request.build(), callBack, response -> {
            BufferedSink sink = Okio.buffer(response.code() == 206 ? Okio.appendingSink(file) : Okio.sink(file));
            try {
                sink.writeAll(response.body().source());
            } finally {
                sink.close();
            }
            return file;
        });
    }

    private interface BodyReader<T> {
        T read(Response response) throws IOException;
    }

    private static <T> void execute(Request request, final RequestCallBack<T> callBack, final BodyReader<T> reader) {
        final Handler handler = new Handler(Looper.getMainLooper());
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.post(() -> callBack.onFailure(new HttpException(e.getMessage(), e), e.getMessage()));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException(response.code() + " " + response.message());
                    }
                    final ResponseInfo<T> info = new ResponseInfo<>(reader.read(response));
                    handler.post(() -> callBack.onSuccess(info));
                } catch (IOException e) {
                    onFailure(response.request(), e);
                } finally {
                    response.body().close();
                }
            }
        });
    }
}
