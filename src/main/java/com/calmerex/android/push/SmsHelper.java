/*
 * Asks the cloud SMS service to send order messages to a user's phone through named server-side
 * templates. Each method packs its arguments into a parameter map under the keys the template
 * expects. It sends the request in the background with a null callback, so the caller learns
 * nothing of success or failure.
 */
package com.calmerex.android.push;

import com.avos.avoscloud.AVOSCloud;

import java.util.HashMap;

public class SmsHelper
{
	/**
	 * Uses the order_done template, with the time detail stored under the key orderTimeDetail.
	 */
	public static void sendOrderDoneSmsToUser(String userPhoneNumber, String orderDate, String orderTimeDetails, String carColor, String carBrand) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("orderDate", orderDate);
		params.put("orderTimeDetail", orderTimeDetails);
		params.put("carColor", carColor);
		params.put("carBrand", carBrand);
		AVOSCloud.requestSMSCodeInBackground(userPhoneNumber, "order_done", params, null);
	}

	/**
	 * Uses the order_taken template; the executor's nickname goes under orderExecutorNickName.
	 */
	public static void sendOrderTakenSmsToUser(String userPhoneNumber, String carColor, String carBrand, String orderExecutor,
											   String executorNickname) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("carColor", carColor);
		params.put("carBrand", carBrand);
		params.put("orderExecutorNickName", executorNickname);
		params.put("orderExecutor", orderExecutor);
		AVOSCloud.requestSMSCodeInBackground(userPhoneNumber, "order_taken", params, null);
	}

	/**
	 * Uses the order_cancel_from_user template, with the same date, time and car keys as
	 * order_done plus both executor keys and cancelReason.
	 */
	public static void sendOrderCancelToUser(String userPhoneNumber, String orderDate, String orderTimeDetails,
											 String carColor, String carBrand,
											 String orderExecutor, String orderExecutorNick, String cancelReason) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("orderDate", orderDate);
		params.put("orderTimeDetail", orderTimeDetails);
		params.put("carColor", carColor);
		params.put("carBrand", carBrand);
		params.put("orderExecutorNickName", orderExecutorNick);
		params.put("orderExecutor", orderExecutor);
		params.put("cancelReason", cancelReason);
		AVOSCloud.requestSMSCodeInBackground(userPhoneNumber, "order_cancel_from_user", params, null);
	}
}
