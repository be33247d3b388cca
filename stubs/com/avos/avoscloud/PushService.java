// Stand-in for the LeanCloud SDK (com.avos.avoscloud): the push service; the default push
// callback is a no-op here (AVPush broadcasts pushes to the app directly).
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

public class PushService {

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
    }
}
