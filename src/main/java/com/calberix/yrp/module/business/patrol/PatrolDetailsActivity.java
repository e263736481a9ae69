/*
 * Shows one patrol mission handed over by the caller and the list of its patrol targets. Each time
 * the screen resumes it loads the target list from the server. loadPatrolDetails turns each
 * response entry into a BOPatrolDetails and stores the list in detailsList. bindDetailsList then
 * shows that list and works out each row's progress from records kept in CacheUtils.
 * loadPatrolDetails reads patrolItem, so the "data" extra must already have been read from the
 * intent. The server's status code decides whether the list is shown, the screen closes, a change
 * dialog opens or the user is sent to login.
 */
package com.calberix.yrp.module.business.patrol;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calberix.yrp.R;
import com.calberix.yrp.api.ApiUrls;
import com.calberix.yrp.base.BaseFragmentActivity2;
import com.calberix.yrp.event.EventClose;
import com.calberix.yrp.event.EventLoginInvalid;
import com.calberix.yrp.event.EventNotify;
import com.calberix.yrp.http.HttpCallback;
import com.calberix.yrp.http.HttpClient;
import com.calberix.yrp.model.bo.BOPatrolDetails;
import com.calberix.yrp.model.bo.BOTransPatrol;
import com.calberix.yrp.model.patrol.Patrol;
import com.calberix.yrp.model.patrol.PatrolDetails;
import com.calberix.yrp.util.DateUtil;
import com.calberix.yrp.util.NetworkUtils;
import com.calberix.yrp.util.ToastUtil;
import com.calberix.yrp.widget.MyListView;
import com.calberix.yrp.wrapper.cache.CacheUtils;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PatrolDetailsActivity extends BaseFragmentActivity2 implements View.OnClickListener
{
    private TextView projectNameText;
    private TextView collapseText;
    private ExpandableLinearLayout expandLayout;
    private TextView checkTimeText;
    private TextView targetNumText;
    private TextView projectNumText;
    private TextView expandText;
    private MyListView listView;
    private LoadingLayout loadingLayout;
    private RoundButton retryButton;
    private View emptyView;
    private TextView titleText;
    private Button backButton;

    /**
     * The mission row taken from the intent's "data" extra. Its id and type are sent with the
     * request, and it is passed on as "change" when a target row is opened.
     */
    Patrol.DataEntity.ListEntity patrolItem;
    //来源，为1时发送通知事件
    private int from;
    /**
     * Replaced as a whole on each successful load, and the adapter is then rebuilt over the new
     * list.
     */
    List<BOPatrolDetails> detailsList;
    private CommonAdapter<BOPatrolDetails> adapter;

    @Override
    protected void initParams(Bundle params)
    {
        setContentView(R.layout.activity_patrol_details);
    }

    @Override
    protected void initView()
    {
        loadingLayout = (LoadingLayout) findViewById(R.id.loadingLayout);
        projectNameText = (TextView) findViewById(R.id.project_name_text);
        collapseText = (TextView) findViewById(R.id.collapse_text);
        expandLayout = (ExpandableLinearLayout) findViewById(R.id.expand_layout);
        checkTimeText = (TextView) findViewById(R.id.check_time_text);
        targetNumText = (TextView) findViewById(R.id.target_num_text);
        projectNumText = (TextView) findViewById(R.id.project_num_text);
        expandText = (TextView) findViewById(R.id.expand_text);
        listView = (MyListView) findViewById(R.id.my_list_view);

        collapseText.setOnClickListener(this);
        expandText.setOnClickListener(this);

        loadingLayout = (LoadingLayout) findViewById(R.id.loadingLayout);

        retryButton = (RoundButton) findViewById(R.id.button_retry);
        retryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loadingLayout.showLoading();
                loadPatrolDetails();
            }
        });

        // Tapping anywhere on the loading layout also reloads. loadPatrolDetails makes the layout
        // clickable only in the error and no-network states, and unclickable once content shows,
        // so taps on the list do not reload it.
        loadingLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loadingLayout.showLoading();
                loadPatrolDetails();
            }
        });

        // The empty view is inflated without a parent and later added to the list's parent.
        // setEmptyView only switches its visibility, so it would never appear unless it was
        // already in the layout.
        emptyView = View.inflate(context, R.layout.loading_layout_empty_general, null);
        RoundButton reloadButton = (RoundButton) emptyView.findViewById(R.id.button_reload);
        emptyView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loadingLayout.showLoading();
                loadPatrolDetails();
            }
        });
        reloadButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loadingLayout.showLoading();
                loadPatrolDetails();
            }
        });

        TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
        emptyText.setText("您当前没有任何抄表记录");
        ((ViewGroup) listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);

    }

    @Override
    protected void initListener()
    {
        // If the intent or its "data" extra is missing, the method returns early with only a
        // toast, and patrolItem stays null.
        Intent intent = getIntent();
        if (null == intent)
        {
            ToastUtil.showToast(context, "数据异常，请稍后再试");
            return;
        }
        patrolItem = (Patrol.DataEntity.ListEntity) intent.getSerializableExtra("data");
        if (null == patrolItem)
        {
            ToastUtil.showToast(context, "数据异常，请稍后再试");
            return;
        }
        // Defaults to 0 when absent. Only the value 1 makes bindDetailsList post a notify event.
        from = intent.getIntExtra("from", 0);
        projectNameText.setText(patrolItem.getProjectName());
        // The check time is turned into a string before formatting, so DateUtil receives its
        // string form.
        checkTimeText.setText(DateUtil.formatDateTime("" + patrolItem.getCheckTime()));
        targetNumText.setText(patrolItem.getTargetNum() + "");
        projectNumText.setText(patrolItem.getProjectNum() + "");

        // The header ends up expanded, with the collapse link visible. The collapse call just
        // before has no lasting effect.
        expandLayout.collapse();
        collapseText.setVisibility(View.GONE);

        expandLayout.expand();
        collapseText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The list reloads every time the screen resumes, so counts are fresh from both the server
        // and the cache when coming back from a target's patrol list.
        loadingLayout.showLoading();
        loadPatrolDetails();
    }

    @Override
    protected void initData()
    {
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("任务详情");

        backButton = (Button) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.collapse_text:
                // Toggle followed by collapse always leaves the layout collapsed, whatever state
                // it was in before.
                expandLayout.toggle();
                expandLayout.collapse();
                collapseText.setVisibility(View.GONE);
                break;
            case R.id.expand_text:
                expandLayout.expand();
                collapseText.setVisibility(View.VISIBLE);
                break;
            case R.id.back_button:
                finish();
                break;
        }
    }

    /**
     * Builds a new adapter over detailsList and, when from is 1, posts the notify event. It then
     * overwrites each row's progress using cached records and refreshes the list. Rows are drawn
     * by convert after that refresh, so they show the cached progress.
     */
    final void bindDetailsList()
    {
        adapter = new CommonAdapter<BOPatrolDetails>(context, R.layout.item_patrol_details, detailsList)
        {
            @Override
            protected void convert(ViewHolder helper, final BOPatrolDetails item)
            {
                //顺位
                if (helper.getPosition() + 1 < 10)
                {
                    // Pads the order number to two digits. Position 0 shows "01", position 8 shows
                    // "09" and position 9 shows "10".
                    helper.setText(R.id.order_text, "0" + (helper.getPosition() + 1));
                } else
                {
                    helper.setText(R.id.order_text, (helper.getPosition() + 1) + "");
                }

                //具体巡检对象
                helper.setText(R.id.patrol_object_text, item.getTargetName());
                //待巡
                helper.setText(R.id.wait_patrol_num_text, item.getProjectNum() + "");
                //待巡数
                helper.setText(R.id.wait_item_text, item.getProjectNum() + "");
                //待跟进
                if (2 == item.getType())
                {
                    helper.setText(R.id.wait_patrol_text, "待跟进：");
                } else
                {
                    helper.setText(R.id.wait_patrol_text, "待巡检：");
                }
                //已巡数
                helper.setText(R.id.patrolled_num_text, item.getProgress() + "");

                // The done tick shows only when the counted progress equals the row's project
                // count, for example 5 of 5. Four of 5 hides it.
                if (item.getProgress() == item.getProjectNum())
                {
                    helper.setVisible(R.id.img_ok_image, true);
                } else
                {
                    helper.setVisible(R.id.img_ok_image, false);
                }

                helper.setOnClickListener(R.id.wait_item_layout, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Opens the target's patrol list with the row as "data" and the mission as
                        // "change". The adapter's item is declared final so this listener can
                        // capture it.
                        ActivityRoute route = Router.build("activity://patrol_list");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", item);
                        bundle.putSerializable("change", patrolItem);

                        route.withParams(bundle);
                        route.open();
                    }
                });

            }
        };

        listView.setAdapter(adapter);

        // This runs on every successful load, not just the first, because each load calls
        // bindDetailsList.
        if (1 == from)
        {
            EventBus.getDefault().post(new EventNotify(true, 3100));
        }

        for (BOPatrolDetails item : detailsList)
        {
            // Cached records are keyed by mission id and item id joined with a dash. Mission 12
            // and item 7 give "12-7". A row with no cache entry keeps the progress it already has.
            String cacheKey = item.getMissionId() + "-" + item.getMissItemId();
            Object object = CacheUtils.get(cacheKey);
            if (null == object)
            {
                continue;
            }

            List<BOTransPatrol> transPatrolList = (List<BOTransPatrol>) object;
            try
            {
                // progressCount is not reset between matching records, so the totals add up. Two
                // matching records with 3 and 2 qualifying rows set progress to 3 and then to 5.
                int progressCount = 0;
                for (BOTransPatrol patrol : transPatrolList)
                {
                    // Records in the cached list that belong to another mission or item are
                    // skipped.
                    if (item.getMissionId() != patrol.getMissionId() ||
                            item.getMissItemId() != patrol.getMissItemId())
                    {
                        continue;
                    }

                    List<BOTransPatrol.RowEntity> rowEntityList = patrol.getRow();

                    if (null != rowEntityList)
                    {
                        for (BOTransPatrol.RowEntity row : rowEntityList)
                        {
                            // A row counts as done by its requirements. A row needing neither
                            // image nor remark always counts. A remark-only row needs a remark,
                            // and an image-only row needs an image. A row needing both needs both.
                            // The remark and image are read from the record, not from the row.
                            if (0 == row.getIsImg() && 0 == row.getIsRemark())
                            {
                                progressCount++;
                            } else if (0 == row.getIsImg() && 1 == row.getIsRemark())
                            {
                                if (TextUtils.isEmpty(patrol.getSelectRemark()))
                                {
                                    continue;
                                } else
                                {
                                    progressCount++;
                                }
                            } else if (1 == row.getIsImg() && 0 == row.getIsRemark())
                            {
                                if (TextUtils.isEmpty(patrol.getSelectImage()))
                                {
                                    continue;
                                } else
                                {
                                    progressCount++;
                                }
                            } else if (1 == row.getIsImg() && 1 == row.getIsRemark())
                            {
                                if (!TextUtils.isEmpty(patrol.getSelectRemark()) &&
                                        !TextUtils.isEmpty(patrol.getSelectImage()))
                                {
                                    progressCount++;
                                }
                            }
                        }
                    }

                    // This also runs when a matching record has no rows, in which case progress is
                    // set to the total counted so far.
                    item.setProgress(progressCount);
                }
            } catch (Exception e)
            {
                // If a cached list fails while being walked, that row keeps whatever progress was
                // set before the failure, and the loop moves on to the next row.
                e.printStackTrace();
            }
        }

        adapter.notifyDataSetChanged();
    }

    final void loadPatrolDetails()
    {
        Map<String, String> params = new HashMap<>();
        params.put("missionId", "" + patrolItem.getMissionId());
        params.put("type", "" + patrolItem.getType());
        // The token is read from stored preferences and defaults to an empty string when no login
        // token is saved.
        params.put("token", PreferenceStore.getString("login_token", ""));

        HttpClient.post(ApiUrls.patrolTargetListUrl, params, new HttpCallback<String>()
        {
            @Override
            public void onError(Request request, Exception e)
            {
                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
                // A network failure switches to the error state and makes the layout tappable, so
                // a tap reloads.
                loadingLayout.showError();
                loadingLayout.setClickable(true);
            }

            @Override
            public void onResponse(String response)
            {
                Gson gson = new Gson();
                try
                {
                    PatrolDetails patrolDetails = gson.fromJson(response, PatrolDetails.class);

                    if (200 == patrolDetails.getStatus())
                    {
                        // If getData() returns null, the exception that follows is caught below
                        // and shown as the error state.
                        List<PatrolDetails.DataEntity.ListEntity> listEntities = patrolDetails.getData().getList();

                        // An empty target list means the mission has nothing left to patrol, so
                        // the screen shows a toast and closes instead of showing an empty list.
                        if (null == listEntities || listEntities.size() == 0)
                        {
                            ToastUtil.showToast(context, "该项巡防任务已巡防完毕");
                            finish();
                            return;
                        }

                        List<BOPatrolDetails> boDetailsList = new ArrayList<>();
                        for (PatrolDetails.DataEntity.ListEntity item : listEntities)
                        {
                            BOPatrolDetails boPatrolDetails = new BOPatrolDetails();
                            boPatrolDetails.setMissionId(item.getMissionId());
                            boPatrolDetails.setMissItemId(item.getMissItemId());
                            boPatrolDetails.setProjectId(item.getProjectId());
                            boPatrolDetails.setProjectNum(item.getProjectNum());
                            boPatrolDetails.setTargetName(item.getTargetName());
                            boPatrolDetails.setType(item.getType());
                            boDetailsList.add(boPatrolDetails);
                        }
                        detailsList = boDetailsList;
                        bindDetailsList();
                    } else if (30000 == patrolDetails.getStatus())
                    {
                        // For this status the screen closes without a message. The code then still
                        // falls through to showContent below.
                        finish();
                    } else if (30001 == patrolDetails.getStatus())
                    {
                        // Opens a dialog the user cannot dismiss, passing the mission and the
                        // value 4001. The page behind it stays in the error state and can be
                        // tapped to retry.
                        DialogFragmentOpenPatrolChange f = new DialogFragmentOpenPatrolChange();
                        Bundle args = new Bundle();
                        args.putSerializable("data", patrolItem);
                        args.putInt("from", 4001);
                        f.setArguments(args);
                        f.setCancelable(false);

                        f.show(getSupportFragmentManager(), null);
                        loadingLayout.showError();
                        loadingLayout.setClickable(true);
                        return;
                    } else if (10000 == patrolDetails.getStatus())
                    {
                        ToastUtil.showToast(context, "登录失效，请重新登录");
                        // For an expired login, this posts a close event, opens the login route
                        // and announces the invalid login. Afterwards the code falls through to
                        // showContent.
                        EventBus.getDefault().post(new EventClose(1000));
                        Router.build("activity://login").open();
                        EventBus.getDefault().post(new EventLoginInvalid(true));
                    } else
                    {
                        // Any other status shows the server's message and leaves the page in the
                        // retryable error state.
                        ToastUtil.showToast(context, patrolDetails.getMsg());
                        loadingLayout.showError();
                        loadingLayout.setClickable(true);
                        return;
                    }
                } catch (Exception e)
                {
                    // A parse failure or any exception in the branches above ends in the same
                    // retryable error state as a network error.
                    e.printStackTrace();
                    ToastUtil.showToast(context, "系统繁忙，请稍后再试");
                    loadingLayout.showError();
                    loadingLayout.setClickable(true);
                    return;
                }

                // Reached only after the 200 branch with a non-empty list, or after the 30000 and
                // 10000 branches. Every other path returns before this point.
                loadingLayout.showContent();
                loadingLayout.setClickable(false);
            }

            @Override
            public boolean onBefore(Request request, Context context)
            {
                // Connectivity is checked with the activity's own context, not the callback's
                // context parameter. When offline it shows the no-network state and makes the
                // layout tappable.
                boolean isConnected = NetworkUtils.isNetworkAvailable(PatrolDetailsActivity.this.context);
                if (!isConnected)
                {
                    loadingLayout.showNoNetwork();
                    loadingLayout.setClickable(true);
                }
                return isConnected;
            }
        }, this.context);
    }

    /**
     * @param eventClose 值为1100时关闭当前页面
     */
    @Subscribe
    public void onEventMainThread(EventClose eventClose)
    {
        // Only the value 1100 closes the page. A null event or any other value is ignored.
        if (null != eventClose && eventClose.getWhich() == 1100)
        {
            finish();
        }
    }
}
