/*
 * Builds the Alipay mobile payment order string as key="value" pairs joined by &, either for an
 * existing order or, when orderInfo is null, for an account top-up. The public method adds fixed
 * merchant, service and callback fields around four computed values: trade number, subject, body
 * and amount. Each private helper branches on whether orderInfo is null, so one call always gives
 * a consistent order or top-up description.
 */
package com.calmerex.android.ui.pay.alipay;

import com.calmerex.android.data.module.OrderInfo;
import com.calmerex.android.utils.StringUtils;

public class AlipayData {
    public static String getAlipayOrderSpec(OrderInfo orderInfo, String userName, double payAmount) {
        String payInfo = "partner=\"PARTNER_ID_PLACEHOLDER\"";
        payInfo += "&seller_id=\"seller@shop.example\"";
        payInfo += "&out_trade_no=\"" + getOrderTradeNo(orderInfo, userName, payAmount) + "\"";
        payInfo += "&subject=\"" + getOrderSubject(orderInfo, payAmount) + "\"";
        payInfo += "&body=\"" + getOrderBody(orderInfo, userName, payAmount) + "\"";
        // The amount uses Java's default double-to-string form, so 25 becomes "25.0" here, while
        // the subject and body format it with StringUtils.parseDouble.
        payInfo += "&total_fee=\"" + payAmount + "\"";
        payInfo += "&notify_url=\"http://pay-host.example/pay/notify\"";
        payInfo += "&service=\"mobile.securitypay.pay\"";
        payInfo += "&payment_type=\"1\"";
        payInfo += "&_input_charset=\"utf-8\"";
        payInfo += "&it_b_pay=\"30m\"";
        payInfo += "&return_url=\"m.alipay.com\"";

        return payInfo;
    }

    /**
     * Builds the trade number for an order payment or an account top-up.
     */
    private static String getOrderTradeNo(OrderInfo orderInfo, String userName, double payAmount) {
        String outTradeNo;
        if (orderInfo != null) {
            outTradeNo = "OrderInfo-" + orderInfo.getObjectId();
        } else {
            // With no order, the trade number joins the user name, the formatted amount and a
            // five-character string from StringUtils.randomString.
            outTradeNo = "PayAccount-" + userName + "-" + StringUtils.parseDouble(payAmount) + "-" + StringUtils.randomString(5);
        }
        return outTradeNo;
    }

    private static String getOrderSubject(OrderInfo orderInfo, double payAmount) {
        String orderSubject;
        if (orderInfo != null) {
            orderSubject = "洗车订单-" + orderInfo.getObjectId();
        } else {
            orderSubject = "示例商户账户充值-" + StringUtils.parseDouble(payAmount) + "元";
        }
        return orderSubject;
    }

    private static String getOrderBody(OrderInfo orderInfo, String userName, double payAmount) {
        String orderBody;
        if (orderInfo != null) {
            orderBody = "洗车订单-" + orderInfo.getObjectId();
        } else {
            orderBody = "示例商户账户充值-" + userName + "-" + StringUtils.parseDouble(payAmount) + "元";
        }
        return orderBody;
    }
}
