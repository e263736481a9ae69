/*
 * Handles the multipart upload started by PatrolActivity.uploadFiles. It checks the network before
 * sending, dismisses the loading dialog on any reply or failure, and acts on the status in the
 * JSON reply. Status 200 clears the cached answers, finishes the activity and posts close and
 * refresh events. Status 30001 opens a non-cancelable dialog holding the activity's patrol record,
 * and any other status shows the server's message.
 */
package com.calberix.yrp.module.business.patrol;

import android.content.Context;
import android.os.Bundle;

import com.calberix.yrp.http.HttpCallback;
import com.calberix.yrp.util.NetworkUtils;
import com.calberix.yrp.util.ToastUtil;
import com.calberix.yrp.event.EventClose;
import com.calberix.yrp.event.EventRefresh;
import com.calberix.yrp.model.Base;
import com.calberix.yrp.wrapper.cache.CacheUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import org.greenrobot.eventbus.EventBus;

class PatrolUploadCallback extends HttpCallback<String> {

    final PatrolActivity activity;

    PatrolUploadCallback(PatrolActivity activity) {
        this.activity = activity;
    }

    /**
     * 发给服务器之前检查网络连接状况
     */
    @Override
    public boolean onBefore(Request request, Context context) {
        boolean isConnected = NetworkUtils.isNetworkAvailable(activity.context);
        if (!isConnected) {
            ToastUtil.showToast(this.activity.context, "网络连接失败，请检查一下网络设置");
        }
        // The network state is returned as the result, with a toast shown only when offline.
        return isConnected;
    }

    /*
     * 连接失败
     */
    @Override
    public void onError(Request request, Exception exception) {
        // Connection failures must also close the dialog that CompressStartAction may have opened,
        // or it would stay on screen.
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
        }
        ToastUtil.showToast(activity.context, "系统繁忙，请稍后再试");
    }

    /**
     * 返回数据
     */
    @Override
    public void onResponse(String response) {
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
        }
        Gson gson = new Gson();
        try {
            // A reply Gson cannot parse, or an empty one that yields null, throws here or on
            // getStatus and falls to the catch with the busy toast.
            Base output = gson.fromJson(response, Base.class);
            if (200 == output.getStatus()) {
                // This is the key that FinishClickAction and submitPatrol read, so the answers
                // saved for this mission item are dropped once the server accepts them.
                CacheUtils.remove(activity.missionId + "-" + activity.missItemId);
                ToastUtil.showToast(activity.context, output.getMsg());
                activity.finish();
                // Posts EventClose with 1102 and EventRefresh with 2101 for other subscribers
                // after the success message.
                EventBus.getDefault().post(new EventClose(1102));
                EventBus.getDefault().post(new EventRefresh(2101));
            } else if (30001 == output.getStatus()) {
                DialogFragmentOpenPatrolChange patrolChange = new DialogFragmentOpenPatrolChange();
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", activity.patrolEntity);
                bundle.putInt("from", 4000);
                patrolChange.setArguments(bundle);
                // Not cancelable, so the user has to respond to the dialog before going on.
                patrolChange.setCancelable(false);
                patrolChange.show(activity.getSupportFragmentManager(), null);
            } else {
                ToastUtil.showToast(activity.context, output.getMsg());
            }
        } catch (Exception e) {
            ToastUtil.showToast(activity.context, "服务器繁忙，请稍后再试");
        }
    }
}
