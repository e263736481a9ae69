/*
 * Shows cached patrol records as swipeable cards, opening at the position passed in the intent.
 * The record list comes from the "patrol_browse_list" cache entry, and the title and start
 * position come from intent extras; if the list or the intent is missing, the activity shows a
 * toast and finishes. The pager is first bound to a blank placeholder adapter and then to the
 * browse adapter, with a page listener that tells the selected fragment its 1-based index. Leaving
 * by the close button or the back key posts EventClose(1103) before finishing, while the back
 * layout only finishes.
 */
package com.calberix.yrp.module.business.patrol.records;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calberix.yrp.R;
import com.calberix.yrp.base.BaseFragmentActivity2;
import com.calberix.yrp.event.EventClose;
import com.calberix.yrp.model.patrol.PatrolRecordList;
import com.calberix.yrp.module.business.patrol.patrolview.CardPatrolPagerAdapter;
import com.calberix.yrp.module.business.patrol.records.browse.CardPatrolBrowseFragment;
import com.calberix.yrp.module.business.patrol.records.browse.CardPatrolBrowseFragmentPagerAdapter;
import com.calberix.yrp.util.ToastUtil;
import com.calberix.yrp.wrapper.cache.CacheUtils;
import com.calberix.yrp.wrapper.viewpagercards.ShadowTransformer;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PatrolBrowseActivity extends BaseFragmentActivity2 implements View.OnClickListener {

    ViewPager viewPager;

    private CardPatrolPagerAdapter placeholderAdapter;
    private ShadowTransformer placeholderTransformer;
    CardPatrolBrowseFragmentPagerAdapter browseAdapter;
    private ShadowTransformer browseTransformer;

    private LinearLayout backLayout;
    private TextView titleView;

    private List<PatrolRecordList.DataEntity.ListEntity> records;
    private String title;
    /**
     * Start page from the intent, defaulting to 0; the delayed runnable reads this field, not the
     * listener parameter of the same name.
     */
    int position;
    private Button closeButton;
    private Button actionButton;


    @Override
    protected void initParams(Bundle savedInstanceState) {
        setContentView(R.layout.activity_patrol_browse);
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        backLayout = (LinearLayout)findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        records = (List<PatrolRecordList.DataEntity.ListEntity>) CacheUtils.getObject("patrol_browse_list");
        if (records == null) {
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

        // 初始化当前item的position
        title = intent.getStringExtra("title");
        position = intent.getIntExtra("position", 0);

        placeholderAdapter = new CardPatrolPagerAdapter();
        // The base elevation passed is 2 dp converted to pixels by dpToPx.
        browseAdapter = new CardPatrolBrowseFragmentPagerAdapter(getSupportFragmentManager(), dpToPx(2, this), records);
        placeholderTransformer = new ShadowTransformer(viewPager, placeholderAdapter);
        browseTransformer = new ShadowTransformer(viewPager, browseAdapter);

        viewPager.setAdapter(placeholderAdapter);
        // Added once while the placeholder is set; the listener stays on the pager after the
        // adapter swap, so it serves the browse adapter.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Converts the 0-based page to the 1-based index shown by the fragment, e.g. page 0
            // becomes 1; the cast requires the browse adapter's fragments to be
            // CardPatrolBrowseFragment.
            @Override
            public void onPageSelected(int position) {
                ((CardPatrolBrowseFragment) browseAdapter.getFragment(position)).updatePageIndex(position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setPageTransformer(false, placeholderTransformer);
        // Keeps up to three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);

        viewPager.setAdapter(browseAdapter);
        viewPager.setPageTransformer(false, browseTransformer);

        // With a single record the pager gets fixed padding, given in raw pixels because
        // setPadding takes pixels.
        if (records.size() == 1) {
            viewPager.setPadding(22, 10, 22, 22);
        }

        browseTransformer.enableScaling(true);

        // The jump to the start page runs 300 ms later through a Handler on the thread that ran
        // initListener, rather than straight after setAdapter.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(position);
            }
        }, 300);

    }

    @Override
    protected void initData() {
        titleView = (TextView)findViewById(R.id.title);
        titleView.setText(title);
        closeButton = (Button)findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);
        actionButton = (Button)findViewById(R.id.action_button);
        actionButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.close_button:
                EventBus.getDefault().post(new EventClose(1103));
                finish();
                break;
        }
    }

    /**
     * Scales by screen density, e.g. 2 dp at density 3.0 gives 6.0 px.
     */
    public static float dpToPx(final int dp, final Context context) {
        return dp * (context.getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here: it posts the same close event as the close button and
        // finishes, so the default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventBus.getDefault().post(new EventClose(1103));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
