/*
 * What ShadowTransformer needs from a card pager: cards by position, their count, and a base
 * shadow.
 */
package com.calberix.yrp.wrapper.viewpagercards;

import android.support.v7.widget.CardView;

public interface CardAdapter {

    /** 卡片的基础阴影高度 */
    float getBaseElevation();

    /** 某位置的卡片，视图未创建时为 null */
    CardView getCardViewAt(int position);

    int getCount();
}
