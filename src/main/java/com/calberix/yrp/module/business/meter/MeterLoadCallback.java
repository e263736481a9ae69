/*
 * Handles the meter response for MeterActivity and writes its results straight into the activity's
 * fields. onBefore checks connectivity and, when offline, shows the no-network state with a toast.
 * onResponse parses a Meter: on status 200 it builds the card pager adapters and transformers and
 * attaches them to viewPager. Other statuses show an error, route to login or open
 * DialogFragmentOpenMeter. onError and any exception during parsing or setup show the error state
 * and leave the layout clickable.
 */
package com.calberix.yrp.module.business.meter;

import android.content.Context;
import android.os.Bundle;

import com.calberix.yrp.http.HttpCallback;
import com.calberix.yrp.event.EventClose;
import com.calberix.yrp.event.EventLoginInvalid;
import com.calberix.yrp.event.EventRefresh;
import com.calberix.yrp.model.meter.Meter;
import com.calberix.yrp.module.business.meter.meterview.CardMeterFragmentPagerAdapter;
import com.calberix.yrp.module.business.meter.meterview.CardMeterPagerAdapter;
import com.calberix.yrp.util.NetworkUtils;
import com.calberix.yrp.util.ToastUtil;
import com.calberix.yrp.wrapper.viewpagercards.ShadowTransformer;
import com.google.gson.Gson;
import com.library.router.Router;
import com.squareup.okhttp.Request;

import org.greenrobot.eventbus.EventBus;

class MeterLoadCallback extends HttpCallback<String> {
   /**
    * Every result is stored on this activity; MeterPageListener is given this callback.
    */
   final MeterActivity activity;

   MeterLoadCallback(MeterActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onError(Request request, Exception exception) {
      ToastUtil.showToast(activity.context, "系统繁忙，请稍后再试");
      activity.loadingLayout.showError();
      activity.loadingLayout.setClickable(true);
   }

   @Override
   public void onResponse(String response) {
      Gson gson = new Gson();

      try {
         // The parsed Meter is kept on the activity. A null response, null data or null list
         // throws and ends in the catch below.
         activity.meter = gson.fromJson(response, Meter.class);
         if(200 == activity.meter.getStatus()) {
            activity.pagerAdapter = new CardMeterPagerAdapter();
            // The card fragments get the data list together with the activity's startTime, endTime
            // and stallsName.
            activity.fragmentPagerAdapter = new CardMeterFragmentPagerAdapter(activity.getSupportFragmentManager(), MeterActivity.dipToPx(2, activity), activity.meter.getData().getList(), activity.startTime, activity.endTime, activity.stallsName);
            activity.shadowTransformer = new ShadowTransformer(activity.viewPager, activity.pagerAdapter);
            activity.fragmentShadowTransformer = new ShadowTransformer(activity.viewPager, activity.fragmentPagerAdapter);
            // The second setAdapter and setPageTransformer calls replace these, so the fragment
            // adapter and fragmentShadowTransformer are the ones left on the pager.
            activity.viewPager.setAdapter(activity.pagerAdapter);
            activity.viewPager.setPageTransformer(false, activity.shadowTransformer);
            // Keeps up to three pages on each side of the current one alive.
            activity.viewPager.setOffscreenPageLimit(3);
            activity.viewPager.setAdapter(activity.fragmentPagerAdapter);
            activity.viewPager.setPageTransformer(false, activity.fragmentShadowTransformer);
            // Only a single card gets this padding, given in raw pixels; with more cards the pager
            // keeps its existing padding.
            if(activity.meter.getData().getList().size() == 1) {
               activity.viewPager.setPadding(22, 10, 22, 22);
            }

            activity.fragmentShadowTransformer.enableScaling(true);
            activity.viewPager.addOnPageChangeListener(new MeterPageListener(this));
         } else if(10001 == activity.meter.getStatus()) {
            ToastUtil.showToast(activity.context, activity.meter.getMsg());
            activity.loadingLayout.showError();
            activity.loadingLayout.setClickable(true);
            return;
         } else if(10000 == activity.meter.getStatus()) {
            ToastUtil.showToast(activity.context, "登录失效，请重新登录");
            EventBus.getDefault().post(new EventClose(1000));
            Router.build("activity://login").open();
            EventBus.getDefault().post(new EventLoginInvalid(true));
         } else if(20000 == activity.meter.getStatus()) {
            // The dialog receives the activity's settlement and stallsName, and EventRefresh(2100)
            // is posted; the method then continues to showContent.
            DialogFragmentOpenMeter dialogFragment = new DialogFragmentOpenMeter();
            Bundle bundle = new Bundle();
            bundle.putSerializable("settlement", activity.settlement);
            bundle.putSerializable("stallsName", activity.stallsName);
            dialogFragment.setArguments(bundle);
            dialogFragment.setCancelable(true);
            dialogFragment.show(activity.getSupportFragmentManager(), null);
            EventBus.getDefault().post(new EventRefresh(2100));
         }
      } catch (Exception exception) {
         exception.printStackTrace();
         ToastUtil.showToast(activity.context, "系统繁忙，请稍后再试");
         activity.loadingLayout.showError();
         activity.loadingLayout.setClickable(true);
         return;
      }

      // Reached on 200, 10000, 20000 and any unlisted status.
      activity.loadingLayout.showContent();
      activity.loadingLayout.setClickable(false);
   }

   @Override
   public boolean onBefore(Request request, Context context) {
      boolean connected = NetworkUtils.isNetworkAvailable(activity.context);
      if(!connected) {
         activity.loadingLayout.showNoNetwork();
         activity.loadingLayout.setClickable(true);
         ToastUtil.showToast(activity.context, "网络连接失败，请检查一下网络设置");
      }

      return connected;
   }
}
