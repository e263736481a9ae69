/*
 * Shows one patrol record's summary and loads its per-target detail list from the server into a
 * list view. The record arrives as the "data" intent extra. initListener fills the summary fields
 * and starts loadDetails, which posts the record's mission id, type and actual time together with
 * the stored login token. loadDetails moves the LoadingLayout between loading, content, error and
 * no-network states, and the loading layout, its retry button and the list's empty view all call
 * it again. A successful reply replaces the details field and rebuilds the list adapter through
 * setupList.
 */
package com.calberix.yrp.module.business.patrol.records;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calberix.yrp.R;
import com.calberix.yrp.api.ApiUrls;
import com.calberix.yrp.base.BaseFragmentActivity2;
import com.calberix.yrp.event.EventClose;
import com.calberix.yrp.event.EventLoginInvalid;
import com.calberix.yrp.http.HttpCallback;
import com.calberix.yrp.http.HttpClient;
import com.calberix.yrp.model.patrol.PatrolRecordDetails;
import com.calberix.yrp.model.patrol.PatrolRecords;
import com.calberix.yrp.util.DateUtil;
import com.calberix.yrp.util.NetworkUtils;
import com.calberix.yrp.util.ToastUtil;
import com.calberix.yrp.widget.MyListView;
import com.google.gson.Gson;
import com.library.adapter.CommonAdapter;
import com.library.adapter.ViewHolder;
import com.library.expandablelayout.ExpandableLinearLayout;
import com.library.loadinglayout.LoadingLayout;
import com.library.loadinglayout.RoundButton;
import com.library.prefs.PreferenceStore;
import com.library.router.Router;
import com.library.router.route.ActivityRoute;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PatrolRecordDetailsActivity extends BaseFragmentActivity2 implements View.OnClickListener {

    private TextView titleView;
    private Button closeButton;

    LoadingLayout loadingLayout;

    private TextView projectNameView;
    private TextView expandButton;
    private ExpandableLinearLayout expandableLayout;
    private TextView checkTimeView;
    private TextView actualTimeView;
    private TextView targetNumView;
    private TextView projectNumView;
    private TextView expandHintView;
    private MyListView listView;

    private PatrolRecords.DataEntity.ListEntity record;
    /**
     * Null until a load succeeds; setupList wraps whatever value it holds when called.
     */
    List<PatrolRecordDetails.DataEntity.ListEntity> details;
    private CommonAdapter<PatrolRecordDetails.DataEntity.ListEntity> adapter;
    private View emptyView;
    private RoundButton retryButton;

    @Override
    protected void initParams(Bundle savedInstanceState) {
        setContentView(R.layout.activity_patrol_record_details);
    }

    @Override
    protected void initView() {
        loadingLayout = (LoadingLayout)findViewById(R.id.loading_layout);
        projectNameView = (TextView)findViewById(R.id.project_name);
        expandButton = (TextView)findViewById(R.id.expand_button);
        expandableLayout = (ExpandableLinearLayout)findViewById(R.id.expandable_layout);
        checkTimeView = (TextView)findViewById(R.id.check_time);
        actualTimeView = (TextView)findViewById(R.id.actual_time);
        targetNumView = (TextView)findViewById(R.id.target_num);
        projectNumView = (TextView)findViewById(R.id.project_num);
        expandHintView = (TextView)findViewById(R.id.expand_hint);
        listView = (MyListView)findViewById(R.id.list_view);
        expandButton.setOnClickListener(this);
        expandHintView.setOnClickListener(this);

        loadingLayout = (LoadingLayout)findViewById(R.id.loading_layout);
        retryButton = (RoundButton)findViewById(R.id.retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.showLoading();
                loadDetails();
            }
        });
        // A tap on the loading layout itself reloads only while it is clickable: loadDetails sets
        // it false after a successful load and true on each failure.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.showLoading();
                loadDetails();
            }
        });

        // setupList runs here with details still null, so the list starts with an adapter built
        // around no data.
        setupList();
        emptyView = View.inflate(context, R.layout.empty_view, null);
        RoundButton emptyRetryButton = (RoundButton)emptyView.findViewById(R.id.empty_retry_button);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.showLoading();
                loadDetails();
            }
        });
        emptyRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.showLoading();
                loadDetails();
            }
        });
        TextView emptyTxt = (TextView)emptyView.findViewById(R.id.empty_txt);
        emptyTxt.setText("您当前没有任何巡防记录");
        // The empty view is added to the list's parent so it is in the view hierarchy when
        // setEmptyView shows it in place of the empty list.
        ViewGroup parent = (ViewGroup) listView.getParent();
        parent.addView(emptyView);
        listView.setEmptyView(emptyView);

    }

    @Override
    protected void initListener() {
        Intent intent = getIntent();
        // A missing intent shows a toast and returns without finishing, so the screen stays with
        // empty summary fields.
        if (intent == null) {
            ToastUtil.showToast(context, "数据异常，请稍后再试");
            return;
        }

        record = (PatrolRecords.DataEntity.ListEntity) intent.getSerializableExtra("data");
        if (record == null) {
            ToastUtil.showToast(context, "数据异常，请稍后再试");
            finish();
            return;
        }

        projectNameView.setText(record.getProjectName());
        // The times are turned into strings by concatenation before DateUtil formats them.
        checkTimeView.setText(DateUtil.formatDateTime("" + record.getCheckTime()));
        actualTimeView.setText(DateUtil.formatDateTime("" + record.getActualTime()));
        targetNumView.setText("" + record.getTargetNum());
        projectNumView.setText("" + record.getProjectNum());

        // Collapsing and hiding the button before the load, then expanding and showing it again,
        // leaves the summary expanded with the button visible once initListener returns.
        expandableLayout.collapse();
        expandButton.setVisibility(View.GONE);
        loadingLayout.showLoading();
        loadDetails();
        expandableLayout.expand();
        expandButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        titleView = (TextView)findViewById(R.id.title);
        titleView.setText("记录详情");
        closeButton = (Button)findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_button:
                finish();
                break;
            // toggle is followed by collapse, so this button always leaves the layout collapsed
            // and hides itself; the hint reverses both.
            case R.id.expand_button:
                expandableLayout.toggle();
                expandableLayout.collapse();
                expandButton.setVisibility(View.GONE);
                break;
            case R.id.expand_hint:
                expandableLayout.expand();
                expandButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Builds a fresh adapter on each call from the current details field and sets it on the list,
     * so the rows are renumbered from 01.
     */
    final void setupList() {
        adapter = new CommonAdapter<PatrolRecordDetails.DataEntity.ListEntity>(context, R.layout.list_item_patrol_record_details, details) {
            @Override
            protected void convert(ViewHolder holder, final PatrolRecordDetails.DataEntity.ListEntity entity) {
                // 序号补足两位
                if (holder.getPosition() < 9) {
                    // Positions 0 to 8 get a leading zero, e.g. position 0 shows "01" and position
                    // 9 shows "10".
                    holder.setText(R.id.view_seq, "0" + (holder.getPosition() + 1));
                } else {
                    holder.setText(R.id.view_seq, "" + (holder.getPosition() + 1));
                }
                holder.setText(R.id.target_name, entity.getTargetName());
                holder.setText(R.id.item_num, "" + entity.getFinishNum());
                holder.setOnClickListener(R.id.detail_button, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each row opens the record list route with the detail id and type as
                        // strings and the target name as its title.
                        ActivityRoute page = Router.build("activity://patrol_list_records");
                        Bundle bundle = new Bundle();
                        bundle.putString("detailId", "" + entity.getDetailId());
                        bundle.putString("type", "" + entity.getType());
                        bundle.putString("title", entity.getTargetName());
                        page.withParams(bundle);
                        page.open();
                    }
                });
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * Dereferences record, so it needs record to have been set by initListener first.
     */
    final void loadDetails() {
        Map<String, String> params = new HashMap<>();
        params.put("missionId", "" + record.getMissionId());
        params.put("type", "" + record.getType());
        params.put("actualTime", "" + record.getActualTime());
        // An empty token is sent when none is stored.
        params.put("token", PreferenceStore.getString("login_token", ""));

        HttpClient.post(ApiUrls.patrolTargetLogUrl, params, new HttpCallback<String>() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                try {
                    PatrolRecordDetails patrolRecordDetails = gson.fromJson(response, PatrolRecordDetails.class);
                    // Status 200 loads the list, 10000 means the login has expired, and any other
                    // status shows the server message and the error state.
                    if (200 == patrolRecordDetails.getStatus()) {
                        details = patrolRecordDetails.getData().getList();
                        setupList();
                    } else if (10000 == patrolRecordDetails.getStatus()) {
                        ToastUtil.showToast(context, "登录失效，请重新登录");
                        EventBus.getDefault().post(new EventClose(1000));
                        ActivityRoute loginPage = Router.build("activity://login");
                        loginPage.open();
                        EventBus.getDefault().post(new EventLoginInvalid(true));
                    } else {
                        ToastUtil.showToast(context, patrolRecordDetails.getMsg());
                        loadingLayout.showError();
                        loadingLayout.setClickable(true);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(context, "系统繁忙，请稍后再试");
                    loadingLayout.showError();
                    loadingLayout.setClickable(true);
                    return;
                }
                // Reached only on the 200 and 10000 paths; turning clickability off stops taps on
                // the content from triggering a reload.
                loadingLayout.showContent();
                loadingLayout.setClickable(false);
            }

            @Override
            public boolean onBefore(Request request, Context context) {
                // Runs before the request; the returned flag reports network availability to
                // HttpClient, and when it is false the no-network state is shown with tap-to-retry
                // enabled.
                boolean isAvailable = NetworkUtils.isNetworkAvailable(PatrolRecordDetailsActivity.this.context);
                if (!isAvailable) {
                    loadingLayout.showNoNetwork();
                    loadingLayout.setClickable(true);
                    ToastUtil.showToast(PatrolRecordDetailsActivity.this.context, "网络连接失败，请检查一下网络设置");
                }
                return isAvailable;
            }

            @Override
            public void onError(Request request, Exception e) {
                // Transport failures get the same toast and error state as a bad reply.
                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
                loadingLayout.showError();
                loadingLayout.setClickable(true);
            }
        }, context);
    }

}
