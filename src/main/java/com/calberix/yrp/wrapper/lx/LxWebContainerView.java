/*
 * A FrameLayout that owns one full-size WebView. It forwards page start, page finish, load errors
 * and progress to an LxWebViewCallback, and asks a WebViewListener whether to take over a URL.
 * Either may be set or replaced at any time; a null one is skipped. loadUrl, canGoBack and goBack
 * pass straight to the WebView.
 */
package com.calberix.yrp.wrapper.lx;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.calberix.yrp.module.business.personalcenter.WebViewListener;

/**
 * 包含一个 WebView 的容器，加载事件转给 LxWebViewCallback，链接跳转交给 WebViewListener
 */
public class LxWebContainerView extends FrameLayout {

    private WebView webView;
    private LxWebViewCallback callback;
    private WebViewListener webViewListener;

    public LxWebContainerView(Context context) {
        // Delegates so that all WebView setup lives in the two-argument constructor.
        this(context, null);
    }

    public LxWebContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        // The WebView is created in code and fills the container.
        addView(webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // With no listener this returns false, so the WebView loads the link itself.
                return webViewListener != null && webViewListener.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (callback != null) {
                    callback.onPageStarted(url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (callback != null) {
                    callback.onPageFinished(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (callback != null) {
                    callback.onReceivedError(errorCode, description, failingUrl);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (callback != null) {
                    // Unlike the other callbacks, this one also passes the WebView, with the 0–100
                    // progress value from WebChromeClient.
                    callback.onProgressChanged(view, newProgress);
                }
            }
        });
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void setCallback(LxWebViewCallback callback) {
        this.callback = callback;
    }

    public void setWebViewListener(WebViewListener webViewListener) {
        this.webViewListener = webViewListener;
    }
}
