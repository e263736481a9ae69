/*
 * Receives the page events that LxWebContainerView forwards from its WebViewClient and
 * WebChromeClient. Implementations get the load progress, page start and finish, and load errors.
 */
package com.calberix.yrp.wrapper.lx;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * LxWebContainerView 的网页加载回调
 */
public interface LxWebViewCallback {

    void onProgressChanged(WebView webView, int progress);

    void onPageStarted(String url, Bitmap favicon);

    void onReceivedError(int errorCode, String description, String failingUrl);

    void onPageFinished(String url);
}
