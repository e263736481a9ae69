/*
 * Moves the activity's pager to its stored position; PatrolActivity posts this with a 300 ms
 * delay.
 */
package com.calberix.yrp.module.business.patrol;

class DelayedPageSelect implements Runnable {
    final PatrolActivity activity;

    DelayedPageSelect(PatrolActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.viewPager.setCurrentItem(activity.position);
    }
}
