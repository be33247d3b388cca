/*
 * Offers a choice of payment method for an order or for an account top-up, carries out the chosen
 * payment, and reports each stage to a PayDialogListener. One of three factories fills the
 * arguments Bundle, onCreate reads it back into fields, and onCreateDialog builds one of two
 * dialogs. A top-up gets a plain list of third-party methods. An order first gets a view that
 * checks, through two chained cloud queries, whether its town and time frame still have room. The
 * pay handlers share the orderInfo field: when it is null they build a new order from the passed
 * parts and then mark it paid. Alipay runs off the main thread in AliPayTask, whose result becomes
 * success or failure callbacks.
 */
package com.calmerex.android.ui.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.calmerex.android.data.module.CarInfo;
import com.calmerex.android.data.module.CleanType;
import com.calmerex.android.data.module.OrderInfo;
import com.calmerex.android.data.module.OrderPaidMethod;
import com.calmerex.android.data.module.PlaceInfo;
import com.calmerex.android.data.module.User;
import com.calmerex.android.ui.BaseActivity;
import com.calmerex.android.ui.main.QuickOrder.TimeInfoFragment;
import com.calmerex.android.ui.pay.alipay.AlipayData;
import com.calmerex.android.ui.pay.alipay.PayResult;
import com.calmerex.android.ui.pay.alipay.SignUtils;
import com.calmerex.android.utils.CryptLib;
import com.calmerex.android.utils.SimpleDialogUtils;
import com.xichexia.android.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Dialog to get user thinking method pay for an order
 */

public class PayDialog extends DialogFragment {

    /**
     * The order being paid, shared by every handler and callback. It stays null for a new order
     * until a handler or the negative button builds one with getNewOrderInfo, and it is never set
     * for a top-up.
     */
    private OrderInfo orderInfo;
    /**
     * True only when the amount-only factory made the dialog, which selects the top-up list
     * instead of the room check.
     */
    private boolean isPayAccount = false;
    /**
     * Amount charged. For an existing order it is copied from that order's pay amount.
     */
    private double payAmount;
    /**
     * String resource id for the negative button. It is applied only after the room check passes;
     * until then the button shows the builder's text.
     */
    private int negativeBtnStr;
    private PayDialogListener listener;

    /**
     * Parts of an order not yet created, read by getNewOrderInfo. They are all null, and timeFrame
     * is -1, when the dialog was made for an existing order or a top-up.
     */
    private CleanType cleanType;
    private CarInfo carInfo;
    private PlaceInfo placeInfo;
    private String dateString;
    private int timeFrame;
    private String orderComment;

    /**
     * For an existing order: the amount comes from the order, and the dialog runs the room check
     * before listing methods.
     */
    public static PayDialog newInstance(OrderInfo orderInfo, PayDialogListener listener) {
        PayDialog payDialog = new PayDialog();
        Bundle args = new Bundle();
        args.putDouble("pay_amount", orderInfo.getOrderPayAmount());
        args.putBoolean("is_pay_account", false);
        args.putInt("negative_button_string", R.string.negative_btn_string);
        args.putParcelable("order_info_passed", orderInfo);
        payDialog.setArguments(args);
        payDialog.setListener(listener);
        return payDialog;
    }

    /**
     * For an order not yet created: its parts travel in the arguments so getNewOrderInfo can build
     * it later. The null order_info_passed makes onCreateDialog take the slot from these values
     * instead of from an order.
     */
    public static PayDialog newInstance(
            CleanType cleanType, CarInfo carInfo, PlaceInfo placeInfo,
            String dateString, int timeFrame, String orderComment,
            double payAmount, PayDialogListener listener) {
        PayDialog payDialog = new PayDialog();
        Bundle args = new Bundle();
        args.putDouble("pay_amount", payAmount);
        args.putBoolean("is_pay_account", false);

        args.putSerializable("clean_type_passed", cleanType);
        args.putParcelable("car_info_passed", carInfo);
        args.putParcelable("place_info_passed", placeInfo);
        args.putString("date_string_passed", dateString);
        args.putInt("time_frame_passed", timeFrame);
        args.putString("order_comment_passed", orderComment);

        args.putInt("negative_button_string", R.string.pay_method_no_pay);
        args.putParcelable("order_info_passed", null);
        payDialog.setArguments(args);
        payDialog.setListener(listener);
        return payDialog;
    }

    /**
     * For an account top-up: is_pay_account set to true makes onCreateDialog show only third-party
     * methods, and no order is involved.
     */
    public static PayDialog newInstance(double payAmount, PayDialogListener listener) {
        PayDialog payDialog = new PayDialog();
        Bundle args = new Bundle();
        args.putDouble("pay_amount", payAmount);
        args.putBoolean("is_pay_account", true);
        args.putInt("negative_button_string", R.string.negative_btn_string);
        args.putParcelable("order_info_passed", null);
        payDialog.setArguments(args);
        payDialog.setListener(listener);
        return payDialog;
    }

    public void setListener(PayDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderInfo = getArguments().getParcelable("order_info_passed");
        isPayAccount = getArguments().getBoolean("is_pay_account", false);
        payAmount = getArguments().getDouble("pay_amount");
        negativeBtnStr = getArguments().getInt("negative_button_string");

        cleanType = (CleanType) getArguments().getSerializable("clean_type_passed");
        carInfo = getArguments().getParcelable("car_info_passed");
        placeInfo = getArguments().getParcelable("place_info_passed");
        dateString = getArguments().getString("date_string_passed");
        // The default of -1 marks a missing time frame, and getNewOrderInfo refuses to build an
        // order with it.
        timeFrame = getArguments().getInt("time_frame_passed", -1);
        orderComment = getArguments().getString("order_comment_passed");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.pay_method_dialog_title);
        // For a new order, this first builds one with status 0 (to pay). The pay method -1 is
        // ignored at that status. The listener therefore receives an unpaid order, or null if a
        // part or the login is missing.
        builder.setNegativeButton(R.string.negative_btn_string, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (orderInfo == null) {
                    orderInfo = getNewOrderInfo(-1, 0);
                }
                if (listener != null) {
                    listener.onNotPay(orderInfo);
                }
            }
        });

        if (isPayAccount) {

            // Index 0 goes to Alipay and index 1 to WeChat. Any other index does nothing.
            builder.setItems(OrderPaidMethod.getThirdPartyPayMethods(this), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        //alipay
                        handleAliPay(getActivity(), isPayAccount);
                    } else if (which == 1) {
                        //wechatpay
                        handleWechat(isPayAccount);
                    }
                }
            });
        } else {
            //progress bar layout
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_paying_order, null);
            // These views are captured by the query callbacks below, which show or hide them when
            // the answers arrive.
            final ProgressBar loading = (ProgressBar) view.findViewById(R.id.dpo_loading);
            final TextView msg = (TextView) view.findViewById(R.id.dpo_msg);
            final ListView dataList = (ListView) view.findViewById(R.id.dpo_list);

            final String orderDateString;
            final int orderTimeFrame;
            final String townName;
            final int newVolume;

            // The slot to check comes from the passed parts for a new order, or from the order
            // itself otherwise.
            if (orderInfo == null) {
                //previous page
                orderDateString = dateString;
                orderTimeFrame = timeFrame;
                townName = placeInfo.getPlaceTownInfo();
                newVolume = cleanType.getTimeVolume();
            } else {
                //from order detail page
                //from order list page
                orderDateString = orderInfo.getOrderDate();
                orderTimeFrame = orderInfo.getOrderTimeFrame();
                townName = orderInfo.getOrderTownShip();
                newVolume = orderInfo.getTimeVolume();
            }

            Log.d("PayDialog", "new Volume: " + newVolume);

            // The first query counts normal-level workers in the order's town, up to 500. It uses
            // the network only, so no cached count is used.
            AVQuery<User> userQuery = AVQuery.getQuery(User.class);
            userQuery.whereEqualTo("userType", "worker");
            userQuery.whereEqualTo("userTypeLevel", "normal");
            userQuery.whereEqualTo("workerTownInfo", townName);
            userQuery.setLimit(500);
            userQuery.setCachePolicy(AVQuery.CachePolicy.NETWORK_ONLY);

            userQuery.findInBackground(new FindCallback<User>() {
                @Override
                public void done(List<User> list, AVException e) {
                    // Without the worker count the frame's room is unknown: shown, and no payment offered.
                    if (e != null) {
                        loading.setVisibility(View.GONE);
                        // Uses the ProgressBar's context for the string rather than the
                        // fragment's, then returns before the order query is sent.
                        msg.setText(loading.getContext().getString(R.string.query_error, e.getLocalizedMessage()));
                        msg.setVisibility(View.VISIBLE);
                        return;
                    }
                    // No workers gives a count of 0. The capacity below then becomes 0 minus the
                    // wasted minutes.
                    int workerCount = 0;
                    if (list == null || list.isEmpty()) {
                        Log.d("PayDialog", "no worker in <" + townName + ">");
                    } else {
                        workerCount = list.size();
                    }

                    // The second query runs only after the worker count is known. It fetches
                    // orders for the same date, time frame and town with status 1 or higher,
                    // newest first, up to 500.
                    AVQuery<OrderInfo> query = AVQuery.getQuery(OrderInfo.class);
                    query.whereEqualTo("orderDate", orderDateString);
                    query.whereEqualTo("orderTimeFrame", orderTimeFrame);
                    query.whereEqualTo("orderTownShip", townName);
                    //include all order which could affect the progress
                    query.whereGreaterThanOrEqualTo("orderStatus", 1);
                    query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ONLY);
                    query.orderByDescending("createdAt");
                    query.setLimit(500);

                    // Copied into a final local so the inner callback can read it.
                    final int workerNum = workerCount;
                    query.findInBackground(new FindCallback<OrderInfo>() {
                        @Override
                        public void done(List<OrderInfo> list, AVException e) {
                            loading.setVisibility(View.GONE);
                            // The fragment may have been dismissed while the query ran. getString
                            // and getActivity below need it attached.
                            if (!isAdded()) {
                                return;
                            }
                            //without the booked orders the frame's room is unknown: no payment offered
                            if (e != null) {
                                msg.setText(getString(R.string.query_error, e.getLocalizedMessage()));
                                msg.setVisibility(View.VISIBLE);
                                return;
                            }
                            //exceed max limit (120 minutes per worker)
                            if (list != null && getOrderListCurrentVolumeCount(list) + newVolume >
                                    workerNum * 120
                                            - TimeInfoFragment.wastedMinutes(orderDateString, orderTimeFrame)) {
                                // On this path msg is not given any text, so it shows what the
                                // layout holds.
                                msg.setVisibility(View.VISIBLE);
                                //negative button force cancels the order
                                AlertDialog dialog = (AlertDialog) getDialog();
                                if (dialog != null) {
                                    Button button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                                    if (button != null) {
                                        // Setting the button's own click listener stops the
                                        // builder's listener from running and stops the automatic
                                        // dismiss, hence the explicit dismiss(). The user gets
                                        // onForceCancelOrder instead of onNotPay, and orderInfo
                                        // may still be null for a new order.
                                        button.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dismiss();
                                                //delete order
                                                if (listener != null) {
                                                    listener.onForceCancelOrder(orderInfo);
                                                }
                                            }
                                        });
                                    }
                                }
                            } else {
                                // Room is left, so all methods are shown. Positions 0 to 3 are
                                // handled below as account, Alipay, WeChat and cash.
                                dataList.setVisibility(View.VISIBLE);
                                dataList.setAdapter(new ArrayAdapter<>(getActivity(),
                                        R.layout.simple_list_item_1, OrderPaidMethod.getAllPayMethods(PayDialog.this)));
                                dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // handleAliPay receives the activity before dismiss runs,
                                        // while the account and cash choices dismiss first. The
                                        // WeChat choice leaves the dialog open.
                                        if (position == 0) {
                                            //account
                                            dismiss();
                                            handleAccountPay();
                                        } else if (position == 1) {
                                            handleAliPay(getActivity(), isPayAccount);
                                            dismiss();
                                        } else if (position == 2) {
                                            handleWechat(isPayAccount);
                                        } else if (position == 3) {
                                            dismiss();
                                            handleCashPay();
                                        }
                                    }
                                });

                                // Until now the negative button showed the builder's text. Here it
                                // switches to the text the factory chose, such as the no-pay text
                                // for a new order.
                                AlertDialog dialog = (AlertDialog) getDialog();
                                if (dialog != null) {
                                    Button button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                                    if (button != null) {
                                        button.setText(negativeBtnStr);
                                    }
                                }
                            }
                        }
                    });
                }
            });


            // The view is shown at once in its loading state, and the query callbacks fill it in
            // later.
            builder.setView(view);
        }
        return builder.create();
    }

    /**
     * Sums the time volume over the booked orders, and an empty list gives 0. Volumes of 60, 90
     * and 30 give 180.
     */
    private static int getOrderListCurrentVolumeCount(List<OrderInfo> list) {
        int currentVolumeCount = 0;
        for (OrderInfo orderInfo : list) {
            currentVolumeCount += orderInfo.getTimeVolume();
        }

        return currentVolumeCount;
    }


    /**
     * Builds a new order from the fields the second factory passed. It returns null when the
     * status is not 0 or 1, the host is not a BaseActivity, nobody is logged in, or any part is
     * missing (timeFrame -1 counts as missing). The pay method is stored only for status 1, so
     * payMethod has no effect at status 0. A missing comment is stored as empty text.
     */
    private OrderInfo getNewOrderInfo(int payMethod, int orderStatus) {
        OrderInfo orderInfo = null;

        if ((orderStatus == 0 || orderStatus == 1) != true) {
            //only order status 0 (to pay) and 1 (to confirm) allowed!
            return orderInfo;
        }

        if (getActivity() instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) getActivity();

            if (baseActivity.hasLogin() && carInfo != null && cleanType != null &&
                    placeInfo != null && dateString != null && timeFrame != -1) {
                orderInfo = new OrderInfo();
                orderInfo.setOrderUserName(baseActivity.getCurrentUser().getUsername(), baseActivity.getCurrentUser().getNickName());
                orderInfo.setCleanType(cleanType.getCleanName(), cleanType.getComment(), cleanType.getTimeVolume());
                orderInfo.setOrderCarInfo(carInfo);
                orderInfo.setOrderPlaceInfo(placeInfo);
                orderInfo.setOrderTime(dateString, timeFrame);
                orderInfo.setOrderStatus(orderStatus);
                orderInfo.setOrderPayAmount(payAmount);

                if (orderStatus == 1) {
                    //pay method only for paid orders
                    orderInfo.setPaidMethod(payMethod);
                }

                orderInfo.setOrderComment(orderComment == null ? "" : orderComment);
            }
        }

        return orderInfo;
    }

    /**
     * pay at door
     */
    private void handleCashPay() {
        // No money moves for cash: the listener hears onStartPaying, then onPaidSuccess right
        // away, with pay method 3 and status 1.
        if (listener != null) {
            listener.onStartPaying();
        }
        // An existing order is changed in place. A new one is built already confirmed, and is null
        // if its parts are missing.
        if (orderInfo == null) {
            orderInfo = getNewOrderInfo(3, 1);
        } else {
            orderInfo.setOrderStatus(1);
            orderInfo.setPaidMethod(3);
        }

        //TODO send push for cash paying
        //then pay success
        if (listener != null) {
            // The zeros tell the listener that no account money and no voucher are involved.
            listener.onPaidSuccess(orderInfo, 0, 0);
        }
    }

    /**
     * pay by user account
     */
    private void handleAccountPay() {
        // When the host is not a BaseActivity, nothing happens at all, not even onStartPaying.
        if (getActivity() instanceof BaseActivity) {
            if (listener != null) {
                listener.onStartPaying();
            }
            final BaseActivity baseActivity = (BaseActivity) getActivity();

            // A short balance fails at once with a null reason. It then offers a dialog whose
            // positive button opens PayAccountActivity for a top-up.
            if (baseActivity.getCurrentUser().getMoney() < payAmount) {
                if (listener != null) {
                    listener.onPaidFail(null);
                }
                SimpleDialogUtils.showSimpleAlertDialog(baseActivity,
                        R.string.pay_account_not_enough_dialog_title,
                        0,
                        R.string.pay_account_not_enough_dialog_pos_btn,
                        R.string.negative_btn_string,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(baseActivity, PayAccountActivity.class);
                                baseActivity.startActivity(intent);
                            }
                        }, null);
            } else {
                //update account balance; the order counts as paid only once the new balance is saved
                double leftMoney = baseActivity.getCurrentUser().getMoney();
                // Kept so the local balance can be restored if the save fails. With 50 in the
                // account and 30 to pay, 20 is saved, and 50 is put back on failure.
                final double moneyBefore = leftMoney;
                leftMoney = leftMoney - payAmount;
                baseActivity.getCurrentUser().setMoney(leftMoney);
                // The save runs in the background. On failure the callback restores the balance
                // and passes the error text to the listener; on success it broadcasts the change
                // and reports the order.
                baseActivity.getCurrentUser().saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e != null) {
                            baseActivity.getCurrentUser().setMoney(moneyBefore);
                            if (listener != null) {
                                listener.onPaidFail(baseActivity.getString(R.string.pay_account_error, e.getLocalizedMessage()));
                            }
                            return;
                        }
                        //send broadcast
                        baseActivity.sendLoginChangedBroadcast();

                        //orderInfo is set just below, before this answer comes
                        if (listener != null) {
                            listener.onPaidSuccess(orderInfo, 0, 0);
                        }
                    }
                });

                //pay/confirm success, payment not needed
                if (orderInfo == null) {
                    // Account money counts as pay method 0, and a new order is built already at
                    // status 1.
                    orderInfo = getNewOrderInfo(0, 1);
                } else {
                    orderInfo.setOrderStatus(1);
                    orderInfo.setPaidMethod(0);
                }
            }
        }
    }

    /**
     * @param context     active context
     * @param isPayAmount is for pay amount or not
     */
    private void handleAliPay(final Activity context, boolean isPayAmount) {
        Log.d("PayDialog", "handleAliPay activity is null: " + (context == null));

        if (listener != null) {
            listener.onStartPaying();
        }

        // A top-up signs a spec built from the current user's name and the amount. An order is
        // first saved to the cloud, and only a successful save leads to the Alipay call.
        if (isPayAmount) {
            //no OrderInfo as input for account top-up, the username is passed instead
            String orderSpec = AlipayData.getAlipayOrderSpec(null, AVUser.getCurrentUser(User.class).getUsername(), payAmount);
            executeAliPay(context, orderSpec);
        } else {
            if (orderInfo == null) {
                // A new order is built at status 0. The Alipay method 1 is not stored at that
                // status; AliPayTask sets it after success.
                orderInfo = getNewOrderInfo(1, 0);
            }

            orderInfo.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        String orderSpec = AlipayData.getAlipayOrderSpec(orderInfo, null, payAmount);
                        executeAliPay(context, orderSpec);
                    } else {
                        if (listener != null) {
                            // The save error text goes to the listener, and Alipay is never
                            // started for this attempt.
                            listener.onPaidFail(getActivity().getString(R.string.save_new_order_error, e.getLocalizedMessage()));
                        }
                    }
                }
            });
        }
    }

    /**
     * Decrypts the signing key, signs the spec, appends the URL-encoded signature and its type,
     * and hands the result to AliPayTask. Any exception during decryption leaves the key null,
     * which ends in onPaidFail with a generic message.
     */
    private void executeAliPay(Activity context, String orderSpec) {
        String alipayKey = null;
        try {
            CryptLib crypt = new CryptLib();
            String key = CryptLib.SHA256("YOUR_KEY_PASSPHRASE", 32); //32 bytes = 256 bit
            //decrypt
            alipayKey = crypt.decrypt("YOUR_ENCRYPTED_ALIPAY_PRIVATE_KEY", key, "YOUR_IV_16_CHARS");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (alipayKey == null) {
            if (listener != null) {
                listener.onPaidFail(context.getString(R.string.alipay_error_unkown));
            }
        } else {
            String sign = SignUtils.sign(orderSpec, alipayKey);

            // URL-encoding keeps reserved characters in the signature from breaking the joined
            // string. If UTF-8 were unsupported, the raw signature would be used.
            try {
                //url encode sign
                sign = URLEncoder.encode(sign, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The signature and sign type are added as quoted key=value pairs joined by &.
            String payInfo = orderSpec + "&sign=\"" + sign + "\"&" + "sign_type=\"RSA\"";

            // Using the thread pool executor lets the payment run alongside other AsyncTasks
            // instead of waiting behind them on the default serial executor.
            new AliPayTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, payInfo);
        }
    }

    /**
     * @param isPayAmount is for pay amount or not
     */
    private void handleWechat(boolean isPayAmount) {
        //TODO Wechat pay
        Toast.makeText(getActivity(), "暂不支持微信支付，尽请期待", Toast.LENGTH_SHORT).show();
    }


    /**
     * Runs the blocking Alipay call off the main thread, then turns its outcome into listener
     * calls back on the main thread.
     */
    class AliPayTask extends AsyncTask<String, Void, PayResult> {

        private Activity context;

        public AliPayTask(Activity context) {
            this.context = context;
        }

        @Override
        protected PayResult doInBackground(String... params) {
            String payInfo = params[0];
            // PayTask is given the activity it runs in, and pay blocks until the payment flow
            // returns its result string.
            PayTask alipay = new PayTask(context);
            return new PayResult(alipay.pay(payInfo));
        }

        @Override
        protected void onPostExecute(PayResult payResult) {
            super.onPostExecute(payResult);

            // Only status 9000 counts as success here. Any other code goes to onPaidFail with a
            // reason that may be null.
            String resultInfo = payResult.getResult();
            String resultStatus = payResult.getResultStatus();

            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                //pay/confirm success
                double payMoney = getAccountMoney(resultInfo);
                // For a top-up whose total_fee is 200, payMoney is 200 and extraMoney is 25. For
                // an order payment both are 0.
                double extraMoney = getExtraMoney(payMoney);

                // Set before the callback so the listener gets the order already confirmed with
                // Alipay as method 1. orderInfo is null for a top-up.
                if (orderInfo != null) {
                    orderInfo.setOrderStatus(1);
                    orderInfo.setPaidMethod(1);
                }

                if (listener != null) {
                    listener.onPaidSuccess(orderInfo, payMoney, extraMoney);
                } else {
                    // With no listener, the order is saved here so its new status is still stored.
                    if (orderInfo != null) {
                        orderInfo.saveInBackground();
                    }
                }
            } else {
                // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                if (listener != null) {
                    listener.onPaidFail(alipayReason(resultStatus));
                }
            }
        }

        /**
         * Maps three result codes to fixed messages. Every other code, 8000 included, gives null.
         */
        private String alipayReason(String resultStatus) {
            String reason = null;

            // 判断resultStatus 为非"9000"则代表可能支付失败
            // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
            if (TextUtils.equals(resultStatus, "4000")) {
                reason = "订单支付失败";
            } else if (TextUtils.equals(resultStatus, "6001")) {
                reason = "您已取消支付";
            } else if (TextUtils.equals(resultStatus, "6002")) {
                reason = "网络连接出错";
            }

            return reason;
        }


        /**
         * Splits the result text on &. As soon as a token starting with out_trade_no="OrderInfo-
         * is reached, this is an order payment and 0 is returned. Otherwise the last total_fee
         * token sets the amount: total_fee="100.00" has its quotes stripped and gives 100.0. No
         * total_fee gives 0, and a non-numeric one throws NumberFormatException.
         */
        private double getAccountMoney(String resultInfo) {
            double money = 0;
            String[] tokens = resultInfo.split("&");
            String payMoney = null;
            for (String token : tokens) {
                if (token.startsWith("out_trade_no=\"OrderInfo-")) {
                    //pay for order
                    //return 0

                    return money;
                } else if (token.startsWith("total_fee=\"")) {
                    payMoney = token.replace("total_fee=\"", "").replace("\"", "");
                }
            }
            //pay for account
            if (payMoney != null) {
                money = Double.parseDouble(payMoney);
            }

            return money;
        }


        /**
         * Voucher bonus for top-ups: only the exact amounts 100, 200 and 500 earn 10, 25 and 65.
         * Any other amount, such as 150 or an order payment's 0, earns nothing.
         */
        private double getExtraMoney(double payMoney) {
            double extraMoney = 0;
            //100/200/500
            if (payMoney == 100) {
                //100 => 10
                extraMoney = 10;
            } else if (payMoney == 200) {
                //200 => 25
                extraMoney = 25;
            } else if (payMoney == 500) {
                //500 => 65
                extraMoney = 65;
            }
            return extraMoney;
        }
    }

    /**
     * A payment handler may call onStartPaying, then onPaidSuccess or onPaidFail. onNotPay and
     * onForceCancelOrder come from the negative button instead.
     */
    public interface PayDialogListener {
        /**
         * get to start paying
         */
        void onStartPaying();

        /**
         * user cancel paying.
         * @param orderInfo can be null for account pay
         */
        void onNotPay(OrderInfo orderInfo);

        /**
         * force cancel order when order exceed limit
         * @param orderInfo still exist uploaded, user needs to delete it
         */
        void onForceCancelOrder(OrderInfo orderInfo);

        /**
         * @param orderInfo can be null for account pay
         * @param accountMoney if it is for account, value > 0, otherwise 0
         * @param extraMoney cash for voucher
         */
        void onPaidSuccess(OrderInfo orderInfo, double accountMoney, double extraMoney);

        /**
         *
         * @param info failure reason, can be null
         */
        void onPaidFail(String info);
    }
}
