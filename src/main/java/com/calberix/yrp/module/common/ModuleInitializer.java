/*
 * Single setup hook for modules; it passes the given context to StoreUtils.init.
 */
package com.calberix.yrp.module.common;

import android.content.Context;

import com.library.util.StoreUtils;

/**
 * 各模块需要的初始化
 */
public class ModuleInitializer {

    public static void init(Context context) {
        // 抄表读数暂存
        StoreUtils.init(context);
    }
}
