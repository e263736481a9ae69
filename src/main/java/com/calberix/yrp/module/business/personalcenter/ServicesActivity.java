/*
 * Shows the service-agreement web page in a screen that reuses the about layout, and differs from
 * AboutUSActivity only in the page it loads and the title it sets. initView loads the page into
 * the web container and installs a callback whose methods are all empty. initData sets the header
 * title and routes the header button to onClick, which finishes the activity. Back presses step
 * back through the web history before falling back to the default behaviour.
 */
package com.calberix.yrp.module.business.personalcenter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.calberix.yrp.R;
import com.calberix.yrp.base.BaseActivity;
import com.calberix.yrp.wrapper.lx.LxWebContainerView;
import com.calberix.yrp.wrapper.lx.LxWebViewCallback;

public class ServicesActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private Button backButton;

    @Override
    protected void initParams(Bundle bundle) {
        setContentView(R.layout.activity_about);
    }

    @Override
    protected void initView() {
        webView = (LxWebContainerView) findViewById(R.id.webView);
        webView.setWebViewListener(new WebViewListener(this));
        webView.loadUrl("http://m.app.example/protocol-content");
        webView.setCallback(new LxWebViewCallback() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {

            }

            @Override
            public void onPageStarted(String url, Bitmap favicon) {

            }

            @Override
            public void onReceivedError(int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onPageFinished(String url) {

            }
        });
    }


    /**
     * Only initView assigns this, and onBackPressed dereferences it without a check, so it must be
     * set before the first back press.
     */
    private LxWebContainerView webView;



    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) { // 返回网页上一页
            webView.goBack();
        } else { // 退出网页
            super.onBackPressed();
        }
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("服务协议");
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }
}
