/*
 * Handles push SDK callbacks: notification arrival, opening and removal are only logged, while
 * custom messages drive the app. onMessage needs a stored login token and non-empty content. It
 * parses the content as a BasePush and posts an EventRefresh that MainActivity routes to the
 * patrol or meter page. It then speaks the text through TtsPlayer and shows a system notification
 * that opens MainActivity with the push type as the "type" extra.
 */
package com.calberix.yrp.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.calberix.yrp.R;
import com.calberix.yrp.event.EventRefresh;
import com.calberix.yrp.model.BasePush;
import com.calberix.yrp.module.main.MainActivity;
import com.calberix.yrp.util.DateUtil;
import com.calberix.yrp.wrapper.voice.TtsPlayer;
import com.google.gson.Gson;
import com.library.prefs.PreferenceStore;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * 自定义消息接收
 *
 */
public class MyMessageReceiver extends MessageReceiver {

	/**
	 * Created on the first message that reaches playback and reused for later messages handled by
	 * this receiver instance.
	 */
	private TtsPlayer voicePlayer;

	/**
	 * 系统消息通知回调函数
	 * @param title - 消息标题
	 * @param summary - 消息摘要
	 * @param extraMap - 传入的Map
	 * */
	@Override
	public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
		if (extraMap != null) {
			Set<Entry<String, String>> entrys = extraMap.entrySet();
			for (Entry<String, String> entry : entrys) {
				Log.d("receiver","@Get diy param : Key=" + entry.getKey() + " , Value=" + entry.getValue());
			}
		} else {
			Log.d("receiver","@收到通知 && 自定义消息为空");
		}
		Log.d("receiver","收到一条推送通知 ： " + title);
	}
	
	/**
	 * 消息接收处理 
	 * */
	@Override
	public void onMessage(Context context, CPushMessage cPushMessage) {
		// Read first because messages are ignored while the stored token is empty; MainActivity
		// empties this key when it gets an EventLoginInvalid event that reports the login as
		// invalid.
		String token = PreferenceStore.getString("login_token", "");
		try {
			Log.d("receiver","收到一条推送消息 ： " + cPushMessage.getContent());
		} catch (Exception e) {
			Log.d("receiver",e.toString());
		}
		if(TextUtils.isEmpty(token)){
			return ;
		} else if(TextUtils.isEmpty(cPushMessage.getContent())){
			return ;
		}
		// Everything below reads getMsg() of the parsed object; its type chooses the request code,
		// the text and which refresh event is posted.
		BasePush mBasePush = new Gson().fromJson(cPushMessage.getContent(), BasePush.class);
		Intent intents = new Intent();
		intents.setClass(context, MainActivity.class);
		intents.putExtra("type", mBasePush.getMsg().getType());
		// Using the type as request code gives one PendingIntent per type; with
		// FLAG_UPDATE_CURRENT a newer push of the same type replaces the extras of the earlier
		// one.
		PendingIntent mIntents = PendingIntent.getActivity(context, mBasePush.getMsg().getType(), intents, PendingIntent.FLAG_UPDATE_CURRENT);
		String content = "";
		//1-巡防任务;2-巡防跟进任务;3-抄表任务
		switch (mBasePush.getMsg().getType()) {
			case 1:
				// work_time is compared in seconds. Example: now at 5000 s and work_time 4000 s
				// means the task has already started, so the message is dropped with no event,
				// voice or notification.
				if(System.currentTimeMillis() / 1000 > mBasePush.getMsg().getWork_time()){
					return ;
				}
				content = "您有一项新的巡防任务，即将在" + DateUtil.formatTime(mBasePush.getMsg().getWork_time()+"") + "开始";
				// 2101 makes MainActivity send a refresh message to the patrol page's handler;
				// 2100 below does the same for the meter page.
				EventBus.getDefault().post(new EventRefresh(2101));
				break;
			case 2:
				if(System.currentTimeMillis() / 1000 > mBasePush.getMsg().getWork_time()){
					return ;
				}
				content = "您有一项新的巡防跟进任务，即将在" + DateUtil.formatTime(mBasePush.getMsg().getWork_time()+"") + "开始";
				EventBus.getDefault().post(new EventRefresh(2101));
				break;
			case 3:
				content = "您有一项新的水电抄表任务";
				EventBus.getDefault().post(new EventRefresh(2100));
				break;
			default:
				// Unknown types still get voice and a notification, but post no refresh event.
				content = "你有新的任务";
				break;
		}
		if(!TextUtils.isEmpty(token)){
			if(voicePlayer == null){
				voicePlayer = TtsPlayer.getInstance(context);
				voicePlayer.init();
			}
			voicePlayer.play(content);
		}
		showNotification(context, mIntents, content);
	}
	
	public void showNotification(Context context, PendingIntent pendingIntent, String content) {
		NotificationCompat.Builder builder = null;
		// A random id on each call makes each push add a separate notification instead of
		// replacing the previous one.
		int notifyId = new Random().nextInt();
		NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
		style.setBigContentTitle(context.getString(R.string.app_name));
		builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.logo_yrp_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.push_yrp_icon))
                .setAutoCancel(true)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(content)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentIntent(pendingIntent)
                .setStyle(style);
        // Priority and category are set only on API levels that have them; maximum priority, the
        // alarm category and DEFAULT_ALL sound, vibration and lights raise how prominently the
        // alert is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        	builder.setPriority(NotificationCompat.PRIORITY_MAX);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	builder.setCategory(NotificationCompat.CATEGORY_ALARM);
        }
        //获取通知管理器
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notifyId, builder.build());
	}
	
	/** 通知打开回调
	 * @param title - 消息标题
	 * @param summary - 消息摘要
	 * @param extraMap - 传入的Map
	 * */
	@Override
	public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
		Log.d("receiver","onNotificationOpened ：  : " + title + " : " + summary + " : " + extraMap);
	}
	
	/** 通知删除回调
	 * @param messageId - 消息ID
	 * */
	@Override
	public void onNotificationRemoved(Context context, String messageId) {
		Log.d("receiver","onNotificationRemoved ： " + messageId);
	}

}
