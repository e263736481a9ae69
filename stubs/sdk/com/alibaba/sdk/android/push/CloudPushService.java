// Stand-in for the Alibaba Cloud push SDK's CloudPushService: the device id is made on the device
// (a UUID kept in the app's SharedPreferences); messages arrive as broadcasts to MessageReceiver.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class CloudPushService {

    private String deviceId;

    public void register(Context context, final CommonCallback callback) {
        SharedPreferences sp = context.getSharedPreferences("push_channel", Context.MODE_PRIVATE);
        deviceId = sp.getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("device_id", deviceId).apply();
        }
        // 与真实SDK一样异步回调
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess("success");
            }
        });
    }

    public String getDeviceId() {
        return deviceId;
    }
}
