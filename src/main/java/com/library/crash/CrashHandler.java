/*
 * Installs itself as the default handler for uncaught exceptions. It registers an ActivityTracker
 * for activity lifecycle callbacks, then passes each crash to the listener with the activity the
 * tracker reports.
 */
package com.library.crash;

import android.app.Application;
import android.content.Context;

import com.library.slideback.ActivityTracker;

/**
 * 全局未捕获异常处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final ActivityTracker tracker = new ActivityTracker();
    private final CrashListener listener;

    private CrashHandler(CrashListener listener) {
        this.listener = listener;
    }

    public static void install(Context context, CrashListener listener) {
        CrashHandler handler = new CrashHandler(listener);
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(handler.tracker);
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The listener passed to install must not be null; this handler calls it directly.
        listener.onCrash(throwable, tracker.getCurrentActivity());
    }
}
