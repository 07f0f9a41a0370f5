/*
 * Hosts a web game page in a WebView that is built at runtime, and connects that page to the
 * MiCommplatform SDK for login and payment. onCreate sets up a wake lock, a main-thread Handler
 * and a permission request, and either permission outcome runs initWebViewLoadUrl, which reads the
 * device IMEIs, builds the WebView and loads DEFAULT_URL. The page calls native code through the
 * JavaScriptInterface exposed as "X5App". A successful SDK login is posted to mainHandler as
 * message 1000, which hides the welcome view and hands the JSON to the page's xiaomiCallbackData
 * function. The screen-on choice lives in SharedPreferences and drives the wake lock across
 * onResume and onPause, and a global layout listener scrolls the root view so the touched point
 * stays above the soft keyboard.
 */
package com.dalbero.rxsc.mi;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    public static String TAG = "h5gamecnApp_TAG";
    /**
     * shouldOverrideUrlLoading compares link hosts against this URL's host. LoadDefaultUrl appends
     * its suffix to this string as it stands, so the suffix must bring its own separator.
     */
    private static final String DEFAULT_URL="https://pass.gameportal.example/pass_a/jdk/play/7000180";
    /**
     * Filled by getPhoneImei before the WebView exists and sent to the page inside the login JSON;
     * it stays "" when READ_PHONE_STATE is denied or unreadable.
     */
    public String temp_gamecn_device_imei = "";
    private String[] permissions={Manifest.permission.READ_PHONE_STATE};
    /**
     * Assigned by _getScreenOn, and _setScreenOn writes through it, so _getScreenOn must have run
     * first; onCreate guarantees that.
     */
    public SharedPreferences gsp;
    /**
     * Session id from the last successful login; it is only read by the log line in quitApp.
     */
    private String appSession;
    private ProgressBar myProgressBar;
    /**
     * Held while the screen-on preference is true: acquired in onResume and _setScreenOn, released
     * in onPause and _setScreenOn.
     */
    public PowerManager.WakeLock powerlock;
    /**
     * Null until the permission callback reaches initWebView; LoadDefaultUrl and passUrlLogin
     * dereference it.
     */
    public WebView webview;
    /**
     * Created on the main thread in onCreate, so handleMessage runs there; the login callback
     * posts here instead of touching the WebView itself.
     */
    Handler mainHandler;

    /**
     * 请求url网页，可附加地址
     *
     * @param url 附加地址
     */
    public void LoadDefaultUrl(final String url) {
        // The load is posted to the WebView's own queue so it runs on the UI thread whoever calls
        // this; the catch covers only a failure of post, not of the later loadUrl.
        Log.d(TAG, "==开始加载url==");
        try {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    webview.loadUrl(DEFAULT_URL + url);
                }
            });
        } catch (Exception e) {
            Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "==onCreate==");
        //加屏幕锁
        powerlock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK, "WakeLock:");
        powerlock.setReferenceCounted(false);//不计数：重复加锁或放开都不出错
        //是否允许屏幕常亮
        Boolean ifon = _getScreenOn();
        if (ifon) {
            _setScreenOn(ifon);
        }
        // Message 1000 carries the JSONObject built in xiaomiLogin; anything else only shows a
        // toast with its code.
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1000:
                        Log.d(TAG, "handleMessage 1000: " + msg.obj.toString());
                        passUrlLogin(msg.obj);
                        break;
                    default:
                        Toast.makeText(MainActivity.this, "未知消息：" + msg.what, Toast.LENGTH_LONG).show();
                }
            }
        };
        setContentView(R.layout.activity_main);

        //获取屏幕高度用于预测键盘弹出后位移
        mScreenHeight = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        // Storage permissions are requested together with phone state in one check.
        String[] mPermissionList = new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        // Both outcomes in permissionsResult call initWebViewLoadUrl, so the page loads whatever
        // the user chooses; a denial only leaves the IMEI empty.
        PermissionsUtils.getInstance().chekPermissions(MainActivity.this, mPermissionList, permissionsResult);
    }


    /**
     * 权限申请返回的结果
     */
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons() {
            //通过

            Log.d(TAG, "权限通过，可以做其他事情!");
            initWebViewLoadUrl();

        }

        @Override
        public void forbitPermissons() {
            //不通过

            Log.d(TAG, "权限不通过!");
            initWebViewLoadUrl();

        }
    };


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarded so PermissionsUtils can finish its check and invoke permissionsResult.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        /**
         * 在用户已经看到了授权的对话框，并作出了允许或者拒绝授权的选择之后所调用方法
         * 将用户的选择结果交给PermissionsUtils处理
         */
        PermissionsUtils.getInstance().onRequestPermissionsResult(MainActivity.this, requestCode, permissions, grantResults);
    }

    public void getPhoneImei() {

        Log.d(TAG, "getPhoneImei: Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
        // Chooses the reader by API level: below 23 a single getDeviceId, 23 to 25 getDeviceId per
        // slot, 26 and up getImei per slot. On a two-slot phone the result looks like "id0,id1".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            temp_gamecn_device_imei = getPhoneImei_low();
        } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)) {//如果是android m 6.0 以上 8.0以下版本，使用如下
            temp_gamecn_device_imei = getPhoneImei_middle();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//如果是android o 8.0 以上用如下
            temp_gamecn_device_imei = getPhoneImei_hight();


        }
    }

    //如果是android 6.0以下用如下方法
    public String getPhoneImei_low() {
        TelephonyManager phoneMgr;
        String imei = "";
        // Returns "" without touching TelephonyManager when the permission is missing.
        if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "==getPhoneImei_low: 没有权限==");
            return imei;
        }

        phoneMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        imei = phoneMgr.getDeviceId();
        Log.d(TAG, "getPhoneImei_low: imei:" + imei);
        return imei;
    }

    //如果在api 23 以上，用如下方法
    @TargetApi(Build.VERSION_CODES.M)
    public String getPhoneImei_middle() {
        TelephonyManager tm;
        String imei = "";
        if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "==getPhoneImei_middle: 没有权限==");
            return imei;
        }
        tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // One value per slot joined by commas, with no comma after the last slot: two slots give
        // "a,b", one slot gives "a".
        for (int i = 0; i < tm.getPhoneCount(); i++) {
            imei += tm.getDeviceId(i);
            if (i < tm.getPhoneCount() - 1) {
                imei = imei + ",";
            }
        }
        Log.d(TAG, "getPhoneImei_middle: imei:" + imei);
        return imei;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public String getPhoneImei_hight() {
        TelephonyManager tm;
        String imei = "";
        if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "==getPhoneImei_hight: 没有权限==");
            return imei;
        }
        //如果是8.0或以上版本
        tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // A SecurityException on any slot throws away the partly built string and returns "".
        try {
            for (int i = 0; i < tm.getPhoneCount(); i++) {
                imei += tm.getImei(i);
                if (i < tm.getPhoneCount() - 1) {
                    imei = imei + ",";
                }
            }
        } catch (SecurityException e) {
            //android 10 以上系统不给应用IMEI
            imei = "";
        }
        Log.d(TAG, "getPhoneImei_hight: imei:" + imei);
        return imei;
    }

    private void initWebViewLoadUrl() {
        // The IMEI is read before the WebView is built, so it is ready before the page can ask for
        // a login; the empty suffix loads DEFAULT_URL unchanged.
        getPhoneImei();
        Log.d(TAG, "==initWebViewLoadUrl: webview初始化开始==");
        initWebView();
        Log.d(TAG, "==initWebViewLoadUrl: webview初始化结束==");
        LoadDefaultUrl("");

    }

    public Boolean _getScreenOn() {

        // File "screenOn", key "ifOn"; a missing key reads as true.
        gsp = getSharedPreferences("screenOn", 0);
        return gsp.getBoolean("ifOn", true);
    }

    public void _setScreenOn(Boolean ifon) {

        SharedPreferences.Editor editor = gsp.edit();
        editor.putBoolean("ifOn", ifon);
        // commit writes synchronously, so the stored value is settled before the wake lock
        // changes.
        editor.commit();
        //开关屏幕
        if (ifon) {
            powerlock.acquire(); //锁定屏幕不熄灭
        } else {
            powerlock.release();
        }
    }

    /**
     * 创建WebView并完成设置
     */
    private void initWebView() {
        // Created here rather than in the layout, so webview stays null until permission handling
        // is done.
        webview = new WebView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        webview.setLayoutParams(params);
        Log.d(TAG, "initWebView webview: " + webview);
        // 找到根布局
        RelativeLayout lo = this.findViewById(R.id.activity_main);

        Log.d(TAG, "initWebView lo" + lo);
        // Index 0 puts the WebView beneath the layout's other children, such as the progress bar
        // and the welcome view.
        lo.addView(webview,0);

        WebSettings settings = webview.getSettings();

        //不使用缓存:
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 开启 DOM storage API 功能
        settings.setDomStorageEnabled(true);
        settings.setAppCacheMaxSize(1024 * 1024 * 8);// 设置缓存大小，8M
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();// 设置缓存路径
        settings.setAppCachePath(appCachePath);
        settings.setAllowFileAccess(true);// 允许访问文件
        settings.setAppCacheEnabled(true);// 开启 Application Caches 功能

        webview.getSettings().setJavaScriptEnabled(true);//设置支持js
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//支持多窗口

        // On API 17 and up, page audio and video may start without a tap.
        mediaPlaybackRequiresUserGesture(settings);
        // 设置 webView_client
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Example: a link on DEFAULT_URL's host returns false and stays in the WebView; an
                // http(s) link to another host, or a weixin pay link, goes to an external
                // ACTION_VIEW; any other scheme is loaded back into this WebView.
                if ((url.startsWith("https:") || url.startsWith("http:")) && Uri.parse(DEFAULT_URL).getHost().equals(Uri.parse(url).getHost())) {
                    Log.d(TAG, "==shouldOverrideUrlLoading: 1111==");
                    return false;
                } else if (url.startsWith("weixin://wap/pay?") || url.startsWith("https:") || url.startsWith("http:")) {
                    // 微信支付wap，及别的网站：交给系统打开，不让它们调用X5App
                    Log.d(TAG, "==shouldOverrideUrlLoading: 2222==");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(MainActivity.this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    return true;//返回true表明已经处理好了该链接
                } else {
                    Log.d(TAG, "==shouldOverrideUrlLoading: 3333==");
                    // Returning true after loading it ourselves stops the WebView from also
                    // handling the same URL.
                    view.loadUrl(url);
                    return true;
                    
                }
            }
        });

        //进度条
        myProgressBar = findViewById(R.id.myProgressBar);
        //设置进度条样式
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                //进度值-为100时进度条隐藏，否则更新进度值
                if (newProgress == 100) {
                    myProgressBar.setVisibility(View.INVISIBLE);
                } else {
                    // Shows the bar again when a new load starts after an earlier one reached 100.
                    if (View.INVISIBLE == myProgressBar.getVisibility()) {
                        myProgressBar.setVisibility(View.VISIBLE);
                    }
                    myProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        /*下载链接交给系统打开*/
        webview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads leave the app through ACTION_VIEW; when no app can handle them, only a
                // toast appears.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MainActivity.this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        //记录触摸位置，用于软键盘弹出时滚动页面
        webview.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Y of the last press, relative to the WebView; addLayoutListener measures it
                    // against mScreenHeight. Returning false lets the WebView still handle the
                    // touch.
                    touchPosition = (int) event.getY();
                }
                return false;
            }
        });
        // Listeners for soft-keyboard activity
        View mainView = findViewById(R.id.activity_main);
        // The listener goes on the root layout, so the scroll moves the whole layout, WebView
        // included.
        addLayoutListener(mainView);

        JavaScriptInterface javaScriptInterface = new JavaScriptInterface(this);
        // The page reaches these methods as X5App.name(...); only methods marked
        // @JavascriptInterface are visible to it.
        webview.addJavascriptInterface(javaScriptInterface, "X5App");

    }

    /**
     * Y of the last ACTION_DOWN; it is 0 before the first touch.
     */
    private int touchPosition;


    /**
     * Display height read once in onCreate and never updated afterwards.
     */
    private int mScreenHeight;

    public void addLayoutListener(final View main) {
        main.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visibleAreaRect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleAreaRect);
                // Example: mScreenHeight 1920 and a visible bottom of 1200 give bottomOfTaskBar
                // 720; a touch at 1500 gives disXOfTouch 420 < 720, so the view scrolls to
                // 720-420+115 = 415. With no keyboard, bottomOfTaskBar is small and the view
                // scrolls back to 0.
                int bottomOfTaskBar = (mScreenHeight - visibleAreaRect.bottom);
                int disXOfTouch = (mScreenHeight - touchPosition);
                if (disXOfTouch < bottomOfTaskBar) {
                    int position = bottomOfTaskBar - disXOfTouch + 115;
                    main.scrollTo(0, position);
                } else {
                    main.scrollTo(0, 0);
                }

            }
        });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void mediaPlaybackRequiresUserGesture(WebSettings settings) {
        // The setting exists only from API 17, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
    }

    public void quitApp() {
        Log.d(TAG, "==quitApp==:" + appSession);

            // Ends the whole process, not only this activity; it is reached from the page's quit()
            // and from a second back press.
            finish();
            System.exit(0);


    }

    /**
     * Bridge registered as "X5App". The WebView calls these methods on its own background thread,
     * not the main thread.
     */
    public class JavaScriptInterface {
        /** Instantiate the interface and set the context */
        JavaScriptInterface(Context c) {
            mContext = c;
        }
        Context mContext;
        @JavascriptInterface
        public void createRole(String jsonStr) {
            try {
                // createRole and loginRole only parse the JSON; a parse error shows a toast, and
                // nothing else is done with the data.
                new JSONObject(jsonStr);
            } catch (Exception e) {
                Toast.makeText(MainActivity.this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        @JavascriptInterface
        public void loginRole(String jsonStr) {
            try {
                new JSONObject(jsonStr);
            } catch (Exception e) {
                Toast.makeText(MainActivity.this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        @JavascriptInterface
        public String getOnlyId() {
            return MainActivity.this.getOnlyId();
        }

        @JavascriptInterface
        public void pay(String jsonStr) {
            try {
                // The parsed object goes to xiaomiPay, which reads cpOrderId, cpUserInfo, amount,
                // level, roleId and ext from it.
                JSONObject jsonObject = new JSONObject(jsonStr);
                xiaomiPay(jsonObject);
            } catch (Exception e) {
                Toast.makeText(MainActivity.this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }

        }

        @JavascriptInterface
        public void logIn() {
            Log.d(TAG, "==logIn: 小米开始登录==");
            /**android小米登录*/
            xiaomiLogin();
        }

        @JavascriptInterface
        public void logOut() {

        }

        @JavascriptInterface
        public void quit() {
            // Same exit path as a double back press.
            quitApp();
        }


        @JavascriptInterface
        public Boolean getScreenOn() {

            // The page reads and writes the same "ifOn" preference; setScreenOn also switches the
            // wake lock at once.
            return _getScreenOn();
        }

        @JavascriptInterface
        public void setScreenOn(Boolean ifon) {

            _setScreenOn(ifon);
        }
    }


    public String getOnlyId() {
        // When ANDROID_ID is empty or equals the one listed value, it is replaced by a name-based
        // UUID made from its bytes. nameUUIDFromBytes is deterministic, so equal input always
        // gives the same id.
        String androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        if ("".equals(androidId) || "9774d56d682e549c".equals(androidId)) {
            UUID uuid = null;
            try {
                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
            } catch (UnsupportedEncodingException e) {
                Toast.makeText(this, "异常：" + e.getMessage(), Toast.LENGTH_LONG).show();
                throw new RuntimeException(e);
            }
            androidId = uuid.toString();
        }
        return androidId;
    }

    //点击返回不再退出应用;只有在双击之间才能退出
    private long firstTime = 0;

    @Override
    public void onBackPressed() {
        long secondTime = System.currentTimeMillis();
        // Example: presses at 0 ms and 1500 ms quit; presses at 0 ms and 2500 ms only show the
        // toast again and restart the two-second window.
        if (secondTime - this.firstTime > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            this.firstTime = secondTime;
        } else {
            quitApp();
        }
    }

    /**
     * Immersive-sticky flags for API 19 and up; uiFlag14 only hides the navigation bar, for API 14
     * to 18.
     */
    final int uiFlag19 = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    private final int uiFlag14 = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    /**
     * 适配刘海屏
     */
    public void doAdapter() {
        // Runs on focus gain, on resume and on every system UI visibility change, so the flags are
        // applied again after the system reveals the bars.
        if (hasNotchInHuawei(this) || hasNotchInOppo(this) || hasNotchInVivo(this)) {
            //刘海屏时取消全屏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            //设置隱藏状态栏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(uiFlag19);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                getWindow().getDecorView().setSystemUiVisibility(uiFlag14);
            }
        }
    }

    /**
     * 判断是否为华为刘海手机
     *
     * @param context
     * @return true 表示是刘海屏
     */
    public static boolean hasNotchInHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            // The vendor class is looked up by name; if it or its method is absent, the exception
            // is printed and false is returned.
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            if (get != null) {
                ret = (boolean) get.invoke(HwNotchSizeUtil);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 判断是否为oppo刘海屏手机.
     *
     * @param context
     * @return true 表示是刘海屏
     */
    public static boolean hasNotchInOppo(Context context) {
        // A plain system-feature query, with no reflection and no exception handling.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * 判断是否为vivo刘海屏手机.
     *
     * @param context
     * @return true 表示是刘海屏
     */
    public static boolean hasNotchInVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method[] methods = ftFeature.getDeclaredMethods();

            if (methods != null) {
                for (int i = 0; i < methods.length; i++) {
                    Method method = methods[i];
                    if (method != null) {
                        if (method.getName().equalsIgnoreCase("isFeatureSupport")) {
                            // The first declared method named isFeatureSupport is called with this
                            // flag; a missing class or method leaves the result false.
                            ret = (boolean) method.invoke(ftFeature, 0x00000020);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus leaves the flags as they are.
        if (hasFocus) {
            doAdapter();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //回到前台时按设置重新加屏幕锁
        if (_getScreenOn()) {
            // The lock is not reference counted, so acquiring it again does not stack, and the
            // single release in onPause fully frees it.
            powerlock.acquire();
        }
        //设置隱藏状态栏
        doAdapter();

        // Each resume installs a new listener in place of the old one, and every visibility change
        // runs doAdapter again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                doAdapter();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        //离开前台时放开屏幕锁
        powerlock.release();
    }

    /**
     * 向网页传送登录信息
     *
     * @param msg
     */
    private void passUrlLogin(Object msg) {
        Log.d(TAG, "passLogin: " + msg.toString());
        // Hides the welcome overlay once login data arrives. The JSON text goes straight in as the
        // argument, so the page gets an object literal with uid, session and
        // temp_gamecn_device_imei.
        findViewById(R.id.welcom).setVisibility(View.INVISIBLE);
        webview.loadUrl("javascript:xiaomiCallbackData(" + msg.toString() + ")");

    }


    private void xiaomiLogin() {
        Log.d(TAG, "==xiaomiLogin: 小米正在登录==");
        // Only code 0 carries on toward the page; failure, in-progress and cancel codes are only
        // logged.
        MiCommplatform.getInstance().miLogin(MainActivity.this, new OnLoginProcessListener() {
            public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
                switch (code) {
                    case 0:// 登录成功
                        String Uid = accountInfo.getUid();
                        String sessionId = accountInfo.getSessionId();
                        // Stored for the log line in quitApp.
                        appSession = accountInfo.getSessionId();
                        Log.d(TAG, "finishLoginProcess 小米登录成功：" + Uid);
                        // Sent through mainHandler, so passUrlLogin and its WebView call run on
                        // the main thread whichever thread the SDK calls back on.
                        Message mLogin = new Message();
                        mLogin.what = 1000;
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("uid", Uid);
                            jsonObject.put("session", sessionId);
                            jsonObject.put("temp_gamecn_device_imei", temp_gamecn_device_imei);

                            mLogin.obj = jsonObject;
                            mainHandler.sendMessage(mLogin);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    case -102:// 登录失败
                        Log.d(TAG, "finishLoginProcess 小米登录失败");
                        break;
                    case -18006://正在登录
                        Log.d(TAG, "finishLoginProcess 小米登录ing");
                        break;
                    case -12://取消登录
                        Log.d(TAG, "finishLoginProcess 小米取消登录");
                        break;
                    default:
                        Log.d(TAG, "finishLoginProcess 小米登录失败default");
                        break;
                }
            }
        });

    }

    //小米支付
    private void xiaomiPay(JSONObject mparams) {
        Log.d(TAG, "xiaomiPay: " + mparams.toString());

        MiBuyInfo miBuyInfo = new MiBuyInfo();

        //开发者激活游戏角色信息
        Bundle mBundle = new Bundle();
        try {
            // A missing key throws here, and the fields after it stay unset; the catch only
            // prints, and miBuyInfo is still passed on to miUniPay.
            miBuyInfo.setCpOrderId(mparams.getString("cpOrderId"));//厂商订单号
            miBuyInfo.setCpUserInfo(mparams.getString("cpUserInfo"));//厂商透传信息
            miBuyInfo.setAmount(mparams.getInt("amount"));//支付金额
            mBundle.putString("balance", "");//用户游戏中余额
            mBundle.putString("vip", "");//用户vip等级
            mBundle.putString("lv", mparams.getString("level"));//用户游戏达到的等级
            mBundle.putString("partyName", "");//用户所属帮派
            mBundle.putString("roleName", "");//用户角色名称
            mBundle.putString("roleId", mparams.getString("roleId"));//用户角色ID
            mBundle.putString("serverName", mparams.getString("ext"));//所在的游戏服务器名称
        } catch (JSONException e) {
            e.printStackTrace();
        }

        miBuyInfo.setExtraInfo(mBundle);//设置激活数据

        //支付接口
        MiCommplatform.getInstance().miUniPay(MainActivity.this, miBuyInfo, new OnPayProcessListener() {

            @Override
            public void finishPayProcess(int code) {
                // Result codes are only logged; nothing is reported back to the page.
                switch (code) {
                    case 0:
                        Log.d(TAG, "finishPayProcess 购买成功！");
                        break;
                    case -18003:
                        Log.d(TAG, "finishPayProcess 购买失败！");
                        break;
                    case -18004:
                        Log.d(TAG, "finishPayProcess 购买成功！");
                        break;
                    case -18006:
                        Log.d(TAG, "finishPayProcess 购买成功！");
                        break;
                    default:
                        break;
                }
            }


        });
    }
}
