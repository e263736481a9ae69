/*
 * Wraps an Activity's window content in a SlideBackLayout: the DecorView's first child is detached
 * and added to a layout built from the SlideConfig values, and that layout takes its place in the
 * DecorView.
 */
package com.library.slideback;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.library.slideback.callback.SlideListener;
import com.library.slideback.widget.SlideBackLayout;

/**
 * 给Activity装上侧滑返回：SlideBackLayout 插在 DecorView 和内容之间
 */
public class SlideBackInstaller {

    public static SlideBackLayout attach(Activity activity, ActivityTracker tracker, SlideConfig config, SlideListener listener) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        View content = decorView.getChildAt(0);
        // A view that still has a parent cannot be added elsewhere, so it must be removed before
        // layout.addView.
        decorView.removeView(content);

        SlideBackLayout layout = new SlideBackLayout(activity, config.edgeOnly, config.locked, listener);
        layout.setEdgeRangePercent(config.edgePercent);
        layout.setSlideOutRangePercent(config.slideOutPercent);
        layout.addView(content);
        decorView.addView(layout);
        return layout;
    }
}
