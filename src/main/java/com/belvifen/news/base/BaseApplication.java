package com.belvifen.news.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

public class BaseApplication extends Application {
    public static final String TAG = "BelviFen";

    private static BaseApplication instance;
    public static boolean isDebug = false;

    /**
     * Throws before onCreate has run and after onTerminate has cleared the instance.
     */
    public static Context getGlobalApplicationContext() {
        if (instance == null) {
            throw new IllegalStateException("this application does not inherit com.kakao.GlobalApplication");
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // isDebug comes from the manifest's FLAG_DEBUGGABLE and gates both Log helpers. If the
        // lookup fails it stays false.
        isDebug = isDebuggable();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        instance = null;
    }

    private boolean isDebuggable() {
        boolean bDebug = false;
        try{
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), 0);
            bDebug = 0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE);
        } catch (Exception e) {
        }
        Log(TAG, "debug mode : " + bDebug);
        return bDebug;
    }

    public static void Log(String sLog) {
        if (!isDebug) return;

        // tag carries the calling source file name
        String sTag = "BelviFen";
        // Reads a fixed stack depth to get the caller's file name: on Android frames 0 to 2 are
        // VMStack, Thread and this method. A short stack or a frame without a file name throws
        // here, and the plain tag is used.
        try { sTag += "::" + Thread.currentThread().getStackTrace()[3].getFileName().replace(".java", "");
        } catch(Exception e) {}
        Log.d(sTag, sLog);
    }

    public static void Log(String sTag, String sLog) {
        if (!isDebug) return;
        Log.d(sTag, sLog);
    }
}
