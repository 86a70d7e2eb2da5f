/*
 * Collects the given permissions that are not yet granted and asks for all of them in one request
 * under REQUEST_CODE. If none are missing, nothing is asked. For example, with BLUETOOTH_CONNECT
 * granted and BLUETOOTH_SCAN not, only BLUETOOTH_SCAN is requested.
 */
package com.ralrelin.jroklibrary.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for those of the given permissions that are not granted yet.
 */
public class RequestPermissionUtil {
    /**
     * The activity's onRequestPermissionsResult gets this code back with the user's answer.
     */
    public static final int REQUEST_CODE = 100;

    public static void request(Activity activity, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
