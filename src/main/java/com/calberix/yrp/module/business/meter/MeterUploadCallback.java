/*
 * Handles the upload request sent from MeterActivity. When the network is up, onBefore shows a
 * cancelable LoadingDialog stored in activity.dialog, and onError and onResponse dismiss it before
 * reporting. On status 200 the cache entry keyed by startTime, endTime and stallsName is removed,
 * the activity finishes and EventRefresh(2100) is posted. Status 10000 routes to login, 20000
 * opens DialogFragmentOpenMeter, and any other status or a parse failure only shows a toast.
 */
package com.calberix.yrp.module.business.meter;

import android.content.Context;
import android.os.Bundle;

import com.calberix.yrp.http.HttpCallback;
import com.calberix.yrp.event.EventClose;
import com.calberix.yrp.event.EventLoginInvalid;
import com.calberix.yrp.event.EventRefresh;
import com.calberix.yrp.model.Base;
import com.calberix.yrp.util.NetworkUtils;
import com.calberix.yrp.util.ToastUtil;
import com.calberix.yrp.wrapper.LoadingDialog;
import com.calberix.yrp.wrapper.cache.CacheUtils;
import com.google.gson.Gson;
import com.library.router.Router;
import com.squareup.okhttp.Request;

import org.greenrobot.eventbus.EventBus;

class MeterUploadCallback extends HttpCallback<String> {
   final MeterActivity activity;

   MeterUploadCallback(MeterActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onError(Request request, Exception exception) {
      // Checked for null because onBefore creates the dialog only when the network is available.
      if(activity.dialog != null) {
         activity.dialog.dismiss();
      }

      ToastUtil.showToast(activity.context, "系统繁忙，请稍后再试");
   }

   @Override
   public void onResponse(String response) {
      if(activity.dialog != null) {
         activity.dialog.dismiss();
      }

      Gson gson = new Gson();

      try {
         Base base = gson.fromJson(response, Base.class);
         if(200 == base.getStatus()) {
            // The key is startTime, endTime and stallsName joined with +, the same combination
            // MeterLoadCallback passes to the card adapter.
            CacheUtils.remove(activity.startTime + activity.endTime + activity.stallsName);
            ToastUtil.showToast(activity.context, base.getMsg());
            activity.finish();
            EventBus.getDefault().post(new EventRefresh(2100));
         } else if(10000 == base.getStatus()) {
            ToastUtil.showToast(activity.context, "登录失效，请重新登录");
            EventBus.getDefault().post(new EventClose(1000));
            Router.build("activity://login").open();
            EventBus.getDefault().post(new EventLoginInvalid(true));
         } else if(20000 == base.getStatus()) {
            DialogFragmentOpenMeter dialogFragment = new DialogFragmentOpenMeter();
            Bundle bundle = new Bundle();
            bundle.putSerializable("settlement", activity.settlement);
            bundle.putSerializable("stallsName", activity.stallsName);
            dialogFragment.setArguments(bundle);
            dialogFragment.setCancelable(true);
            dialogFragment.show(activity.getSupportFragmentManager(), null);
            EventBus.getDefault().post(new EventRefresh(2100));
         } else {
            ToastUtil.showToast(activity.context, base.getMsg());
         }
      } catch (Exception exception) {
         // Parse failures, including a null result, only show a toast; the dialog was already
         // dismissed above.
         ToastUtil.showToast(activity.context, "服务器繁忙，请稍后再试");
      }

   }

   @Override
   public boolean onBefore(Request request, Context context) {
      boolean connected = NetworkUtils.isNetworkAvailable(activity.context);
      if(connected) {
         // Stored on the activity so onError and onResponse can dismiss it; the user can cancel it
         // with back or by touching outside.
         activity.dialog = new LoadingDialog(activity, "提交数据中");
         activity.dialog.setCancelable(true);
         activity.dialog.setCanceledOnTouchOutside(true);
         activity.dialog.show();
      } else {
         ToastUtil.showToast(activity.context, "网络连接失败，请检查一下网络设置");
      }

      return connected;
   }
}
