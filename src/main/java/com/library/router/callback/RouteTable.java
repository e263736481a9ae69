/*
 * Implemented by the app to put url-to-Activity entries into PageRouter's map during init.
 */
package com.library.router.callback;

import android.app.Activity;

import java.util.Map;

/**
 * 路由表：url -> Activity
 */
public interface RouteTable {

    void initRouteTable(Map<String, Class<? extends Activity>> map);
}
