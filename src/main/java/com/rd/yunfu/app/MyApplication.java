/*
 * Application object for process-wide state: a single `ThreadPool`, a login flag, several public
 * counters and flags, a crash handler and the image-loader setup. `onCreate` stores the instance,
 * creates the pool, installs `CrashHandler` and configures `ImageLoader` before any activity uses
 * them.
 */
package com.rd.yunfu.app;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.rd.yunfu.util.BitmapUtils;
import com.rd.yunfu.util.CrashHandler;
import com.rd.yunfu.util.ThreadPool;

import java.io.File;

public class MyApplication extends Application {
    /**
     * Assigned in `onCreate`. Until then `getInstance` builds a plain object with `new`, and that
     * object has no thread pool.
     */
    private static MyApplication mInstance;
    private ThreadPool mThreadPool; // Global thread pool
    /**
     * Starts false in every new process. The cancel path of `MessageAct`'s log-in dialog sets it
     * back to false.
     */
    private boolean mIsLogin = false; // Global login state
    public int homeCount = 0;
    public int time = 0;
    public int isSeccess = 0;
    public int isApplication = 0;

    public static int name_state = 0;

    public CrashHandler crashHandler;

    public static MyApplication getInstance() {
        if (mInstance == null) {
            mInstance = new MyApplication();
        }

        return mInstance;
    }

    public boolean isStartedGuideView = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        isApplication = 1;

        if (mThreadPool == null) {
            mThreadPool = new ThreadPool();
        }

        crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);

        MyApplication.initImageLoader(getApplicationContext());// 初始化
    }

    public ThreadPool getThreadPool() {
        return mThreadPool;
    }

    public boolean getIsLogin() {
        return mIsLogin;
    }

    public void setIsLogin(boolean status) {
        mIsLogin = status;
    }

    /**
     * 初始化ImageLoader
     * 
     * @param context
     */
    public static void initImageLoader(Context context) {

        // Image loading runs at two levels below normal thread priority and keeps only one size of
        // each image in memory. Disk files go under `BitmapUtils.APP_IMAGE_CATCHE` and are named
        // by MD5. LIFO order loads the most recently requested images first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory().discCacheSize(50 * 1024 * 1024) // 50 Mb
                .discCache(
                        new UnlimitedDiscCache(new File(
                                BitmapUtils.APP_IMAGE_CATCHE)))
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();

        // 全局初始化此配置
        ImageLoader.getInstance().init(config);

    }

}
