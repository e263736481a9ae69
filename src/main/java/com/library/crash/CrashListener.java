/*
 * Receives an uncaught throwable together with whatever Activity the caller passes, possibly null.
 */
package com.library.crash;

import android.app.Activity;

/**
 * 未捕获异常回调，activity 为当前界面（可能为null）
 */
public interface CrashListener {

    void onCrash(Throwable throwable, Activity activity);
}
