/*
 * Indicator contract: it receives the title views to align with, then scroll updates that move it
 * between them.
 */
package com.library.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

/**
 * 画在标题下面的指示器 (须是一个 View)
 */
public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    /** 标题 View，指示器按它们的位置绘制 */
    void onPositionDataProvide(List<View> titleViews);
}
