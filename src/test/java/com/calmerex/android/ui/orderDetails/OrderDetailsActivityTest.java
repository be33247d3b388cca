/*
 * Walks orders through the status values the details screen drives: taken 4, started 7, done 10,
 * reviewed 14, paid 1 and cancelled -5. Tests open the screen from a list row or a notification,
 * the way the app does. Static helpers open it from the intent MainActivity started, press buttons
 * that must be visible, answer the camera, reload the stored order and read the newest log line
 * under a tag. The SMS and AVPush log lines show what was sent. Each test then checks the stored
 * order, the details views and, through giveResult, the refreshed list row.
 */
package com.calmerex.android.ui.orderDetails;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;

import com.avos.avoscloud.AVInstallation;
import com.calmerex.android.data.module.OrderInfo;
import com.calmerex.android.push.PushHelper;
import com.calmerex.android.ui.main.MainActivity;
import com.xichexia.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import static com.calmerex.android.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each status step of an order, driven from the order list as the app opens the details. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailsActivityTest {

    static final String CUSTOMER = "13600000002";
    static final String WORKER = "13700000002";
    /**
     * The intent MainActivity last started for details; openRow and the notification test set it,
     * and giveResult needs it to hand the details result back to the list.
     */
    static Intent opened;

    /** Taps a row and opens the details screen it asks for. */
    static OrderDetailsActivity openRow(MainActivity main, int row) {
        // The row at the given adapter position must already be laid out, or
        // findViewHolderForAdapterPosition yields no holder.
        list(main, R.id.order_list).findViewHolderForAdapterPosition(row).itemView.performClick();
        opened = shadowOf(main).getNextStartedActivity();
        return openDetails(opened);
    }

    static OrderDetailsActivity openDetails(Intent intent) {
        // The intent goes through roundTrip before the activity is built, as in the list tests.
        return open(OrderDetailsActivity.class, roundTrip(intent));
    }

    static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // With no entries for the tag, size() - 1 is -1 and get throws, so a missing SMS or push
        // fails the test here.
        return logs.get(logs.size() - 1).msg;
    }

    static void click(Activity a, int id) {
        Button button = (Button) a.findViewById(id);
        // performClick would also fire on a hidden button, so visibility is asserted first to
        // prove the user could reach it.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // idle() lets the saves and sends started by the click run before the caller asserts.
        idle();
    }

    /** The camera answers with a small photo. */
    static void photo(Activity details) {
        // The screen must have asked for a photo through the capture action; the answer returns a
        // 64x48 bitmap under the data extra.
        ShadowActivity.IntentForResult camera = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shadowOf(details).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        idle();
    }

    static OrderInfo stored(OrderInfo order) {
        // The order is reloaded from the store and returned, so assertions read the saved fields.
        order.fetchInBackground(null);
        return order;
    }

    @Test
    public void workerTakesStartsAndFinishesWithPhotosSmsAndPush() {
        OrderInfo order = order(CUSTOMER, "惠南镇", "2099-01-01", 2, 1);
        worker(WORKER, "惠南镇");
        // the customer's phone elsewhere
        AVInstallation customerPhone = new AVInstallation();
        // An installation record tagged with the customer's name and the user type, so the done
        // push has this customer's device to address.
        customerPhone.put("iUserName", CUSTOMER);
        customerPhone.put("iUserType", "user");
        customerPhone.saveInBackground();
        // The package manager reports a camera feature, which the photo steps below depend on.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        login(WORKER);
        MainActivity main = start();
        // Row 0 is the open paid order (status 1) in the worker's township.
        assertEquals("可抢", rows(main, R.id.order_list, R.id.oir_worker_info).get(0));

        OrderDetailsActivity details = openRow(main, 0);
        assertTrue(text(details, R.id.od_user).contains(CUSTOMER));
        // First press takes the order: status 1 becomes 4 and the executor shows the worker's
        // nickname and phone. An order_taken SMS goes to the customer.
        click(details, R.id.od_action_btn);
        assertEquals(4, stored(order).getOrderStatus());
        assertEquals("小王 (" + WORKER + ")", order.getOrderExecutorForDisplay());
        assertTrue(lastLog("SMS").startsWith("to " + CUSTOMER + ", template order_taken"));
        assertTrue(text(details, R.id.od_executor).contains("小王 (" + WORKER + ")"));

        // Second press plus a photo starts the work: status 7, a start time, and a before picture
        // named start_before.jpg.
        click(details, R.id.od_action_btn);
        photo(details);
        assertEquals(7, stored(order).getOrderStatus());
        assertNotNull(order.getDate("orderStartTime"));
        assertTrue(order.getOrderBeforePic().getUrl().endsWith("start_before.jpg"));

        // Third press plus a photo finishes: status 10, a done time, an after picture, an
        // order_done SMS, a push with the order id, and no action button left.
        click(details, R.id.od_action_btn);
        photo(details);
        assertEquals(10, stored(order).getOrderStatus());
        assertNotNull(order.getOrderDoneTime());
        assertTrue(order.getOrderAfterPic().getUrl().endsWith("end_after.jpg"));
        assertTrue(lastLog("SMS").contains("template order_done"));
        assertTrue(lastLog("AVPush").contains(order.getObjectId()));
        assertEquals(View.GONE, details.findViewById(R.id.od_action_btn).getVisibility());
        // Handing the result back makes the list show the done status while the row still reads as
        // the worker's own.
        giveResult(main, opened, details);
        assertEquals("已完成", rows(main, R.id.order_list, R.id.oir_status).get(0));
        assertEquals("已接", rows(main, R.id.order_list, R.id.oir_worker_info).get(0));
    }

    @Test
    public void workerCancelsWithAReason() {
        OrderInfo order = order(CUSTOMER, "惠南镇", "2099-01-01", 2, 4);
        // A taken order (status 4) already assigned to the worker, so the cancel button is
        // offered.
        order.setOrderExecutor(WORKER, "小王");
        order.saveInBackground();
        worker(WORKER, "惠南镇");
        login(WORKER);
        OrderDetailsActivity details = openRow(start(), 0);

        click(details, R.id.od_cancel_btn);
        // Item 1 of the reason list is the reason later stored and sent in the SMS as
        // cancelReason.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        // Cancelling by the worker stores status -5 and the chosen reason.
        assertEquals(-5, stored(order).getOrderStatus());
        assertEquals("用户临时有事", order.getCancelReason());
        assertTrue(text(details, R.id.od_cancel_reason).contains("用户临时有事"));
        assertTrue(lastLog("SMS").contains("template order_cancel_from_user"));
        assertTrue(lastLog("SMS").contains("cancelReason=用户临时有事"));
    }

    @Test
    public void donePushOpensTheOrderAndTheCustomerReviewsIt() {
        // A done order (status 10), the state a done push is sent for.
        OrderInfo order = order(CUSTOMER, "惠南镇", "2099-01-01", 2, 10);
        order.setOrderExecutor(WORKER, "小王");
        order.saveInBackground();
        login(CUSTOMER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(); // this phone's installation now names the customer

        // The push reaches this phone because its installation now names the customer; exactly one
        // notification follows.
        PushHelper.pushOrderDoneToUser(order.getObjectId());
        idle();
        ShadowNotificationManager notifications = notifications();
        assertEquals(1, notifications.size());
        // The notification's intent is delivered to the running MainActivity, which must start
        // details with passed_order_object_id set to this order.
        controller.newIntent(shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent());
        idle();
        MainActivity main = controller.get();
        opened = shadowOf(main).getNextStartedActivity();
        assertEquals(order.getObjectId(), opened.getStringExtra("passed_order_object_id"));
        OrderDetailsActivity details = openDetails(opened);
        assertTrue(text(details, R.id.od_status).contains("已完成"));

        // On a done order the customer's action button opens the review dialog.
        click(details, R.id.od_action_btn);
        AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) review.findViewById(R.id.review_bar)).setRating(4);
        // Confirming a rating of 4 stores status 14 and review 4.0 and shows it on the screen.
        review.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(14, stored(order).getOrderStatus());
        assertEquals(4.0, order.getReview(), 0);
        assertTrue(text(details, R.id.od_review).contains("4.0"));
        giveResult(main, opened, details);
        assertEquals("已评价", rows(main, R.id.order_list, R.id.oir_status).get(0));
    }

    @Test
    public void customerPaysAnUnpaidOrderInCashAndWorkersGetThePush() {
        // An unpaid order (status 0), so the action button opens the pay method list.
        OrderInfo order = order(CUSTOMER, "惠南镇", "2099-01-01", 2, 0);
        worker(WORKER, "惠南镇");
        // A worker installation tagged with the township and the worker type, the target of the
        // paid-order push.
        AVInstallation workerPhone = new AVInstallation();
        workerPhone.put("iTownInfo", "惠南镇");
        workerPhone.put("iUserType", "worker");
        workerPhone.saveInBackground();
        login(CUSTOMER);
        OrderDetailsActivity details = openRow(startOnMyOrders(), 0);

        click(details, R.id.od_action_btn);
        ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dpo_list)).performItemClick(null, 3, 3);
        idle();
        // List position 3 is cash: the order becomes paid (status 1) with paid method 3, and
        // workers are pushed its id.
        assertEquals(1, stored(order).getOrderStatus());
        assertEquals(3, order.getPaidMethod());
        assertTrue(lastLog("AVPush").contains(order.getObjectId()));
        assertTrue(text(details, R.id.od_pay_method).contains("现金"));
    }

    @Test
    public void aFullFrameDeletesTheUnpaidOrderAndAnUnknownOneClosesTheScreen() {
        // no worker in the township: the frame is full
        OrderInfo order = order(CUSTOMER, "大团镇", "2099-01-01", 2, 0);
        // No worker serves this township, so the pay dialog for row 0 offers only the negative
        // button.
        login(CUSTOMER);
        OrderDetailsActivity details = openRow(startOnMyOrders(), 0);
        click(details, R.id.od_action_btn);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button closes the details screen, and the stored order is deleted along
        // with it.
        assertTrue(details.isFinishing());

        // Opening by the now-deleted id shows a not-found dialog that cannot be dismissed by back
        // or outside touches.
        details = openDetails(new Intent().putExtra("passed_order_object_id", order.getObjectId()));
        AlertDialog notFound = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(notFound).isCancelable());
        // Its only way out is the positive button, which closes the screen.
        notFound.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(details.isFinishing());
    }
}
