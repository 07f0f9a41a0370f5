/*
 * Stand-in for the game-centre SDK's entry point, which no registry serves. It is not the SDK:
 * it signs in one local account and charges nothing, so that the app's own code can run.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;
import java.util.UUID;

public class MiCommplatform {
    private static final String TAG = "MiCommplatform";
    private static MiCommplatform instance;
    private MiAppInfo appInfo;
    private String uid;
    /** The code that a sign-in answers; only a test's own call sets a failure code. */
    public int loginCode = 0;
    /** The code that a payment answers: unpaid, unless a test's own call sets 0. */
    public int payCode = -18003;
    /** The last order that the app asked for. */
    public MiBuyInfo lastBuyInfo;

    public static void Init(Context context, MiAppInfo appInfo, OnInitProcessListener listener) {
        getInstance().appInfo = appInfo;
        listener.finishInitProcess(new ArrayList<String>(), 0);
    }

    public static synchronized MiCommplatform getInstance() {
        if (instance == null) {
            instance = new MiCommplatform();
        }
        return instance;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        if (uid == null) {
            uid = UUID.randomUUID().toString();
        }
        // This stub calls the listener back at once, on the caller's thread, with no sign-in
        // screen shown, unlike the SDK, which first asks the user to sign in; a nonzero loginCode
        // gives a null account.
        MiAccountInfo accountInfo = loginCode == 0 ? new MiAccountInfo(uid, UUID.randomUUID().toString()) : null;
        listener.finishLoginProcess(loginCode, accountInfo);
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        lastBuyInfo = buyInfo;
        Log.d(TAG, "miUniPay app " + appInfo.getAppId() + ": order " + buyInfo.getCpOrderId()
                + ", amount " + buyInfo.getAmount() + ", " + buyInfo.getExtraInfo() + "; answered " + payCode);
        listener.finishPayProcess(payCode);
    }
}
