/*
 * Builds the server endpoint strings the app calls. Each one is the host read from preferences
 * under the key "host" plus a fixed path, and all of them are computed once, when the class is
 * first initialized.
 */
package com.calberix.yrp.api;

import com.library.prefs.PreferenceStore;

public class ApiUrls {

    /**
     * Java runs static initializers in textual order, so the static block replaces this default
     * before any URL constant below is built. If the block were moved below the constants, every
     * URL would begin with the empty string.
     */
    public static String host = "";

    static {
        // Read once per process; e.g. a stored host "h" gives loginUrl "h/User/goLogin".
        // Reassigning host later does not change the final URLs, which keep the value they were
        // built with.
        host = PreferenceStore.getString("host", "");
    }

    // 登录
    public static final String loginUrl = host + "/User/goLogin";
    // 退出登录
    public static final String logoutUrl = host + "/User/logout";
    // 修改密码
    public static final String changePasswordUrl = host + "/User/chpwd";
    // 智能抄表租户信息
    public static final String companyListUrl = host + "/Meter/companyList";
    // 智能抄表详细信息
    public static final String meterDetailUrl = host + "/Meter/detail";
    // 智能抄表抄详情
    public static final String meterRecordDetailUrl = host + "/Meter/recordDetail";
    // 智能抄表数据保存
    public static final String meterSaveUrl = host + "/Meter/meterSave";
    // 巡更任务列表
    public static final String patrolMissionListUrl = host + "/Patrol/missionList";
    // 巡更任务记录
    public static final String patrolRecordUrl = host + "/patrol/record";
    // 巡更任务详情
    public static final String patrolDetailUrl = host + "/Patrol/detail";
    // 巡更任务点列表
    public static final String patrolTargetListUrl = host + "/Patrol/targetList";
    // 巡更任务项列表
    public static final String patrolItemListUrl = host + "/Patrol/itemList";
    // 巡更任务日志
    public static final String patrolMissionLogUrl = host + "/Patrol/missionLog";
    // 巡更任务项保存
    public static final String patrolItemSaveUrl = host + "/Patrol/itemSave";
    // 巡更任务点签到
    public static final String patrolTargetLogUrl = host + "/Patrol/targetLog";
    // 巡更任务项详情
    public static final String patrolItemDetailUrl = host + "/Patrol/itemDetail";
    // 启动程序上报
    public static final String appStartUrl = host + "/Count/appStart";
    // 绑定推送信息-提交设备号
    public static final String deviceBindUrl = host + "/User/deviceBind";
}
