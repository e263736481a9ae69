/*
 * Wraps page content and switches among a loading panel, an error panel and the content itself.
 * The panels are created in the constructor and attached in onFinishInflate, after the XML
 * children have been sorted into buttons, a GifView and content. show() then makes exactly one of
 * the three visible; showError and showNoNetwork share the error panel and differ only in its
 * message.
 */
package com.library.loadinglayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载布局：包住页面内容，切换 加载中 / 出错 / 无网络 / 内容
 * XML 里直接放在其中的 RoundButton 移到出错面板（重试按钮），GifView 移到加载面板
 */
public class LoadingLayout extends FrameLayout {

    private LinearLayout loadingView;
    private LinearLayout errorView;
    private TextView errorText;
    private List<View> contentViews = new ArrayList<>();

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = createPanel(context);
        errorView = createPanel(context);
        errorText = new TextView(context);
        errorText.setTextColor(Color.parseColor("#999999"));
        // The message is added first, so in the vertical panel it stays above any retry buttons
        // added later.
        errorView.addView(errorText);
    }

    private LinearLayout createPanel(Context context) {
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        panel.setVisibility(GONE);
        return panel;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View gifView = null;
        List<View> buttons = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RoundButton) {
                buttons.add(child);
            } else if (child instanceof GifView) {
                // With several GifViews only the last is kept; earlier ones are removed below and
                // not re-added.
                gifView = child;
            } else {
                contentViews.add(child);
            }
        }
        // Every child is detached before being re-added to a new parent, since addView rejects a
        // view that already has a parent.
        removeAllViews();
        for (View view : contentViews) {
            addView(view);
        }
        // 加载面板：gif（没有则用 ProgressBar）+ 文字
        loadingView.addView(gifView != null ? gifView : new ProgressBar(getContext()));
        TextView loadingText = new TextView(getContext());
        loadingText.setText("加载中...");
        loadingText.setTextColor(Color.parseColor("#999999"));
        loadingView.addView(loadingText);
        // 出错面板：提示文字 + 重试按钮
        for (View button : buttons) {
            errorView.addView(button);
        }
        // Panels are added after the content, so when visible they are drawn over it.
        addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showLoading(int color) {
        // The colour stays on the panel, so later showLoading() calls keep it.
        loadingView.setBackgroundColor(color);
        show(loadingView);
    }

    public void showError() {
        errorText.setText("加载失败，请稍后重试");
        show(errorView);
    }

    public void showNoNetwork() {
        errorText.setText("网络连接失败，请检查网络");
        show(errorView);
    }

    public void showContent() {
        show(null);
    }

    /**
     * A null panel means content; each call sets all three states, so the latest call alone
     * decides what shows.
     */
    private void show(View panel) {
        loadingView.setVisibility(panel == loadingView ? VISIBLE : GONE);
        errorView.setVisibility(panel == errorView ? VISIBLE : GONE);
        for (View view : contentViews) {
            view.setVisibility(panel == null ? VISIBLE : GONE);
        }
    }
}
