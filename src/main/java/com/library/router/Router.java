/*
 * Resolves an exact url key from PageRouter's map into an ActivityRoute bound to the application
 * context.
 */
package com.library.router;

import com.library.router.route.ActivityRoute;

public class Router {

    /**
     * 按url取得路由，如 "activity://login"
     */
    public static ActivityRoute build(String url) {
        return new ActivityRoute(PageRouter.context, PageRouter.routes.get(url));
    }
}
