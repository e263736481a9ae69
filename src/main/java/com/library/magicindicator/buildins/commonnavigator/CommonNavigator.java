/*
 * A horizontally scrolling strip of page titles with an indicator laid over them, both built by
 * the adapter and driven by forwarded page callbacks. setAdapter fills the title list that every
 * other method reads, so it must come first. On each scroll, position and offset are stored and
 * each title blends between states. The strip then scrolls so the point between the current and
 * next titles sits at scrollPivotX of the view's width.
 */
package com.library.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.library.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.library.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.library.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 一排可横向滚动的标题，下面是指示器；标题和指示器由 adapter 提供
 */
public class CommonNavigator extends HorizontalScrollView {

    private List<View> titleViews = new ArrayList<>();
    private IPagerIndicator indicator;
    /**
     * 0.5 keeps the current title centred; 0 puts its centre at the left edge and 1 at the right.
     */
    private float scrollPivotX = 0.5f;
    private int position;
    private float positionOffset;

    public CommonNavigator(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
    }

    public void setScrollPivotX(float scrollPivotX) {
        this.scrollPivotX = scrollPivotX;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        removeAllViews();
        titleViews.clear();
        FrameLayout content = new FrameLayout(getContext());
        LinearLayout titleContainer = new LinearLayout(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each title is cast to View here and to IPagerTitleView later, so it must be both.
            View titleView = (View) adapter.getTitleView(getContext(), i);
            titleViews.add(titleView);
            titleContainer.addView(titleView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }
        content.addView(titleContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        indicator = adapter.getIndicator(getContext());
        indicator.onPositionDataProvide(titleViews);
        content.addView((View) indicator, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(content, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Puts the first page into its selected state before any ViewPager callback arrives.
        onPageScrolled(0, 0, 0);
        onPageSelected(0);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.positionOffset = positionOffset;
        int count = titleViews.size();
        for (int i = 0; i < count; i++) {
            IPagerTitleView titleView = (IPagerTitleView) titleViews.get(i);
            // Only the pair being swiped between follows positionOffset; every other title is
            // pushed fully out with 1, and the direction flag is always true.
            if (i == position) {
                titleView.onLeave(i, count, positionOffset, true);
            } else if (i == position + 1) {
                titleView.onEnter(i, count, positionOffset, true);
            } else {
                titleView.onLeave(i, count, 1f, true);
            }
        }
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        scrollToTitle();
    }

    public void onPageSelected(int position) {
        int count = titleViews.size();
        for (int i = 0; i < count; i++) {
            IPagerTitleView titleView = (IPagerTitleView) titleViews.get(i);
            if (i == position) {
                titleView.onSelected(i, count);
            } else {
                titleView.onDeselected(i, count);
            }
        }
    }

    public void onPageScrollStateChanged(int state) {
    }

    /** 把当前标题滚到 scrollPivotX 的位置 */
    private void scrollToTitle() {
        // Also returns for an empty list, where position 0 is already out of range.
        if (position >= titleViews.size()) {
            return;
        }
        View current = titleViews.get(position);
        // On the last title, next is the same view, so the target stays at that title's centre.
        View next = titleViews.get(Math.min(position + 1, titleViews.size() - 1));
        float currentCenter = current.getLeft() + current.getWidth() / 2f;
        float nextCenter = next.getLeft() + next.getWidth() / 2f;
        float center = currentCenter + (nextCenter - currentCenter) * positionOffset;
        // Example: centres at 300 and 460 with offset 0.25 give 340; in a 400 px view with pivot
        // 0.5 the strip scrolls to 140.
        scrollTo((int) (center - getWidth() * scrollPivotX), 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // 标题位置确定后再滚动一次
        scrollToTitle();
    }
}
