// Stand-in for the Alibaba Cloud push SDK's PushServiceFactory (the real SDK cannot be had here).
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {

    private static CloudPushService service;

    /**
     * The context is ignored and only a fresh service is made, while the real SDK uses the context
     * to set up push.
     */
    public static void init(Context context) {
        service = new CloudPushService();
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }
}
