/*
 * Builds MainActivity from the manifest's launch intent through Robolectric's full start, then
 * plays the user's part at the permission prompt. It grants the three permissions to the shadow
 * application and answers the activity's last request as all granted. Granting comes before the
 * answer, so anything checked afterwards finds the permissions held. Draining the main looper lets
 * work posted by the answer finish before the screen's state is printed.
 */
package com.dalbero.rxsc.mi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app as the phone's launcher does, in Robolectric as its host, and prints what the
 * screen holds. A start, not a test: run it with {@code mvn -q test -Dtest=AppLauncher}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume, so a permission request
        // made while starting is already recorded when it returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // the user allows the three permissions at the prompt
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] granted = new int[request.requestedPermissions.length]; // all PackageManager.PERMISSION_GRANTED (0)
        // Reusing the request's own code and permission list makes the answer match exactly what
        // the activity asked for.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Activity: " + activity.getClass().getName());
        System.out.println("WebView loaded: " + shadowOf(activity.webview).getLastLoadedUrl());
        // Compared with VISIBLE, so INVISIBLE and GONE both print false.
        System.out.println("cover welcom shows: " + (activity.findViewById(R.id.welcom).getVisibility() == View.VISIBLE));
        System.out.println("progress bar shows: " + (activity.findViewById(R.id.myProgressBar).getVisibility() == View.VISIBLE));
    }
}
