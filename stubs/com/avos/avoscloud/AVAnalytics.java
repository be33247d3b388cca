// Stand-in for the LeanCloud SDK (com.avos.avoscloud): analytics, a plain no-op here.
package com.avos.avoscloud;

import android.content.Context;
import android.content.Intent;

public class AVAnalytics {

    public static void enableCrashReport(Context context, boolean enable) {
    }

    public static void trackAppOpened(Intent intent) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onFragmentStart(String pageName) {
    }

    public static void onFragmentEnd(String pageName) {
    }
}
