/*
 * Checks the customer's order list against orders saved directly through OrderInfo setters, each
 * with a car, a place and a before picture. It covers the first page, the next page loaded on
 * scroll, row text and opening a row's details. A second test sends new-order pushes for two
 * townships and checks that only the worker's own township raises a notification, and that each
 * notification keeps its own order id.
 */
package com.calmerex.android.ui.main.order;

import android.app.PendingIntent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.avos.avoscloud.AVFile;
import com.calmerex.android.data.module.CarInfo;
import com.calmerex.android.data.module.OrderInfo;
import com.calmerex.android.data.module.PlaceInfo;
import com.calmerex.android.push.PushHelper;
import com.calmerex.android.ui.main.MainActivity;
import com.calmerex.android.ui.orderDetails.OrderDetailsActivity;
import com.xichexia.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Method;

import static com.calmerex.android.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderListStoreTest {

    @Test
    public void myOrdersPageNewestFirstAndOpenDetails() throws Exception {
        String phone = login("13600000001").getUsername();
        CarInfo car = new CarInfo();
        car.setCarNoHead("沪");
        car.setCarNo("b54321");
        PlaceInfo place = new PlaceInfo();
        for (int day = 1; day <= 25; day++) {
            OrderInfo order = new OrderInfo();
            // Each order belongs to the logged-in customer, whose username is the phone just
            // logged in.
            order.setOrderUserName(phone, null);
            order.setOrderCarInfo(car);
            order.setOrderPlaceInfo(place);
            // All 25 orders use frame 0 on consecutive days, so the day alone tells which row is
            // which.
            order.setOrderTime(String.format("2099-01-%02d", day), 0);
            order.setOrderStatus(7);
            // The picture is built from in-memory bytes; the details screen later reports its url
            // as a local file url.
            order.setOrderBeforePic(new AVFile("before.jpg", new byte[]{1, 2, 3}));
            order.saveInBackground();
        }

        MainActivity main = start();
        // Drawer position 1 is the same value the pay flow passes as
        // navigation_drawer_init_position to open My orders.
        drawer(main).selectItem(1);
        idle();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.order_list);
        // cache answer, then store answer, after the fragment's own posts: spinner off
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.order_refresh_layout)).isRefreshing());
        // Twenty of the 25 orders plus the footer row, so five are left for the next page.
        assertEquals(20 + 1, list.getAdapter().getItemCount());
        // Day 25 was saved last, so it heads the list.
        assertTrue(rows(main, R.id.order_list, R.id.oir_time).get(0).contains("2099-01-25"));
        // The stored car number "b54321" shows in upper case after the plate head and a space.
        assertTrue(rows(main, R.id.order_list, R.id.oir_car).get(0).contains("沪 B54321"));

        // scrolled to the footer: the last five
        Method setScrollState = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        // setScrollState is private in RecyclerView; moving from dragging to idle triggers the
        // scroll-state callbacks the fragment uses to load the next page.
        setScrollState.setAccessible(true);
        setScrollState.invoke(list, RecyclerView.SCROLL_STATE_DRAGGING);
        setScrollState.invoke(list, RecyclerView.SCROLL_STATE_IDLE);
        idle();
        assertEquals(25 + 1, list.getAdapter().getItemCount());
        // Index 24 is the last order row, day 01, the first saved.
        assertTrue(rows(main, R.id.order_list, R.id.oir_time).get(24).contains("2099-01-01"));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.oir_root).performClick();
        // The intent MainActivity started is passed through the roundTrip step before the details
        // activity is built from it.
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class,
                roundTrip(shadowOf(main).getNextStartedActivity())).setup().get();
        assertTrue(text(details, R.id.od_car).contains("沪 B54321"));
        OrderInfo passed = details.getIntent().getParcelableExtra("passed_order_info");
        // The order handed over under passed_order_info still carries its before picture, now at a
        // local file url.
        assertTrue(passed.getOrderBeforePic().getUrl().startsWith("file:///"));
    }

    @Test
    public void newOrderPushReachesThisPhoneOnlyAsWorkerOfTheTownship() {
        worker("13700000001", "惠南镇");
        login("13700000001");
        start();

        ShadowNotificationManager notifications = notifications();
        // A push for a township other than the worker's must raise nothing.
        PushHelper.pushNewOrderToWorker("大团镇", "order1");
        idle();
        assertEquals(0, notifications.size());
        PushHelper.pushNewOrderToWorker("惠南镇", "order1");
        idle();
        PendingIntent first = notifications.getAllNotifications().get(0).contentIntent;
        // The notification's PendingIntent carries the order id under initted_order_object_id.
        assertEquals("order1", shadowOf(first).getSavedIntent().getStringExtra("initted_order_object_id"));
        // a second order's push leaves the first notification opening its own order
        PushHelper.pushNewOrderToWorker("惠南镇", "order2");
        idle();
        // Reading the first PendingIntent again after the second push shows its saved extra still
        // names order1.
        assertEquals("order1", shadowOf(first).getSavedIntent().getStringExtra("initted_order_object_id"));
    }
}
