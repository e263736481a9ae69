/*
 * Keeps the live activities in creation order once registered for the application's lifecycle
 * callbacks. getCurrentActivity answers the most recently created activity not yet destroyed, or
 * null when none is live.
 */
package com.library.slideback;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedList;

/**
 * 记录Activity栈
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private final LinkedList<Activity> activities = new LinkedList<>();

    /**
     * 栈顶的Activity，没有时为null
     */
    public Activity getCurrentActivity() {
        // Last means last created, not what is on screen: an older activity brought back to the
        // front does not move to the end.
        return activities.isEmpty() ? null : activities.getLast();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
