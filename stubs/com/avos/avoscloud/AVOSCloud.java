// Stand-in for the LeanCloud SDK (com.avos.avoscloud): set-up (the in-process store starts empty
// here) and SMS sending, which only logs the message with Log.i("SMS", ...).
package com.avos.avoscloud;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AVOSCloud {

    public static Context applicationContext;

    public static void initialize(Context context, String applicationId, String clientKey) {
        applicationContext = context.getApplicationContext();
        CloudStore.reset();
    }

    public static void setDebugLogEnabled(boolean enabled) {
    }

    public static void requestSMSCodeInBackground(String phone, String templateName, Map<String, Object> env,
            final RequestMobileCodeCallback callback) {
        Log.i("SMS", "to " + phone + ", template " + templateName + ": " + env);
        CloudStore.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.done(null);
            }
        });
    }
}
