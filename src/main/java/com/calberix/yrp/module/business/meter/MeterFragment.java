/*
 * Shows a searchable, indexed list of companies fetched from the server, and opens a tenant screen
 * when one is tapped. createView wires up the views and starts the first loadData. loadData sends
 * the saved login token, and its callback either shows the no-network or error state or turns each
 * returned item into a MeterEntity and binds the accumulated meterEntities to a new adapter.
 * onAttach hands this fragment's handler to MainActivity, so MainActivity can send message 1 to
 * clear both lists and reload. Retry taps on the loading layout, the retry button and the empty
 * view all call loadData again.
 */
package com.calberix.yrp.module.business.meter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.calberix.yrp.R;
import com.calberix.yrp.http.HttpCallback;
import com.calberix.yrp.http.HttpClient;
import com.calberix.yrp.api.ApiUrls;
import com.calberix.yrp.base.BaseFragment;
import com.calberix.yrp.event.EventClose;
import com.calberix.yrp.event.EventLoginInvalid;
import com.calberix.yrp.model.meter.MeterList;
import com.calberix.yrp.module.main.MainActivity;
import com.calberix.yrp.util.NetworkUtils;
import com.calberix.yrp.util.ToastUtil;
import com.google.gson.Gson;
import com.library.indexablelistview.IndexableEntity;
import com.library.indexablelistview.IndexableStickyListView;
import com.library.indexablelistview.OnItemContentClickListener;
import com.library.loadinglayout.LoadingLayout;
import com.library.loadinglayout.RoundButton;
import com.library.prefs.PreferenceStore;
import com.library.router.Router;
import com.library.router.route.ActivityRoute;
import com.squareup.okhttp.Request;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MeterFragment extends BaseFragment {
   LoadingLayout loadingLayout;
   SearchView searchView;
   IndexableStickyListView listView;
   /**
    * loadData only appends to this list, so the handler clears it before reloading.
    */
   List<MeterEntity> meterEntities = new ArrayList<>();
   /**
    * Raw list from the last response with status 200. It is null until then, or when the response
    * carries no list.
    */
   List<MeterList.DataEntity.ListEntity> meterList;
   private MainActivity mainActivity;
   private View emptyView;
   private RoundButton openButton;
   // Message 1 clears the current data and reloads the list
   private Handler handler = new Handler() {
      @Override
      public void handleMessage(Message message) {
         super.handleMessage(message);
         switch(message.what) {
         case 1:
            MeterFragment.this.loadingLayout.showLoading(Color.parseColor("#F2F2F2"));
            // Cleared first because loadData appends to meterEntities; without this, a reload
            // would list every company twice.
            MeterFragment.this.meterEntities.clear();
            if(MeterFragment.this.meterList != null) {
               MeterFragment.this.meterList.clear();
            }

            MeterFragment.this.loadData();
         default:
         }
      }
   };

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      // The cast requires the host activity to be MainActivity; any other host throws
      // ClassCastException here. Registering the handler lets MainActivity trigger reloads with
      // message 1.
      this.mainActivity = (MainActivity)context;
      this.mainActivity.setMeterHandler(this.handler);
   }

   @Override
   public void initView() {
   }

   @Override
   public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_meter, container, false);
      this.loadingLayout = (LoadingLayout)view.findViewById(R.id.loading_layout);
      this.searchView = (SearchView)view.findViewById(R.id.search_view);
      // Html.fromHtml turns the font tag into spans, so the hint is drawn in grey #999999.
      this.searchView.setQueryHint(Html.fromHtml("<font color = #999999>" + this.getResources().getString(R.string.meter_search_hint) + "</font>"));
      this.listView = (IndexableStickyListView)view.findViewById(R.id.indexable_list);
      this.listView.setOnItemContentClickListener(new OnItemContentClickListener() {
         @Override
         public void onItemClick(View itemView, IndexableEntity entity) {
            // The list is bound only with meterEntities, so every clicked entity can be cast back
            // and passed whole as the obj_meter_tenant extra.
            MeterEntity meterEntity = (MeterEntity)entity;
            ActivityRoute route = Router.build("activity://meter_tenant");
            route.putExtra("obj_meter_tenant", meterEntity);
            route.open();
         }
      });
      this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
         @Override
         public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit to SearchView's default handling; filtering already
            // happens as the text changes.
            return false;
         }

         @Override
         public boolean onQueryTextChange(String newText) {
            MeterFragment.this.listView.filter(newText);
            // Removing the empty view while filtering keeps a query with no matches from showing
            // the reload screen.
            MeterFragment.this.listView.setEmptyView(null);
            return true;
         }
      });
      this.openButton = (RoundButton)view.findViewById(R.id.button_retry);
      this.openButton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View clickedView) {
            MeterFragment.this.loadingLayout.showLoading(Color.parseColor("#F2F2F2"));
            MeterFragment.this.loadData();
         }
      });
      // Tapping the loading layout retries only while it is clickable: the callbacks make it
      // clickable on no-network and on error, and unclickable on success.
      this.loadingLayout.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View clickedView) {
            MeterFragment.this.loadingLayout.showLoading(Color.parseColor("#F2F2F2"));
            MeterFragment.this.loadData();
         }
      });
      this.loadingLayout.showLoading(Color.parseColor("#F2F2F2"));
      this.loadData();
      // Inflated without a parent because listView takes it as its empty view below.
      this.emptyView = inflater.inflate(R.layout.loading_layout_empty_general, null);
      RoundButton emptyButton = (RoundButton)this.emptyView.findViewById(R.id.button_reload);
      this.emptyView.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View clickedView) {
            MeterFragment.this.loadingLayout.showLoading(Color.parseColor("#F2F2F2"));
            MeterFragment.this.loadData();
         }
      });
      emptyButton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View clickedView) {
            MeterFragment.this.loadingLayout.showLoading(Color.parseColor("#F2F2F2"));
            MeterFragment.this.loadData();
         }
      });
      this.listView.setEmptyView(this.emptyView);
      return view;
   }

   /**
    * Sends the token saved under login_token, or an empty string when none is stored. Results are
    * appended to meterEntities and never replace it.
    */
   final void loadData() {
      Map<String, String> params = new HashMap<>();
      params.put("token", PreferenceStore.getString("login_token", ""));
      HttpClient.request(ApiUrls.companyListUrl, params, new HttpCallback<String>() {
         @Override
         public boolean onBefore(Request request, Context context) {
            // The connectivity result is returned to HttpClient. When offline, the layout shows
            // its no-network state and becomes clickable, so a tap calls loadData again.
            boolean connected = NetworkUtils.isNetworkAvailable(MeterFragment.this.context);
            if(!connected) {
               MeterFragment.this.loadingLayout.showNoNetwork();
               MeterFragment.this.loadingLayout.setClickable(true);
            }

            return connected;
         }

         @Override
         public void onError(Request request, Exception exception) {
            ToastUtil.showToast(MeterFragment.this.context, "系统繁忙，请稍后再试");
            MeterFragment.this.loadingLayout.showError();
            MeterFragment.this.loadingLayout.setClickable(true);
         }

         @Override
         public void onResponse(String response) {
            Gson gson = new Gson();

            try {
               // A null response or a null data object throws inside this try, and the catch below
               // shows the error state.
               MeterList list = gson.fromJson(response, MeterList.class);
               if(200 == list.getStatus()) {
                  MeterFragment.this.meterList = list.getData().getList();
                  // The search box is hidden when the list is null or empty, because there is
                  // nothing to filter.
                  if(MeterFragment.this.meterList == null || MeterFragment.this.meterList.size() <= 0) {
                     MeterFragment.this.searchView.setVisibility(View.GONE);
                  } else {
                     MeterFragment.this.searchView.setVisibility(View.VISIBLE);
                  }

                  if(MeterFragment.this.meterList != null && MeterFragment.this.meterList.size() > 0) {
                     Iterator<MeterList.DataEntity.ListEntity> iterator = MeterFragment.this.meterList.iterator();

                     while(iterator.hasNext()) {
                        MeterList.DataEntity.ListEntity item = iterator.next();
                        // Each server item maps to one MeterEntity holding the company id, name,
                        // items, stall count, contact name and phone, in that constructor order.
                        MeterEntity meterEntity = new MeterEntity(item.getCompanyId(), item.getCompanyName(), item.getItems(), item.getStallsNum(), item.getContactName(), item.getContactPhone());
                        MeterFragment.this.meterEntities.add(meterEntity);
                     }
                  }

                  // Each successful load builds a new adapter and binds it to the whole
                  // accumulated meterEntities list.
                  MeterIndexAdapter adapter = new MeterIndexAdapter(MeterFragment.this.context);
                  MeterFragment.this.listView.setAdapter(adapter);
                  MeterFragment.this.listView.bindData(MeterFragment.this.meterEntities);
               } else if(10001 == list.getStatus()) {
                  ToastUtil.showToast(MeterFragment.this.context, list.getMsg());
                  MeterFragment.this.loadingLayout.showError();
                  MeterFragment.this.loadingLayout.setClickable(true);
                  return;
               } else if(10000 == list.getStatus()) {
                  ToastUtil.showToast(MeterFragment.this.context, "登录失效，请重新登录");
                  EventBus.getDefault().post(new EventClose(1000));
                  Router.build("activity://login").open();
                  EventBus.getDefault().post(new EventLoginInvalid(true));
               }
            } catch (Exception exception) {
               exception.printStackTrace();
               MeterFragment.this.loadingLayout.showError();
               MeterFragment.this.loadingLayout.setClickable(true);
               return;
            }

            // Reached on status 200, on the 10000 branch and on any unlisted status; only 200
            // rebinds the list. Making the layout unclickable stops taps on the content from
            // reloading.
            MeterFragment.this.loadingLayout.showContent();
            MeterFragment.this.loadingLayout.setClickable(false);
         }
      }, this.context);
   }
}
