/*
 * Reports the device's Android release string, read from Build.VERSION.RELEASE on each call.
 */
package com.library.device;

import android.content.Context;
import android.os.Build;

/**
 * 设备信息
 */
public class DeviceInfo {

    public DeviceInfo(Context context) {
    }

    /**
     * 系统版本，如 "9"
     */
    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
