/*
 * Shows the check items of one patrol task as a list, marks each row with the answer cached for
 * it, and submits all answers to the server in one form. The task arrives as a serialized
 * BOPatrolDetails extra, and the cached answers live under the key "missionId-missItemId". Each
 * resume reloads the item list from the server and rereads that cache entry, and the list adapter
 * matches answers to items by item id. The finish button validates the cached answers and opens a
 * confirmation dialog. When that dialog posts an EventFinishPatrol with from 0, the answers are
 * turned into upload objects, any selected images are compressed, and everything is posted as one
 * multipart request; on success the cache entry is cleared and the screen closes.
 */
package com.calberix.yrp.module.business.patrol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.calberix.yrp.R;
import com.calberix.yrp.api.ApiUrls;
import com.calberix.yrp.base.BaseFragmentActivity2;
import com.calberix.yrp.event.EventClose;
import com.calberix.yrp.event.EventFinishPatrol;
import com.calberix.yrp.event.EventLoginInvalid;
import com.calberix.yrp.event.EventRefresh;
import com.calberix.yrp.http.FormParam;
import com.calberix.yrp.http.HttpCallback;
import com.calberix.yrp.http.HttpClient;
import com.calberix.yrp.model.Base;
import com.calberix.yrp.model.bo.BOPatrolDetails;
import com.calberix.yrp.model.bo.BOTransPatrol;
import com.calberix.yrp.model.bo.BOUploadPatrol;
import com.calberix.yrp.model.patrol.CheckObject;
import com.calberix.yrp.model.patrol.Patrol;
import com.calberix.yrp.util.NetworkUtils;
import com.calberix.yrp.util.ToastUtil;
import com.calberix.yrp.wrapper.LoadingDialog;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import me.shaohui.advancedluban.Luban;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

/**
 * The screen drives the patrol flow through three inputs: resume for reloading, the finish button
 * for validating, and EventBus events for submitting or closing.
 */
public class PatrolListActivity extends BaseFragmentActivity2 implements View.OnClickListener {

    TextView titleView;
    private ListView listView;
    private Button closeButton;
    private Button finishButton;
    private View emptyView;
    private RoundButton reloadButton;
    LoadingLayout loadingLayout;
    /**
     * Built by setupListAdapter over checkItems, and built again after every successful load so it
     * wraps the newly fetched list.
     */
    private CommonAdapter<CheckObject.DataEntity.ListEntity> adapter;

    /**
     * Item list from the last successful load; it stays null until the first 200 response arrives.
     */
    List<CheckObject.DataEntity.ListEntity> checkItems;
    BOPatrolDetails patrolDetails;
    /**
     * Cached answers read in onResume and used only while rows are drawn; submitPatrol and
     * checkBeforeFinish reread the cache into their own locals instead of using this field.
     */
    List<BOTransPatrol> patrols;
    /**
     * Optional change record from the intent, passed unchanged to the item screen and to the
     * change dialog that opens on status 30001.
     */
    Patrol.DataEntity.ListEntity changedPatrol;

    /**
     * Set from the finish dialog's event just before submitPatrol runs, and sent as the "remark"
     * form field.
     */
    private String remark;
    /**
     * Recorded when the processing dialog opens, and used only for the elapsed time logged after
     * compression.
     */
    long startTime;
    /**
     * Created only on the image-compression path, so every dismiss first checks it for null; the
     * path without images never creates it.
     */
    AlertDialog progressDialog;

    @Override
    protected void initParams(Bundle bundle) {
        // initView and initData look up their views in this layout, so it has to be set before
        // they run.
        setContentView(R.layout.activity_patrol_list2);
    }

    @Override
    protected void initView() {
        loadingLayout = (LoadingLayout) findViewById(R.id.patrolCheckListLayout);
        listView = (ListView) findViewById(R.id.checkListView);

        // The hint button and the whole loading layout both retry the load. The layout's own taps
        // matter only while loadCheckList leaves it clickable, which it does in the error and
        // no-network states and turns off once content shows.
        reloadButton = (RoundButton) findViewById(R.id.roundHint);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.showLoading();
                loadCheckList();
            }
        });
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.showLoading();
                loadCheckList();
            }
        });

        setupListAdapter();

        // The empty view is inflated without a parent and then added to the list's parent, because
        // setEmptyView only toggles visibility and the view must already be in the hierarchy.
        // Tapping the view or its button retries the load.
        emptyView = View.inflate(context, R.layout.empty_view, null);
        RoundButton roundTip = (RoundButton) emptyView.findViewById(R.id.roundTip);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.showLoading();
                loadCheckList();
            }
        });
        roundTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.showLoading();
                loadCheckList();
            }
        });
        TextView tip = (TextView) emptyView.findViewById(R.id.tipText);
        tip.setText("您当前没有任何巡防记录");

        ((ViewGroup) listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);
    }


    @Override
    protected void initListener() {
        // Reads the task and the optional change record. A missing intent or task only shows a
        // toast and returns.
        Intent intent = getIntent();
        if(intent == null) {
            ToastUtil.showToast(context, "数据异常，请稍后再试");
            return;
        }
        patrolDetails = (BOPatrolDetails) intent.getSerializableExtra("data");
        changedPatrol = (Patrol.DataEntity.ListEntity) intent.getSerializableExtra("change");
        if(patrolDetails == null) {
            ToastUtil.showToast(context, "数据异常，请稍后再试");
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the rows after the user returns from an item screen.
        loadingLayout.showLoading();
        loadCheckList();

        // The cache is read after the request starts. The adapter built in onResponse reads this
        // field when it draws rows, so the rows show these answers. For example, mission 12 and
        // item 5 give the key "12-5", the same key used by submitPatrol, checkBeforeFinish and the
        // success handler.
        patrols = CacheUtils.get(patrolDetails.getMissionId() + "-" + patrolDetails.getMissItemId());
    }

    @Override
    protected void initData() {
        titleView = (TextView) findViewById(R.id.header_title);
        titleView.setText(patrolDetails.getTargetName());

        closeButton = (Button) findViewById(R.id.closeButton);
        closeButton.setOnClickListener(this);

        finishButton = (Button) findViewById(R.id.rightBtn);
        finishButton.setText("完成");
        finishButton.setVisibility(View.VISIBLE);
        // throttleFirst drops taps that come within one second of an accepted tap, so a double tap
        // opens only one confirmation dialog.
        RxView.clicks(finishButton).throttleFirst(1L, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                checkBeforeFinish(aVoid);
            }
        });
    }

    /**
     * Reacts only to events with from 0, the value checkBeforeFinish puts in the dialog arguments,
     * so finish events carrying other from values are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUploadPatrol(EventFinishPatrol event) {
        if(event.isFinish() && event.getFrom() == 0) {
            remark = event.getRemark();
            submitPatrol();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered with this listener.
        switch (v.getId()) {
            case R.id.closeButton:
                finish();
                break;
        }
    }

    /**
     * Called from initView while checkItems may still be null, and again after each successful
     * load with the fetched list.
     */
    final void setupListAdapter() {
        adapter = new CommonAdapter<CheckObject.DataEntity.ListEntity>(context, R.layout.item_check_detail, checkItems) {
            @Override
            protected void convert(final ViewHolder holder, CheckObject.DataEntity.ListEntity item) {
                holder.setText(R.id.titleText, item.getTitle());
                // Shows the one-based position over the total, so the first of eight items reads
                // "1/8".
                holder.setText(R.id.pagerHint, holder.getPosition() + 1 +"/" + checkItems.size());
                // Every bind starts from defaults because ListView recycles row views, and a
                // reused row must not keep the previous item's status or flags.
                holder.setVisible(R.id.okFlag, false);
                holder.setVisible(R.id.deleteBtn, true);
                holder.setText(R.id.statusText, "未选择");
                if(patrols != null) {
                    // Linear search for the first cached answer with this row's item id. Entries
                    // before the match run the else branch and reset the extra flags, and the
                    // match overwrites them and stops the loop. A row with no match ends as
                    // unselected with image and remark hidden.
                    for (BOTransPatrol patrol : patrols) {
                        if (item.getItemId() == patrol.getItemId()) {
                            // An answer without rows counts as unselected; only the first row is
                            // read as the chosen option.
                            if(patrol.getRow() == null) {
                                holder.setText(R.id.statusText, "未选择");
                                break;
                            }
                            BOTransPatrol.RowEntity rowEntity = patrol.getRow().get(0);
                            if(rowEntity == null) {
                                holder.setText(R.id.statusText, "未选择");
                                break;
                            }
                            // When an image is required, the row shows either the missing-image
                            // hint or the image indicator, depending on whether a path was
                            // selected.
                            if(1 == rowEntity.getIsImg()) {
                                holder.setVisible(R.id.deleteBtn, true);
                                if(TextUtils.isEmpty(patrol.getSelectImage())) {
                                    holder.setVisible(R.id.noImage, true);
                                    holder.setVisible(R.id.imageName, false);
                                } else {
                                    holder.setVisible(R.id.imageName, true);
                                    holder.setVisible(R.id.noImage, false);
                                }
                            } else {
                                holder.setVisible(R.id.noImage, false);
                                holder.setVisible(R.id.imageName, false);
                            }
                            // When a remark is required, the row shows the stored remark or a
                            // prompt asking for one.
                            if(1 == rowEntity.getIsRemark()) {
                                holder.setVisible(R.id.remark, true);
                                if(!TextUtils.isEmpty(patrol.getSelectRemark())) {
                                    holder.setText(R.id.remark, patrol.getSelectRemark());
                                } else {
                                    holder.setText(R.id.remark, "请填写备注");
                                }
                            } else {
                                holder.setVisible(R.id.remark, false);
                            }

                            holder.setVisible(R.id.deleteBtn, true);
                            // Status text becomes the chosen option's name.
                            holder.setText(R.id.statusText, rowEntity.getOptionsName());
                            break;
                        } else {
                            holder.setVisible(R.id.deleteBtn, true);
                            holder.setText(R.id.statusText, "未选择");
                            holder.setVisible(R.id.imageName, false);
                            holder.setVisible(R.id.noImage, false);
                            holder.setVisible(R.id.remark, false);
                        }
                    }
                }

                // Opens the item screen through the router with this row's position, the header
                // title and the change record. The position is read from the holder when the tap
                // happens, not when the row is bound.
                holder.setOnClickListener(R.id.rootLayout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityRoute route = Router.build("activity://patrol");
                        Bundle data = new Bundle();
                        data.putInt("position", holder.getPosition());
                        data.putString("title", titleView.getText().toString());
                        data.putSerializable("change", changedPatrol);
                        route.withParams(data);
                        route.open();
                    }
                });
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * Closes this screen only for close events with which 1102.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCloseSelf(EventClose event) {
        if (event.getWhich() == 1102) {
            finish();
        }
    }


    /**
     * 加载检查项列表
     */
    final void loadCheckList() {
        // The task ids and type identify the item list; the token comes from preferences and
        // defaults to an empty string.
        Map<String, String> map = new HashMap<>();
        map.put("missionId", "" + patrolDetails.getMissionId());
        map.put("missItemId", "" + patrolDetails.getMissItemId());
        map.put("projectId", "" + patrolDetails.getProjectId());
        map.put("type", "" + patrolDetails.getType());
        map.put("token", PreferenceStore.getString("login_token", ""));
        HttpClient.request(ApiUrls.patrolItemListUrl, map, new HttpCallback<String>() {
            @Override
            public boolean onBefore(Request request, Context ctx) {
                // When offline, the layout shows the no-network state and becomes clickable so a
                // tap retries.
                boolean isConnected = NetworkUtils.isNetworkAvailable(context);
                if (!isConnected) {
                    loadingLayout.showNoNetwork();
                    loadingLayout.setClickable(true);
                }
                return isConnected;
            }

            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
                loadingLayout.showError();
                loadingLayout.setClickable(true);
            }

            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                try {
                    // On status 200 the list and the returned ids go into the cache, the adapter
                    // is rebuilt, and control falls through to showContent.
                    CheckObject rule = gson.fromJson(result, CheckObject.class);
                    if (200 == rule.getStatus()) {
                        checkItems = rule.getData().getList();
                        // Stored under fixed keys, so each load overwrites whatever the previous
                        // task left there.
                        CacheUtils.put("patrol_check_list", checkItems);
                        CacheUtils.put("patrol_check_missItemId", rule.getData().getMissItemId() + "");
                        CacheUtils.put("patrol_check_missionId", rule.getData().getMissionId() + "");
                        CacheUtils.put("patrol_check_type", rule.getData().getType() + "");
                        setupListAdapter();
                    } else {
                        // Status 30001 opens a non-cancelable change dialog with from 4002, passes
                        // it the change record, and leaves the layout in its clickable error
                        // state.
                        if (30001 == rule.getStatus()) {
                            DialogFragmentOpenPatrolChange dialog = new DialogFragmentOpenPatrolChange();
                            Bundle data = new Bundle();
                            data.putSerializable("data", changedPatrol);
                            data.putInt("from", 4002);
                            dialog.setArguments(data);
                            dialog.setCancelable(false);
                            dialog.show(getSupportFragmentManager(), null);
                            loadingLayout.showError();
                            loadingLayout.setClickable(true);
                            return;
                        } else if (10000 == rule.getStatus()) {
                            ToastUtil.showToast(context, "登录失效，请重新登录");
                            EventBus.getDefault().post(new EventClose(1000));
                            Router.build("activity://login").open();
                            EventBus.getDefault().post(new EventLoginInvalid(true));
                        } else {
                            // Any other status shows the server's message and the clickable error
                            // state.
                            ToastUtil.showToast(context, rule.getMsg());
                            loadingLayout.showError();
                            loadingLayout.setClickable(true);
                            return;
                        }
                    }
                } catch (Exception e) {
                    // Covers unparsable JSON and a null parse result alike, since calling
                    // getStatus on null also lands here.
                    e.printStackTrace();
                    ToastUtil.showToast(context, "系统繁忙，请稍后再试");
                    loadingLayout.showError();
                    loadingLayout.setClickable(true);
                    return;
                }
                // Reached only for statuses 200 and 10000, since every other branch returns first.
                loadingLayout.showContent();
                loadingLayout.setClickable(false);
            }
        }, context);
    }

    private void submitPatrol() {
        // Builds one upload object per cached answer from its first row, and collects the selected
        // image paths for compression. The upload order and the image order both follow the cache
        // order.
        List<BOTransPatrol> patrols = CacheUtils.get(patrolDetails.getMissionId() + "-" + patrolDetails.getMissItemId());
        List<File> filesToCompressed = new ArrayList<>();
        final List<BOUploadPatrol> uploadPatrols = new ArrayList<>();
        for(BOTransPatrol patrol: patrols) {
            if(!TextUtils.isEmpty(patrol.getSelectImage())) {
                filesToCompressed.add(new File(patrol.getSelectImage()));
            }
            // The image name starts empty; onFilesCompressed replaces it when images are present.
            BOUploadPatrol uploadPatrol = new BOUploadPatrol(patrol.getItemId(), patrol.getRow().get(0).getOptionsId(), patrol.getRow().get(0).getIsFollow(), patrol.getRow().get(0).getIsRemark(), patrol.getRow().get(0).getIsImg(), patrol.getSelectRemark(), "");
            uploadPatrols.add(uploadPatrol);
        }
        // With no images the form goes out at once with empty key and file arrays, and the remark
        // is added even when it is null or empty.
        if(filesToCompressed.size() == 0) {
            String json = new Gson().toJson(uploadPatrols);
            List<FormParam> params = new ArrayList<>();
            params.add(new FormParam("saveJson", json));
            params.add(new FormParam("remark", remark));
            params.add(new FormParam("missItemId", "" + patrolDetails.getMissItemId()));
            params.add(new FormParam("missionId", "" + patrolDetails.getMissionId()));
            params.add(new FormParam("type", "" + patrolDetails.getType()));
            params.add(new FormParam("token", PreferenceStore.getString("login_token", "")));
            postForm(ApiUrls.patrolItemSaveUrl, new String[0], new File[0], params);
        } else {
            // Compresses the images with Luban toward a maximum size of 100 using its custom gear.
            // doOnRequest opens the processing dialog when the subscription starts requesting, and
            // results are delivered on the main thread so the UI can be updated.
            Luban.get(this).load(filesToCompressed).setMaxSize(100).putGear(Luban.CUSTOM_GEAR).asListObservable().doOnRequest(new Action1<Long>() {
                @Override
                public void call(Long requested) {
                    showProcessingDialog(requested);
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<File>>() {
                @Override
                public void call(List<File> images) {
                    onFilesCompressed(images, uploadPatrols);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable e) {
                    // On a compression failure the dialog is dismissed and the user is asked to
                    // pick the images again; nothing is sent.
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showToast(context, "图片处理失败，请重新选择后再提交");
                }
            });
        }
    }

    private void uploadAndSubmit(List<File> images, List<BOUploadPatrol> uploadPatrols) {
        List<FormParam> params = new ArrayList<>();
        String[] imageNames = new String[images.size()];
        String photoNames = "";
        // Collects the image names of uploads that require an image and have a name, joined with
        // trailing commas.
        for(int i = 0; i < uploadPatrols.size(); i++) {
            BOUploadPatrol patrol = uploadPatrols.get(i);
            if(1 == patrol.getIsImg()) {
                if(!TextUtils.isEmpty(patrol.getImageName())) {
                    photoNames += patrol.getImageName() + ",";
                }
            }
        }
        // The split drops the trailing empty string, so "7-100,9-105," gives the two keys "7-100"
        // and "9-105". If no name was collected, it gives one empty key. The i-th key is paired
        // with the i-th compressed file by position.
        String[] temNames = photoNames.split(",");
        File[] files = images.toArray(new File[images.size()]);
        String json = new Gson().toJson(uploadPatrols);
        params.add(new FormParam("saveJson", json));
        // On this path the remark is sent only when it is non-empty.
        if(!TextUtils.isEmpty(remark)) {
            params.add(new FormParam("remark", remark));
        }
        params.add(new FormParam("missItemId", "" + patrolDetails.getMissItemId()));
        params.add(new FormParam("missionId", "" + patrolDetails.getMissionId()));
        params.add(new FormParam("type", "" + patrolDetails.getType()));
        params.add(new FormParam("token", PreferenceStore.getString("login_token", "")));
        postForm(ApiUrls.patrolItemSaveUrl, temNames, files, params);
    }

    private void postForm(String url, String[] filesKeys, File[] files, List<FormParam> params) {
        // Posts the form fields together with the file parts, each file under its matching key.
        HttpClient.getInstance().postMultipart(url, filesKeys, files, params, new HttpCallback<String>() {
            @Override
            public void onResponse(String result) {
                // The processing dialog is dismissed first, whatever the response holds.
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
                Gson gson = new Gson();
                try {
                    Base status = gson.fromJson(result, Base.class);
                    // On status 200 the cached answers are removed so a new visit starts empty,
                    // the screen closes, and a refresh event with 2101 is posted for other
                    // screens.
                    if(200 == status.getStatus()) {
                        CacheUtils.remove(patrolDetails.getMissionId() + "-" + patrolDetails.getMissItemId());
                        ToastUtil.showToast(context, status.getMsg());
                        finish();
                        EventBus.getDefault().post(new EventRefresh(2101));
                    } else if(30001 == status.getStatus()) {
                        DialogFragmentOpenPatrolChange dialog = new DialogFragmentOpenPatrolChange();
                        Bundle data = new Bundle();
                        data.putSerializable("data", changedPatrol);
                        data.putInt("from", 4002);
                        dialog.setArguments(data);
                        dialog.setCancelable(false);
                        dialog.show(getSupportFragmentManager(), null);
                        loadingLayout.showError();
                        loadingLayout.setClickable(true);
                    } else {
                        ToastUtil.showToast(context, status.getMsg());
                    }
                } catch (Exception e) {
                    // A response that cannot be parsed only shows a busy message; the cache and
                    // the screen stay as they are.
                    ToastUtil.showToast(context, "服务器繁忙，请稍后再试");
                }
            }

            @Override
            public boolean onBefore(Request request, Context ctx) {
                // Offline, only a toast is shown; the dialog, if one was opened, is not dismissed
                // here.
                boolean isConnected = NetworkUtils.isNetworkAvailable(context);
                if (!isConnected) {
                    ToastUtil.showToast(context, "网络连接失败，请检查一下网络设置");
                }
                return isConnected;
            }

            @Override
            public void onError(Request request, Exception e) {
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
            }
        }, "", context);
    }

    /**
     * Checks each cached answer: a required image with no path, or a required remark with no text,
     * stops with a toast. A missing cache entry, an answer without rows or an empty row list makes
     * the loop throw, and the catch reports it as unselected options.
     */
    void checkBeforeFinish(Void aVoid) {
        List<BOTransPatrol> patrols = CacheUtils.get(patrolDetails.getMissionId() + "-" + patrolDetails.getMissItemId());
        try {
            for (BOTransPatrol item : patrols) {
                BOTransPatrol.RowEntity row = item.getRow().get(0);
                if (1 == row.getIsImg()) {
                    if (TextUtils.isEmpty(item.getSelectImage())) {
                        ToastUtil.showToast(context, "您有图片未选择，请选择后再提交");
                        return;
                    }
                } else if (row.getIsImg() == 0) {

                }
                if (1 == row.getIsRemark()) {
                    if (TextUtils.isEmpty(item.getSelectRemark())) {
                        ToastUtil.showToast(context, "您有备注未填写，请填写后再提交");
                        return;
                    }
                } else if (row.getIsRemark() == 0) {

                }
            }
        } catch (Exception e) {
            ToastUtil.showToast(context, "您还有选项未选择，请填选后再提交");
            return;
        }

        // Passes from 0, the value handleUploadPatrol accepts, so confirming this dialog leads to
        // submitPatrol.
        DialogFragmentFinishPatrol dialog = new DialogFragmentFinishPatrol();
        Bundle data = new Bundle();
        data.putString("title", patrolDetails.getTargetName());
        data.putInt("from", 0);
        dialog.setArguments(data);
        dialog.setCancelable(true);
        dialog.show(getSupportFragmentManager(), null);
    }

    /**
     * The dialog can be cancelled by back or by an outside touch; cancelling it does not stop the
     * compression.
     */
    void showProcessingDialog(Long total) {
        startTime = System.currentTimeMillis();
        progressDialog = new LoadingDialog(this, "数据处理中");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.show();
    }

    /**
     * Logs each compressed size, the total and the elapsed time since the dialog opened, then
     * names the uploads and sends them.
     */
    void onFilesCompressed(List<File> files, List<BOUploadPatrol> uploadPatrols) {
        String result = "";
        long targetSize = 0;
        for (File file : files) {
            result += file.getPath() + "\n";
            targetSize += file.length();
            Log.i("TAG:result", Formatter.formatFileSize(this, file.length()));
        }
        Log.i("TAG:result", Formatter.formatFileSize(this, targetSize));
        Log.i("TAG:result", "运行时间" + ":" + (System.currentTimeMillis() - startTime) / 1000.f + "s");
        for(BOUploadPatrol uploadPatrol: uploadPatrols) {
            // Every upload gets a name built from its item id and the current time, for example
            // "7-100". uploadAndSubmit keeps only the names of uploads that require an image. The
            // names are set before serializing, so saveJson carries the same names that are used
            // as file keys.
            uploadPatrol.setImageName(uploadPatrol.getItemId() + "-" + System.currentTimeMillis());
        }
        uploadAndSubmit(files, uploadPatrols);
    }
}
