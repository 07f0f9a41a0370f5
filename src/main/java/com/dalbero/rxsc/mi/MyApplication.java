/*
 * Initializes the MiCommplatform SDK once per process, before any activity starts, using an app id
 * and key kept in the static appInfo, which MainActivity's login and pay calls rely on having been
 * set up.
 */
package com.dalbero.rxsc.mi;

import android.app.Application;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.List;

public class MyApplication extends Application {
    public static String TAG = "h5gamecnApp_TAG";
    /**
     * Static and assigned in onCreate, so it holds the SDK's configuration for the life of the
     * process.
     */
    public static MiAppInfo appInfo;
    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "onCreate MyApplication");
        //小米游戏账号初始化
        // 1、新建MiAppInfo对象
        appInfo = new MiAppInfo();
        // 2、设置必要信息，调用set方法初始化MiAppInfo对象
        // 请将 IAppId替换成在开发者后台设置的 米游AppId；将IAppKey替换成在开发者后台设置的 米游AppKey
        appInfo.setAppId("YOUR_MI_APP_ID");
        appInfo.setAppKey("YOUR_MI_APP_KEY");

        // 3、初始化米游SDK
        MiCommplatform.Init(this, appInfo, new OnInitProcessListener(){
            // 4、监听sdk初始化结果。
            @Override
            public void finishInitProcess(List<String> arg0, int code) {
                // Every result code reaches this same log line; neither the code nor the list is
                // read.
                Log.d(TAG, "sdk初始化成功！: ");
            }

            @Override
            public void onMiSplashEnd() {
            }
        });

    }
}
