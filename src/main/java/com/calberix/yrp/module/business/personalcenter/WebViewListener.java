/*
 * Decides where a WebView link opens. URLs starting with "http", which includes https, load in the
 * same view. Any other scheme goes to the system as an ACTION_VIEW intent.
 */
package com.calberix.yrp.module.business.personalcenter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

/**
 * 网页链接跳转：http(s) 链接留在本页面打开，其他链接 (tel:, mailto: ...) 交给系统应用
 */
public class WebViewListener {

    private Activity activity;

    public WebViewListener(Activity activity) {
        this.activity = activity;
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http")) {
            view.loadUrl(url);
        } else {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // 没有应用能打开这个链接，留在本页
            }
        }
        // Always true, so the WebView never handles the URL itself, even when no app could open
        // it.
        return true;
    }
}
