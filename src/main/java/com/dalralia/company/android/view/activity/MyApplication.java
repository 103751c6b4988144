/*
 * Sets up process-wide state when the app starts: the screen size, the shared instance, a network
 * helper, the Fresco image pipeline with custom caches, a local image helper, push messaging and
 * sharing keys. Static fields give other code the instance and the screen size. The instance also
 * keeps a list of activities, so exitApp can finish them before it ends the process.
 */
package com.dalralia.company.android.view.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.dalralia.company.android.constants.Constants;
import com.dalralia.company.android.network.NetWork;
import com.dalralia.company.android.service.MyPushIntentService;
import com.dalralia.company.android.tools.LocalImageHelper;
import com.umeng.message.PushAgent;
import com.umeng.socialize.PlatformConfig;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.AbstractXMPPConnection;

public class MyApplication extends Application {
    /**
     * Assigned in onCreate, so getContext returns null before then.
     */
    private static MyApplication instance;
    /**
     * Filled by setDeviceScreen at startup and not updated afterwards.
     */
    public static int screenWidth, screenHeigth;
    public NetWork netWork;
    public List<Activity> allActivity;
    public static AbstractXMPPConnection connection;

    public static MyApplication getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before instance is assigned. That works because it uses only this object's
        // resources.
        setDeviceScreen();
        instance = this;
        allActivity = new ArrayList<>();
        netWork = new NetWork(this);
        // Fresco must be initialized before any drawee view is inflated, and Application.onCreate
        // runs before any activity.
        initFresco();
        LocalImageHelper.init(this);
        //友盟推送
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();
        // Push messages are delivered to MyPushIntentService.
        mPushAgent.setPushIntentServiceClass(MyPushIntentService.class);
        initShare();
    }


    /**
     * Fresco初始化
     */
    private void initFresco() {
        ImagePipelineConfig configureCaches = configureCaches();
        Fresco.initialize(this, configureCaches);
    }


    /**
     * 友盟初始化分享配置
     */
    private void initShare() {
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
    }


    /**
     * 通过配置Config来初始化CacheConfig
     */
    private ImagePipelineConfig configureCaches() {
        int MAX_HEAP_SIZE = Constants.MAX_MEMORY_CACHE_SIZE;
        // Both the total size and the eviction queue size come from
        // Constants.MAX_MEMORY_CACHE_SIZE. The count limits and the single-image size are
        // Integer.MAX_VALUE, so only the byte totals restrict the cache.
        int MAX_MEMORY_CACHE_SIZE = Constants.MAX_MEMORY_CACHE_SIZE;
        final MemoryCacheParams bitmapCacheParams = new MemoryCacheParams(MAX_HEAP_SIZE,                    //内存缓存中总图片的最大大小,以字节为单位。
                Integer.MAX_VALUE,                              //内存缓存中图片的最大数量。
                MAX_MEMORY_CACHE_SIZE,                          //内存缓存中准备清除但尚未被删除的总图片的最大大小,以字节为单位。
                Integer.MAX_VALUE,                              //内存缓存中准备清除的总图片的最大数量。
                Integer.MAX_VALUE);                             //内存缓存中单个图片的最大大小。

        // Returns the same params object on every call, so the limits stay fixed for the life of
        // the process.
        Supplier<MemoryCacheParams> mSupplierMemoryCacheParams = new Supplier<MemoryCacheParams>() {
            @Override
            public MemoryCacheParams get() {
                return bitmapCacheParams;
            }
        };
        // The cache lives under the external storage root in the "meeting" folder. Sizes are 200
        // MiB normally, 100 MiB on low disk space and 80 MiB on very low disk space.
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(this)
                .setBaseDirectoryPath(Environment.getExternalStorageDirectory().getAbsoluteFile())//缓存图片基路径
                .setBaseDirectoryName(Constants.IMAGE_PIPELINE_CACHE_DIR)//文件夹名
                .setMaxCacheSize(Constants.MAX_DISK_CACHE_SIZE)//默认缓存的最大大小。
                .setMaxCacheSizeOnLowDiskSpace(Constants.MAX_DISK_CACHE_LOW_SIZE)//缓存的最大大小,使用设备时低磁盘空间。
                .setMaxCacheSizeOnVeryLowDiskSpace(Constants.MAX_DISK_CACHE_VERYLOW_SIZE)//缓存的最大大小,当设备极低磁盘空间
                .build();
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setBitmapMemoryCacheParamsSupplier(mSupplierMemoryCacheParams)
                .setMainDiskCacheConfig(diskCacheConfig)
                .build();
        return config;
    }


    /**
     * 退出应用
     */
    public void exitApp() {
        // Finishes each activity in allActivity in list order, then System.exit(0) ends the
        // process.
        for (int i = 0; i < allActivity.size(); i++) {
            allActivity.get(i).finish();
        }
        System.exit(0);
    }

    /**
     * 获得屏幕尺寸
     */
    public void setDeviceScreen() {
        // Values are in pixels for the orientation at application start.
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        screenWidth = displaymetrics.widthPixels;
        screenHeigth = displaymetrics.heightPixels;

    }


    /**
     * 程序是否在运行的任务中
     */
    public boolean isAppRunning() {
        // Uses the static instance rather than this. It examines at most 100 running tasks and
        // returns true on the first one whose top or base activity belongs to the package name
        // below.
        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        String MY_PKG_NAME = "com.dalralia.company.android";
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals(MY_PKG_NAME) ||
                    info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
                return true;
            }
        }
        return false;
    }
}
