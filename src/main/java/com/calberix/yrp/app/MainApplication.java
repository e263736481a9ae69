/*
 * Sets up process-wide services at startup: push registration, the page route table, module init,
 * image loading, preferences and the file cache, speech, crash handling and logging, then an
 * activity lifecycle tracker. onCreate runs these in a fixed sequence and then publishes the
 * instance in a static field, which getActivityStack reads. Base activities therefore can only ask
 * for the tracker after onCreate has finished. When push registration succeeds, the callback
 * stores the device id in preferences.
 */
package com.calberix.yrp.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;
import com.calberix.yrp.module.authentication.LoginActivity;
import com.calberix.yrp.module.business.meter.MeterActivity;
import com.calberix.yrp.module.business.meter.MeterTenantActivity;
import com.calberix.yrp.module.business.patrol.PatrolActivity;
import com.calberix.yrp.module.business.patrol.PatrolDetailsActivity;
import com.calberix.yrp.module.business.patrol.PatrolListActivity;
import com.calberix.yrp.module.business.patrol.records.PatrolBrowseActivity;
import com.calberix.yrp.module.business.patrol.records.PatrolRecordDetailsActivity;
import com.calberix.yrp.module.business.patrol.records.PatrolRecordsActivity;
import com.calberix.yrp.module.business.patrol.records.PatrolRecordsListActivity;
import com.calberix.yrp.module.business.personalcenter.AboutUSActivity;
import com.calberix.yrp.module.business.personalcenter.AboutYRPActivity;
import com.calberix.yrp.module.business.personalcenter.ServicesActivity;
import com.calberix.yrp.module.business.personalcenter.UpdatePasswordActivity;
import com.calberix.yrp.module.common.ModuleInitializer;
import com.calberix.yrp.module.main.MainActivity;
import com.calberix.yrp.util.ActivityStack;
import com.calberix.yrp.wrapper.cache.CacheUtils;
import com.iflytek.cloud.SpeechUtility;
import com.library.crash.CrashHandler;
import com.library.crash.CrashListener;
import com.library.prefs.PreferenceBuilder;
import com.library.prefs.PreferenceStore;
import com.library.router.PageRouter;
import com.library.router.callback.RouteTable;
import com.library.slideback.ActivityTracker;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.Map;

public class MainApplication extends Application {

    /**
     * Null until near the end of onCreate.
     */
    private static MainApplication instance;

    /**
     * Receives lifecycle callbacks for each activity; the slide-back base activities pass it to
     * SlideBackInstaller.attach.
     */
    private ActivityTracker activityStack;

    @Override
    public void onCreate() {
        super.onCreate();

        initPush(this);
        initRouter();
        ModuleInitializer.init(getApplicationContext());
        initImageLoader(getApplicationContext());
        initFileCache();
        initSpeech();
        initLogger();

        activityStack = new ActivityTracker();

        registerActivityLifecycleCallbacks(activityStack);

        // Assigned only after activityStack has been created and registered, so getActivityStack
        // never hands back an unregistered tracker.
        instance = this;
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    /**
     * Throws NullPointerException if called before onCreate has assigned instance.
     */
    public static ActivityTracker getActivityStack() {
        return instance.activityStack;
    }

    private void initRouter() {
        // Registers each route string with its activity class in the table given to PageRouter.
        // Keys must stay unique, because a second put with the same key replaces the first in a
        // Map.
        PageRouter.init(getApplicationContext(), new RouteTable() {
            @Override
            public void initRouteTable(Map<String, Class<? extends Activity>> map) {
                map.put("activity://login", LoginActivity.class);
                map.put("activity://main", MainActivity.class);
                map.put("activity://update_password", UpdatePasswordActivity.class);
                map.put("activity://about", AboutYRPActivity.class);
                map.put("activity://about_us", AboutUSActivity.class);
                map.put("activity://services", ServicesActivity.class);
                map.put("activity://patrol_records", PatrolRecordsActivity.class);
                map.put("activity://patrol_records_details", PatrolRecordDetailsActivity.class);
                map.put("activity://patrol_list_records", PatrolRecordsListActivity.class);
                map.put("activity://patrol_list", PatrolListActivity.class);
                map.put("activity://patrol", PatrolActivity.class);
                map.put("activity://patrol_browse", PatrolBrowseActivity.class);
                map.put("activity://patrol_details", PatrolDetailsActivity.class);
                map.put("activity://meter", MeterActivity.class);
                map.put("activity://meter_tenant", MeterTenantActivity.class);
            }
        });
    }

    private void initImageLoader(Context context) {
        // Creates or reuses the app's own image cache folder under this relative path.
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "Acmeco-yrp-employee/Cache");

        // Loads images on three threads and caps the memory cache at 2 * 1024 * 1024 = 2,097,152
        // bytes, evicting the least frequently used bitmaps. LIFO means the most recently queued
        // image loads first. Connections time out after 5000 ms and reads after 30000 ms. Only one
        // decoded size per image is kept in memory, and disk files are named by an MD5 hash.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .imageDownloader(new BaseImageDownloader(context, 5000, 30000))
                .build();

        // Must run before any other ImageLoader use, because the library throws if it is used
        // without a configuration.
        ImageLoader.getInstance().init(config);
    }

    private void initSpeech() {
        SpeechUtility.createUtility(getApplicationContext(), "appid=YOUR_IFLYTEK_APP_ID");
    }

    private void initPush(Context context) {
        /**
         * 初始化推送通道
         */
        PushServiceFactory.init(context);

        // Declared final so the anonymous callback can read the device id from it.
        final CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();

        cloudPushService.register(context, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("Init", "init cloudchannel success");
                // The id is saved only on success; on failure the key keeps whatever it held
                // before.
                PreferenceStore.putString("device_id", cloudPushService.getDeviceId());
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e("Init", "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

    /**
     * 配置缓存目录
     */
    private void initFileCache() {
        // Configures a private, unencrypted preferences file named Acmeco-yrp-employee.
        new PreferenceBuilder()
                .setContext(this)
                .setMode(Context.MODE_PRIVATE)
                .setPrefsName("Acmeco-yrp-employee")
                .setUseDefaultSharedPreference(false)
                .setVersion(-1)
                .setEncrypt(false)
                .setEncryptKey("")
                .build();

        // The path is built under external storage; mkdirs also creates any missing parent
        // folders.
        File cacheDir = new File(Environment.getExternalStorageDirectory().toString() + File.separator + "Acmeco-yrp/mission");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // Receives the path of the folder prepared just above.
        CacheUtils.init("CACHE", 10 * 1024, cacheDir.toString());

    }

    /**
     * 日志引擎
     */
    private void initLogger() {
        // On an uncaught crash, shows a short notice ("Sorry, the app is about to close!") on the
        // crashing activity and then hands that activity to ActivityStack.exitApp.
        CrashHandler.install(this, new CrashListener() {
            @Override
            public void onCrash(Throwable throwable, Activity activity) {
                Toast.makeText(activity, "抱歉，应用即将关闭！", Toast.LENGTH_SHORT).show();

                ActivityStack.getInstance().exitApp(activity);
            }
        });
        // LogLevel.NONE suppresses all Logger output, so the method count and offset only take
        // effect if the level is raised.
        Logger.init("Acmeco-yrp-employee")
                .methodCount(3)
                .hideThreadInfo()
                .logLevel(LogLevel.NONE)
                .methodOffset(2);
    }

}
