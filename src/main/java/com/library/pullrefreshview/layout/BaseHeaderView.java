/*
 * Pull-to-refresh container that stacks a zero-height prompt TextView above its XML children and
 * grows it while the user drags down from the top of the content. onInterceptTouchEvent decides
 * when to take over a downward drag, and onTouchEvent turns the drag into a header height through
 * setPull. A release past threshold sets refreshing and calls the listener. While refreshing,
 * touches pass through to the content until stopRefresh collapses the header.
 */
package com.library.pullrefreshview.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新容器：顶部是自己加的提示文字，下面是 XML 里包住的列表
 * 列表在顶部时向下拖动，拖过阈值松手即调用 onRefresh，stopRefresh() 复位
 */
public class BaseHeaderView extends LinearLayout {

    private TextView headerText;
    private OnRefreshListener onRefreshListener;
    private int threshold;
    private int touchSlop;
    private float downY;
    private int pull;
    private boolean refreshing;

    public BaseHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 60 dp in pixels, e.g. 180 px at density 3; the pull must exceed it, not just equal it,
        // to start a refresh.
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setTextColor(Color.parseColor("#999999"));
        // Added in the constructor so it sits first, above the children inflated from XML.
        addView(headerText, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void stopRefresh() {
        refreshing = false;
        setPull(0, "");
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Intercept only a downward move beyond the slop while no descendant can still scroll
            // up, so the list scrolls normally until it reaches its top.
            return !refreshing && ev.getY() - downY > touchSlop && !canScrollUp(this);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Finger travel is halved as drag resistance, e.g. 400 px down gives a 200 px
                // header; upward travel clamps to 0.
                int distance = (int) Math.max(0, (ev.getY() - downY) / 2);
                setPull(distance, distance > threshold ? "松开刷新" : "下拉刷新");
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pull > threshold) {
                    refreshing = true;
                    // Holds the header open at threshold height while refreshing.
                    setPull(threshold, "正在刷新...");
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh(this);
                    }
                } else {
                    setPull(0, "");
                }
                break;
        }
        return true;
    }

    private void setPull(int height, String text) {
        pull = height;
        headerText.setText(text);
        headerText.getLayoutParams().height = height;
        headerText.requestLayout();
    }

    // 包住的内容（除提示文字外）中是否有可以继续向上滚动的 View
    private boolean canScrollUp(View view) {
        // Depth-first over the whole subtree; -1 asks whether the view can scroll toward its top.
        if (view != this && view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollUp(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
