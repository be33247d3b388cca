/*
 * Maps an integer order status code to a fixed Chinese display label.
 */
package com.calmerex.android.data.module;

public class OrderStatus
{
	public static String getOrderStatusFromInteger(int statusCode) {
		switch(statusCode) {
		case -5:
			return "已取消";
		case -1:
			return "已过期";
		case 0:
			return "待付款";
		case 1:
			return "已付款";
		case 4:
			return "已接收";
		case 7:
			return "执行中";
		case 10:
			return "已完成";
		case 14:
			return "已评价";
		}
		// Any unlisted code, such as 2 or 5, yields an empty string rather than null.
		return "";
	}
}
