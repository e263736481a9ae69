/*
 * Keeps the progress shown on each card and the finish button in step with the selected pager
 * page.
 */
package com.calberix.yrp.module.business.patrol;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.calberix.yrp.module.business.patrol.patrolview.CardPatrolFragment;

class PatrolPageListener implements ViewPager.OnPageChangeListener {
    final PatrolActivity activity;

    PatrolPageListener(PatrolActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 页面滑动的过程
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * 页面选中
     */
    @Override
    public void onPageSelected(int position) {
        ((CardPatrolFragment) activity.fragmentPagerAdapter.getFragment(position)).updateProgress(position + 1);
        // Progress is 1-based, so index 2 of 5 shows 3 on its card. The finish button appears only
        // at index size - 1 and is hidden on every other page.
        if (position == activity.checkList.size() - 1) {
            activity.finishButton.setVisibility(View.VISIBLE);
        } else {
            activity.finishButton.setVisibility(View.GONE);
        }
    }
}
