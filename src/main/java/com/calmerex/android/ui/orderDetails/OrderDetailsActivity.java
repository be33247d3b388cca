/*
 * Shows one order and, depending on the viewer and the order's status, offers the one action that
 * moves it forward. The order comes from the passed_order_info extra, or is fetched by object id
 * when that extra is missing. showOrderInfo fills the views and then calls showActions to pick the
 * buttons. Every change goes through saveOrderInfo, which saves in the background and then runs
 * any follow-up, hands the order back, and redraws. Starting and finishing first take a photo
 * through takePicture and onActivityResult. onPictureTaken uploads that photo before saveStep sets
 * the new status.
 */
package com.calmerex.android.ui.orderDetails;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.calmerex.android.data.OrderCancelReason;
import com.calmerex.android.data.module.CarInfo;
import com.calmerex.android.data.module.OrderInfo;
import com.calmerex.android.data.module.OrderPaidMethod;
import com.calmerex.android.data.module.OrderStatus;
import com.calmerex.android.data.module.PlaceInfo;
import com.calmerex.android.data.module.User;
import com.calmerex.android.push.PushHelper;
import com.calmerex.android.push.SmsHelper;
import com.calmerex.android.ui.App;
import com.calmerex.android.ui.BaseActivity;
import com.calmerex.android.ui.pay.PayDialog;
import com.calmerex.android.utils.CameraUtils;
import com.calmerex.android.utils.ImageDisplayOptionUtils;
import com.calmerex.android.utils.PicFileUtils;
import com.calmerex.android.utils.SimpleDialogUtils;
import com.calmerex.android.utils.StringUtils;
import com.xichexia.android.R;

import java.util.Date;

/**
 * Shows one order, passed in as "passed_order_info" or fetched by "passed_order_object_id", and
 * moves it on one status step: the customer pays (0) and reviews (10), a worker takes (1), starts
 * or cancels (4) and finishes (7) it. Each change goes back through App.passedBackOrderInfo.
 */
public class OrderDetailsActivity extends BaseActivity {

    /**
     * Camera request codes. onActivityResult accepts only these two, and saveStep uses them to
     * tell the start photo from the done photo.
     */
    private static final int REQUEST_START_PIC = 6031;
    private static final int REQUEST_DONE_PIC = 6032;

    /**
     * Set from the intent or the fetch, and replaced by the paid order in onPaidSuccess. Every
     * action changes this object and then saves it.
     */
    private OrderInfo orderInfo;

    private ProgressBar loading;
    private TextView statusView;
    private TextView cleanTypeView;
    private TextView carView;
    private TextView placeView;
    private TextView placeCommentView;
    private TextView timeView;
    private TextView amountView;
    private TextView payMethodView;
    private TextView commentView;
    private TextView userView;
    private TextView executorView;
    private TextView reviewView;
    private TextView cancelReasonView;
    private LinearLayout picsContainer;
    private ImageView beforePic;
    private ImageView afterPic;
    private Button actionBtn;
    private Button cancelBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loading = (ProgressBar) findViewById(R.id.od_loading);
        statusView = (TextView) findViewById(R.id.od_status);
        cleanTypeView = (TextView) findViewById(R.id.od_clean_type);
        carView = (TextView) findViewById(R.id.od_car);
        placeView = (TextView) findViewById(R.id.od_place);
        placeCommentView = (TextView) findViewById(R.id.od_place_comment);
        timeView = (TextView) findViewById(R.id.od_time);
        amountView = (TextView) findViewById(R.id.od_amount);
        payMethodView = (TextView) findViewById(R.id.od_pay_method);
        commentView = (TextView) findViewById(R.id.od_comment);
        userView = (TextView) findViewById(R.id.od_user);
        executorView = (TextView) findViewById(R.id.od_executor);
        reviewView = (TextView) findViewById(R.id.od_review);
        cancelReasonView = (TextView) findViewById(R.id.od_cancel_reason);
        picsContainer = (LinearLayout) findViewById(R.id.od_pics);
        beforePic = (ImageView) findViewById(R.id.od_before_pic);
        afterPic = (ImageView) findViewById(R.id.od_after_pic);
        actionBtn = (Button) findViewById(R.id.od_action_btn);
        cancelBtn = (Button) findViewById(R.id.od_cancel_btn);

        // When the order is passed in, it shows with no fetch. Otherwise only the object id extra
        // is used.
        orderInfo = getIntent().getParcelableExtra("passed_order_info");
        if (orderInfo != null) {
            showOrderInfo();
        } else {
            fetchOrderInfo(getIntent().getStringExtra("passed_order_object_id"));
        }
    }

    /**
     * An order opened by id only (from a push) is fetched with its car and place.
     */
    private void fetchOrderInfo(String objectId) {
        Log.d(LOG_TAG, "fetchOrderInfo: " + objectId);
        // Both buttons stay hidden while loading, and showActions decides them once the order
        // arrives.
        actionBtn.setVisibility(View.GONE);
        cancelBtn.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        AVQuery<OrderInfo> query = AVObject.getQuery(OrderInfo.class);
        query.whereEqualTo("objectId", objectId);
        // The linked car and place are fetched with the order, because showOrderInfo reads their
        // fields without null checks.
        query.include("orderCarInfo");
        query.include("orderPlaceInfo");
        query.getFirstInBackground(new GetCallback<OrderInfo>() {
            @Override
            public void done(OrderInfo result, AVException e) {
                // The result may arrive after the screen has started finishing. Views and dialogs
                // are left alone in that case.
                if (isFinishing()) {
                    return;
                }
                loading.setVisibility(View.GONE);
                // Only the result is checked, so any outcome without an order, error or not, shows
                // the not-found dialog, whose button closes the screen.
                if (result == null) {
                    SimpleDialogUtils.showUnCancelableDialog(OrderDetailsActivity.this,
                            R.string.od_not_found_title, R.string.od_not_found_msg, R.string.positive_btn_string,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                } else {
                    orderInfo = result;
                    showOrderInfo();
                }
            }
        });
    }

    private boolean isWorker() {
        // The user type is compared with the literal "worker". showActions separately compares it
        // with "user".
        return hasLogin() && getCurrentUser().getUserType().equals("worker");
    }

    private boolean isMyOrderAsExecutor() {
        // The executor field holds the worker's user name, as stored by takeOrder.
        return isWorker() && getCurrentUser().getUsername().equals(orderInfo.getOrderExecutor());
    }

    private void showOrderInfo() {
        int status = orderInfo.getOrderStatus();
        CarInfo carInfo = orderInfo.getOrderCarInfo();
        PlaceInfo placeInfo = orderInfo.getOrderPlaceInfo();

        statusView.setText(getString(R.string.od_status, OrderStatus.getOrderStatusFromInteger(status)));
        cleanTypeView.setText(getString(R.string.od_clean_type, orderInfo.getCleanTypeName(), orderInfo.getCleanTypeComment()));
        carView.setText(getString(R.string.od_car, carInfo.getCarNoHead(), carInfo.getCarNo(), carInfo.getCarColor(), carInfo.getCarBrand()));
        placeView.setText(getString(R.string.od_place, placeInfo.getPlaceName(), placeInfo.getPlaceAddress()));
        setTextOrHide(placeCommentView, R.string.od_place_comment, placeInfo.getPlaceComment());
        timeView.setText(getString(R.string.od_time, orderInfo.getOrderDate(), orderInfo.getOrderTimeFrameDetails()));
        // The pay amount is held as text and parsed to a double for the amount format.
        amountView.setText(getString(R.string.od_amount, StringUtils.parseDouble(orderInfo.getOrderPayAmount())));
        setTextOrHide(commentView, R.string.od_comment, orderInfo.getOrderComment());

        // Unpaid (0) and expired (-1) orders have no pay method; every other status was paid.
        if (status != 0 && status != -1) {
            payMethodView.setVisibility(View.VISIBLE);
            payMethodView.setText(getString(R.string.od_pay_method, OrderPaidMethod.getPayMethodString(this, orderInfo.getPaidMethod())));
        } else {
            payMethodView.setVisibility(View.GONE);
        }

        // Only workers see the customer line. A missing nickname becomes empty text instead of
        // "null".
        if (isWorker()) {
            userView.setVisibility(View.VISIBLE);
            String nickName = orderInfo.getOrderUserNickName();
            userView.setText(getString(R.string.od_user, nickName == null ? "" : nickName, orderInfo.getOrderUserName()));
        } else {
            userView.setVisibility(View.GONE);
        }

        // The executor line appears once takeOrder has stored a worker on the order.
        if (orderInfo.getOrderExecutor() != null) {
            executorView.setVisibility(View.VISIBLE);
            executorView.setText(getString(R.string.od_executor, orderInfo.getOrderExecutorForDisplay()));
        } else {
            executorView.setVisibility(View.GONE);
        }

        // Status 14 is the status reviewOrder sets, and only then is the rating shown.
        if (status == 14) {
            reviewView.setVisibility(View.VISIBLE);
            reviewView.setText(getString(R.string.od_review, orderInfo.getReview()));
        } else {
            reviewView.setVisibility(View.GONE);
        }

        // Status -5 is the status cancelOrder sets. Even then the line hides when no reason was
        // stored.
        if (status == -5) {
            setTextOrHide(cancelReasonView, R.string.od_cancel_reason, orderInfo.getCancelReason());
        } else {
            cancelReasonView.setVisibility(View.GONE);
        }

        // The photos appear once the wash has started; a missing photo shows its placeholder.
        if (status >= 7) {
            picsContainer.setVisibility(View.VISIBLE);
            AVFile before = orderInfo.getOrderBeforePic();
            AVFile after = orderInfo.getOrderAfterPic();
            getImageLoader().displayImage(before == null ? null : before.getUrl(), beforePic, ImageDisplayOptionUtils.getCarBeforeOptions());
            getImageLoader().displayImage(after == null ? null : after.getUrl(), afterPic, ImageDisplayOptionUtils.getCarAfterOptions());
        } else {
            picsContainer.setVisibility(View.GONE);
        }

        showActions();
    }

    /**
     * Hides the row for null or empty content, so no label appears without a value. Otherwise the
     * content fills the given format.
     */
    private void setTextOrHide(TextView view, int format, String content) {
        if (content == null || content.isEmpty()) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(getString(format, content));
        }
    }

    /**
     * Both buttons are hidden first, so a redraw after a status change never leaves an old action
     * showing. At most the action button is shown, plus the cancel button in status 4.
     */
    private void showActions() {
        int status = orderInfo.getOrderStatus();
        actionBtn.setVisibility(View.GONE);
        cancelBtn.setVisibility(View.GONE);

        // Viewers who are not logged in get no buttons.
        if (!hasLogin()) {
            return;
        }

        // Customers can pay in status 0 and review in status 10. Other statuses show them nothing.
        if (getCurrentUser().getUserType().equals("user")) {
            if (status == 0) {
                showActionButton(R.string.od_btn_pay, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PayDialog.newInstance(orderInfo, payDialogListener).show(getSupportFragmentManager(), "");
                    }
                });
            } else if (status == 10) {
                showActionButton(R.string.od_btn_review, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reviewOrder();
                    }
                });
            }
        } else if (isWorker()) {
            // An order can be taken only in status 1 with no executor yet. Starting, cancelling
            // and finishing also require the current worker to be the order's executor.
            if (status == 1 && orderInfo.getOrderExecutor() == null) {
                showActionButton(R.string.od_btn_take, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        takeOrder();
                    }
                });
            } else if (status == 4 && isMyOrderAsExecutor()) {
                showActionButton(R.string.od_btn_start, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        takePicture(REQUEST_START_PIC);
                    }
                });
                cancelBtn.setVisibility(View.VISIBLE);
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelOrder();
                    }
                });
            } else if (status == 7 && isMyOrderAsExecutor()) {
                showActionButton(R.string.od_btn_done, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        takePicture(REQUEST_DONE_PIC);
                    }
                });
            }
        }
    }

    /**
     * The listener is replaced each time, so the button runs only the action chosen by the latest
     * showActions call.
     */
    private void showActionButton(int text, View.OnClickListener listener) {
        actionBtn.setVisibility(View.VISIBLE);
        actionBtn.setText(text);
        actionBtn.setOnClickListener(listener);
    }

    /**
     * Saves the order; on success the given step runs, the order goes back to the list and the
     * screen shows the new state.
     */
    private void saveOrderInfo(final Runnable onSaved) {
        // Both buttons are disabled while saving so the same step cannot be sent twice. They are
        // enabled again whatever the outcome.
        loading.setVisibility(View.VISIBLE);
        actionBtn.setEnabled(false);
        cancelBtn.setEnabled(false);
        orderInfo.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                loading.setVisibility(View.GONE);
                actionBtn.setEnabled(true);
                cancelBtn.setEnabled(true);
                if (e == null) {
                    // The follow-up, such as a push or SMS, runs only after a successful save.
                    if (onSaved != null) {
                        onSaved.run();
                    }
                    // RESULT_OK is set with no intent data, so the changed order travels back only
                    // through this static field.
                    App.passedBackOrderInfo = orderInfo;
                    setResult(RESULT_OK);
                    showOrderInfo();
                } else {
                    // On failure nothing is redrawn; only the error message is shown.
                    Toast.makeText(OrderDetailsActivity.this, getString(R.string.od_save_error, e.getLocalizedMessage()), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Receives PayDialog's events. It drives the loading indicator and, on payment success, saves
     * the paid order.
     */
    private PayDialog.PayDialogListener payDialogListener = new PayDialog.PayDialogListener() {
        @Override
        public void onStartPaying() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        public void onNotPay(OrderInfo notPaidOrder) {
            loading.setVisibility(View.GONE);
        }

        @Override
        public void onForceCancelOrder(OrderInfo cancelledOrder) {
            // The time frame is full: the unpaid order is removed and the screen closes.
            loading.setVisibility(View.VISIBLE);
            // The screen closes after the delete whether or not it succeeded.
            orderInfo.deleteInBackground(new DeleteCallback() {
                @Override
                public void done(AVException e) {
                    loading.setVisibility(View.GONE);
                    finish();
                }
            });
        }

        @Override
        public void onPaidSuccess(OrderInfo paidOrder, double accountMoney, double extraMoney) {
            // Uses the order the dialog returns when there is one; otherwise the current orderInfo
            // is saved.
            if (paidOrder != null) {
                orderInfo = paidOrder;
            }
            saveOrderInfo(new Runnable() {
                @Override
                public void run() {
                    // After the save, a push is sent with the order's township and object id.
                    PushHelper.pushNewOrderToWorker(orderInfo.getOrderTownShip(), orderInfo.getObjectId());
                }
            });
        }

        @Override
        public void onPaidFail(String info) {
            loading.setVisibility(View.GONE);
            // A null message shows no toast.
            if (info != null) {
                Toast.makeText(OrderDetailsActivity.this, info, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void reviewOrder() {
        SimpleDialogUtils.showReviewDialog(this, new SimpleDialogUtils.ReviewSubmitListener() {
            @Override
            public void onReviewSubmitted(double rating) {
                orderInfo.setReview(rating);
                // Moves the order from status 10 to 14, the status in which showOrderInfo shows
                // the rating.
                orderInfo.setOrderStatus(14);
                saveOrderInfo(null);
            }
        });
    }

    private void takeOrder() {
        User me = getCurrentUser();
        // Stores both the worker's user name and nickname. In status 4 this worker is then offered
        // start and cancel.
        orderInfo.setOrderExecutor(me.getUsername(), me.getNickName());
        orderInfo.setOrderStatus(4);
        saveOrderInfo(new Runnable() {
            @Override
            public void run() {
                // The customer's user name is the phone number.
                SmsHelper.sendOrderTakenSmsToUser(orderInfo.getOrderUserName(),
                        orderInfo.getOrderCarInfo().getCarColor(), orderInfo.getOrderCarInfo().getCarBrand(),
                        orderInfo.getOrderExecutor(), orderInfo.getOrderExecutorNickName());
            }
        });
    }

    private void cancelOrder() {
        // The array is final so the click handler can map the chosen index back to its reason
        // text.
        final String[] reasons = OrderCancelReason.getOrderCancelReasons();
        SimpleDialogUtils.showListDialog(this, R.string.od_cancel_reason_title, reasons, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String reason = reasons[which];
                orderInfo.setCancelReason(reason);
                orderInfo.setOrderStatus(-5);
                saveOrderInfo(new Runnable() {
                    @Override
                    public void run() {
                        SmsHelper.sendOrderCancelToUser(orderInfo.getOrderUserName(),
                                orderInfo.getOrderDate(), orderInfo.getOrderTimeFrameDetails(),
                                orderInfo.getOrderCarInfo().getCarColor(), orderInfo.getOrderCarInfo().getCarBrand(),
                                orderInfo.getOrderExecutor(), orderInfo.getOrderExecutorNickName(), reason);
                    }
                });
            }
        });
    }

    /**
     * Start and done each take a photo of the car first; without a camera the step goes on
     * without one.
     */
    private void takePicture(int requestCode) {
        // Without a camera the step goes ahead at once with no photo.
        if (CameraUtils.hasCameraFeature(this)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, requestCode);
        } else {
            onPictureTaken(requestCode, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, or any result other than RESULT_OK, does nothing, so the order
        // keeps its status and the button stays.
        if ((requestCode == REQUEST_START_PIC || requestCode == REQUEST_DONE_PIC) && resultCode == RESULT_OK) {
            Bitmap bitmap = null;
            if (data != null && data.getExtras() != null) {
                // ACTION_IMAGE_CAPTURE without an output URI returns a small Bitmap in the "data"
                // extra. If that extra is missing the step continues with no photo.
                bitmap = (Bitmap) data.getExtras().get("data");
            }
            onPictureTaken(requestCode, bitmap);
        }
    }

    /**
     * A null bitmap skips the upload and saves the step directly. Otherwise the photo is turned
     * into bytes, written to a local file and uploaded. saveStep runs only after the upload
     * succeeds, so a failed upload leaves the order unchanged.
     */
    private void onPictureTaken(final int requestCode, Bitmap bitmap) {
        if (bitmap == null) {
            saveStep(requestCode, null);
            return;
        }
        // The file name is built from the request code and the order id, so the start and done
        // photos of one order get different names.
        String picName = requestCode == REQUEST_START_PIC
                ? PicFileUtils.getStartOrderFile(orderInfo.getObjectId())
                : PicFileUtils.getEndOrderFile(orderInfo.getObjectId());
        byte[] picBytes = PicFileUtils.getByteArrayFromBitmap(bitmap);
        PicFileUtils.writePicToFile(this, picBytes, picName);

        final AVFile picFile = new AVFile(picName, picBytes);
        loading.setVisibility(View.VISIBLE);
        picFile.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                loading.setVisibility(View.GONE);
                if (e == null) {
                    saveStep(requestCode, picFile);
                } else {
                    Toast.makeText(OrderDetailsActivity.this, getString(R.string.od_save_error, e.getLocalizedMessage()), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * REQUEST_START_PIC stores the before photo, the start time and status 7. Any other code is
     * treated as done: it stores the after photo, the done time and status 10, then notifies the
     * customer once the save succeeds.
     */
    private void saveStep(int requestCode, AVFile picFile) {
        if (requestCode == REQUEST_START_PIC) {
            if (picFile != null) {
                orderInfo.setOrderBeforePic(picFile);
            }
            orderInfo.setOrderStartTime(new Date());
            orderInfo.setOrderStatus(7);
            saveOrderInfo(null);
        } else {
            if (picFile != null) {
                orderInfo.setOrderAfterPic(picFile);
            }
            orderInfo.setOrderDoneTime(new Date());
            orderInfo.setOrderStatus(10);
            saveOrderInfo(new Runnable() {
                @Override
                public void run() {
                    // The push and SMS both run only after the status-10 save has succeeded.
                    PushHelper.pushOrderDoneToUser(orderInfo.getObjectId());
                    SmsHelper.sendOrderDoneSmsToUser(orderInfo.getOrderUserName(),
                            orderInfo.getOrderDate(), orderInfo.getOrderTimeFrameDetails(),
                            orderInfo.getOrderCarInfo().getCarColor(), orderInfo.getOrderCarInfo().getCarBrand());
                }
            });
        }
    }
}
