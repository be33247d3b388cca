/*
 * Supplies the fixed order-cancellation reasons, building a new array on each call.
 */
package com.calmerex.android.data;

public class OrderCancelReason {
    public static String[] getOrderCancelReasons() {
        String[] orderReasons = new String[] {"天气原因", "用户临时有事"};
        return orderReasons;
    }
}
