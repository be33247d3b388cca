/*
 * Sends order push notifications through the cloud push service and keeps the device installation
 * tagged so those pushes can be targeted. refreshInstallation writes the user's name, type and
 * town onto the current installation. pushNewOrderToWorker and pushOrderDoneToUser then query
 * installations by those same iUserName, iUserType and iTownInfo keys and hand a JSON payload to
 * push. The payload's action string is the one PushReceiver checks, and its title, alert, orderOId
 * and openIndex keys are the ones the receiver reads.
 */
package com.calmerex.android.push;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVPush;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.calmerex.android.data.module.OrderInfo;
import com.calmerex.android.data.module.User;
import com.calmerex.android.ui.main.MainActivity;
import com.xichexia.android.R;

import java.util.List;

public class PushHelper
{
	private static final String TAG = "PushHelper";

	/**
	 * Pushes that arrive without a custom action open MainActivity.
	 */
	public static void setDefaultPushCallback(Context context) {
		PushService.setDefaultPushCallback(context, MainActivity.class);
	}

	/**
	 * Passing null clears all three tags to empty strings, so a logged-out device no longer
	 * matches the user or worker queries below.
	 */
	public static void refreshInstallation(User user) {
		Log.d(TAG, "refreshInstallation, user is null: " + (user == null));
		final AVInstallation currentInstallation = AVInstallation.getCurrentInstallation();

		if (user == null) {
			currentInstallation.put("iUserName", "");
			currentInstallation.put("iUserType", "");
			currentInstallation.put("iTownInfo", "");
		} else {
			Log.d(TAG, "refreshInstallation, user name: " + user.getUsername() + ", townInfo: " + user.getWorkerTownInfo() + ", " +
					"type: " + user.getUserType());

			currentInstallation.put("iUserName", user.getUsername());
			currentInstallation.put("iUserType", user.getUserType());
			// A null worker town is stored as "" so the tag stays a string.
			currentInstallation.put("iTownInfo", user.getWorkerTownInfo() == null ? "" : user.getWorkerTownInfo());
		}

		// The callback starts a second background save whatever the error value e holds.
		currentInstallation.saveInBackground(new SaveCallback()
		{
			@Override
			public void done(AVException e) {
				currentInstallation.saveInBackground();
			}
		});
	}

	/**
	 * Sends to every installation matching pushQuery on Android, iOS and Windows Phone, returning
	 * without waiting for the result.
	 */
	private static void push(JSONObject jsonObject, AVQuery<AVInstallation> pushQuery) {
		AVPush push = new AVPush();

		// 设置过滤标签
		push.setQuery(pushQuery);
		// 设置Data
		push.setData(jsonObject);
		// 是否发送Android端推送
		push.setPushToAndroid(true);
		// 是否发送IOS端推送
		push.setPushToIOS(true);
		// 是否发送Windows Phone端推送
		push.setPushToWindowsPhone(true);
		// 发送
		push.sendInBackground();
	}

	/**
	 * Targets only installations tagged as worker in the given town; the alert text is a string
	 * resource formatted with that town.
	 */
	public static void pushNewOrderToWorker(String townInfo, String orderObjectId) {
		AVQuery<AVInstallation> pushQuery = AVInstallation.getQuery();
		// 设定townInfo条件, 同时确保是worker
		pushQuery.whereEqualTo("iTownInfo", townInfo);
		pushQuery.whereEqualTo("iUserType", "worker");

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("action", AVOSCloud.applicationContext.getString(R.string.push_action_string));
		jsonObject.put("title", AVOSCloud.applicationContext.getString(R.string.push_new_order_title));
		jsonObject.put("alert", AVOSCloud.applicationContext.getString(R.string.push_new_order_to_take, townInfo));
		jsonObject.put("orderOId", orderObjectId);
		// openIndex 1 is read by the receiver and passed to MainActivity as the drawer start
		// position.
		jsonObject.put("openIndex", 1);
		jsonObject.put("badge", "Increment");
		jsonObject.put("sound", "default");

		push(jsonObject, pushQuery);
	}

	/**
	 * Looks up the order by objectId, including its car and place records so the car colour and
	 * brand are loaded in the callback. The push then goes to installations tagged user whose name
	 * equals the order's user name.
	 */
	public static void pushOrderDoneToUser(final String orderObjectId) {
		AVQuery<OrderInfo> orderInfoQuery = OrderInfo.getQuery(OrderInfo.class);
		orderInfoQuery.whereEqualTo("objectId", orderObjectId);
		orderInfoQuery.include("orderCarInfo");
		orderInfoQuery.include("orderPlaceInfo");
		orderInfoQuery.findInBackground(new FindCallback<OrderInfo>()
		{
			@Override
			public void done(List<OrderInfo> orderInfos, AVException e) {
				// A failed query or an unknown id only logs and sends nothing.
				if (orderInfos == null || orderInfos.isEmpty()) {
					Log.d(TAG, "pushOrderDoneToUser, no order <" + orderObjectId + "> to push for", e);
					return;
				}

				String orderUserName = orderInfos.get(0).getOrderUserName();
				AVQuery<AVInstallation> pushQuery = AVInstallation.getQuery();
				// 设定为user, 且设定登陆用户名
				pushQuery.whereEqualTo("iUserType", "user");
				pushQuery.whereEqualTo("iUserName", orderUserName);

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("action", AVOSCloud.applicationContext.getString(R.string.push_action_string));
				jsonObject.put("title", AVOSCloud.applicationContext.getString(R.string.push_order_done_title));
				// The alert is built from the order date, the time-frame details and the car's
				// colour and brand joined by a space.
				jsonObject.put("alert", AVOSCloud.applicationContext.getString(R.string.push_order_done_msg,
						orderInfos.get(0).getOrderDate(), orderInfos.get(0).getOrderTimeFrameDetails(),
						orderInfos.get(0).getOrderCarInfo().getCarColor() + " " + orderInfos.get(0).getOrderCarInfo().getCarBrand()));
				jsonObject.put("orderOId", orderObjectId);
				jsonObject.put("openIndex", 1);
				jsonObject.put("badge", "Increment");
				jsonObject.put("sound", "default");

				push(jsonObject, pushQuery);
			}
		});
	}
}
