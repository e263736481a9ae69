/*
 * Shows the signed-in user's patrol task list with loading, error, no-network and empty states.
 * Creating the view registers pull-to-refresh and retry taps, all of which lead to loadPatrolList,
 * which fetches the list with the stored token. The response callback then refills the adapter or
 * switches the loading layout to an error state. The hosting activity receives a Handler in
 * onAttach: message 1 forces a full reload and message 2 only redraws rows. Each row opens either
 * a details screen or a start-patrol dialog, depending on whether the task has begun.
 */
package com.calberix.yrp.module.business.patrol;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calberix.yrp.R;
import com.calberix.yrp.api.ApiUrls;
import com.calberix.yrp.base.BaseFragment;
import com.calberix.yrp.event.EventClose;
import com.calberix.yrp.event.EventLoginInvalid;
import com.calberix.yrp.http.HttpCallback;
import com.calberix.yrp.http.HttpClient;
import com.calberix.yrp.model.patrol.Patrol;
import com.calberix.yrp.module.main.MainActivity;
import com.calberix.yrp.util.DateUtil;
import com.calberix.yrp.util.NetworkUtils;
import com.calberix.yrp.util.ToastUtil;
import com.google.gson.Gson;
import com.jakewharton.rxbinding.view.RxView;
import com.library.adapter.CommonAdapter;
import com.library.adapter.ViewHolder;
import com.library.loadinglayout.LoadingLayout;
import com.library.loadinglayout.RoundButton;
import com.library.prefs.PreferenceStore;
import com.library.pullrefreshview.layout.BaseHeaderView;
import com.library.pullrefreshview.layout.OnRefreshListener;
import com.library.router.Router;
import com.library.router.route.ActivityRoute;
import com.squareup.okhttp.Request;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

public class PatrolFragment extends BaseFragment implements OnRefreshListener {
    LoadingLayout loadingLayout;
    private ListView listView;
    BaseHeaderView headerView;
    private TextView recordsText;
    private RoundButton reloadButton;
    List<Patrol.DataEntity.ListEntity> patrolList;
    CommonAdapter<Patrol.DataEntity.ListEntity> adapter;
    private View footerView;
    private MainActivity mainActivity;
    /**
     * Message 1 shows the spinner, empties the current list and reloads from the server. Message 2
     * only calls notifyDataSetChanged on the rows already held, then falls into the empty default.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    loadingLayout.showLoading(Color.parseColor("#F2F2F2"));
                    if (patrolList != null) patrolList.clear();
                    loadPatrolList();
                    break;
                case 2:
                    adapter.notifyDataSetChanged();
                default:
                    break;
            }

        }
    };

    public PatrolFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast ties this fragment to MainActivity; attaching it to any other host throws
        // ClassCastException before the handler is registered.
        mainActivity = (MainActivity) context;
        mainActivity.setPatrolHandler(handler);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_patrol, container, false);
        // The loading layout's own click listener, below, retries only while it is clickable. The
        // error and no-network branches of loadPatrolList turn clickability on, and a successful
        // response turns it off.
        loadingLayout = (LoadingLayout) content.findViewById(R.id.loading_layout);
        listView = (ListView) content.findViewById(R.id.list_view);
        headerView = (BaseHeaderView) content.findViewById(R.id.base_header);
        recordsText = (TextView) content.findViewById(R.id.tv_enter);
        reloadButton = (RoundButton) content.findViewById(R.id.btn_reload);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.showLoading(Color.parseColor("#F2F2F2"));
                loadPatrolList();
            }
        });
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.showLoading(Color.parseColor("#F2F2F2"));
                loadPatrolList();
            }
        });
        // The adapter must exist before loadPatrolList is first called, because onResponse calls
        // adapter.clear and adapter.addAll on it.
        setupAdapter();//构造适配器

        loadingLayout.showLoading(Color.parseColor("#F2F2F2"));
        headerView.setOnRefreshListener(this);
        loadPatrolList();
        //空提示view
        footerView = inflater.inflate(R.layout.footer_list, null);
        RoundButton btnReload = (RoundButton) footerView.findViewById(R.id.btn_reload_list);

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.showLoading(Color.parseColor("#f2f2f2"));
                loadPatrolList();
            }
        });
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.showLoading(Color.parseColor("#f2f2f2"));
                loadPatrolList();
            }
        });
        ((ViewGroup) listView.getParent()).addView(footerView);
        listView.setEmptyView(footerView);
        return content;
    }

    @Override
    public void initView() {
        // throttleFirst lets only the first tap in each one-second window open the records screen,
        // so quick double taps do not open it twice.
        RxView.clicks(recordsText)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        ActivityRoute route = Router.build("activity://patrol_records");
                        route.open();
                    }
                });
    }

    private void setupAdapter() {
        adapter = new CommonAdapter<Patrol.DataEntity.ListEntity>(context, R.layout.item_patrol, patrolList) {
            @Override
            protected void convert(ViewHolder holder, final Patrol.DataEntity.ListEntity entity) {
                holder.setText(R.id.tv_title, entity.getProjectName());
                holder.setText(R.id.tv_task_time, DateUtil.formatDateTime("" + entity.getCheckTime()));
                holder.setText(R.id.tv_target_count, "" + entity.getTargetNum());
                holder.setText(R.id.tv_project_count, "" + entity.getProjectNum());
                // Both branches are needed because row views are reused. A row that showed the
                // flag for a type-2 task must hide it when it is rebound to any other type.
                if (2 == entity.getType()) {
                    holder.setVisible(R.id.iv_flag, true);
                } else {
                    holder.setGone(R.id.iv_flag, true);
                }

                LinearLayout item = holder.getView(R.id.layout_patrol_item);
                // A new throttled click subscription is made each time a row is bound, and it
                // captures that row's entity. A tap therefore acts on the task shown at the moment
                // of binding.
                RxView.clicks(item)
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe(new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("data", entity);
                                // An isBegin of 1 means the task can go straight to its details
                                // screen. Any other value first shows a cancelable dialog that
                                // receives the same "data" bundle.
                                if(1 == entity.getIsBegin()) {
                                    ActivityRoute route = Router.build("activity://patrol_details");
                                    route.withParams(bundle);
                                    route.open();
                                } else {
                                    DialogFragmentOpenPatrol f = new DialogFragmentOpenPatrol();
                                    f.setArguments(bundle);
                                    f.setCancelable(true);
                                    f.show(getActivity().getSupportFragmentManager(), null);
                                }
                            }
                        });
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * 加载巡查任务列表
     */
    final void loadPatrolList() {
        Map<String, String> params = new HashMap<>();
        // The token saved at login is the only request parameter; if none is stored, the default
        // from PreferenceStore is sent.
        params.put("token", PreferenceStore.getString("login_token", ""));
        HttpClient.request(ApiUrls.patrolMissionListUrl, params, new HttpCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
                // A transport failure ends the pull-to-refresh animation and shows the error
                // state, made clickable so a tap retries.
                headerView.stopRefresh();
                loadingLayout.showError();
                loadingLayout.setClickable(true);
            }

            @Override
            public void onResponse(String response) {
                headerView.stopRefresh();
                // Content is shown first. Statuses 10001 and 10000 and parse failures then
                // override that, and any other status leaves the current rows on screen.
                loadingLayout.showContent();
                loadingLayout.setClickable(false);
                Gson gson = new Gson();
                try {
                    Patrol res = gson.fromJson(response, Patrol.class);
                    if (200 == res.getStatus()) {
                        // Status 200 replaces patrolList and the adapter's rows with the server
                        // list. For example, after a refresh that returns 3 tasks, the list shows
                        // exactly those 3.
                        patrolList = res.getData().getList();
                        adapter.clear();
                        adapter.addAll(patrolList);
                    } else if (10001 == res.getStatus()) {
                        ToastUtil.showToast(context, res.getMsg());
                        loadingLayout.showError();
                        loadingLayout.setClickable(true);
                    } else if (10000 == res.getStatus()) {
                        ToastUtil.showToast(context, "登录失效，请重新登录");
                        EventBus.getDefault().post(new EventClose(1000));//关闭activity
                        ActivityRoute route = Router.build("activity://login");
                        route.open();
                        EventBus.getDefault().post(new EventLoginInvalid(true));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingLayout.showError();
                    loadingLayout.setClickable(true);
                }
            }

            @Override
            public boolean onBefore(Request request, Context context) {
                // Connectivity is checked against the fragment's own context rather than the
                // callback's parameter. When no network is available, refresh stops and the
                // no-network state is shown before the result is returned.
                boolean isConnected = NetworkUtils.isNetworkAvailable(PatrolFragment.this.context);
                if(!isConnected) {
                    headerView.stopRefresh();
                    loadingLayout.showNoNetwork();
                    loadingLayout.setClickable(true);
                }
                return isConnected;

            }
        }, context);
    }

    @Override
    public void onRefresh(BaseHeaderView baseHeaderView) {
        // Posting to the header view runs the load on a later pass of the UI thread instead of
        // inside the refresh listener callback.
        baseHeaderView.post(new Runnable() {
            @Override
            public void run() {
                loadPatrolList();
            }
        });
    }
}
