/*
 * Follows ViewPager scroll progress and raises the shadow of the two cards being swapped, and
 * their scale when scaling is on. The constructor registers the object as a page-change listener,
 * which is all the wiring needed. transformPage and the other callbacks do nothing. lastOffset
 * carries the previous offset between callbacks so the swipe direction can be told.
 */
package com.calberix.yrp.wrapper.viewpagercards;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;

/**
 * 滑动时抬高将要显示的卡片的阴影，开启 enableScaling 后同时放大它
 */
public class ShadowTransformer implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {

    private static final int MAX_ELEVATION_FACTOR = 8;

    private ViewPager viewPager;
    private CardAdapter adapter;
    private float lastOffset;
    private boolean scalingEnabled;

    public ShadowTransformer(ViewPager viewPager, CardAdapter adapter) {
        this.viewPager = viewPager;
        this.adapter = adapter;
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Only the current card animates, and only when the setting actually changes; the others pick
     * it up on the next scroll.
     */
    public void enableScaling(boolean enable) {
        CardView currentCard = adapter.getCardViewAt(viewPager.getCurrentItem());
        if (currentCard != null && scalingEnabled != enable) {
            float scale = enable ? 1.1f : 1f;
            currentCard.animate().scaleX(scale).scaleY(scale);
        }
        scalingEnabled = enable;
    }

    @Override
    public void transformPage(View page, float position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int currentPosition;
        int nextPosition;
        float offset;
        // 向左滑时 position 是将要显示的页
        if (lastOffset > positionOffset) {
            // A falling offset means the swipe is going back. Example: at position 1, an offset
            // dropping from 0.8 to 0.6 gives current 2, next 1, offset 0.4.
            currentPosition = position + 1;
            nextPosition = position;
            offset = 1 - positionOffset;
        } else {
            currentPosition = position;
            nextPosition = position + 1;
            offset = positionOffset;
        }
        lastOffset = positionOffset;
        // Skips the last page, where position + 1 has no card.
        if (nextPosition > adapter.getCount() - 1 || currentPosition > adapter.getCount() - 1) {
            return;
        }
        // The leaving card gets the remainder: with offset 0.3 it keeps 0.7 and the incoming card
        // gets 0.3.
        updateCard(adapter.getCardViewAt(currentPosition), 1 - offset);
        updateCard(adapter.getCardViewAt(nextPosition), offset);
    }

    private void updateCard(CardView card, float ratio) {
        // 使用 Fragment 时视图可能还未创建
        if (card == null) {
            return;
        }
        float baseElevation = adapter.getBaseElevation();
        if (scalingEnabled) {
            card.setScaleX(1 + 0.1f * ratio);
            card.setScaleY(1 + 0.1f * ratio);
        }
        // Grows linearly from base at ratio 0 to 8 times base at ratio 1; base 2 and ratio 0.5
        // give 2 + 2*7*0.5 = 9.
        card.setCardElevation(baseElevation + baseElevation * (MAX_ELEVATION_FACTOR - 1) * ratio);
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
