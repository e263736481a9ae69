/*
 * Shows the app version name and two links, about us and service agreement, which open through
 * Router; the back button finishes the activity. The layout is set in initParams, and initView and
 * initListener look their views up in it.
 */
package com.calberix.yrp.module.business.personalcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calberix.yrp.R;
import com.calberix.yrp.base.BaseActivity;
import com.calberix.yrp.util.AppUtils;
import com.library.router.Router;

/**
 * 关于：版本号、关于我们、服务协议
 */
public class AboutYRPActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void initParams(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about_yrp);
    }

    @Override
    protected void initView() {
        TextView versionView = (TextView) findViewById(R.id.tv_version);
        // If the version lookup fails, AppUtils returns an empty string, so only the label prefix
        // shows.
        versionView.setText("版本号：" + AppUtils.getAppVersion(context));
    }

    @Override
    protected void initListener() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.tv_about_us).setOnClickListener(this);
        findViewById(R.id.tv_services).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("关于");
    }

    @Override
    public void onClick(View v) {
        // Any id other than these three is ignored.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_about_us:
                Router.build("activity://about_us").open();
                break;
            case R.id.tv_services:
                Router.build("activity://services").open();
                break;
            default:
                break;
        }
    }
}
