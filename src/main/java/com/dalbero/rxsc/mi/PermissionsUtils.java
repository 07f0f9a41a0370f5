/*
 * Checks runtime permissions for an activity and reports one outcome to a callback, either at once
 * or after the system's prompt. chekPermissions stores the callback in the shared instance and
 * asks only for the permissions not yet granted, under a fixed request code.
 * onRequestPermissionsResult must then be given the activity's answer and calls that stored
 * callback, so each new check replaces the one before.
 */
package com.dalbero.rxsc.mi;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限检查：全部已授予时直接通过，否则向系统申请缺少的权限，并把结果交给回调
 */
public class PermissionsUtils {
    /**
     * Answers that carry any other request code are ignored, so other requests the activity makes
     * never reach the callback.
     */
    private final int mRequestCode = 100;
    private static PermissionsUtils permissionsUtils;
    private IPermissionsResult mPermissionsResult;

    public static PermissionsUtils getInstance() {
        if (permissionsUtils == null) {
            permissionsUtils = new PermissionsUtils();
        }
        return permissionsUtils;
    }

    public void chekPermissions(Activity context, String[] permissions, @NonNull IPermissionsResult permissionsResult) {
        mPermissionsResult = permissionsResult;
        List<String> mPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permission);
            }
        }
        // An empty permissions array also lands here and passes at once.
        if (mPermissionList.isEmpty()) {
            permissionsResult.passPermissons();
        } else {
            // Example: with only READ_PHONE_STATE granted, just the two storage permissions are
            // requested, with code 100, and the outcome arrives later through
            // onRequestPermissionsResult, not from this call.
            ActivityCompat.requestPermissions(context, mPermissionList.toArray(new String[0]), mRequestCode);
        }
    }

    public void onRequestPermissionsResult(Activity context, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != mRequestCode) {
            return;
        }
        // 对话框被取消时 grantResults 为空，按未授权处理
        boolean granted = grantResults.length > 0;
        // A single result other than PERMISSION_GRANTED is enough to refuse: {0, -1, 0} ends in
        // forbitPermissons.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            mPermissionsResult.passPermissons();
        } else {
            mPermissionsResult.forbitPermissons();
        }
    }

    public interface IPermissionsResult {
        void passPermissons();

        void forbitPermissons();
    }
}
