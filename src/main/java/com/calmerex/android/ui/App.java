/*
 * Sets up process-wide services at startup: it registers the three data classes as AVObject
 * subclasses, starts the cloud SDK with crash reporting, and configures the shared image loader.
 * It also holds three static slots that the list and edit screens use to hand a chosen or edited
 * object back to the screen that started them, instead of putting it in the result Intent.
 */
package com.calmerex.android.ui;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.calmerex.android.data.module.CarInfo;
import com.calmerex.android.data.module.OrderInfo;
import com.calmerex.android.data.module.PlaceInfo;

public class App extends Application {

    /**
     * The sender sets a slot just before it finishes with RESULT_OK, and the receiver reads it and
     * resets it to null in onActivityResult. There is one slot per type for the whole process, so
     * only one hand-back per type can be in flight at a time.
     */
    public static OrderInfo passedBackOrderInfo = null;
    public static CarInfo passedBackCarInfo = null;
    public static PlaceInfo passedBackPlaceInfo = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // 注册 AVObject 子类
        AVObject.registerSubclass(CarInfo.class);
        AVObject.registerSubclass(PlaceInfo.class);
        AVObject.registerSubclass(OrderInfo.class);

        //avos初始化
        AVOSCloud.initialize(this, "YOUR_APP_ID", "YOUR_APP_KEY");
        //崩溃报告
        AVAnalytics.enableCrashReport(this, true);
        //sdk的log
        AVOSCloud.setDebugLogEnabled(false);

        //image loader init
        initImageLoader(getApplicationContext());
    }

    public static void initImageLoader(Context context) {

        // The cache gets one sixteenth of the app's memory class, with a floor of 2 MiB. For
        // example, a memory class of 64 gives 64 / 16 = 4, so 4 MiB. A memory class of 24 gives 1,
        // which is below 2, so 2 MiB. Before Eclair, getMemoryClass is not available, so the floor
        // is used.
        int memoryCacheSize;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            if(memClass/16>=2){
                memoryCacheSize = (memClass / 16) * 1024 * 1024;
            }else{
                memoryCacheSize = 2 * 1024 * 1024;
            }
        } else {
            memoryCacheSize = 2 * 1024 * 1024;
        }

        //Creates configuration for ImageLoader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(6)
                .memoryCacheSize(memoryCacheSize)
                .memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .build();
        // Configures the global singleton. BaseActivity calls this method again when the singleton
        // reports that it is not yet initialized.
        ImageLoader.getInstance().init(config);
    }
}
