/*
 * Application class that sets up third-party SDKs once per process and exposes a static instance
 * and context. onCreate first records the application context and returns early in the TCMS
 * service process. In the main process it initialises Vitamio, the image loader and the WeChat
 * API, JPush, the device token, social login keys and a default uncaught-exception handler.
 * Activity bookkeeping is delegated to AppManager.
 */
package com.galdeto.bbyclient;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.StrictMode;
import android.support.multidex.MultiDexApplication;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.wxlib.util.SysUtil;
import com.galdeto.bbyclient.common.AppException;
import com.galdeto.bbyclient.common.AppManager;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.Tool;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.PlatformConfig;

import io.vov.vitamio.Vitamio;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends MultiDexApplication {
    public static final String WX_PAY_APP_ID = "YOUR_WX_PAY_APP_ID";
public static final String NAMESPACE="bbyclient";
    public static String APP_KEY = "YOUR_APP_KEY";



    public static String tokenId;
    /**
     * Assigned only inside getInstance.
     */
    private static MyApplication application;
    /**
     * Filled in mustRunFirstInsideApplicationOnCreate before the process check, so getContext
     * works in the TCMS process too; it is null before onCreate.
     */
    private static Context sContext;

    public final static String EZ_APP_KEY = "YOUR_EZ_APP_KEY";

    /**
     * Creates an instance with new on first call; the methods the base activities call on it only
     * forward to AppManager.
     */
    public static MyApplication getInstance() {
        if (application == null) {
            application = new MyApplication();
        }
        return application;
    }

    public static Context getContext() {
        return sContext;
    }

    public void onCreate() {
        super.onCreate();
        // Everything below runs only outside the TCMS service process.
        if(mustRunFirstInsideApplicationOnCreate()){
            return ;
        }
        Vitamio.isInitialized(getApplicationContext());
        init();

        /*加入极光*/
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        // The static tokenId is set only here, so it stays null in the TCMS process and before
        // onCreate.
        tokenId = Tool.getDeviceInfoUnicode();

        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setWeixin("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");

        // Installs AppException's handler as the default for every thread that has no handler of
        // its own.
        registerUncaughtExceptionHandler();


        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

    }
    private void registerUncaughtExceptionHandler() {
        // 处理UnCaughtException命令

        Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
    }
    private void init() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.moren); //加载时候
        builder.showImageForEmptyUri(R.drawable.moren); //uri为空
        builder.showImageOnFail(R.drawable.moren); //加载失败
        // Per-image defaults keep memory caching off and disk caching on. RGB_565 stores 2 bytes
        // per pixel instead of the 4 used by ARGB_8888, halving decoded bitmap size.
        builder.cacheInMemory(false);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);//565
        builder.imageScaleType(ImageScaleType.EXACTLY);
        ImageLoaderConfiguration.Builder builders = new ImageLoaderConfiguration.Builder(this);
        builders.threadPriority(3); // default
        builders.denyCacheImageMultipleSizesInMemory();
        builders.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 2 * 1024 * 1024 = 2,097,152 bytes of memory cache and 50 * 1024 * 1024 = 52,428,800
        // bytes on disk; with LIFO, the most recently queued load runs first.
        builders.memoryCacheSize(2 * 1024 * 1024);
        builders.diskCacheSize(50 * 1024 * 1024);
        builders.tasksProcessingOrder(QueueProcessingType.LIFO);
        builders.defaultDisplayImageOptions(builder.build());
        ImageLoader.getInstance().init(builders.build());
        Log.init(false);
        rgsWxPay();
    }

    /**
     * Registers the app id with the WeChat SDK; init calls it on each main-process start.
     */
    private void rgsWxPay() {
        IWXAPI api = WXAPIFactory.createWXAPI(getApplicationContext(), null);
        api.registerApp("YOUR_WX_APP_ID");
    }

    private final ArrayList<Activity> activities = new ArrayList<>();
    private List<Activity> list = activities;

    /**
     * Both methods forward to AppManager, so the activity list lives there; removeActivity calls
     * finishActivity on the given activity.
     */
    public void addActivity(Activity activity) {
        AppManager.getAppManager().addActivity(activity);
    }

    public void removeActivity(Activity activity) {
        AppManager.getAppManager().finishActivity(activity);
    }

    public void exit() {
        // Passes the application itself as the context to AppExit.
        AppManager.getAppManager().AppExit(this);
    }

    /**
     * 在 TCMS 服务进程中返回 true,此时跳过其余初始化
     */
    private boolean mustRunFirstInsideApplicationOnCreate(){
        // SysUtil receives the application before isTCMSServiceProcess is asked, and sContext is
        // set here so it exists in every process.
        SysUtil.setApplication(this);
        sContext = getApplicationContext();
        return SysUtil.isTCMSServiceProcess(sContext);
    }
}
