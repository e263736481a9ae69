/*
 * Callback contract for HttpClient: onBefore can veto a request, and HttpClient delivers
 * onResponse or onError on the main thread.
 */
package com.calberix.yrp.http;

import android.content.Context;

import com.squareup.okhttp.Request;

/**
 * 网络请求回调，onResponse/onError 在主线程执行
 */
public abstract class HttpCallback<T> {

    /**
     * 请求发出前调用，返回false则不发请求
     */
    public boolean onBefore(Request request, Context context) {
        // By default every request goes ahead.
        return true;
    }

    public abstract void onResponse(T response);

    /**
     * By default errors are ignored; override this to report them.
     */
    public void onError(Request request, Exception e) {
    }
}
