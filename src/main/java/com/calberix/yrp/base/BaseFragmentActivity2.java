/*
 * FragmentActivity base with the same flow as BaseActivity. It joins ActivityStack, runs
 * initParams, initView, initListener and initData in that order, attaches a slide-back layout
 * using the application's tracker, and subscribes to EventBus. onDestroy removes the stack entry
 * and the subscription. A login-invalid event blanks the stored token and finishes the activity,
 * so each open instance closes.
 */
package com.calberix.yrp.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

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

public abstract class BaseFragmentActivity2 extends FragmentActivity {

    public Context          context;
    private SlideBackLayout swipeBackLayout;
    protected ActivityStack activityManager;

    protected abstract void initParams(Bundle savedInstanceState);

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityManager = ActivityStack.getInstance();
        activityManager.addActivity(this);
        this.context = this;
        initParams(savedInstanceState);
        initView();
        initListener();
        initData();

        // Needs MainApplication.onCreate to have run, since getActivityStack reads its instance.
        // It is attached after the hooks with edge-only sliding.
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

        // EventBus requires at least one @Subscribe method in the class, and onEventMainThread
        // provides it. onDestroy unregisters so the bus drops its reference.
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
     * No threadMode is given, so this is called on the posting thread.
     */
    @Subscribe
    public void onEventMainThread(EventLoginInvalid event) {
        if (null != event) {
            if (event.isInvalid()) {
                if (null != ToastUtil.toast) {
                    ToastUtil.cancelToast();
                }

                // The blank token is written before finish, so screens created afterwards read an
                // empty token.
                PreferenceStore.putString("login_token", "");
                finish();
            }
        }
    }

}
