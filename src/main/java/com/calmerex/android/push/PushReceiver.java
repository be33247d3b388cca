/*
 * Turns an incoming cloud push broadcast into a system notification that opens MainActivity at the
 * order it names. Only intents whose action equals the push action string are handled. The payload
 * JSON is read from the com.avos.avoscloud.Data extra and must hold title, alert, orderOId and
 * openIndex.
 */
package com.calmerex.android.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.avos.avoscloud.AVOSCloud;
import com.calmerex.android.ui.main.MainActivity;
import com.xichexia.android.R;

import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(context.getString(R.string.push_action_string))) {
			try {
				// A missing extra or missing key throws, and the catch below drops the push after
				// printing the stack trace.
				JSONObject json = new JSONObject(intent.getExtras().getString("com.avos.avoscloud.Data"));
				String title   = json.getString("title");
				String msg     = json.getString("alert");
				String orderOId  = json.getString("orderOId");
				int openIndex  = json.getInt("openIndex");

				Intent resultIntent = new Intent(AVOSCloud.applicationContext, MainActivity.class);
				// These extras tell MainActivity which drawer position to open and which order to
				// show.
				resultIntent.putExtra("navigation_drawer_init_position", openIndex);
				resultIntent.putExtra("initted_order_object_id", orderOId);
				// One request code per order, so a later push does not rewrite an earlier notification's order.
				PendingIntent resultPendingIntent = PendingIntent.getActivity(AVOSCloud.applicationContext, orderOId.hashCode(), resultIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				NotificationCompat.Builder mBuilder =
						new NotificationCompat.Builder(AVOSCloud.applicationContext)
								.setDefaults(Notification.DEFAULT_ALL)
								.setSmallIcon(R.drawable.ic_notification)
								.setContentTitle(title)
								.setContentText(msg)
								.setTicker(msg);
				mBuilder.setContentIntent(resultPendingIntent);
				// Tapping the notification removes it.
				mBuilder.setAutoCancel(true);

				NotificationManager mNotifyMgr =
						(NotificationManager) AVOSCloud.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
				// Builds the notification and issues it.
				mNotifyMgr.notify(hashCode(), mBuilder.build());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
