/*
 * Robolectric tests that start MainActivity the way the home screen does, through launch, which
 * can grant the three permissions first and always drains the main looper afterwards. Each test
 * then works on the activity's fields, its WebView's shadow (loaded URL, clients, bridge) and logs
 * counted by logged, to check the app's start-up, the permission flow, link routing, progress,
 * downloads, keyboard scrolling and full-screen mode. Within one test, grants and shadow settings
 * stay in force, so a second launch sees what the first one left.
 */
package com.dalbero.rxsc.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The page the WebView loads first; X5AppTest compares against it too.
     */
    static final String DEFAULT_URL = "https://pass.gameportal.example/pass_a/jdk/play/7000180";
    /**
     * Order matters: the permission test compares this list, in order, with the one the activity
     * requested.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** Starts the launcher activity from the manifest, with the permissions granted beforehand or not. */
    static MainActivity launch(boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        if (granted) {
            // Granting before the activity is built means its start finds the permissions held and
            // skips the prompt.
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs work the start posted to the main thread, such as loading the page, before the
        // caller looks at the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** How often MainActivity logged this message. */
    static long logged(String msg) {
        // Counts exact matches of the message over every log line the tag got in this test,
        // whichever activity wrote it.
        return ShadowLog.getLogsForTag(MainActivity.TAG).stream().filter(log -> log.msg.equals(msg)).count();
    }

    @Test
    public void appStartSetsUpSdk() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric creates the application class named in the manifest, so this also checks the
        // manifest.
        assertTrue(app instanceof MyApplication);
        assertEquals("YOUR_MI_APP_ID", MyApplication.appInfo.getAppId());
        // Only the log's prefix is checked, since the rest of the line may vary.
        assertTrue(ShadowLog.getLogsForTag(MyApplication.TAG).stream()
                .anyMatch(log -> log.msg.startsWith("sdk初始化成功")));
    }

    @Test
    public void mainScreenOpensWithViewsAndWakeLock() {
        // Without permissions, so the views and the wake lock must not depend on the permission
        // answer.
        MainActivity activity = launch(false);
        assertTrue(activity.findViewById(R.id.activity_main) instanceof ViewGroup);
        assertTrue(activity.findViewById(R.id.myProgressBar) instanceof ProgressBar);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.welcom).getVisibility());
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // The latest wake lock the system created must be the activity's own, and it must already
        // be held after start.
        assertTrue(lock == activity.powerlock && lock.isHeld());
    }

    @Test
    public void grantedPermissionsLoadThePage() {
        MainActivity activity = launch(true);
        ViewGroup root = activity.findViewById(R.id.activity_main);
        // The WebView must be the root's first child.
        assertTrue(root.getChildAt(0) == activity.webview);
        assertEquals(DEFAULT_URL, shadowOf(activity.webview).getLastLoadedUrl());
        // The page reaches the app only through the bridge registered under this name.
        assertTrue(shadowOf(activity.webview).getJavascriptInterface("X5App") instanceof MainActivity.JavaScriptInterface);

        // a system that keeps the IMEI from apps (Android 10 and later) leaves it empty
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setReadPhoneStatePermission(false);
        // The IMEI is read while the activity starts, so a new launch is needed to see the changed
        // permission; the value must be empty, not a failure.
        assertEquals("", launch(true).temp_gamecn_device_imei);
    }

    @Test
    public void missingPermissionsAreAskedAndTheAnswerDecides() {
        MainActivity activity = launch(false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only missing permissions are requested, all three here, in the order of PERMISSIONS.
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));
        assertNull(activity.webview);

        // An answer with a different request code is ignored: all three granted, yet no page is
        // created.
        activity.onRequestPermissionsResult(request.requestCode + 1, request.requestedPermissions, new int[3]);
        assertNull(activity.webview);

        int[] denied = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED};
        // One denial among three results counts as a refusal.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        // An empty result, as when the dialog is cancelled, is a refusal as well, giving the
        // second refusal log.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[0]);
        assertEquals(2, logged("权限不通过!"));
        // a refusal still opens the game, without the IMEI
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DEFAULT_URL, shadowOf(activity.webview).getLastLoadedUrl());
        assertEquals("", activity.temp_gamecn_device_imei);

        // A later answer with all three granted (zeros) passes and logs the pass message exactly
        // once.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[3]);
        assertEquals(1, logged("权限通过，可以做其他事情!"));
    }

    @Test
    public void linksAreRouted() {
        MainActivity activity = launch(true);
        WebView webview = activity.webview;
        WebViewClient client = shadowOf(webview).getWebViewClient();

        // A link on the game's own host returns false, so the WebView loads it itself and no
        // activity is started.
        assertFalse(client.shouldOverrideUrlLoading(webview, "https://pass.gameportal.example/next"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        String pay = "weixin://wap/pay?prepayid=1";
        // A link with a non-web scheme goes to the system as an ACTION_VIEW intent with the link
        // as its data, and true stops the WebView from loading it.
        assertTrue(client.shouldOverrideUrlLoading(webview, pay));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(pay), intent.getData());

        String foreign = "https://other.example/page";
        // A web link on another host also leaves the app, and the WebView stays on the first page.
        assertTrue(client.shouldOverrideUrlLoading(webview, foreign));
        assertEquals(Uri.parse(foreign), shadowOf(activity).getNextStartedActivity().getData());
        assertEquals(DEFAULT_URL, shadowOf(webview).getLastLoadedUrl());

        // A game: link is loaded into the WebView by the client itself, and no activity is
        // started.
        assertTrue(client.shouldOverrideUrlLoading(webview, "game://open"));
        assertEquals("game://open", shadowOf(webview).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // no app for the pay link: a toast, not a crash
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webview, pay));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("异常："));
    }

    @Test
    public void progressBarFollowsLoadingAndHidesAt100() {
        MainActivity activity = launch(true);
        ProgressBar bar = activity.findViewById(R.id.myProgressBar);
        // Reaching 100 hides the bar.
        shadowOf(activity.webview).getWebChromeClient().onProgressChanged(activity.webview, 100);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        // Any value below 100 shows the bar again and sets it, here to 40.
        shadowOf(activity.webview).getWebChromeClient().onProgressChanged(activity.webview, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
    }

    @Test
    public void downloadsGoToTheSystem() {
        MainActivity activity = launch(true);
        String url = "https://pass.gameportal.example/game.apk";
        // A download, here an apk, is handed to the system as an ACTION_VIEW intent with the
        // download URL as its data.
        shadowOf(activity.webview).getDownloadListener().onDownloadStart(url, "", "", "application/vnd.android.package-archive", 1L);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(url), intent.getData());
    }

    @Test
    public void rootScrollsAboveTheKeyboard() {
        MainActivity activity = launch(true);
        View root = activity.findViewById(R.id.activity_main);
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        int screenHeight = ShadowDisplay.getDefaultDisplay().getHeight();
        // A touch 10 px above the bottom of the screen records the height the keyboard must not
        // cover.
        activity.webview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, screenHeight - 10, 0));
        // the soft keyboard takes the bottom 200 px of the visible area
        display.setHeight(screenHeight - 200);
        // The root's layout listener reacts to the smaller visible height.
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        // The keyboard covers the touch point by 200 - 10 = 190 px, and the root must scroll up by
        // that plus 115, giving 305.
        assertEquals(200 - 10 + 115, root.getScrollY());

        display.setHeight(screenHeight);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        // Once the full height returns, the scroll goes back to 0.
        assertEquals(0, root.getScrollY());
    }

    @Test
    public void notchPhonesLeaveFullScreenOthersHideSystemBars() {
        MainActivity plain = launch(true);
        // With no notch, the decor view gets this exact set of system UI flags and the window is
        // full screen.
        assertEquals(5894, plain.getWindow().getDecorView().getSystemUiVisibility());
        assertTrue((plain.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // Declaring this system feature makes the next launch count as a notch phone.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        MainActivity notch = launch(true);
        // On a notch phone the window is not full screen.
        assertEquals(0, notch.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
