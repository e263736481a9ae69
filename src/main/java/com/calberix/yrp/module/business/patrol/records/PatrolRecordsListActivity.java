/*
 * Loads the patrol records for one detail item from the server and lists them. Each row shows the
 * record's title, its place in the list and the answer chosen for it. The detailId, type and title
 * come from the launching intent. loadRecords posts the first two with the stored login token; on
 * a 200 status it replaces records, caches them under "patrol_browse_list" and rebuilds the
 * adapter. The LoadingLayout moves between loading, error, no-network and content states, and each
 * retry control calls loadRecords again; tapping a row opens the patrol_browse route with that
 * row's position and the page title.
 */
package com.calberix.yrp.module.business.patrol.records;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calberix.yrp.R;
import com.calberix.yrp.api.ApiUrls;
import com.calberix.yrp.base.BaseFragmentActivity2;
import com.calberix.yrp.event.EventClose;
import com.calberix.yrp.event.EventLoginInvalid;
import com.calberix.yrp.http.HttpCallback;
import com.calberix.yrp.http.HttpClient;
import com.calberix.yrp.model.patrol.PatrolRecordList;
import com.calberix.yrp.util.NetworkUtils;
import com.calberix.yrp.util.ToastUtil;
import com.calberix.yrp.wrapper.cache.CacheUtils;
import com.google.gson.Gson;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 类说明：巡防记录列表页面，显示巡防项记录对应的数据
 */

public class PatrolRecordsListActivity extends BaseFragmentActivity2 implements View.OnClickListener {

    /**
     * Null until the first successful response, and replaced as a whole by each later one rather
     * than appended to.
     */
    List<PatrolRecordList.DataEntity.ListEntity> records;
    private ListView listView;
    private CommonAdapter<PatrolRecordList.DataEntity.ListEntity> adapter;
    private Button backButton;
    private TextView titleView;
    private View emptyView;
    /**
     * Left clickable while it shows an error or no-network state so a tap retries, and made
     * unclickable once content is shown so taps on the list do not reload it.
     */
    LoadingLayout loadingLayout;
    private RoundButton reloadButton;

    // 传递进来的参数
    private String detailId;
    /**
     * Together with detailId, this must be non-empty or no request is sent.
     */
    private String type;
    String title;

    @Override
    protected void initParams(Bundle params) {

        setContentView(R.layout.activity_patro_browse);

    }

    @Override
    protected void initView() {

        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        listView = (ListView) findViewById(R.id.lv_browse);

        reloadButton = (RoundButton) findViewById(R.id.rbtn_tryagain);
        // The retry button, the loading layout itself, the empty view and the empty view's button
        // all run the same two steps: show the loading state, then request the records again.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                loadingLayout.showLoading();
                loadRecords();
            }
        });
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                loadingLayout.showLoading();
                loadRecords();
            }
        });

        // 创建适配器,对listview进行适配
        setupAdapter();

        // The empty view is added to the list's parent because ListView.setEmptyView only toggles
        // the visibility of a view already in the hierarchy; it shows whenever the list's adapter
        // reports no items.
        emptyView = View.inflate(context, R.layout.include_layout_emptyview, null);
        RoundButton tryagain = (RoundButton) emptyView.findViewById(R.id.rbtn_empty_tryagain);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                loadingLayout.showLoading();
                loadRecords();
            }
        });
        tryagain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                loadingLayout.showLoading();
                loadRecords();
            }
        });

        TextView hintView = (TextView) emptyView.findViewById(R.id.tv_hint);
        hintView.setText("您当前没有任何巡防记录");
        ((ViewGroup) listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);
    }

    @Override
    protected void initListener() {

        // 接收传递过来的数据
        Intent data = getIntent();
        // Without an intent, or without detailId and type, only a toast is shown and no request is
        // made, so the loading layout keeps whatever state it already had.
        if (data == null) {
            ToastUtil.showToast(context, "数据异常，请稍后再试");
        } else {
            detailId = data.getStringExtra("detailId");
            type = data.getStringExtra("type");
            title = data.getStringExtra("title");

            if (TextUtils.isEmpty(detailId) || TextUtils.isEmpty(type)) {
                ToastUtil.showToast(context, "数据异常，请稍后再试");
            } else {
                // 页面打开之后先显示plash，然后请求数据，加载失败之后显示错误信息
                loadingLayout.showLoading();
                loadRecords();
            }
        }


    }

    @Override
    protected void initData() {
        // 标题
        titleView = (TextView) findViewById(R.id.tv_title);
        // Shows the title read from the intent in initListener.
        titleView.setText(title);

        // 返回按钮
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);


    }


    /**
     * Only the back button is registered with this listener; any other id falls to the default
     * case and does nothing.
     */
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_back:

                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Builds a new adapter over the current records and attaches it, so calling it after records
     * is replaced is what makes the list show the new data.
     */
    final void setupAdapter() {
        adapter = new CommonAdapter<PatrolRecordList.DataEntity.ListEntity>(context, R.layout.layout_lv_patrol_browse,
                records) {
            @Override
            protected void convert(final ViewHolder holder, final PatrolRecordList.DataEntity.ListEntity entity) {

                holder.setText(R.id.tv_item_title, entity.getTitle());
                // Shows a 1-based index over the total, so the third of five records reads "3/5".
                holder.setText(R.id.tv_pages, (holder.getPosition() + 1) + "/" + records.size());
                holder.setVisible(R.id.tv_defaults, false);

                // Only the row whose optionsId equals the record's selectOptions sets the answer
                // views; if several rows match, the last one's settings are what remain.
                for (PatrolRecordList.DataEntity.ListEntity.RowEntity row : entity.getRow()) {

                    if (row.getOptionsId() == entity.getSelectOptions()) {

                        // 判断是否为图片选项
                        if (1 == row.getIsImg()) {

                            holder.setVisible(R.id.tv_result, false);
                            holder.setVisible(R.id.rl_picture, true);
                            holder.setVisible(R.id.tv_pictureright, true);
                            holder.setVisible(R.id.rl_pictureright, true);
                            holder.setText(R.id.tv_pictureright, row.getOptionsName());
                        } else {

                            holder.setVisible(R.id.tv_result, true);
                            holder.setVisible(R.id.rl_picture, false);
                            holder.setVisible(R.id.tv_pictureright, false);
                            holder.setVisible(R.id.rl_pictureright, false);
                            holder.setText(R.id.tv_result, row.getOptionsName());
                        }

                        // The remark field shows the record's selected remark only when the chosen
                        // option allows a remark.
                        if (1 == row.getIsRemark()) {

                            holder.setVisible(R.id.et_remark, true);
                            holder.setText(R.id.et_remark, entity.getSelectRemark());
                        } else {

                            holder.setVisible(R.id.et_remark, false);
                        }
                    }
                }

                holder.setOnClickListener(R.id.rl_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // 跳转到巡防项浏览页面
                        ActivityRoute navigator = Router.build("activity://patrol_browse");
                        Bundle mBundle = new Bundle();
                        // 传递数据:第几条数据、标题
                        int position = holder.getPosition();
                        mBundle.putInt("position", position);
                        mBundle.putString("title", title);
                        navigator.withParams(mBundle);
                        navigator.open();
                    }
                });
            }
        };

        listView.setAdapter(adapter);
    }

    /**
     * 使用okhttp请求服务器数据
     */
    final void loadRecords() {

        Map<String, String> params = new HashMap<>();
        params.put("detailId", detailId);
        params.put("type", type);
        // An empty token is sent when none is stored.
        params.put("token", PreferenceStore.getString("login_token", ""));


        HttpClient.request(ApiUrls.patrolItemDetailUrl, params, new HttpCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
                loadingLayout.showError();
                loadingLayout.setClickable(true);
            }

            @Override
            public void onResponse(String result) {

                Gson gson = new Gson();
                PatrolRecordList data = null;
                try {
                    // Any exception while parsing or reading the response, such as a missing data
                    // object, ends in the catch below and shows the error state.
                    data = gson.fromJson(result, PatrolRecordList.class);


                    // Status 200 replaces the list, 10000 means the login has expired, and any
                    // other status shows the server's message and the error state, then returns.
                    if (200 == data.getStatus()) {

                        records = data.getData().getList();
                        CacheUtils.put("patrol_browse_list", records);

                        setupAdapter();
                    } else if (10000 == data.getStatus()) {

                        ToastUtil.showToast(context, "登录失效，请重新登录");
                        // EventClose with 1000 does not close this page, since its own subscriber
                        // reacts only to 1103; the login route is then opened and
                        // EventLoginInvalid is posted, and control still falls through to
                        // showContent below.
                        EventBus.getDefault().post(new EventClose(1000));
                        ActivityRoute loginRoute = Router.build("activity://login");
                        loginRoute.open();
                        EventBus.getDefault().post(new EventLoginInvalid(true));
                    } else {
                        ToastUtil.showToast(context, data.getMsg());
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
                // Reached only after status 200 or 10000; both leave the layout showing content
                // and unclickable.
                loadingLayout.showContent();
                loadingLayout.setClickable(false);
            }

            @Override
            public boolean onBefore(Request request, Context context) {

                // Runs before the request and returns its result to HttpClient; with no network it
                // shows the no-network state and leaves the layout clickable so a tap retries.
                boolean reachable = NetworkUtils.isNetworkAvailable(PatrolRecordsListActivity.this.context);
                if (!reachable) {

                    loadingLayout.showNoNetwork();
                    loadingLayout.setClickable(true);
                    ToastUtil.showToast(PatrolRecordsListActivity.this.context,
                            "网络连接失败，请检查一下网络设置");
                }
                return reachable;
            }
        }, context);
    }

    /**
     * 接收关闭Activity的消息
     */
    @Subscribe
    public void onEventMainThread(EventClose event) {
        // Only an EventClose whose which is 1103 closes this page; null events and other values
        // are ignored.
        if (null != event) {
            if (event.getWhich() == 1103) {
                finish();
            }
        }
    }


}
