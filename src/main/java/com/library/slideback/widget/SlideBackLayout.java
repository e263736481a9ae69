/*
 * Wraps the Activity content and finishes the Activity after a rightward drag far enough across
 * the width. On each down, onInterceptTouchEvent decides whether this gesture may slide, and it
 * takes the gesture once it moves right past the slop. onTouchEvent then shifts the first child by
 * the drag offset and reports progress to the listener. On release it either finishes the Activity
 * or snaps the content back.
 */
package com.library.slideback.widget;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.library.slideback.callback.SlideListener;

/**
 * 从左边缘向右滑动超过指定比例时关闭Activity
 */
public class SlideBackLayout extends FrameLayout {

    private final Activity activity;
    private final boolean edgeOnly;
    private final boolean locked;
    private final SlideListener listener;
    private final int touchSlop;

    private float edgeRangePercent;
    private float slideOutRangePercent;
    private float downX;
    private boolean canSlide;
    private boolean sliding;

    public SlideBackLayout(Activity activity, boolean edgeOnly, boolean locked, SlideListener listener) {
        super(activity);
        this.activity = activity;
        this.edgeOnly = edgeOnly;
        this.locked = locked;
        this.listener = listener;
        this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    public void setEdgeRangePercent(float edgeRangePercent) {
        this.edgeRangePercent = edgeRangePercent;
    }

    public void setSlideOutRangePercent(float slideOutRangePercent) {
        this.slideOutRangePercent = slideOutRangePercent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            sliding = false;
            // Locked blocks sliding; edge-only also requires the down point to fall within the
            // left edgeRangePercent of the width.
            canSlide = !locked && (!edgeOnly || downX <= getWidth() * edgeRangePercent);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && canSlide && event.getX() - downX > touchSlop) {
            sliding = true;
        }
        return sliding;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canSlide) {
            return false;
        }
        View content = getChildAt(0);
        // Clamped so a leftward drag leaves the content in place instead of moving it left.
        float offset = Math.max(0, event.getX() - downX);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (offset > touchSlop) {
                    sliding = true;
                }
                if (sliding) {
                    content.setTranslationX(offset);
                    // Fraction of the width, e.g. 540 px on 1080 reports 0.5.
                    listener.onSlide(offset / getWidth());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a real UP finishes the Activity, while CANCEL always snaps back; e.g. with
                // 0.3 the offset must exceed 324 px on a 1080 px width.
                if (sliding && event.getActionMasked() == MotionEvent.ACTION_UP && offset > getWidth() * slideOutRangePercent) {
                    activity.finish();
                } else {
                    content.setTranslationX(0);
                }
                sliding = false;
                // Cleared so the next gesture must pass a fresh down through
                // onInterceptTouchEvent.
                canSlide = false;
                break;
        }
        return true;
    }
}
