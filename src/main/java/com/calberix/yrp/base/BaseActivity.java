/*
 * Base class for screens that share startup, teardown, swipe-to-go-back and forced logout.
 * onCreate adds the activity to ActivityStack, then calls initParams, initView, initListener and
 * initData in that order. It then attaches the slide-back layout and subscribes to EventBus, and
 * onDestroy undoes both the stack entry and the subscription. Because EventBus delivers to every
 * registered subscriber, a login-invalid event makes each open instance clear the stored token and
 * finish.
 */
package com.calberix.yrp.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.calberix.yrp.app.MainApplication;
import com.calberix.yrp.event.EventLoginInvalid;
import com.calberix.yrp.util.ActivityStack;
import com.calberix.yrp.util.ToastUtil;
import com.library.prefs.PreferenceStore;
import com.library.slideback.SlideBackInstaller;
import com.library.slideback.SlideConfigBuilder;
import com.library.slideback.callback.SlideListener;
import com.library.slideback.widget.SlideBackLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 基础Activity
 */
public abstract class BaseActivity extends Activity {

    /**
     * Same object as this; it is set before the init hooks so they can use it.
     */
    public Context context;
    private SlideBackLayout swipeBackLayout;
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
        this.context = this;
        // Subclasses can rely on this order; for example, views built in initView already exist
        // when initListener attaches handlers.
        initParams(savedInstanceState);
        initView();
        initListener();
        initData();

        // Attached after the init hooks using the application's tracker, which exists only once
        // MainApplication.onCreate has run.
        swipeBackLayout = SlideBackInstaller.attach(this, MainApplication.getActivityStack(), new SlideConfigBuilder()
                .setRotateScreen(false)
                .setEdgeOnly(true)
                .setLocked(false)
                .setEdgePercent(0.1f)
                .setSlideOutPercent(0.5f)
                .build(), new SlideListener() {
            @Override
            public void onSlide(float scrollPercent) {
                super.onSlide(scrollPercent);
            }
        });

        swipeBackLayout.setEdgeRangePercent(0.46f);
        swipeBackLayout.setSlideOutRangePercent(0.3f);

        // Paired with the unregister in onDestroy; without it, EventBus would keep a reference to
        // a destroyed activity and keep delivering to it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ToastUtil.cancelToast();
        activityManager.removeActivity(this);

        EventBus.getDefault().unregister(this);
    }

    /**
     * No threadMode is given, so EventBus calls this on whichever thread posts the event.
     */
    @Subscribe
    public void onEventMainThread(EventLoginInvalid event) {
        // Null events and events whose isInvalid is false are ignored.
        if (null != event) {
            if (event.isInvalid()) {
                if (null != ToastUtil.toast) {
                    ToastUtil.cancelToast();
                }

                // Writes an empty string, so the token becomes blank rather than being removed.
                PreferenceStore.putString("login_token", "");
                finish();
            }
        }
    }

}
