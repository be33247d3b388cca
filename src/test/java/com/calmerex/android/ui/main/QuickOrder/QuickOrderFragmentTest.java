/*
 * Checks quick-order pricing and time frames against orders saved before the form loads. The
 * w360dp-h1200dp qualifier gives a tall screen so every form row is laid out, which row() needs
 * because it reads holders by adapter position. order saves an OrderInfo in the town with a user,
 * status, date, frame and minutes. Status 0 orders leave the one-yuan first wash in place and
 * count no booked time; orders with status 1 or 2 end it and take their minutes from a frame.
 */
package com.calmerex.android.ui.main.QuickOrder;

import static com.calmerex.android.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.calmerex.android.Steps;
import com.calmerex.android.data.module.CleanType;
import com.calmerex.android.data.module.OrderInfo;
import com.calmerex.android.data.module.PlaceInfo;
import com.calmerex.android.ui.App;
import com.calmerex.android.ui.main.MainActivity;
import com.calmerex.android.utils.DateUtils;
import com.calmerex.android.utils.StringUtils;
import com.xichexia.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class QuickOrderFragmentTest {

    private static final String PHONE = "13800000000";
    private static final String TOWN = "惠南镇";

    private MainActivity activity;
    private RecyclerView list;

    private static void save(AVObject o) {
        // Idling after saveInBackground lets the save finish before the next step reads orders.
        o.saveInBackground();
        idle();
    }

    private static OrderInfo order(String user, int status, String date, int frame, int minutes) {
        OrderInfo o = new OrderInfo();
        o.setOrderUserName(user, null);
        o.setOrderStatus(status);
        o.setCleanType("外观清洁", "", minutes);
        o.setOrderTime(date, frame);
        o.put("orderTownShip", TOWN);
        save(o);
        return o;
    }

    private void start() {
        activity = Steps.start();
        list = (RecyclerView) activity.findViewById(R.id.make_order_list);
    }

    /** Adapter position 0 is the header, 1 the clean type row, 2.. the form rows. */
    private View row(int position) {
        // findViewHolderForAdapterPosition returns null for a position not laid out, so this
        // throws if the row is off screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String price() {
        return text(activity.getWindow().getDecorView(), R.id.pay_sum);
    }

    private void click(View v) {
        v.performClick();
        idle();
    }

    @Test
    public void firstWashOrderCostsOneUntilAnOrderIsPaid() {
        login(PHONE);
        start();
        // A logged-in user with no orders pays the first-wash price.
        assertEquals("合计：1.00元", price());
        assertEquals("首次洗车仅需1元", text(activity.getWindow().getDecorView(), R.id.pay_comment));
        click(row(1).findViewById(R.id.motr_addWashIn));
        assertEquals("外观+内饰清洗", text(row(1), R.id.motr_title));
        // Adding the interior wash keeps the price at 1.00 while the first-wash rule holds.
        assertEquals("合计：1.00元", price());

        // an unpaid order does not end the rule, a paid one does
        order(PHONE, 0, "2015-12-07", 1, 30);
        // The broadcast makes the form reload the user's orders and recompute the price.
        activity.sendLoginChangedBroadcast();
        idle();
        assertEquals("合计：1.00元", price());
        order(PHONE, 1, "2015-12-07", 2, 30);
        activity.sendLoginChangedBroadcast();
        idle();
        assertEquals("合计：20.00元", price());
    }

    @Test
    public void switchAndCleanTypeChangeTypeAndPrice() {
        login(PHONE);
        order(PHONE, 2, "2015-12-07", 1, 30);
        start();
        // The status 2 order ends the first-wash rule, so the base price is 15.00. The interior
        // switch adds 5 to 20.00, and a second tap takes it back to 15.00.
        assertEquals("合计：15.00元", price());
        click(row(1).findViewById(R.id.motr_addWashIn));
        assertEquals("合计：20.00元", price());
        assertEquals("外观+内饰清洗", text(row(1), R.id.motr_title));
        click(row(1).findViewById(R.id.motr_addWashIn));
        assertEquals("合计：15.00元", price());

        // Tapping the row starts the clean-type chooser for a result, passing the current type
        // WashOut. Answering WaxMark sets 68.00 and hides the interior switch.
        click(row(1).findViewById(R.id.motr_root));
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
        assertEquals(CleanType.WashOut, next.intent.getSerializableExtra("passed_clean_type"));
        shadow.receiveResult(next.intent, Activity.RESULT_OK,
                new Intent().putExtra("passed_clean_type", CleanType.WaxMark));
        idle();
        assertEquals("合计：68.00元", price());
        assertEquals("洗车+龟牌划痕蜡套餐", text(row(1), R.id.motr_title));
        assertEquals(View.GONE, row(1).findViewById(R.id.motr_addWashIn).getVisibility());
    }

    @Test
    public void framesAreBookableByWorkerMinutesAndTheClock() {
        login(PHONE);
        // One worker serves the town.
        worker("13900000000", TOWN);
        PlaceInfo place = new PlaceInfo();
        place.setPlaceName("小区");
        place.setPlaceTownInfo(TOWN);
        save(place);
        Calendar c = Calendar.getInstance();
        String today = StringUtils.stringFromDate(c.getTime());
        c.add(Calendar.DATE, 1);
        String tomorrow = StringUtils.stringFromDate(c.getTime());
        // Tomorrow frame 2 holds 90 booked minutes, frame 3 holds 45 + 30, and frame 4 holds only
        // status 0 orders.
        order("a", 1, tomorrow, 2, 90);
        order("b", 1, tomorrow, 3, 45);
        order("c", 2, tomorrow, 3, 30);
        order("d", 0, tomorrow, 4, 90);
        order("e", 0, tomorrow, 4, 90);
        start();
        click(row(1).findViewById(R.id.motr_addWashIn)); // 45 minutes

        // The time row refuses with a toast until a place is chosen.
        click(row(5));
        assertEquals("请先选择停车地点", ShadowToast.getTextOfLatestToast());
        click(row(4));
        ShadowActivity shadow = shadowOf(activity);
        // The place reaches the form through App.passedBackPlaceInfo; the result intent itself is
        // empty.
        App.passedBackPlaceInfo = place;
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        idle();
        click(row(5));

        TimeInfoDialogFragment dialog = null;
        // The time dialog is found among the fragment manager's fragments by type.
        for (Fragment f : quickOrderFragment(activity).getFragmentManager().getFragments()) {
            if (f instanceof TimeInfoDialogFragment) dialog = (TimeInfoDialogFragment) f;
        }
        // 1 worker: 120 minutes a frame; 90 + 45 is too much, 45 + 30 + 45 just fits, unpaid orders count nothing
        String[] tomorrowExpected = {"可预约", "可预约", "已约满", "可预约", "可预约", "可预约", "可预约", "可预约", "可预约"};
        for (Fragment f : dialog.getChildFragmentManager().getFragments()) {
            String date = f.getArguments().getString("time_info_passed_date_string");
            RecyclerView cells = (RecyclerView) f.getView().findViewById(R.id.time_info_list);
            // Each day page has nine frames, indexed k.
            for (int k = 0; k < 9; k++) {
                String status = text(cells.findViewHolderForAdapterPosition(k).itemView, R.id.time_info_cell_status);
                if (date.equals(tomorrow)) {
                    assertEquals("frame " + k, tomorrowExpected[k], status);
                } else if (date.equals(today)) {
                    // today a frame closes at (7+2k):15, and from (6+2k):45 on only 30 minutes are left
                    boolean open = Calendar.getInstance().before(DateUtils.getComparedTime(6 + 2 * k, 45));
                    assertEquals("today frame " + k, open ? "可预约" : "已约满", status);
                }
            }
            if (date.equals(tomorrow)) {
                // Tapping the full frame 2 leaves the dialog open, while frame 3 is chosen and
                // shown as 12:00-14:00.
                click(cells.findViewHolderForAdapterPosition(2).itemView);
                assertTrue(dialog.isAdded());
                click(cells.findViewHolderForAdapterPosition(3).itemView);
                // Pages after tomorrow's are not checked.
                break;
            }
        }
        assertEquals(tomorrow + "  12:00-14:00", ((TextView) row(5)).getText().toString());
    }
}
