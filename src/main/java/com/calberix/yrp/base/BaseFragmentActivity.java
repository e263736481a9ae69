/*
 * Base FragmentActivity with the same startup and teardown as BaseActivity2. onCreate adds the
 * activity to ActivityStack and runs initParams, initView, initListener and initData in that
 * order, and onDestroy cancels any toast and removes the entry. It has no swipe-back and no
 * EventBus subscription.
 */
package com.calberix.yrp.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.calberix.yrp.util.ActivityStack;
import com.calberix.yrp.util.ToastUtil;

/**
 * 基础Activity
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    public Context          context;
    protected ActivityStack activityManager;

    /**
     * 初始化参数
     *
     * @param savedInstanceState
     */
    protected abstract void initParams(Bundle savedInstanceState);

    /**
     * 初始化布局控件
     */
    protected abstract void initView();

    /**
     * 初始化控件监听
     */
    protected abstract void initListener();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityManager = ActivityStack.getInstance();
        activityManager.addActivity(this);
        // Set before the hooks so they can use it.
        this.context = this;
        initParams(savedInstanceState);
        initView();
        initListener();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ToastUtil.cancelToast();
        activityManager.removeActivity(this);
    }

}
