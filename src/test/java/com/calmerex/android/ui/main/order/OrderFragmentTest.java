/*
 * Checks the order list fragment in MainActivity: which orders each role sees, their order, paging
 * by 20 and the refresh spinner. Each test saves a worker and orders through the shared steps,
 * logs in, starts the activity and calls idle() so background saves and queries settle. It then
 * reads the rendered rows by view id. Two private helpers stand in for the user's gestures:
 * pullToRefresh reaches the layout's private listener by reflection, and scrollToEnd nudges the
 * list and stops it.
 */
package com.calmerex.android.ui.main.order;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calmerex.android.data.module.OrderInfo;
import com.calmerex.android.ui.main.MainActivity;
import com.xichexia.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

import static com.calmerex.android.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** My orders: who sees which orders in which order, pages of 20, unpaid orders past their frame. */
@RunWith(RobolectricTestRunner.class)
public class OrderFragmentTest {

    @Test
    public void customerSeesOwnOrdersNewestFirstAndWorkerSeesTownshipOrdersByDateAndFrame() {
        // The worker belongs to one township, so the order saved for the other township at the end
        // of this setup must never reach the worker's list.
        worker("13700000003", "惠南镇");
        // The fourth argument is the time frame and the fifth the status; frame 3 renders as
        // 12:00-14:00, frame 1 as 08:00-10:00 and frame 0 as 06:00-08:00, so frame k starts at
        // 06:00 plus 2k hours.
        OrderInfo taken = order("13600000003", "惠南镇", "2099-01-01", 3, 4);
        // Giving the order an executor and saving again makes it the logged-in worker's own taken
        // order.
        taken.setOrderExecutor("13700000003", null);
        taken.saveInBackground();
        order("13600000003", "惠南镇", "2099-01-02", 1, 1);
        // An unpaid order (status 0) whose date has already passed, used to check that opening the
        // list turns it into status -1.
        OrderInfo past = order("13600000003", "惠南镇", "2000-01-01", 0, 0);
        // Taken by a different executor, so the worker sees it labelled as someone else's rather
        // than open to take.
        OrderInfo others = order("13600000004", "惠南镇", "2099-01-02", 0, 1);
        others.setOrderExecutor("13700000009", null);
        others.saveInBackground();
        // Unpaid and in the worker's township, yet it does not appear in the worker's three rows,
        // so unpaid orders are kept off the worker list.
        order("13600000004", "惠南镇", "2099-01-03", 0, 0);
        order("13600000004", "大团镇", "2099-01-03", 0, 1);

        login("13600000003");
        MainActivity main = startOnMyOrders();
        // Customer rows follow save order, last saved first: the past order was saved after the
        // 2099-01-02 and 2099-01-01 ones, so it leads even though its date is oldest.
        assertEquals(Arrays.asList("时间：2000-01-01  06:00-08:00", "时间：2099-01-02  08:00-10:00",
                "时间：2099-01-01  12:00-14:00"), rows(main, R.id.order_list, R.id.oir_time));
        // the unpaid order past its frame is shown and saved as expired
        assertEquals(Arrays.asList("已过期", "已付款", "已接收"), rows(main, R.id.order_list, R.id.oir_status));
        // Reloads the order from the store, so the -1 checked next is the saved status, not only
        // what the row showed.
        past.fetchInBackground(null);
        assertEquals(-1, past.getOrderStatus());

        login("13700000003");
        main = start();
        // Worker rows sort by date, newest day first, then by frame within a day: both 2099-01-02
        // orders come before 2099-01-01, and frame 0 comes before frame 1 even though it was saved
        // later.
        assertEquals(Arrays.asList("时间：2099-01-02  06:00-08:00", "时间：2099-01-02  08:00-10:00",
                "时间：2099-01-01  12:00-14:00"), rows(main, R.id.order_list, R.id.oir_time));
        // Labels line up with the rows above: the other executor's order, the paid open order, and
        // the worker's own taken order.
        assertEquals(Arrays.asList("他人", "可抢", "已接"), rows(main, R.id.order_list, R.id.oir_worker_info));
    }

    @Test
    public void workerListLoadsTwentyAtATimeUntilTheEndMark() {
        worker("13700000003", "惠南镇");
        // Twenty-one paid orders on distinct days, one more than a page, so a second page is
        // needed.
        for (int day = 1; day <= 21; day++) {
            order("13600000003", "惠南镇", String.format("2099-02-%02d", day), 0, 1);
        }
        login("13700000003");
        MainActivity main = start();
        RecyclerView list = list(main, R.id.order_list);
        // Twenty order rows plus one footer row; the oldest day, 2099-02-01, is held back for the
        // next page.
        assertEquals(20 + 1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.list_footer_loading).getVisibility());

        scrollToEnd(list);
        idle();
        // After the second page arrives, the single remaining order is appended at position 20,
        // and the footer switches from loading to the end mark.
        assertEquals(21 + 1, list.getAdapter().getItemCount());
        assertEquals("时间：2099-02-01  06:00-08:00", rows(main, R.id.order_list, R.id.oir_time).get(20));
        assertEquals(View.VISIBLE, main.findViewById(R.id.list_footer_end).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.list_footer_loading).getVisibility());
    }

    @Test
    public void refreshAndNextPageStartedTogetherBothFinish() throws Exception {
        worker("13700000003", "惠南镇");
        for (int day = 1; day <= 21; day++) {
            order("13600000003", "惠南镇", String.format("2099-02-%02d", day), 0, 1);
        }
        login("13700000003");
        MainActivity main = start();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.order_refresh_layout);

        // the end of the list reached while a pulled refresh is still on its way
        order("13600000003", "惠南镇", "2099-03-01", 0, 1);
        // The refresh and the page load are both started before idle() runs any of their answers,
        // so they overlap.
        pullToRefresh(refresh);
        scrollToEnd(list(main, R.id.order_list));
        idle();
        // Both answers arrived: the spinner must be off and the new order, the newest date, must
        // head the list.
        assertFalse(refresh.isRefreshing());
        assertEquals("时间：2099-03-01  06:00-08:00", rows(main, R.id.order_list, R.id.oir_time).get(0));

        // a refresh pulled while the next page is on its way, then the end reached again
        scrollToEnd(list(main, R.id.order_list));
        // Reverse order of the first race: the page load is already on its way when the refresh is
        // pulled.
        pullToRefresh(refresh);
        idle();
        scrollToEnd(list(main, R.id.order_list));
        idle();
        // Twenty-two orders and the footer, with no row duplicated or lost across the two
        // overlapping loads.
        assertEquals(22 + 1, list(main, R.id.order_list).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.list_footer_end).getVisibility());
    }

    /** The pull gesture: the layout shows its spinner and calls its listener. */
    private static void pullToRefresh(SwipeRefreshLayout refresh) throws Exception {
        // The listener is a private field of SwipeRefreshLayout, so reflection is the way to reach
        // it without a touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is turned on before the listener runs, matching the state a real pull
        // leaves, so the fragment must turn it off itself.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    /** Scrolling stops with the footer in sight. */
    private static void scrollToEnd(RecyclerView list) {
        // A small smooth scroll moves the list out of the idle scroll state; stopScroll returns it
        // to idle, which is the change the fragment reacts to.
        list.smoothScrollBy(0, 10);
        list.stopScroll();
    }
}
