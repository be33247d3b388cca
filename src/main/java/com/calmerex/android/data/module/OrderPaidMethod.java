/*
 * Maps payment methods to localized labels. getAllPayMethods lists them in code order (account 0,
 * Alipay 1, WeChat 2, cash 3), so an index into that array equals the code that OrderInfo stores
 * as paidMethod.
 */
package com.calmerex.android.data.module;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.xichexia.android.R;

public class OrderPaidMethod {
    /**
     * The parameter is a Fragment despite its name, and its getString only works while the
     * fragment is attached.
     */
    public static String[] getAllPayMethods(Fragment context) {
        return new String[] {
                context.getString(R.string.pay_method_account),
                context.getString(R.string.pay_method_alipay),
                context.getString(R.string.pay_method_wechat),
                context.getString(R.string.pay_method_cash)};
    }

    /**
     * The indexes here are shifted by one from the codes: Alipay is at 0 but has code 1, and
     * WeChat is at 1 but has code 2.
     */
    public static String[] getThirdPartyPayMethods(Fragment context) {
        return new String[] {
                context.getString(R.string.pay_method_alipay),
                context.getString(R.string.pay_method_wechat)};
    }

    /**
     * Codes outside 0 to 3 fall through the switch and return an empty string.
     */
    public static String getPayMethodString(Context context, int payMethod) {
        String method = "";

        switch (payMethod) {
            case 0:
                method = context.getString(R.string.pay_method_account);
                break;
            case 1:
                method = context.getString(R.string.pay_method_alipay);
                break;
            case 2:
                method = context.getString(R.string.pay_method_wechat);
                break;
            case 3:
                method = context.getString(R.string.pay_method_cash);
                break;
        }

        return method;
    }
}
