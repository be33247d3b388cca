// Stand-in for the LeanCloud SDK (com.avos.avoscloud): a push. Its query runs over the stored
// installations; when this app's installation matches, the data is broadcast to the app as the push
// service does (action = the data's "action", extra "com.avos.avoscloud.Data" = the data as JSON);
// other matches are only logged.
package com.avos.avoscloud;

import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

import java.util.Map;

public class AVPush {

    private AVQuery<AVInstallation> query;
    private Map<String, Object> data;

    public void setQuery(AVQuery<AVInstallation> query) {
        this.query = query;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    public void setPushToAndroid(boolean pushToAndroid) {
    }

    public void setPushToIOS(boolean pushToIOS) {
    }

    public void setPushToWindowsPhone(boolean pushToWindowsPhone) {
    }

    public void sendInBackground() {
        final String json = new JSONObject(data).toString();
        final String action = (String) data.get("action");
        AVInstallation mine = AVInstallation.current;
        for (AVInstallation target : query.findNow()) {
            if (mine != null && target.getObjectId().equals(mine.getObjectId()) && action != null) {
                CloudStore.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(action);
                        intent.putExtra("com.avos.avoscloud.Data", json);
                        AVOSCloud.applicationContext.sendBroadcast(intent);
                    }
                });
            } else {
                Log.i("AVPush", "to installation " + target.getObjectId() + ": " + json);
            }
        }
    }
}
