/*
 * Shows the meter-reading tenants of one company taken from the launching intent, with the
 * company's name, count and address in a header and a call dialog on its image. Each resume shows
 * the loading state and calls requestData, which posts the company id and stored token. onResponse
 * moves the LoadingLayout between content and error states and, on success, stores tenantList and
 * calls bindList. bindList rebuilds the adapter, whose rows compare cached readings with each
 * record's schedule and open the meter page. requestData and bindList read meter, which only
 * initListener sets.
 */
package com.calberix.yrp.module.business.meter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberix.yrp.R;
import com.calberix.yrp.api.ApiUrls;
import com.calberix.yrp.base.BaseFragmentActivity2;
import com.calberix.yrp.event.EventClose;
import com.calberix.yrp.event.EventLoginInvalid;
import com.calberix.yrp.event.EventRefresh;
import com.calberix.yrp.http.HttpCallback;
import com.calberix.yrp.http.HttpClient;
import com.calberix.yrp.model.bo.BOMeterCache;
import com.calberix.yrp.model.meter.MeterTenant;
import com.calberix.yrp.util.DateUtil;
import com.calberix.yrp.util.NetworkUtils;
import com.calberix.yrp.util.PhoneUtil;
import com.calberix.yrp.util.ToastUtil;
import com.calberix.yrp.widget.MyListView;
import com.calberix.yrp.wrapper.cache.CacheUtils;
import com.google.gson.Gson;
import com.jakewharton.rxbinding.view.RxView;
import com.library.adapter.CommonAdapter;
import com.library.adapter.ViewHolder;
import com.library.loadinglayout.LoadingLayout;
import com.library.loadinglayout.RoundButton;
import com.library.prefs.PreferenceStore;
import com.library.router.Router;
import com.library.router.route.ActivityRoute;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action1;

public class MeterTenantActivity extends BaseFragmentActivity2 implements View.OnClickListener {

    private Button backButton;
    private TextView titleView,nameView,countView,addressView;
    private ImageView imageView;
    private MyListView listView;
    private CommonAdapter<MeterTenant.DataEntity.ListEntity> adapter;
    /**
     * Tenant records from the last status-200 response; bindList shows them and sums their
     * schedules.
     */
    List<MeterTenant.DataEntity.ListEntity> tenantList;

    /**
     * Company entity read from the intent extra obj_meter_tenant. It supplies the request's
     * companyId, the header texts, the phone number for the call dialog and the company name
     * passed on from each row.
     */
    MeterEntity meter;

    /**
     * Sum of water and electricity schedules across tenantList, reset and recomputed on every
     * bindList call.
     */
    private int totalSchedule;

    LoadingLayout loadingLayout;

    /**空数据视图*/
    private View emptyView;
    private RoundButton retryButton;
    /**
     * Stays true until the first status-200 response is handled, so the missing-data toast appears
     * only if the very first load returns an empty list.
     */
    boolean firstLoad = true;

    @Override
    protected void initParams(Bundle savedInstanceState) {
        setContentView(R.layout.activity_meter_tenant);
    }

    @Override
    protected void initView() {
        nameView = (TextView) findViewById(R.id.name);
        countView = (TextView) findViewById(R.id.count);
        addressView = (TextView) findViewById(R.id.address);
        imageView = (ImageView) findViewById(R.id.image);
        listView = (MyListView) findViewById(R.id.list);

        loadingLayout = (LoadingLayout) findViewById(R.id.loadingLayout);
        retryButton = (RoundButton) findViewById(R.id.retry_button);
        // Shows the loading state and sends the request again.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.showLoading();
                requestData();
            }
        });
        // The whole layout also retries on tap. requestData's callbacks make it clickable in the
        // error and no-network states and unclickable once content is shown, so taps on loaded
        // content do not reload.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.showLoading();
                requestData();
            }
        });
        /**空数据视图*/
        emptyView = View.inflate(context, R.layout.view_empty_collection, null);
        RoundButton button = (RoundButton) emptyView.findViewById(R.id.background_button);
        // Tapping the empty view or its button reloads the same way as the retry controls.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
                loadingLayout.showLoading();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
                loadingLayout.showLoading();
            }
        });

        TextView textView = (TextView) emptyView.findViewById(R.id.textview);
        textView.setText("您当前没有任何抄表记录");
        ((ViewGroup) listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);
    }

    @Override
    protected void initListener() {
        Intent intent = getIntent();
        // Without an intent only a toast is shown and meter stays null.
        if (intent == null) {
            ToastUtil.showToast(context, "数据异常，请稍后再试");
        } else {
            meter = intent.getParcelableExtra("obj_meter_tenant");
            nameView.setText(meter.getCompanyName());
            // The count is concatenated with an empty string so setText receives text rather than
            // an int resource id.
            countView.setText(meter.getCount()+"");
            addressView.setText(meter.getAddress());
            Action1<Void> callback = new Action1<Void>() {
                @Override
                public void call(Void v) {
                    PhoneUtil.showCallDialog(context, meter.getPhone());
                }
            };
            //禁止1s内连击，防止重复点击
            RxView.clicks(imageView).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(callback);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests on every resume, including the return from a meter page opened by a row, so the
        // list is rebuilt and its rows re-read the cached readings.
        loadingLayout.showLoading();
        requestData();
    }

    @Override
    protected void initData() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("抄表租户");
        backButton = (Button) findViewById(R.id.btn_back);
        // The activity itself handles the back button through its onClick switch.
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            //返回按钮
            case R.id.btn_back:
                finish();
                break;
        }
    }

    final void bindList(){
        // A new adapter over the current tenantList is created on each call. Each row's convert
        // fills its texts, counts the cached readings and sets the completion status.
        adapter = new CommonAdapter<MeterTenant.DataEntity.ListEntity>(context, R.layout.item_meter_tenant, tenantList) {

            @Override
            protected void convert(ViewHolder view, MeterTenant.DataEntity.ListEntity item) {
                // Positions are shown one-based and padded to two digits: position 0 shows 01,
                // position 8 shows 09 and position 9 shows 10.
                if (view.getPosition() < 9) {
                    view.setText(R.id.number, "0" + (view.getPosition() + 1));
                } else {
                    view.setText(R.id.number, "" + (view.getPosition() + 1));
                }
                view.setText(R.id.stalls_name, "登记对象" + item.getStallsName());
                view.setText(R.id.start_time, DateUtil.formatDate("" + item.getStartTime()));
                view.setText(R.id.end_time, DateUtil.formatDate("" + item.getEndTime()));

                // The status mark is hidden first and shown only when the checks below find the
                // scheduled kinds complete.
                view.setVisible(R.id.status,false);
                // Cached readings are keyed by start time, end time and stalls name joined with no
                // separator; start 1000, end 2000 and stalls A give the key 10002000A.
                final Set<BOMeterCache> boMeterCacheList = CacheUtils.get(""+item.getStartTime()+item.getEndTime()+item.getStallsName());

                int meterReading = 0;
                int ammeterReadings = 0;

                //统计缓存中已录入读数的水表(4)和电表(5)
                if(boMeterCacheList != null && boMeterCacheList.size() > 0){
                    // Only readings of zero or more count as entered; a negative reading is left
                    // out of both totals.
                    for (BOMeterCache boMeterCache : boMeterCacheList) {
                        if(4 == boMeterCache.getType()){
                            if(boMeterCache.getReading()>=0){
                                meterReading++;
                            }
                        }else if(5 == boMeterCache.getType()){
                            if(boMeterCache.getReading()>=0){
                                ammeterReadings++;
                            }
                        }
                    }
                }

                view.setText(R.id.meter_emergency,""+meterReading);
                // A kind counts as finished when its cached count equals its schedule exactly, so
                // a schedule of 0 with no cached readings is finished too.
                boolean isMeterFinish = meterReading == item.getMeterSchedule() ? true : false;
                view.setText(R.id.ammeter_emergency,""+ammeterReadings);
                boolean isAmmeterFinish = ammeterReadings == item.getAmmeterSchedule() ? true : false;

                // Each kind's block is shown only for a nonzero schedule, and it sets the status
                // from its own finished state plus the other kind. With water 3 and electricity 2
                // scheduled and 3 and 1 cached, the water block hides the status and the
                // electricity block leaves it hidden. With both schedules 0 neither block runs and
                // the status stays hidden.
                if(item.getMeterSchedule() == 0){
                    view.setVisible(R.id.layout_meter,false);
                }else {
                    view.setVisible(R.id.layout_meter,true);
                    view.setText(R.id.meter_count,""+item.getMeterSchedule());

                    if(isMeterFinish){
                        if(item.getAmmeterSchedule() > 0){
                            if(isAmmeterFinish){
                                view.setVisible(R.id.status,true);
                            }else {
                                view.setVisible(R.id.status,false);
                            }
                        }else if(item.getAmmeterSchedule() == 0){
                            view.setVisible(R.id.status,true);
                        }else {
                            view.setVisible(R.id.status,false);
                        }
                    }

                }

                // Mirrors the water block, so the status is shown when electricity is finished and
                // water is either finished or not scheduled.
                if(item.getAmmeterSchedule() == 0){
                    view.setVisible(R.id.layout_ammeter,false);
                }else {
                    view.setVisible(R.id.layout_ammeter,true);
                    view.setText(R.id.ammeter_count,""+item.getAmmeterSchedule());

                    if(isAmmeterFinish){
                        if(item.getMeterSchedule() > 0){
                            if(isMeterFinish){
                                view.setVisible(R.id.status,true);
                            }else {
                                view.setVisible(R.id.status,false);
                            }
                        }else if(item.getMeterSchedule() == 0){
                            view.setVisible(R.id.status,true);
                        }else {
                            view.setVisible(R.id.status,false);
                        }
                    }

                }

                // This row's summed schedule is passed on as totalMeter.
                final int total = item.getMeterSchedule()+item.getAmmeterSchedule();
                view.setOnClickListener(R.id.layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the meter route with the company, stalls and record ids. It also
                        // passes the period formatted as start 至 end and the raw start and end
                        // times.
                        ActivityRoute nextPage = Router.build("activity://meter");
                        Bundle bundle = new Bundle();
                        bundle.putString("companyName",meter.getCompanyName());
                        bundle.putString("stallsName", item.getStallsName());
                        bundle.putString("recordIds",item.getRecordIds());
                        bundle.putString("settlement",DateUtil.formatDate("" + item.getStartTime()) + " 至 " + DateUtil.formatDate("" + item.getEndTime()));
                        bundle.putString("start_time",""+item.getStartTime());
                        bundle.putString("end_time",""+item.getEndTime());
                        bundle.putInt("totalMeter",total);
                        nextPage.withParams(bundle);
                        nextPage.open();
                    }
                });
            }
        };
        listView.setAdapter(adapter);
        // With two rows scheduling water 3 and electricity 2, and water 1 and electricity 0,
        // totalSchedule ends at 6; a company meter count of 7 would then post the refresh event.
        totalSchedule = 0;
        for (MeterTenant.DataEntity.ListEntity meterTenant: tenantList) {
            totalSchedule = totalSchedule + meterTenant.getMeterSchedule();
            totalSchedule = totalSchedule + meterTenant.getAmmeterSchedule();
        }
        //如果表的数量多于要抄的表，发送刷新事件
        if(meter.getMeterCount() > totalSchedule){
            EventBus.getDefault().post(new EventRefresh(2100));
        }
    }

    final void requestData(){
        //网络数据请求
        Map<String,String> paramMap = new HashMap<String,String>();
        // The request sends companyId and the stored login_token, which is empty when none is
        // stored.
        paramMap.put("companyId",meter.getCompanyId()+"");
        paramMap.put("token", PreferenceStore.getString("login_token", ""));
        HttpClient.request(ApiUrls.meterDetailUrl, paramMap, new HttpCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
                loadingLayout.showError();
                loadingLayout.setClickable(true);
            }

            @Override
            public void onResponse(String responseBean) {
                Gson gson = new Gson();
                try {
                    MeterTenant meterTenant = gson.fromJson(responseBean, MeterTenant.class);
                    if(200 == meterTenant.getStatus()){
                        // The list is rebound before the empty check, so even an empty result
                        // replaces the adapter before the activity finishes.
                        tenantList = meterTenant.getData().getList();
                        bindList();
                        if(tenantList.size() == 0){
                            if(firstLoad){
                                //初次打开抄表界面，网络请求无数据时，提示数据不存在
                                ToastUtil.showToast(context, "您所访问的数据已不存在");
                            }
                            //如果登记的抄表数据为0时，发送刷新事件
                            EventBus.getDefault().post(new EventRefresh(2100));
                            finish();
                        }
                        firstLoad = false;
                    }else if(10001 == meterTenant.getStatus()) {
                        ToastUtil.showToast(context, meterTenant.getMsg());
                        loadingLayout.showError();
                        loadingLayout.setClickable(true);
                        return;
                    }else if(10000 == meterTenant.getStatus()){
                        ToastUtil.showToast(context, "登录失效，请重新登录");
                        EventBus.getDefault().post(new EventClose(1000));
                        ActivityRoute nextPage = Router.build("activity://login");
                        nextPage.open();
                        EventBus.getDefault().post(new EventLoginInvalid(true));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(context, "系统繁忙，请稍后再试");
                    loadingLayout.showError();
                    loadingLayout.setClickable(true);
                    return;
                }
                // Reached after status 200, 10000 or any other unhandled status; the layout is
                // made unclickable so taps on content do not reload.
                loadingLayout.showContent();
                loadingLayout.setClickable(false);
            }

            @Override
            public boolean onBefore(Request request, Context context) {
                // The activity's context is named explicitly because the parameter context shadows
                // the field. Without a network the no-network state is shown and false is returned
                // instead of true.
                if (!NetworkUtils.isNetworkAvailable(MeterTenantActivity.this.context)) {
                    loadingLayout.showNoNetwork();
                    loadingLayout.setClickable(true);
                    ToastUtil.showToast(MeterTenantActivity.this.context, "网络连接失败，请检查一下网络设置");
                    return false;
                }
                return true;
            }
        },context);
    }
}
