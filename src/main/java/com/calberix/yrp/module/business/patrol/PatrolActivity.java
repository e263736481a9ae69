/*
 * Hosts a card pager of patrol check items, collects the answers kept in CacheUtils and submits
 * them to the server. initListener loads the check list and mission identifiers from the cache and
 * intent, sets up the pager and queues a jump to the requested page. initData wires the finish
 * button to FinishClickAction. When the finish dialog posts an EventFinishPatrol with from 1,
 * submitPatrol builds the upload records and either posts them at once or compresses the selected
 * images first. CompressStartAction, CompressResultAction and PatrolUploadCallback read and write
 * this activity's package-visible fields along the way.
 */
package com.calberix.yrp.module.business.patrol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.calberix.yrp.R;
import com.calberix.yrp.api.ApiUrls;
import com.calberix.yrp.base.BaseFragmentActivity3;
import com.calberix.yrp.event.EventClose;
import com.calberix.yrp.event.EventFinishPatrol;
import com.calberix.yrp.http.FormParam;
import com.calberix.yrp.http.HttpClient;
import com.calberix.yrp.model.bo.BOTransPatrol;
import com.calberix.yrp.model.bo.BOUploadPatrol;
import com.calberix.yrp.model.patrol.CheckObject;
import com.calberix.yrp.model.patrol.Patrol;
import com.calberix.yrp.module.business.patrol.patrolview.CardPatrolFragmentPagerAdapter;
import com.calberix.yrp.module.business.patrol.patrolview.CardPatrolPagerAdapter;
import com.calberix.yrp.util.ToastUtil;
import com.calberix.yrp.wrapper.cache.CacheUtils;
import com.calberix.yrp.wrapper.viewpagercards.ShadowTransformer;
import com.google.gson.Gson;
import com.library.prefs.PreferenceStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.shaohui.advancedluban.Luban;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PatrolActivity extends BaseFragmentActivity3 implements View.OnClickListener {

    /**
     * 卡片样式
     */
    CardPatrolFragmentPagerAdapter fragmentPagerAdapter;
    private ShadowTransformer fragmentShadowTransformer;
    ViewPager viewPager;
    /**
     * 顶部标题
     */
    private TextView titleView;
    /**
     * 返回按钮
     */
    private LinearLayout backLayout;
    /**
     * 关闭按钮
     */
    private Button closeButton;
    /**
     * 完成按钮
     */
    Button finishButton;
    /**
     * 标题名称
     */
    String title;
    /**
     * Check items shown as pages; its size decides whether the finish button starts visible and
     * which index counts as the last page.
     */
    List<CheckObject.DataEntity.ListEntity> checkList;
    /**
     * 业务编号
     */
    String missionId;
    /**
     * 检查项编号
     */
    String missItemId;
    /**
     * Set by CompressStartAction and read by CompressResultAction to log how long compression
     * took.
     */
    long startTime;
    /**
     * 等待提示窗
     */
    AlertDialog loadingDialog;
    /**
     * 当前检查详细数据
     */
    Patrol.DataEntity.ListEntity patrolEntity;
    /**
     * 待定位页面
     */
    int position;
    /**
     * 检查类型
     */
    private String checkType;
    /**
     * 提交时填写的备注
     */
    private String remark;
    /**
     * Created together with the fragment adapter pair in initListener; the pager is set to these
     * first and then switched to the fragment adapter.
     */
    private ShadowTransformer pagerShadowTransformer;
    private CardPatrolPagerAdapter pagerAdapter;

    @Override
    protected void initParams(Bundle parms) {
        setContentView(R.layout.activity_check);
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        /**
         * 获取上一页面传递的参数（检查项目的列表数据）
         */
        checkList = (List<CheckObject.DataEntity.ListEntity>) CacheUtils.getObject("patrol_check_list");
        // Without the cached list there are no pages to show, so the screen closes with a toast
        // before any view uses the list.
        if (checkList == null) {
            ToastUtil.showToast(context, "数据异常，请稍后再试");
            finish();
            return;
        }
        Intent intent = getIntent();
        if (intent == null) {
            ToastUtil.showToast(context, "数据异常，请稍后再试");
            finish();
            return;
        }

        // The ids and check type come from the cache, while the title, the record that
        // PatrolUploadCallback passes on status 30001 and the start page come from the intent; the
        // page defaults to 0.
        missItemId = CacheUtils.getValue("patrol_check_missItemId");
        missionId = CacheUtils.getValue("patrol_check_missionId");
        checkType = CacheUtils.getValue("patrol_check_type");
        title = intent.getStringExtra("title");
        patrolEntity = (Patrol.DataEntity.ListEntity) intent.getSerializableExtra("change");
        position = intent.getIntExtra("position", 0);

        pagerAdapter = new CardPatrolPagerAdapter();
        fragmentPagerAdapter = new CardPatrolFragmentPagerAdapter(getSupportFragmentManager(), dpToPx(2, this),
                checkList);

        pagerShadowTransformer = new ShadowTransformer(viewPager, pagerAdapter);
        fragmentShadowTransformer = new ShadowTransformer(viewPager, fragmentPagerAdapter);

        // setAdapter and setPageTransformer are called again below, so the fragment adapter and
        // its transformer are the ones left in effect, while the page listener and the offscreen
        // limit of 3 stay set on the pager.
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new PatrolPageListener(this));
        viewPager.setPageTransformer(false, pagerShadowTransformer);
        viewPager.setOffscreenPageLimit(3);

        viewPager.setAdapter(fragmentPagerAdapter);
        viewPager.setPageTransformer(false, fragmentShadowTransformer);
        // A single card gets fixed padding in raw pixels: 22 left, 10 top, 22 right and 22 bottom.
        if (checkList.size() == 1) {
            viewPager.setPadding(22, 10, 22, 22);
        }
        fragmentShadowTransformer.enableScaling(true);

        //翻页到指定页面
        new Handler().postDelayed(new DelayedPageSelect(this), 300);
    }

    @Override
    protected void initData() {
        titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText(title);
        closeButton = (Button) findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);

        finishButton = (Button) findViewById(R.id.finish_button);
        finishButton.setText("完成");
        finishButton.setVisibility(View.GONE);
        // PatrolPageListener shows the button only when the last page is selected, so with one
        // page it is shown here from the start.
        if (1 == checkList.size()) {
            finishButton.setVisibility(View.VISIBLE);
        }
        // throttleFirst drops further clicks within one second of an accepted one, so a double tap
        // runs the check only once.
        RxView.clicks(finishButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new FinishClickAction(this));
    }

    /**
     * 完成
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUploadPatrol(EventFinishPatrol event) {
        // Only events marked finished that come from the dialog opened with from 1 submit, and the
        // remark typed there is kept for the upload parameters.
        if (event.isFinish() && 1 == event.getFrom()) {
            remark = event.getRemark();
            submitPatrol();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.close_button:
                // The close button posts EventClose with 1102 before finishing, while the back
                // layout only finishes.
                EventBus.getDefault().post(new EventClose(1102));
                finish();
                break;
        }
    }

    public static float dpToPx(int dp, Context context) {
        // Multiplies by the screen density; e.g. 2 dp at density 3.0 gives 6.0 px, the value
        // passed to the fragment adapter.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * 上报巡查记录
     */
    private void submitPatrol() {
        // Each cached record becomes one upload record built from its first row, and each record
        // with a selected image path adds one File; image names start empty and are set after
        // compression.
        List<BOTransPatrol> bos = (List<BOTransPatrol>) CacheUtils.getObject(missionId + "-" + missItemId);
        List<File> files = new ArrayList<File>();
        List<BOUploadPatrol> patrols = new ArrayList<BOUploadPatrol>();
        for (BOTransPatrol bo : bos) {
            if (!TextUtils.isEmpty(bo.getSelectImage())) {
                files.add(new File(bo.getSelectImage()));
            }

            patrols.add(new BOUploadPatrol(
                    bo.getItemId(),
                    bo.getRow().get(0).getOptionsId(),
                    bo.getRow().get(0).getIsFollow(),
                    bo.getRow().get(0).getIsRemark(),
                    bo.getRow().get(0).getIsImg(),
                    bo.getSelectRemark(), ""
            ));
        }
        // With no images the form goes to the same save URL with empty file-key and file arrays;
        // remark is added here without the emptiness check used in uploadPatrolData.
        if (files.size() == 0) {//没有图片
            String saveJson = new Gson().toJson(patrols);
            List<FormParam> params = new ArrayList<FormParam>();
            params.add(new FormParam("saveJson", saveJson));
            params.add(new FormParam("remark", remark));
            params.add(new FormParam("missItemId", missItemId));
            params.add(new FormParam("missionId", missionId));
            params.add(new FormParam("type", checkType));
            params.add(new FormParam("token", PreferenceStore.getString("login_token", "")));
            uploadFiles(ApiUrls.patrolItemSaveUrl, new String[]{}, new File[]{}, params);
        } else {//有图片
            // Luban compresses with max size 100 and a custom gear; doOnRequest shows the dialog,
            // results arrive on the main thread in CompressResultAction, and an error dismisses
            // the dialog and asks the user to pick again.
            Luban.get(PatrolActivity.this)
                    .load(files)     //传入要压缩的图片列表
                    .setMaxSize(100)
                    .putGear(Luban.CUSTOM_GEAR)
                    .asListObservable()
                    .doOnRequest(new CompressStartAction(this))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompressResultAction(this, patrols), new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            // The dialog is only created in CompressStartAction, so it is checked
                            // for null before dismissing.
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            ToastUtil.showToast(context, "图片处理失败，请重新选择后再提交");
                        }
                    });

        }
    }

    /**
     * 上报检查数据
     */
    void uploadPatrolData(List<File> images, List<BOUploadPatrol> patrols) {
        List<FormParam> params = new ArrayList<FormParam>();
        String fileNames[] = new String[images.size()];
        String fileNameStr = "";
        // Keys are the names of records with isImg 1 and a non-empty name, joined with commas and
        // split again; e.g. names A-1 and B-2 give "A-1,B-2," which splits into [A-1, B-2] because
        // split drops the trailing empty piece, and with no names the result is a single empty
        // string.
        for (int i = 0; i < patrols.size(); i++) {
            BOUploadPatrol patrol = patrols.get(i);
            if (1 == patrol.getIsImg()) {
                if (!TextUtils.isEmpty(patrol.getImageName())) {
                    fileNameStr += patrol.getImageName() + ",";
                }
            }
        }
        fileNames = fileNameStr.split(",");

        File[] imageFiles = images.toArray(new File[images.size()]);
        String saveJson = new Gson().toJson(patrols);
        params.add(new FormParam("saveJson", saveJson));
        // The remark is sent only when the finish dialog supplied a non-empty one.
        if (!TextUtils.isEmpty(remark)) {
            params.add(new FormParam("remark", remark));
        }
        params.add(new FormParam("missItemId", missItemId));
        params.add(new FormParam("missionId", missionId));
        params.add(new FormParam("type", checkType));
        params.add(new FormParam("token", PreferenceStore.getString("login_token", "")));
        uploadFiles(ApiUrls.patrolItemSaveUrl, fileNames, imageFiles, params);
    }

    /**
     * 上报业务信息
     */
    private void uploadFiles(String url, String[] fileKeys, File[] files, List<FormParam> params) {
        // Every upload, with or without images, goes through this one multipart POST, and
        // PatrolUploadCallback handles its result.
        HttpClient.getInstance().postMultipart(url, fileKeys, files, params, new PatrolUploadCallback(this), "", context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back posts EventClose with 1102 like the close button, finishes and consumes the key;
        // other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventBus.getDefault().post(new EventClose(1102));
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Subscribe
    public void onEventMainThread(EventClose event) {
        if (event != null) {
            // Only code 1104 finishes this screen; other codes, including the 1102 this screen
            // posts, are ignored here.
            if (event.getWhich() == 1104) {
                finish();
            }
        }
    }
}
