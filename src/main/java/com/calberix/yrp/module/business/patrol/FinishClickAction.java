/*
 * Checks the cached answers for the current mission item when the finish button is clicked, and
 * opens the finish dialog only if every record passes. Each record must have a row, and its first
 * row decides whether an image and a remark are required. The first record that fails shows a
 * toast and ends the check.
 */
package com.calberix.yrp.module.business.patrol;

import rx.functions.Action1;

import android.os.Bundle;
import android.text.TextUtils;

import com.calberix.yrp.model.bo.BOTransPatrol;
import com.calberix.yrp.util.ToastUtil;
import com.calberix.yrp.wrapper.cache.CacheUtils;

import java.util.List;

class FinishClickAction implements Action1<Void> {

    final PatrolActivity activity;

    FinishClickAction(PatrolActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Void aVoid) {
        checkBeforeFinish(aVoid);
    }

    /**
     * 检查数据完整性
     */
    public void checkBeforeFinish(Void aVoid) {
        /**
         * 判断是否有未填写的
         */
        List<BOTransPatrol> bos = (List<BOTransPatrol>) CacheUtils.getObject(activity.missionId + "-" + activity.missItemId);
        // Reads the list stored under missionId-missItemId, the same key submitPatrol uses; an
        // empty list goes straight to the dialog.
        for (BOTransPatrol bo : bos) {
            if (bo.getRow() == null) {
                ToastUtil.showToast(activity.context, "请补全选项再提交");
                return;
            }

            // Only the first row's flags are read; e.g. isImg 1 with an empty selected image path
            // fails, while isImg 0 skips the image check.
            BOTransPatrol.RowEntity entity = bo.getRow().get(0);
            if (1 == entity.getIsImg()) {
                if (TextUtils.isEmpty(bo.getSelectImage())) {
                    ToastUtil.showToast(activity.context, "您有图片未选择，请选择后再提交");
                    return;
                }
            } else if (entity.getIsImg() == 0) {
                /**
                 * 无需图片
                 */
            }

            if (1 == entity.getIsRemark()) {
                /**
                 * 必须备注
                 */
                if (TextUtils.isEmpty(bo.getSelectRemark())) {
                    ToastUtil.showToast(activity.context, "您有备注未填写，请填写后再提交");
                    return;
                }
            } else if (entity.getIsRemark() == 0) {
                /**
                 * 无需备注
                 */
            }
        }
        /**
         * 可以完成
         */
        DialogFragmentFinishPatrol dialogFragmentFinishPatrol = new DialogFragmentFinishPatrol();
        Bundle bundle = new Bundle();
        bundle.putString("title", activity.title);
        // The value 1 matches the check in PatrolActivity.handleUploadPatrol, so only events from
        // this dialog start the submission.
        bundle.putInt("from", 1);
        dialogFragmentFinishPatrol.setArguments(bundle);
        dialogFragmentFinishPatrol.setCancelable(true);
        dialogFragmentFinishPatrol.show(activity.getSupportFragmentManager(), null);
    }
}
