/*
 * Sets up process-wide state when the app starts: it initialises xUtils and AppConfig, decides
 * from a stored flag whether to register for push, records the current screen brightness, and
 * builds the external storage paths that other code reads from the public static fields. The push
 * outcome comes back later through pushHandler, which rewrites the same preference key, so the
 * stored flag follows the last reported registration result. packageName must be assigned before
 * initStorageDirs runs because every path embeds it. The reader callback is a single slot shared
 * through the application object.
 */
package com.eldero.android.product.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.eldero.android.platform.config.AppConfig;
import com.eldero.android.platform.utils.ClickUtils;
import com.eldero.android.platform.utils.PrefsUtils;
import com.eldero.android.product.application.control.receiver.PushRegistrar;
import com.eldero.android.product.base.jssdk.ElderoJSSDK;
import com.eldero.android.product.base.reader.control.fragment.ReaderControl;

import java.io.File;

import org.xutils.x;

public class MyApplication extends Application {
    
    private static MyApplication instance = null;
    private static boolean pushEnabled;
    
    public static Context appContext;
    public static String downloadDir;
    public static String zipDir;
    public static String offlineDir;
    public static String packageName;
    public static String readerLoadDir;
    
    private SharedPreferences preferences;
    private Handler pushHandler;
    
    // 阅读器加载回调
    private ReaderControl.ReaderListener readerCallback = null;
    
    @Override
    public void onCreate() {
        super.onCreate();
        // xUtils is initialised before anything else in the process can issue x.http() or
        // x.image() requests.
        x.Ext.init(this);
        x.Ext.setDebug(false);
        
        appContext = getApplicationContext();
        AppConfig.init(getPackageName(), appContext);
        instance = this;
        // 是否打开推送功能
        preferences = appContext.getSharedPreferences("config_info",
                Context.MODE_PRIVATE);
        // pushEnabled holds the value left by the previous run (true when never stored).
        // Registration is decided from this value.
        pushEnabled = preferences.getBoolean("issetting_pushopen", true);
        // Created on the main thread inside onCreate, so handleMessage runs there; what 0 stores
        // the push flag as true and any other value stores false, so the next launch registers
        // only if this attempt reported 0.
        pushHandler = new Handler() {
            
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    preferences.edit().putBoolean("issetting_pushopen", true).commit();
                } else {
                    preferences.edit().putBoolean("issetting_pushopen", false).commit();
                }
            }
        };
        
        // 初始化
        preferences.edit().putBoolean("issetting_pushopen", pushEnabled).commit();
        if (pushEnabled) {
            new PushRegistrar(pushHandler, appContext);
            PushRegistrar.register();
        }
        // Brightness is re-read from the system on every start and night mode is reset to off,
        // overwriting whatever was saved before.
        int systemBrightness = ClickUtils.getScreenBrightness(appContext);
        PrefsUtils.put(appContext, "brightnessvalue", systemBrightness);
        PrefsUtils.put(appContext, "brightnessnight", false);
        // Must precede initStorageDirs, whose paths embed packageName; calling that method earlier
        // would build paths containing the text null.
        packageName = appContext.getPackageName();
        initStorageDirs();
        initJssdk();
    }
    
    //初始化JSSDK
    public static void initJssdk() {
    	ElderoJSSDK.initJSSDK(appContext);
    }
    
    /**
     * 初始化多个存储路径
     */
    public static void initStorageDirs() {
        try {
            // If reading the external storage root throws, fixed /mnt/sdcard paths are used
            // instead; either way downloadDir and zipDir sit under offlineDir, e.g.
            // .../offline/download/ and .../offline/zip/.
            offlineDir = Environment.getExternalStorageDirectory()
                    + "/Android/data/" + packageName + "/offline";
            readerLoadDir = Environment.getExternalStorageDirectory()
                    + "/Android/data/" + packageName + "/readerload/";
        } catch (Exception e) {
            e.printStackTrace();
            offlineDir = "/mnt/sdcard/Android/data/" + packageName + "/offline";
            readerLoadDir = "/mnt/sdcard/Android/data/" + packageName + "/readerload/";
        }
        downloadDir = offlineDir + "/download/";
        zipDir = offlineDir + "/zip/";
        // mkdirs also creates missing parents, so offlineDir itself comes into being along with
        // its download subfolder.
        File downloadDirFile = new File(downloadDir);
        if (!downloadDirFile.exists()) {
            downloadDirFile.mkdirs();
        }
        File zipDirFile = new File(zipDir);
        if (!zipDirFile.exists()) {
            zipDirFile.mkdirs();
        }
        File readerLoadDirFile = new File(readerLoadDir);
        if (!readerLoadDirFile.exists()) {
            readerLoadDirFile.mkdirs();
        }
    }
    
    // 设置阅读器加载回调接口
    public void setReaderCallback(ReaderControl.ReaderListener readerListener) {
        // Replaces any earlier listener; only one reader callback is held at a time.
        readerCallback = readerListener;
    }
    
    // 获取阅读器加载回调接口
    public ReaderControl.ReaderListener getReaderCallback() {
        return readerCallback;
    }
    
}
