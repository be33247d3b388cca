/*
 * Reports whether the device declares the camera system feature, by asking the given context's
 * package manager.
 */
package com.calmerex.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class CameraUtils {
    public static boolean hasCameraFeature(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
}
