/*
 * Requests the patrol record list with the stored login token and shows it. A LoadingLayout
 * switches between loading, content, no-network and error states. initData starts the first
 * request; after a failure, the retry button, the empty view and the clickable loading layout all
 * call loadRecords again through onClick. Each row opens the details page with its record, and a
 * response status of 10000 sends the user to login.
 */
package com.calberix.yrp.module.business.patrol.records;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calberix.yrp.R;
import com.calberix.yrp.api.ApiUrls;
import com.calberix.yrp.base.BaseFragmentActivity2;
import com.calberix.yrp.event.EventClose;
import com.calberix.yrp.event.EventLoginInvalid;
import com.calberix.yrp.http.HttpCallback;
import com.calberix.yrp.http.HttpClient;
import com.calberix.yrp.model.patrol.PatrolRecords;
import com.calberix.yrp.util.DateUtil;
import com.calberix.yrp.util.NetworkUtils;
import com.calberix.yrp.util.ToastUtil;
import com.google.gson.Gson;
import com.library.adapter.CommonAdapter;
import com.library.adapter.ViewHolder;
import com.library.loadinglayout.LoadingLayout;
import com.library.prefs.PreferenceStore;
import com.library.router.Router;
import com.squareup.okhttp.Request;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 巡防记录
 */
public class PatrolRecordsActivity extends BaseFragmentActivity2 implements View.OnClickListener {

    private LoadingLayout loadingLayout;
    private ListView listView;
    /**
     * The adapter is built with null data, which CommonAdapter replaces with an empty list, so no
     * rows show until the first successful response.
     */
    private CommonAdapter<PatrolRecords.DataEntity.ListEntity> adapter;

    @Override
    protected void initParams(Bundle savedInstanceState) {
        setContentView(R.layout.activity_patrol_records);
    }

    @Override
    protected void initView() {
        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        listView = (ListView) findViewById(R.id.list_view);
        // The empty view appears when the adapter has zero rows, and it is also registered in
        // initListener as a reload trigger.
        listView.setEmptyView(findViewById(R.id.empty_view));
        adapter = new CommonAdapter<PatrolRecords.DataEntity.ListEntity>(context, R.layout.item_patrol_record, null) {
            @Override
            protected void convert(ViewHolder holder, final PatrolRecords.DataEntity.ListEntity item) {
                holder.setText(R.id.tv_project_name, item.getProjectName());
                // Prefixing "" turns the time value into the string that DateUtil.formatDateTime
                // takes.
                holder.setText(R.id.tv_check_time, DateUtil.formatDateTime("" + item.getCheckTime()));
                holder.setText(R.id.tv_actual_time, DateUtil.formatDateTime("" + item.getActualTime()));
                holder.setText(R.id.tv_target_num, "" + item.getTargetNum());
                holder.setText(R.id.tv_project_num, "" + item.getProjectNum());
                holder.setOnClickListener(R.id.layout_record, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The whole record goes to the details page under the key "data", so its
                        // type must be storable as a Serializable in a Bundle.
                        bundle.putSerializable("data", item);
                        Router.build("activity://patrol_records_details").withParams(bundle).open();
                    }
                });
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.retry_button).setOnClickListener(this);
        findViewById(R.id.empty_view).setOnClickListener(this);
        // The layout is made clickable only in the no-network and error states, so a tap on it
        // reloads only then.
        loadingLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("巡防记录");
        loadingLayout.showLoading();
        loadRecords();
    }

    @Override
    public void onClick(View v) {
        // Every other registered view (retry button, empty view, loading layout) shows the loading
        // state and requests again.
        if (v.getId() == R.id.btn_back) {
            finish();
        } else {
            // 重新加载
            loadingLayout.showLoading();
            loadRecords();
        }
    }

    final void loadRecords() {
        Map<String, String> params = new HashMap<>();
        // If no token is stored, an empty string is sent.
        params.put("token", PreferenceStore.getString("login_token", ""));
        HttpClient.request(ApiUrls.patrolRecordUrl, params, new HttpCallback<String>() {
            @Override
            public boolean onBefore(Request request, Context ctx) {
                // Checks the network before the request. When offline, it shows the no-network
                // state, makes the layout tappable for retry and returns false to HttpClient.
                boolean isAvailable = NetworkUtils.isNetworkAvailable(context);
                if (!isAvailable) {
                    loadingLayout.showNoNetwork();
                    loadingLayout.setClickable(true);
                    ToastUtil.showToast(context, "网络连接失败，请检查一下网络设置");
                }
                return isAvailable;
            }

            @Override
            public void onResponse(String response) {
                try {
                    PatrolRecords records = new Gson().fromJson(response, PatrolRecords.class);
                    // Success replaces the rows rather than appending (clear, then addAll), so a
                    // reload never duplicates records. The return skips the error state below.
                    if (200 == records.getStatus()) {
                        adapter.clear();
                        // A null list makes addAll throw; the catch below then turns that into the
                        // error state.
                        adapter.addAll(records.getData().getList());
                        loadingLayout.showContent();
                        loadingLayout.setClickable(false);
                        return;
                    } else if (10000 == records.getStatus()) {
                        ToastUtil.showToast(context, "登录失效，请重新登录");
                        EventBus.getDefault().post(new EventClose(1000));
                        Router.build("activity://login").open();
                        EventBus.getDefault().post(new EventLoginInvalid(true));
                        return;
                    }
                    // Any other status shows the server's message and falls through to the error
                    // state.
                    ToastUtil.showToast(context, records.getMsg());
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(context, "系统繁忙，请稍后再试");
                }
                // Reached for an unknown status or any exception while parsing or filling the
                // list.
                loadingLayout.showError();
                loadingLayout.setClickable(true);
            }

            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
                loadingLayout.showError();
                loadingLayout.setClickable(true);
            }
        }, context);
    }
}
