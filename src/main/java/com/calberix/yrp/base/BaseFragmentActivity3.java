/*
 * FragmentActivity base that joins ActivityStack, runs initParams, initView, initListener and
 * initData in that order, and subscribes to EventBus, with no slide-back layout. A login-invalid
 * event cancels any toast, blanks the stored token and finishes the activity. onDestroy removes
 * both the stack entry and the subscription.
 */
package com.calberix.yrp.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.calberix.yrp.event.EventLoginInvalid;
import com.calberix.yrp.util.ActivityStack;
import com.calberix.yrp.util.ToastUtil;
import com.library.prefs.PreferenceStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseFragmentActivity3 extends FragmentActivity {

    public Context context;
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

        // Paired with the unregister in onDestroy, so a finished activity stops receiving events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ToastUtil.cancelToast();
        activityManager.removeActivity(this);

        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventLoginInvalid event) {
        // Only a non-null event whose isInvalid is true closes the screen; all other events are
        // ignored.
        if (null != event) {
            if (event.isInvalid()) {
                if (null != ToastUtil.toast) {
                    ToastUtil.cancelToast();
                }

                PreferenceStore.putString("login_token", "");

                finish();
            }
        }
    }

}
