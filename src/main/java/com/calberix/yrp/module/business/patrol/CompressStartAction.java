/*
 * Runs when the compression observable is requested: it sets activity.startTime for the timing log
 * in CompressResultAction and shows a cancelable loading dialog on the activity, which the error
 * and upload callbacks later dismiss.
 */
package com.calberix.yrp.module.business.patrol;

import rx.functions.Action1;

import com.calberix.yrp.wrapper.LoadingDialog;

class CompressStartAction implements Action1<Long> {
    final PatrolActivity activity;

    CompressStartAction(PatrolActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Long requested) {
        showProcessingDialog(requested);
    }

    /**
     * 显示加载框
     */
    public void showProcessingDialog(Long requested) {
        activity.startTime = System.currentTimeMillis();
        activity.loadingDialog = new LoadingDialog(activity, "数据处理中");
        activity.loadingDialog.setCancelable(true);
        activity.loadingDialog.setCanceledOnTouchOutside(true);
        activity.loadingDialog.show();
    }
}
