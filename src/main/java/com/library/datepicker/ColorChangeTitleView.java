/*
 * Switches a pager title's text between the normal and selected colors at a threshold instead of
 * blending them. During a swipe, the enter and leave fractions are compared with changePercent.
 * onSelected and onDeselected do nothing, so the color is set only by onEnter and onLeave.
 */
package com.library.datepicker;

import android.content.Context;

import com.library.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class ColorChangeTitleView extends SimplePagerTitleView {
    private float changePercent = 0.5f;

    public ColorChangeTitleView(Context context) {
        super(context);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        // With the default 0.5, an enterPercent of 0.6 shows the selected color and 0.4 keeps the
        // normal one.
        if(enterPercent >= changePercent) {
            setTextColor(mSelectedColor);
        } else {
            setTextColor(mNormalColor);
        }
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        // This mirrors onEnter, so a title that is leaving keeps the selected color until half of
        // the swipe by default.
        if(leavePercent >= changePercent) {
            setTextColor(mNormalColor);
        } else {
            setTextColor(mSelectedColor);
        }
    }

    @Override
    public void onSelected(int index, int totalCount) {

    }

    @Override
    public void onDeselected(int index, int totalCount) {

    }

    public float getChangePercent() {
        return changePercent;
    }

    public void setChangePercent(float changePercent) {
        this.changePercent = changePercent;
    }

}
