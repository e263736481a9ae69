/*
 * Static route registry: init keeps the application context and lets a RouteTable fill the shared
 * url-to-Activity map, and it must run before Router.build reads either field.
 */
package com.library.router;

import android.app.Activity;
import android.content.Context;

import com.library.router.callback.RouteTable;

import java.util.HashMap;
import java.util.Map;

/**
 * 路由初始化：保存应用Context和路由表
 */
public class PageRouter {

    static Context context;
    static final Map<String, Class<? extends Activity>> routes = new HashMap<>();

    public static void init(Context appContext, RouteTable routeTable) {
        context = appContext.getApplicationContext();
        routeTable.initRouteTable(routes);
    }
}
