/*
 * Wraps one OkHttp client behind a lazily created singleton and turns form maps or multipart parts
 * into POST requests. Every request goes through execute, which first asks the callback's onBefore
 * and drops the request if it returns false, then enqueues it asynchronously. OkHttp's background
 * callbacks are handed to the main thread through one Handler, so onResponse and onError run on
 * the UI thread. A non-2xx status is turned into an IOException and reported through onError, and
 * the body is discarded.
 */
package com.calberix.yrp.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 网络请求（OkHttp）
 */
public class HttpClient {

    private static HttpClient instance;

    private final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main Looper, so posted callbacks run on the UI thread no matter which thread
     * first created the singleton.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so concurrent first calls cannot create two instances; every later call returns
     * the same one.
     */
    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * 表单POST
     */
    public static void post(String url, Map<String, String> params, HttpCallback<String> callback, Context context) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null values are sent as empty strings so every key in the map is still posted.
            builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        getInstance().execute(new Request.Builder().url(url).post(builder.build()).build(), callback, context);
    }

    /**
     * Alias of post with identical arguments and behaviour.
     */
    public static void request(String url, Map<String, String> params, HttpCallback<String> callback, Context context) {
        post(url, params, callback, context);
    }

    /**
     * 文件上传：文本参数 + 每个fileKeys[i]对应一个文件
     */
    public void postMultipart(String url, String[] fileKeys, File[] files, List<FormParam> params,
                              HttpCallback<String> callback, String tag, Context context) {
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        for (FormParam param : params) {
            builder.addFormDataPart(param.getKey(), param.getValue() == null ? "" : param.getValue());
        }
        // Keys and files are paired by index and the loop stops at the shorter array, so extras
        // are skipped; e.g. 3 keys and 2 files upload 2 file parts.
        for (int i = 0; i < fileKeys.length && i < files.length; i++) {
            // Each file is sent as raw octet-stream under its own file name.
            builder.addFormDataPart(fileKeys[i], files[i].getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), files[i]));
        }
        // The given tag is attached to the request; the static post path sets no tag.
        execute(new Request.Builder().url(url).tag(tag).post(builder.build()).build(), callback, context);
    }

    private void execute(Request request, final HttpCallback<String> callback, Context context) {
        // A false from onBefore means no network call and no callback at all, not even onError.
        if (!callback.onBefore(request, context)) {
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                sendError(callback, request, e);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // The body is read here on OkHttp's worker thread so no network I/O happens on
                    // the main thread; it is final so the posted Runnable can capture it.
                    final String body = response.body().string();
                    // A status outside 200–299 becomes an error such as "HTTP 500", and the body
                    // already read is dropped.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(body);
                        }
                    });
                } catch (IOException e) {
                    // Covers both a failed body read and a non-success status, and reports the
                    // request that produced this response.
                    sendError(callback, response.request(), e);
                }
            }
        });
    }

    /**
     * Posts the error to the main thread so onError runs on the same thread as onResponse.
     */
    private void sendError(final HttpCallback<String> callback, final Request request, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }
}
