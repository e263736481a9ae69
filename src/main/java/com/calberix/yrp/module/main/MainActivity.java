/*
 * Hosts a three-page ViewPager (patrol, meter, personal center) with its own tab bar, and passes
 * EventBus events on to the patrol and meter pages through the Handlers given to setPatrolHandler
 * and setMeterHandler. initParams registers for events and posts the app-start and device-binding
 * requests. initView builds the tab arrays before initFragments, because the launch-intent branch
 * there already redraws tabs. Tab highlighting is kept in step by onClick, the page-change
 * listener and the launch Intent's "type" extra, with currentPageIndex holding the 1-based
 * selected page. Leaving the app needs two back presses within two seconds.
 */
package com.calberix.yrp.module.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calberix.yrp.R;
import com.calberix.yrp.api.ApiUrls;
import com.calberix.yrp.base.BaseFragmentActivity;
import com.calberix.yrp.event.EventClose;
import com.calberix.yrp.event.EventLoginInvalid;
import com.calberix.yrp.event.EventNotify;
import com.calberix.yrp.event.EventRefresh;
import com.calberix.yrp.http.HttpCallback;
import com.calberix.yrp.http.HttpClient;
import com.calberix.yrp.module.business.meter.MeterFragment;
import com.calberix.yrp.module.business.patrol.PatrolFragment;
import com.calberix.yrp.module.business.personalcenter.PersonalCenterFragment;
import com.calberix.yrp.util.ActivityStack;
import com.calberix.yrp.util.AppUtils;
import com.calberix.yrp.util.NetworkUtils;
import com.calberix.yrp.util.ToastUtil;
import com.library.device.DeviceInfo;
import com.library.prefs.PreferenceStore;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener{


	ViewPager viewPager;
	private RelativeLayout tabPatrolRl, tabMeterRl, tabPersonalCenterRl;
	private FragmentPagerAdapter adapter;

	/**
	 * Indexes 0, 1 and 2 match the pager pages patrol, meter and personal center; resetTabs and
	 * every selection branch depend on this order.
	 */
	ImageView[] tabImages;

	TextView[] tabTexts;

	int currentPageIndex = 1;// 当前选中的tab（从1开始）
	
	/**
	 * Null until the matching set method is called; a refresh event that arrives while its handler
	 * is null is dropped, not queued.
	 */
	private Handler patrolAsyncHandler;
	private  Handler meterAsyncHandler;
	
	
	private static final int TYPE_CHEK = 2100; // 抄表任务刷新
	private static final int TYPE_WORK = 2101; // 巡防任务刷新
	
	/**
	 * Message.what sent to both handlers for every refresh, whether it comes from EventRefresh or
	 * EventNotify.
	 */
	private static final int REFRESH_TASK = 1;

	@Override
	protected void initParams(Bundle params) {
		setContentView(R.layout.activity_main);
		
		// Paired with the unregister in onDestroy; without that pairing EventBus would keep
		// referencing and calling this activity after it is destroyed.
		EventBus.getDefault().register(this);
		
		//上传app启动信息
		uploadAppInfo();
		
		//上传deviceId
		uploadDeviceId();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 设置抄表异步监听
	 * @param handler
	 */
	public void setMeterHandler(Handler handler){
		// A later call replaces the earlier handler; 2100 refresh events are forwarded to
		// whichever one is set.
		this.meterAsyncHandler = handler;
	}
	
	/**
	 * 设置巡防异步监听
	 * @param handler
	 */
	public void setPatrolHandler(Handler handler){
		this.patrolAsyncHandler = handler;
	}
	
	/**
	 * 处理数据刷新操作
	 * @param event
	 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRefresh(EventRefresh event){
    	// MAIN thread mode moves the post from the push receiver onto the UI thread before this
    	// runs. 2101 is posted for patrol pushes (types 1 and 2) and 2100 for meter pushes; any
    	// other value is ignored.
    	if(event.getWhich() == TYPE_WORK){
    		if(patrolAsyncHandler != null){
    			Message message = new Message();
    			message.what = REFRESH_TASK;
    			patrolAsyncHandler.sendMessage(message);
    		}
    	}else if(event.getWhich() == TYPE_CHEK){
    		if(meterAsyncHandler != null){
    			Message message = new Message();
    			message.what = REFRESH_TASK;
    			meterAsyncHandler.sendMessage(message);
    		}
		}
    }
	
	/**
	 * 处理消息通知
	 * @param event
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleNotify(EventNotify event){
		// Only 3100 is acted on, and it triggers the same patrol refresh as a 2101 EventRefresh;
		// the meter handler never gets a message from this event.
		if(event.getWhich() == 3100){
			if(patrolAsyncHandler != null){
    			Message message = new Message();
    			message.what = REFRESH_TASK;
    			patrolAsyncHandler.sendMessage(message);
    		}
		}
	}
	
	@Override
	protected void initView() {
		viewPager = (ViewPager) findViewById(R.id.vp_main);
		
		tabPatrolRl = (RelativeLayout) findViewById(R.id.rl_patrol_tab);
		tabMeterRl = (RelativeLayout) findViewById(R.id.rl_meter_tab);
		tabPersonalCenterRl = (RelativeLayout) findViewById(R.id.rl_personal_center_tab);
		
		// Filled before initFragments runs, because its launch-intent branch calls resetTabs and
		// indexes these arrays.
		tabImages = new ImageView[3];
		tabImages[0] = (ImageView) findViewById(R.id.vp_main_tab_patrol_iv);
		tabImages[1] = (ImageView) findViewById(R.id.vp_main_tab_meter_iv);
		tabImages[2] = (ImageView) findViewById(R.id.vp_main_tab_personal_center_iv);
		
		tabTexts = new TextView[3];
		tabTexts[0] = (TextView) findViewById(R.id.vp_main_tab_patrol_tv);
		tabTexts[1] = (TextView) findViewById(R.id.vp_main_tab_meter_tv);
		tabTexts[2] = (TextView) findViewById(R.id.vp_main_tab_personal_center_tv);
		
		// The pager starts on page 0, patrol, which is index 1 in this 1-based count.
		currentPageIndex = 1;
		
		tabPatrolRl.setOnClickListener(this);
		tabMeterRl.setOnClickListener(this);
		tabPersonalCenterRl.setOnClickListener(this);
		
		initFragments();
	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_patrol_tab:
			// Unlike the other tabs this one is guarded and does not set currentPageIndex itself;
			// when the page actually changes, onPageSelected sets it to 1. If patrol is already
			// current, nothing is redrawn.
			if (1 != currentPageIndex) {
				viewPager.setCurrentItem(0, false);
				resetTabs();
				tabImages[0].setImageResource(R.drawable.iv_patrol_select_iv);
				tabTexts[0].setTextColor(ContextCompat.getColor(context,
						R.color.app_color_blue));
			}
			break;
		case R.id.rl_meter_tab:
			
			// Runs with no guard, so tapping the meter tab while it is already selected just
			// redraws the same highlight.
			currentPageIndex = 2;
			viewPager.setCurrentItem(1, false);
			resetTabs();
			tabImages[1].setImageResource(R.drawable.iv_meter_select_iv);
			tabTexts[1].setTextColor(ContextCompat.getColor(context,
					R.color.app_color_blue));
			
			break;
		case R.id.rl_personal_center_tab:
			currentPageIndex = 3;
			viewPager.setCurrentItem(2, false);
			resetTabs();
			tabImages[2].setImageResource(R.drawable.iv_user_select_iv);
			tabTexts[2].setTextColor(ContextCompat.getColor(context,
					R.color.app_color_blue));
			break;
		default:
			break;
		}
	}

	/**
	 * Holds the pages in tab order; the adapter reads straight from this list, so getCount returns
	 * 3 once initFragments has run.
	 */
	List<Fragment> fragments = new ArrayList<Fragment>();
	
	private void initFragments() {
		PatrolFragment patrolFragment = new PatrolFragment();
		MeterFragment meterFragment = new MeterFragment();
		PersonalCenterFragment personalCenterFragment = new PersonalCenterFragment();
		
		fragments.add(patrolFragment);
		fragments.add(meterFragment);
		fragments.add(personalCenterFragment);

		adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int index) {
				return fragments.get(index);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		};

		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			// 页面切换后同步tab选中状态
			@Override
			public void onPageSelected(int position) {
				// Reads the pager's current item and maps the 0-based page to the 1-based
				// currentPageIndex; for example, swiping to page 1 sets it to 2 and highlights the
				// meter tab.
				int i = viewPager.getCurrentItem();
				switch (i) {
				case 0:
					currentPageIndex = 1;
					resetTabs();
					tabImages[0].setImageResource(R.drawable.iv_patrol_select_iv);
					tabTexts[0].setTextColor(ContextCompat.getColor(context,
							R.color.app_color_blue));
					break;
				case 1:
					currentPageIndex = 2;
					resetTabs();
					tabImages[1].setImageResource(R.drawable.iv_meter_select_iv);
					tabTexts[1].setTextColor(ContextCompat.getColor(context,
							R.color.app_color_blue));
					break;
				case 2:
					currentPageIndex = 3;
					resetTabs();
					tabImages[2].setImageResource(R.drawable.iv_user_select_iv);
					tabTexts[2].setTextColor(ContextCompat.getColor(context,
							R.color.app_color_blue));
					break;
				default:
					break;
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		
		Intent intent = getIntent();
		if (intent != null) {
			
			// Defaults to 1 when the extra is absent. Only 3 is handled: MyMessageReceiver sets
			// this extra from the push type, and 3 is its meter-task type, so opening a meter
			// notification starts on the meter tab while other values stay on patrol.
			int type = intent.getIntExtra("type", 1);
			switch (type) {
			case 3:
				currentPageIndex = 2;
				viewPager.setCurrentItem(1, false);
				resetTabs();
				tabImages[1].setImageResource(R.drawable.iv_meter_select_iv);
				tabTexts[1].setTextColor(ContextCompat.getColor(context,
						R.color.app_color_blue));
				break;

			default:
				break;
			}
		}
	
	}

	/**
	 * 恢复tab状态
	 */
	final void resetTabs() {
		// Puts all three tabs in their unselected icon and color; every selection path calls this
		// first and then highlights one tab.
		tabImages[0].setImageResource(R.drawable.iv_patrol_icon_iv);
		tabImages[1].setImageResource(R.drawable.iv_meter_icon_iv);
		tabImages[2].setImageResource(R.drawable.iv_user_icon_iv);
		
		tabTexts[0].setTextColor(ContextCompat.getColor(context,
				R.color.tab_unselect_color));
		tabTexts[1].setTextColor(ContextCompat.getColor(context,
				R.color.tab_unselect_color));
		tabTexts[2].setTextColor(ContextCompat.getColor(context,
				R.color.tab_unselect_color));
	}
	
	
    /**
     * 2秒内连续按两次返回键，关闭app
     */
	private int mBackKeyPressedTimes = 0;
	/**
	 * Starts at construction, so the first back press measures time since the activity was
	 * created; the press count still keeps that first press from exiting.
	 */
	private long firstTime = System.currentTimeMillis();
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mBackKeyPressedTimes++;
            // Time since the previous back press; firstTime then moves to now so the next press is
            // measured from this one.
            long lastTime = System.currentTimeMillis() - firstTime;
            firstTime = System.currentTimeMillis();
            // Example: the first press makes the count 1 and shows the toast; a second press 1500
            // ms later makes it 2 with lastTime 1500, so the app exits. Had that press come 3000
            // ms later, the else branch would set the count back to 1 and show the toast again.
            if (mBackKeyPressedTimes == 2 && lastTime <= 2000) {
                if (ToastUtil.toast != null) {
                    ToastUtil.cancelToast();
                }
                ActivityStack.getInstance().exitApp(getApplicationContext());
            } else {
                mBackKeyPressedTimes = 1;
                ToastUtil.showToast(getApplicationContext(), "再按一次退出程序");
            }
            // Consuming the key stops the default back handling from finishing the activity on a
            // single press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * No threadMode is given, so EventBus delivers this on the posting thread whatever the method
     * name says. Only which == 1000 finishes the activity.
     */
    @Subscribe
    public void onEventMainThread(EventClose event){
    	if(event == null){
    		return ;
    	}
    	if(event.getWhich() == 1000){
    		finish();
    	}
    }
    
    /**
     * 处理token失效
     * @param event
     */
    @Subscribe
    public void onEventMainThread(EventLoginInvalid event){
    	if(event == null){
    		return ;
    	}
    	
    	// Storing an empty token also makes MyMessageReceiver ignore later push messages, since it
    	// returns early when the token is empty.
    	if(event.isInvalid()){
    		if (ToastUtil.toast != null) {
                ToastUtil.cancelToast();
            }
    		PreferenceStore.putString("login_token", "");
    		PreferenceStore.putString("login_roleName", "");
    	}
    }
    
    
    
    /**
     * 上传设备码
     */
    private void uploadDeviceId(){
    	String deviceId = PreferenceStore.getString("device_id", "");
    	// No request is made until a device id has been stored; the token sent with it may be
    	// empty.
    	if(TextUtils.isEmpty(deviceId)){
    		return ;
    	}
    	Map<String, String> params = new HashMap<String, String>();
    	params.put("deviceId", deviceId);
    	params.put("token", PreferenceStore.getString("login_token", ""));
    	HttpClient.post(ApiUrls.deviceBindUrl, params, new HttpCallback<String>() {

			@Override
			public boolean onBefore(Request request, Context context) {
				// Reports whether a network is available; responses and errors are ignored, so a
				// failed bind is not retried here.
				return NetworkUtils.isNetworkAvailable(MainActivity.this.context);
			}

			@Override
			public void onResponse(String t) {
				
			}

			@Override
			public void onError(Request request, Exception e) {
				
			}
		}, context);
    }
    
    
    /**
     * 上传app启动信息
     */
    private void uploadAppInfo(){
    	DeviceInfo deviceInfo = new DeviceInfo(getApplicationContext());
    	Map<String, String> params = new HashMap<String, String>();
    	// Sends the fixed source value with the OS version, the stored token (possibly empty) and
    	// the app version.
    	params.put("source", "1");
    	params.put("sysVersion", deviceInfo.getSystemVersion());
    	params.put("token", PreferenceStore.getString("login_token", ""));
    	params.put("appVersion", AppUtils.getAppVersion(getApplicationContext()));
    	HttpClient.post(ApiUrls.appStartUrl, params, new HttpCallback<String>() {

			@Override
			public boolean onBefore(Request request, Context context) {
				return NetworkUtils.isNetworkAvailable(getApplicationContext());
			}

			@Override
			public void onResponse(String t) {
				
			}

			@Override
			public void onError(Request request, Exception e) {
				
			}
		}, getApplicationContext());
    }
}
