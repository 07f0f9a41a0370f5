/*
 * Tests that call the WebView bridge's methods directly, the way the page would, on an activity
 * started with the permissions granted. x5App launches a new activity and stores it in the
 * activity field, so each test calls it before touching that field. The game-centre SDK's effects
 * are read from its shared MiCommplatform instance, whose fields outlive a single test, so
 * resetSdk puts the sign-in code back after every test.
 */
package com.dalbero.rxsc.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/** The page's calls on the bridge X5App, in the app launched from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class X5AppTest {
    private MainActivity activity;

    /**
     * Each call starts a new activity and returns the bridge object registered on its WebView.
     */
    private MainActivity.JavaScriptInterface x5App() {
        activity = MainActivityTest.launch(true);
        return (MainActivity.JavaScriptInterface) shadowOf(activity.webview).getJavascriptInterface("X5App");
    }

    @After
    public void resetSdk() {
        // The SDK instance is static and keeps its fields between tests; without this, a failure
        // code set by one test would leak into the next.
        MiCommplatform.getInstance().loginCode = 0;
    }

    @Test
    public void logInHandsThePageTheAccountAndHidesTheCover() throws Exception {
        // The IMEI has to be set before the launch, because the activity reads it while starting.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setImei(0, "860000000000001");
        MainActivity.JavaScriptInterface x5App = x5App();
        x5App.logIn();
        // The sign-in's effects on the page and the cover run through the main thread and are
        // drained here.
        shadowOf(Looper.getMainLooper()).idle();

        String url = shadowOf(activity.webview).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:xiaomiCallbackData(") && url.endsWith(")"));
        // Takes the text between the first '(' and the final ')' as the account's JSON.
        JSONObject account = new JSONObject(url.substring(url.indexOf('(') + 1, url.length() - 1));
        assertFalse(account.getString("uid").isEmpty());
        assertFalse(account.getString("session").isEmpty());
        // The IMEI read at start is passed to the page along with the account.
        assertEquals("860000000000001", account.getString("temp_gamecn_device_imei"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.welcom).getVisibility());
    }

    @Test
    public void failedLogInHandsThePageNothing() {
        MainActivity.JavaScriptInterface x5App = x5App();
        // A nonzero sign-in code makes the SDK answer with a null account.
        MiCommplatform.getInstance().loginCode = -102;
        x5App.logIn();
        shadowOf(Looper.getMainLooper()).idle();
        // The page gets no callback, so its last URL is still the first page, and the cover stays.
        assertEquals(MainActivityTest.DEFAULT_URL, shadowOf(activity.webview).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.welcom).getVisibility());
    }

    @Test
    public void payHandsTheSdkTheOrderAndLogsTheAnswer() {
        MainActivity.JavaScriptInterface x5App = x5App();
        // org.json accepts the unquoted keys and single quotes, so this is valid input for pay.
        x5App.pay("{cpOrderId:'order-1', cpUserInfo:'user-1', amount:6, level:'12', roleId:'r-9', ext:'s1'}");
        MiBuyInfo order = MiCommplatform.getInstance().lastBuyInfo;
        assertEquals("order-1", order.getCpOrderId());
        assertEquals("user-1", order.getCpUserInfo());
        assertEquals(6, order.getAmount());
        Bundle extra = order.getExtraInfo();
        // level, roleId and ext reach the order's extra bundle as lv, roleId and serverName.
        assertEquals("12", extra.getString("lv"));
        assertEquals("r-9", extra.getString("roleId"));
        assertEquals("s1", extra.getString("serverName"));
        // The SDK's default answer is a failure code, which is logged once and shows no toast.
        assertEquals(1, MainActivityTest.logged("finishPayProcess 购买失败！"));
        assertNull(ShadowToast.getTextOfLatestToast());

        // Text that is not JSON makes pay show the exception as a toast.
        x5App.pay("not json");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("异常："));
    }

    @Test
    public void roleReportsToastOnlyOnBadJson() {
        MainActivity.JavaScriptInterface x5App = x5App();
        x5App.createRole("{roleId:'r-9'}");
        x5App.loginRole("{roleId:'r-9'}");
        assertNull(ShadowToast.getTextOfLatestToast());
        x5App.createRole("not json");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("异常："));
        // Clears the toast, so the next check must come from loginRole's own toast.
        ShadowToast.reset();
        // An empty string fails to parse just as bad JSON does.
        x5App.loginRole("");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("异常："));
    }

    @Test
    public void onlyIdIsAndroidIdOrAUuidForTheBrokenOne() throws Exception {
        MainActivity.JavaScriptInterface x5App = x5App();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d07e5b68");
        // A normal ANDROID_ID is returned as it is.
        assertEquals("3f2a9c41d07e5b68", x5App.getOnlyId());
        for (String broken : new String[]{"9774d56d682e549c", ""}) {
            Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, broken);
            // Each of these two values, including the empty one, is replaced by the name-based
            // UUID of its UTF-8 bytes, so the result is the same on every call.
            assertEquals(UUID.nameUUIDFromBytes(broken.getBytes("utf8")).toString(), x5App.getOnlyId());
        }
    }

    @Test
    public void screenOnIsStoredAndHoldsTheWakeLock() {
        MainActivity.JavaScriptInterface x5App = x5App();
        // With no stored choice, the screen is kept on.
        assertTrue(x5App.getScreenOn());
        // leaving the app lets the screen go off; coming back holds it again
        activity.onPause();
        // Pausing releases the wake lock, and resuming takes it again.
        assertFalse(activity.powerlock.isHeld());
        activity.onResume();
        assertTrue(activity.powerlock.isHeld());

        x5App.setScreenOn(false);
        x5App.setScreenOn(false); // the lock is not held the second time
        assertFalse(x5App.getScreenOn());
        // The choice is stored under ifOn in the screenOn preferences, which is how a later start
        // can find it.
        assertFalse(activity.getSharedPreferences("screenOn", 0).getBoolean("ifOn", true));
        assertFalse(activity.powerlock.isHeld());

        // the next start keeps the screen's lock off
        MainActivityTest.launch(true);
        // A new launch reads the stored false and leaves its new wake lock released.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void firstBackPressAsksForASecond() {
        x5App();
        activity.onBackPressed();
        // The first back press only shows this toast, and the activity must not be finishing.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
