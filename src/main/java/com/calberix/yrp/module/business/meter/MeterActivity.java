/*
 * Drives the meter-reading screen. It reads the stall and period from the launching intent,
 * requests the meter records over HTTP, and reads the entered readings from a cache set keyed by
 * startTime + endTime + stallsName. Checking is split in two. MeterPageListener checks a card when
 * the user swipes away from it, and the Finish handler here checks the last card and then every
 * remaining entry before it builds the summary for DialogFragmentFinishMeter.
 * EventPageScrollPosition either confirms the previous card's readings or sends the pager back to
 * that card. EventFinishMeter with its flag set starts the upload of every cached entry. The
 * static position and scroll fields are shared with the page listener, so the order in which they
 * are updated matters.
 */
package com.calberix.yrp.module.business.meter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calberix.yrp.R;
import com.calberix.yrp.api.ApiUrls;
import com.calberix.yrp.base.BaseFragmentActivity3;
import com.calberix.yrp.event.EventClose;
import com.calberix.yrp.event.EventFinishMeter;
import com.calberix.yrp.event.EventJumpIndex;
import com.calberix.yrp.event.EventPageScrollPosition;
import com.calberix.yrp.http.HttpClient;
import com.calberix.yrp.model.bo.BOMeter;
import com.calberix.yrp.model.bo.BOMeterCache;
import com.calberix.yrp.model.bo.BOUploadMeter;
import com.calberix.yrp.model.meter.Meter;
import com.calberix.yrp.module.business.meter.meterview.CardMeterFragmentPagerAdapter;
import com.calberix.yrp.module.business.meter.meterview.CardMeterPagerAdapter;
import com.calberix.yrp.util.ToastUtil;
import com.calberix.yrp.wrapper.cache.CacheUtils;
import com.calberix.yrp.wrapper.viewpagercards.ShadowTransformer;
import com.google.gson.Gson;
import com.library.loadinglayout.GifView;
import com.library.loadinglayout.LoadingLayout;
import com.library.loadinglayout.RoundButton;
import com.library.prefs.PreferenceStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeterActivity extends BaseFragmentActivity3 implements View.OnClickListener{

    ViewPager viewPager;                    //卡片view
    CardMeterPagerAdapter pagerAdapter;     //适配ViewPager
    ShadowTransformer shadowTransformer;    //阴影处理ViewPager

    CardMeterFragmentPagerAdapter fragmentPagerAdapter;     //适配ViewPager
    ShadowTransformer fragmentShadowTransformer;            //阴影处理ViewPager

    private Button backButton;
    private Button finishButton;
    private TextView titleView;             //标题
    private TextView settlementView;        //工位数
    private TextView companyNameView;       //铺位名称
    private TextView stallsNameView;
    LoadingLayout loadingLayout;    // 全局
    private GifView loadingGif;             //加载动画
    private RoundButton retryButton;        //重新加载button
    /**
     * Only assigned in the Finish handler, from meter's data list.
     */
    private List<Meter.DataEntity.ListEntity> meterList;

    private String companyName;
    /**
     * Sent unchanged as the recordIds parameter of the detail request.
     */
    private String recordIds;
    String stallsName;
    private int totalMeter;
    String settlement;

    /**
     * Static, so the value is shared by every instance and is read and written by
     * MeterPageListener; it is refreshed from pendingPosition on each scroll-state change.
     */
    static int currentPosition = 0;         //记录当前的position
    /**
     * Takes currentPosition's value on every onPageScrolled callback; handlePageScrollPosition
     * confirms or restores the entries of the card held here.
     */
    static int previousPosition = 0;        //记录之前的position

    AlertDialog dialog;
    /**
     * Its data list size decides which index counts as the last card, so it must hold loaded data
     * before Finish or a non-confirm EventPageScrollPosition is handled.
     */
    Meter meter;

    /**
     * startTime, endTime and stallsName are concatenated into the cache key used by every read and
     * write of the reading set.
     */
    String startTime;
    String endTime;

    boolean firstPage = true;               //判断是否是第一页
    /**
     * Set whenever an exception dialog is shown and cleared in handlePageScrollPosition; while it
     * is true, MeterPageListener skips its check, so a second dialog is not opened over the first.
     */
    boolean exceptionDialogShown = false;   //异常Dialog是否已经显示
    /**
     * When true, the next onPageSelected skips validation and then clears the flag, so a
     * programmatic jump back does not run the card check again.
     */
    boolean scrollBack = false;

    static int scrollState;                //当前滚动状态 0 -> 静止 1 -> 拖拽 2 -> 惯性移动
    float lastScrollOffset;                 //滚动偏移量
    /**
     * Set by onPageSelected and copied into currentPosition on the next scroll-state change, so
     * currentPosition trails the selection by one callback.
     */
    int pendingPosition = 0;                //应该滚动到哪个条目

    @Override
    protected void initParams(Bundle params) {
        // Only inflates the layout; views are looked up later in initView and initData.
        setContentView(R.layout.activity_meter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUploadMeter(EventFinishMeter eventFinishMeter) {
        // Only a finish flag of true starts the upload; other events are ignored.
        if (eventFinishMeter.isFinish()) {
            uploadMeters();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleClose(EventClose eventClose) {
        // Finishes only for a close event whose which value is 1101; events with any other value
        // leave the screen open.
        if(eventClose.getWhich() == 1101){
            finish();
        }
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        companyNameView = (TextView) findViewById(R.id.tv_name);
        settlementView = (TextView) findViewById(R.id.tv_settlement);
        loadingGif = (GifView) findViewById(R.id.loading_gif);
        stallsNameView = (TextView) findViewById(R.id.tv_info);

        retryButton = (RoundButton) findViewById(R.id.button_retry);
        // The retry button and the whole loading layout both re-enter the loading state and repeat
        // the detail request, so a tap anywhere on the error view retries.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.showLoading();
                loadMeterData();
            }
        });
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.showLoading();
                loadMeterData();
            }
        });
    }

    /**
     * Reads the launch extras and starts the first load; it uses loadingLayout and the text views,
     * so initView must have run first. totalMeter falls back to 0 when the extra is absent, and a
     * null intent only shows a toast, so nothing is loaded.
     */
    @Override
    protected void initListener() {
        Intent intent = getIntent();
        if(intent == null){
            ToastUtil.showToast(context,"数据异常，请稍后再试");
        }else {
            companyName = intent.getStringExtra("companyName");
            stallsName = intent.getStringExtra("stallsName");
            recordIds = intent.getStringExtra("recordIds");
            settlement = intent.getStringExtra("settlement");
            startTime = intent.getStringExtra("start_time");
            endTime = intent.getStringExtra("end_time");
            totalMeter = intent.getIntExtra("totalMeter",0);

            loadingLayout.showLoading();

            loadMeterData();        //加载水电抄表数据
            companyNameView.setText(companyName);
            settlementView.setText(settlement);
        }
    }

    /**
     * btn_right closes the screen and btn_left is relabelled and shown as the Finish button; both
     * are routed to onClick.
     */
    @Override
    protected void initData() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("水电抄表");
        backButton = (Button)findViewById(R.id.btn_right);
        backButton.setOnClickListener(this);

        finishButton = (Button)findViewById(R.id.btn_left);
        finishButton.setText("完成");
        finishButton.setOnClickListener(this);
        finishButton.setVisibility(View.VISIBLE);
    }

    /**
     * Finish runs the last stage of validation. It checks the last card with the same rules
     * MeterPageListener applies to a card being left. It then scans all entries again for
     * unconfirmed readings that do not exceed their last value. Only when both pass does it list
     * every reading for DialogFragmentFinishMeter.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_right:
                finish();
                break;
            case R.id.btn_left:
                // A missing set means nothing has been cached for this stall and period, so the
                // user is sent back to the first card.
                Set<BOMeterCache> boMeterSet = CacheUtils.get(startTime + endTime + stallsName);
                if(boMeterSet == null){
                    ToastUtil.showToast(context,"您还有未完成的抄表任务");
                    EventBus.getDefault().post(new EventJumpIndex(0));
                }else {

                    meterList = meter.getData().getList();

                    //提交铺位信息
                    List<BOMeter> boList = new ArrayList<>();

                    // 按记录id排序缓存数据
                    Comparator<BOMeterCache> comparatorByRecordId = new Comparator<BOMeterCache>() {
                        // Ascending recordId order, returning -1, 0 or 1, so the loop below
                        // reports the unfilled entry with the lowest recordId first.
                        @Override
                        public int compare(BOMeterCache boMeterCache1, BOMeterCache boMeterCache2) {
                            int n = 0;
                            if(boMeterCache1.getRecordId() < boMeterCache2.getRecordId()){
                                n = -1;
                            }else if(boMeterCache1.getRecordId() == boMeterCache2.getRecordId()){
                                n = 0;
                            }else if(boMeterCache1.getRecordId() > boMeterCache2.getRecordId()){
                                n = 1;
                            }
                            return n;
                        }
                    };

                    // Sorting works on a copy, so the cached set keeps its own order.
                    List<BOMeterCache> list = new ArrayList<>(boMeterSet);
                    Collections.sort(list, comparatorByRecordId);
                    for (BOMeterCache boMeterCache:
                            list) {
                        // A reading of -1 marks an entry with no value entered, and the first one
                        // stops the submission and jumps to its card. Example: entries with
                        // recordId 3 on card 5 and recordId 7 on card 2, both at -1, send the
                        // pager to card 5.
                        if(boMeterCache.getReading() == -1){
                            EventBus.getDefault().post(new EventJumpIndex(boMeterCache.getIndex()));
                            ToastUtil.showToast(context,"请完善抄表数据");
                            return;
                        }
                    }

                    //查看是否有异常情况,启动异常弹框
                    List<BOMeterCache> boMeterCaches2 = new ArrayList<>();
                    // Collects the entries of the last card, whose index equals the list size
                    // minus one; with 6 cards that is index 5.
                    Iterator<BOMeterCache> iterator = boMeterSet.iterator();
                    while (iterator.hasNext()){
                        BOMeterCache boMeterCache = iterator.next();
                        if(boMeterCache.getIndex() == meter.getData().getList().size() - 1){
                            boMeterCaches2.add(boMeterCache);
                        }
                    }
                    boolean isException = false;
                    boolean isEnd = false;
                    Iterator<BOMeterCache> iterator1 = boMeterCaches2.iterator();
                    while (iterator1.hasNext()){
                        BOMeterCache boMeterCache = iterator1.next();
                        // An entry counts as an exception when it is filled, at or below its last
                        // value, and unconfirmed. With lastNum 120, readings of 118 and 120 count,
                        // while 125 and -1 do not.
                        if(boMeterCache.getReading() <= boMeterCache.getLastNum() && boMeterCache.getReading() != -1 && !boMeterCache.isConfirm()){
                            isException = true;
                            break;
                        }
                    }
                    // isEnd is set only for a card with a single entry that has no exception or is
                    // already confirmed.
                    if(boMeterCaches2.size() == 1){
                        if(!isException || boMeterCaches2.get(0).isConfirm()){
                            isEnd = true;
                        }
                    }
                    // For a single-entry card this branch is taken exactly when that entry is an
                    // unconfirmed exception.
                    if(boMeterCaches2.size() == 1 && !isEnd && !boMeterCaches2.get(0).isConfirm()){
                        DialogFragmentExceptionMeter fragmentExceptionMeter = new DialogFragmentExceptionMeter();
                        Bundle bundle = new Bundle();
                        // The entries reach the dialog through the cache under a fixed key,
                        // replacing any earlier exception data; the bundle carries the display
                        // name, the reading-set key and the current page.
                        CacheUtils.put("meter_exception_data", boMeterCaches2);
                        bundle.putString("companyName",boMeterCaches2.get(0).getStallsName());
                        bundle.putString("key", startTime + endTime + stallsName);
                        bundle.putInt("last_position",viewPager.getCurrentItem());
                        fragmentExceptionMeter.setArguments(bundle);
                        fragmentExceptionMeter.setCancelable(false);        //使 Dialog 不可取消
                        fragmentExceptionMeter.show(getSupportFragmentManager(),null);
                        exceptionDialogShown = true;
                    }else {
                        // A single entry that passed has its reading, if present, marked confirmed
                        // and written back.
                        if(boMeterCaches2.size() == 1){
                            List<BOMeterCache> normalList = new ArrayList<>();
                            Iterator<BOMeterCache> iterator2 = boMeterCaches2.iterator();
                            while (iterator2.hasNext()) {
                                BOMeterCache boMeterCache = iterator2.next();
                                if (boMeterCache.getReading() != -1) {
                                    normalList.add(boMeterCache);
                                }
                            }
                            // Entries are removed before their confirm flag changes and added back
                            // afterwards, so a hash-based set whose element hashing reads that
                            // flag still holds them correctly.
                            boMeterSet.removeAll(normalList);
                            Iterator<BOMeterCache> iterator3 = normalList.iterator();
                            while (iterator3.hasNext()) {
                                BOMeterCache boMeterCache = iterator3.next();
                                boMeterCache.setConfirm(true);
                            }
                            boMeterSet.addAll(normalList);
                            CacheUtils.put(startTime + endTime + stallsName, boMeterSet);
                        }else{
                            // Cards with several entries, or none, are decided by how many entries
                            // are already confirmed. For an empty card the count is 0 and no
                            // exception is found, so the set is written back unchanged.
                            int confirmCount = 0;
                            Iterator<BOMeterCache> iterator4 = boMeterCaches2.iterator();
                            while (iterator4.hasNext()){
                                BOMeterCache boMeterCache = iterator4.next();
                                if(boMeterCache.isConfirm()){
                                    confirmCount++;
                                }
                            }
                            // With two or more confirmed entries no case matches and the card
                            // passes as it stands.
                            switch (confirmCount){
                                case 0:
                                    if (!isException){
                                        List<BOMeterCache> normalList = new ArrayList<>();
                                        Iterator<BOMeterCache> iterator5 = boMeterCaches2.iterator();
                                        while (iterator5.hasNext()){
                                            BOMeterCache boMeterCache = iterator5.next();
                                            if(boMeterCache.getReading() != -1){
                                                normalList.add(boMeterCache);
                                            }
                                        }
                                        boMeterSet.removeAll(normalList);
                                        Iterator<BOMeterCache> iterator6 = normalList.iterator();
                                        while (iterator6.hasNext()){
                                            BOMeterCache boMeterCache = iterator6.next();
                                            boMeterCache.setConfirm(true);
                                        }
                                        boMeterSet.addAll(normalList);
                                        CacheUtils.put(startTime + endTime + stallsName, boMeterSet);
                                    }else{
                                        DialogFragmentExceptionMeter fragmentExceptionMeter = new DialogFragmentExceptionMeter();
                                        Bundle bundle = new Bundle();
                                        CacheUtils.put("meter_exception_data", boMeterCaches2);
                                        bundle.putString("companyName",boMeterCaches2.get(0).getStallsName());
                                        bundle.putString("key", startTime + endTime + stallsName);
                                        bundle.putInt("last_position",viewPager.getCurrentItem());
                                        fragmentExceptionMeter.setArguments(bundle);
                                        fragmentExceptionMeter.setCancelable(false);        //使 Dialog 不可取消
                                        fragmentExceptionMeter.show(getSupportFragmentManager(),null);
                                        exceptionDialogShown = true;
                                        // Returning keeps the whole-set scan and the summary from
                                        // running while the dialog is open.
                                        return;
                                    }
                                    break;
                                // With one entry confirmed on a card of two or more, at least one
                                // unconfirmed entry exists; the last one in iteration order is
                                // taken.
                                case 1:
                                    // 取最后一条未确认的数据
                                    BOMeterCache boMeterCache = null;
                                    Iterator<BOMeterCache> iterator7 = boMeterCaches2.iterator();
                                    while (iterator7.hasNext()){
                                        BOMeterCache boMeterCache1 = iterator7.next();
                                        if(!boMeterCache1.isConfirm()){
                                            boMeterCache = boMeterCache1;
                                        }
                                    }
                                    // Passes when no exception was found or the unconfirmed entry
                                    // has no reading yet; otherwise the exception dialog opens for
                                    // this card.
                                    if(!isException || boMeterCache.getReading() == -1){
                                        List<BOMeterCache> normalList = new ArrayList<>();
                                        Iterator<BOMeterCache> iterator8 = boMeterCaches2.iterator();
                                        while (iterator8.hasNext()) {
                                            BOMeterCache boMeterCache2 = iterator8.next();
                                            if (boMeterCache2.getReading() != -1) {
                                                normalList.add(boMeterCache2);
                                            }
                                        }
                                        boMeterSet.removeAll(normalList);
                                        Iterator<BOMeterCache> iterator9 = normalList.iterator();
                                        while (iterator9.hasNext()) {
                                            BOMeterCache boMeterCache2 = iterator9.next();
                                            boMeterCache2.setConfirm(true);
                                        }
                                        boMeterSet.addAll(normalList);
                                        CacheUtils.put(startTime + endTime + stallsName, boMeterSet);
                                    }else{
                                        DialogFragmentExceptionMeter fragmentExceptionMeter = new DialogFragmentExceptionMeter();
                                        Bundle bundle = new Bundle();
                                        CacheUtils.put("meter_exception_data", boMeterCaches2);
                                        bundle.putString("companyName",boMeterCaches2.get(0).getStallsName());
                                        bundle.putString("key", startTime + endTime + stallsName);
                                        bundle.putInt("last_position",viewPager.getCurrentItem());
                                        fragmentExceptionMeter.setArguments(bundle);
                                        fragmentExceptionMeter.setCancelable(false);        //使 Dialog 不可取消
                                        fragmentExceptionMeter.show(getSupportFragmentManager(),null);
                                        exceptionDialogShown = true;
                                        return;
                                    }
                                    break;
                            }
                        }

                    /*
                     * 基于之前的未完成任务判断记录提交的电表和用水数据是否异常
                     */
                        //抄表数据 老的未完成数据基础判断
                        Set<BOMeterCache> boMeterSet2 = CacheUtils.get(startTime + endTime + stallsName);
                        // Second pass over the whole cached set. The first unconfirmed entry whose
                        // reading does not exceed its last value opens the dialog for its own card
                        // and stops the submission.
                        List<BOMeterCache> boMeterCaches = new ArrayList<>();
                        if(boMeterSet2 != null){
                            Iterator<BOMeterCache> iterator2 = boMeterSet2.iterator();
                            while (iterator2.hasNext()){
                                BOMeterCache boMeterCache = iterator2.next();
                                if((boMeterCache.getReading() <= boMeterCache.getLastNum()) && !boMeterCache.isConfirm()){
                                    boMeterCaches.add(boMeterCache);
                                    DialogFragmentExceptionMeter fragmentExceptionMeter = new DialogFragmentExceptionMeter();
                                    Bundle bundle = new Bundle();
                                    CacheUtils.put("meter_exception_data", boMeterCaches);
                                    bundle.putString("companyName",boMeterCaches.get(0).getStallsName());
                                    bundle.putString("key", startTime + endTime + stallsName);
                                    // Unlike the last-card dialog, the position passed is the
                                    // entry's own card index, and from is set to 0.
                                    bundle.putInt("last_position",boMeterCache.getIndex());
                                    bundle.putInt("from",0);
                                    fragmentExceptionMeter.setArguments(bundle);
                                    fragmentExceptionMeter.setCancelable(false);        //使 Dialog 不可取消
                                    fragmentExceptionMeter.show(getSupportFragmentManager(),null);
                                    exceptionDialogShown = true;
                                    return;
                                }
                            }
                        }
                        /*
                         * 提交记录
                         */
                        Iterator<BOMeterCache> iterator2 = boMeterSet.iterator();
                        // Every cached entry becomes one summary row; type 4 fills the water field
                        // and any other type fills the electric field.
                        while (iterator2.hasNext()){
                            BOMeterCache boMeterCache = iterator2.next();
                            BOMeter bo = new BOMeter();
                            bo.setStallsName(boMeterCache.getStallsName());
                            if(4 == boMeterCache.getType()){
                                bo.setWater(boMeterCache.getReading());
                            }else {
                                bo.setElectric(boMeterCache.getReading());
                            }
                            bo.setType(boMeterCache.getType());
                            boList.add(bo);
                        }
                        DialogFragmentFinishMeter fragmentFinishMeter = new DialogFragmentFinishMeter();
                        Bundle bundle = new Bundle();
                        // The rows travel to the finish dialog through the cache under a fixed
                        // key, and only the company name goes in the bundle; unlike the exception
                        // dialog, this one can be dismissed.
                        CacheUtils.put("meter_finish_data", boList);
                        bundle.putString("companyName",companyName);
                        fragmentFinishMeter.setArguments(bundle);
                        fragmentFinishMeter.setCancelable(true);
                        fragmentFinishMeter.show(getSupportFragmentManager(),null);
                    }

                }
                break;
        }
    }

    /**
     * 把 dp 转换为 px
     *
     * @param dp
     * @param context
     */
    public static float dipToPx(int dp, Context context) {
        // Scales by the display density; at density 2.0, 16 dp gives 32.0 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * 加载水电抄表数据
     */
    final void loadMeterData() {
        // Sends the record ids and the stored login token, or an empty string when no token is
        // stored; MeterLoadCallback receives the response together with a reference to this
        // activity.
        Map<String, String> reqMap = new HashMap<>();
        reqMap.put("recordIds", recordIds);
        reqMap.put("token", PreferenceStore.getString("login_token", ""));
        HttpClient.post(ApiUrls.meterRecordDetailUrl, reqMap, new MeterLoadCallback(this), context);
    }

    //EventBus跳转Viewpager
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePageScrollPosition(EventPageScrollPosition eventPageScrollPosition) {
        // Negative positions are ignored. A confirm event marks the filled entries of the card in
        // previousPosition as confirmed. Any other event moves the pager back and writes that
        // card's filled, unconfirmed entries back with confirm false.
        if (eventPageScrollPosition.getPosition() >= 0) {

            if(eventPageScrollPosition.isConfirm()){
                /*
                * 加入缓存
                */
                        Set<BOMeterCache> boMeterSet = CacheUtils.get(startTime + endTime + stallsName);
                        List<BOMeterCache> boMeterCaches = new ArrayList<>();

                        // The cache set is used without a null check, so it must already exist for
                        // this stall and period.
                        Iterator<BOMeterCache> iterator = boMeterSet.iterator();
                        while (iterator.hasNext()){
                            BOMeterCache boMeterCache = iterator.next();
                            if(boMeterCache.getIndex() == previousPosition){
                                boMeterCaches.add(boMeterCache);
                            }
                        }

                        List<BOMeterCache> normalList = new ArrayList<>();
                        Iterator<BOMeterCache> iterator2 = boMeterCaches.iterator();
                        while (iterator2.hasNext()){
                            BOMeterCache boMeterCache = iterator2.next();
                            if(boMeterCache.getReading() != -1){
                                normalList.add(boMeterCache);
                            }
                        }
                        // Same remove, update and re-add order as in the Finish handler.
                        boMeterSet.removeAll(normalList);
                        Iterator<BOMeterCache> iterator3 = normalList.iterator();
                        while (iterator3.hasNext()){
                            BOMeterCache boMeterCache = iterator3.next();
                            boMeterCache.setConfirm(true);
                        }
                        boMeterSet.addAll(normalList);
                        CacheUtils.put(startTime + endTime + stallsName, boMeterSet);
                        // Clearing scrollBack lets the next selection be validated normally.
                        scrollBack = false;
                    }else{
                        // scrollBack is set before setCurrentItem because that call can trigger
                        // onPageSelected, which must then skip its check.
                        scrollBack = eventPageScrollPosition.isBack();
                        // The pager goes to the reported position only when it is the last card;
                        // with 6 cards, position 5 is kept, while position 2 sends it back to
                        // previousPosition.
                        if(eventPageScrollPosition.getPosition() == meter.getData().getList().size() - 1){
                            viewPager.setCurrentItem(eventPageScrollPosition.getPosition());
                        }else{
                            viewPager.setCurrentItem(previousPosition);
                        }
                        Set<BOMeterCache> boMeterSet = CacheUtils.get(startTime + endTime + stallsName);
                        List<BOMeterCache> boMeterCaches = new ArrayList<>();

                        Iterator<BOMeterCache> iterator = boMeterSet.iterator();
                        while (iterator.hasNext()){
                            BOMeterCache boMeterCache = iterator.next();
                            if(boMeterCache.getIndex() == previousPosition){
                                boMeterCaches.add(boMeterCache);
                            }
                        }

                        List<BOMeterCache> normalList = new ArrayList<>();
                        Iterator<BOMeterCache> iterator2 = boMeterCaches.iterator();
                        while (iterator2.hasNext()){
                            BOMeterCache boMeterCache = iterator2.next();
                            if(boMeterCache.getReading() != -1 && !boMeterCache.isConfirm()){
                                normalList.add(boMeterCache);
                            }
                        }
                        boMeterSet.removeAll(normalList);
                        Iterator<BOMeterCache> iterator3 = normalList.iterator();
                        while (iterator3.hasNext()){
                            BOMeterCache boMeterCache = iterator3.next();
                            boMeterCache.setConfirm(false);
                        }
                        boMeterSet.addAll(normalList);
                        CacheUtils.put(startTime + endTime + stallsName, boMeterSet);
                    }
                    // Cleared on both paths so that MeterPageListener checks the next page change
                    // again.
                    exceptionDialogShown = false;

        }

    }

    /*
     * 上传水电费
     */
    private void uploadMeters() {

        // Uploads every cached entry as record id, last value and reading, serialised with Gson;
        // when no set is cached the list stays empty and "[]" is sent.
        Set<BOMeterCache> boMeterSet = CacheUtils.get(startTime + endTime + stallsName);

        List<BOUploadMeter> boUploadMeters = new ArrayList<>();
        if(boMeterSet != null){
            Iterator<BOMeterCache> iterator = boMeterSet.iterator();
            while (iterator.hasNext()) {
                BOMeterCache boMeterCache = iterator.next();
                BOUploadMeter boUploadMeter = new BOUploadMeter(boMeterCache.getRecordId(), boMeterCache.getLastNum(), boMeterCache.getReading());
                boUploadMeters.add(boUploadMeter);
            }
        }

        String str = new Gson().toJson(boUploadMeters);
        Map<String, String> reqMap = new HashMap<>();
        reqMap.put("saveJson", str);
        reqMap.put("token", PreferenceStore.getString("login_token", ""));
        // MeterUploadCallback receives the response together with a reference to this activity.
        HttpClient.post(ApiUrls.meterSaveUrl, reqMap, new MeterUploadCallback(this), context);
    }

    /**
     * Declared without a thread mode, so EventBus runs it on the thread that posted the event;
     * onClick posts these from the main thread.
     */
    @Subscribe
    public void onEventMainThread(EventJumpIndex eventJumpIndex) {
        // Null events and negative indexes are ignored; index 0 comes from the Finish handler when
        // nothing is cached.
        if (eventJumpIndex != null && eventJumpIndex.getIndex() >= 0) {
            viewPager.setCurrentItem(eventJumpIndex.getIndex());
        }
    }

}
