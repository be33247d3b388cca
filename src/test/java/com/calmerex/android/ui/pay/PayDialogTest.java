/*
 * Drives the pay dialog opened from the Quick order form through balance, cash, not-now, Alipay
 * and full-frame outcomes, plus the top-up screen reached from the profile. openPayDialog logs in
 * a customer with a given balance and optionally saves a worker so the frame has room. It then
 * picks car and place and taps pay. Outcomes are checked against OrderInfo and User records
 * queried back from the store by the customer's phone.
 */
package com.calmerex.android.ui.pay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.calmerex.android.data.module.OrderInfo;
import com.calmerex.android.data.module.User;
import com.calmerex.android.ui.main.MainActivity;
import com.calmerex.android.ui.profile.ProfileActivity;
import com.calmerex.android.utils.StringUtils;
import com.xichexia.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

import static com.calmerex.android.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayDialogTest {
    /**
     * The running activity, set by openPayDialog or the test, reused by pay() and the assertions.
     */
    private MainActivity main;

    /** A customer with this money fills the Quick order form and taps pay. */
    private AlertDialog openPayDialog(double money, boolean townHasWorker) {
        loginAs("user", money);
        if (townHasWorker) {
            // Without this worker the frame counts as full, the case
            // fullFrameOffersOnlyForceCancel relies on.
            worker("13900000009", "惠南镇");
        }
        main = start();
        chooseCarAndPlace(main);
        return pay();
    }

    /** Picks tomorrow's frame 4 (as the time dialog hands it over) and taps pay. */
    private AlertDialog pay() {
        // 86400000 ms is 24 hours, so the date string is tomorrow's; calling the fragment's
        // callback directly skips the time dialog.
        quickOrderFragment(main).onTimeInfoClicked(StringUtils.stringFromDate(new Date(System.currentTimeMillis() + 86400000L)), 4);
        main.findViewById(R.id.btn_pay).performClick();
        idle();
        // The newest dialog of any kind is taken and cast, whichever dialog the pay tap raised.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private List<OrderInfo> orders() {
        // All stored orders whose orderUserName is the test customer's phone.
        return stored(OrderInfo.class, "orderUserName", PHONE);
    }

    private double storedMoney() {
        return stored(User.class, "username", PHONE).get(0).getMoney();
    }

    @Test
    public void balancePayReducesBalanceAndSavesPaidOrder() {
        ListView methods = (ListView) openPayDialog(100, true).findViewById(R.id.dpo_list);
        assertEquals(View.VISIBLE, methods.getVisibility());
        // Position 0 is balance: status 1, paid method 0, and a positive amount deducted.
        methods.performItemClick(null, 0, 0);
        idle();

        OrderInfo order = orders().get(0);
        assertEquals(1, order.getOrderStatus());
        assertEquals(0, order.getPaidMethod());
        assertTrue(order.getOrderPayAmount() > 0);
        // With 100 to start, the stored balance must equal 100 minus the order's amount; 0.001
        // absorbs double rounding.
        assertEquals(100 - order.getOrderPayAmount(), storedMoney(), 0.001);
        // The Quick order list is looked up before a view in its header is read, as openProfile
        // does before tapping the avatar.
        list(main, R.id.make_order_list);
        assertTrue(text(main, R.id.header_user_money)
                .contains(StringUtils.parseDouble(100 - order.getOrderPayAmount())));
    }

    @Test
    public void tooLittleBalancePaysNothingAndOffersTopUp() {
        ((ListView) openPayDialog(0.5, true).findViewById(R.id.dpo_list)).performItemClick(null, 0, 0);
        // 0.5 is less than the amount due, so a balance payment raises a not-enough dialog
        // instead.
        idle();
        AlertDialog notEnough = (AlertDialog) ShadowDialog.getLatestDialog();
        notEnough.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(PayAccountActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Nothing is saved and the balance stays 0.5; only the top-up screen is started.
        assertTrue(orders().isEmpty());
        assertEquals(0.5, storedMoney(), 0);
    }

    @Test
    public void cashSavesPaidOrderAndNotNowKeepsUnpaidOne() {
        ((ListView) openPayDialog(0, true).findViewById(R.id.dpo_list)).performItemClick(null, 3, 0);
        // Position 3 is cash even with a balance of 0: the order is saved paid with method 3.
        idle();
        OrderInfo cash = orders().get(0);
        assertEquals(1, cash.getOrderStatus());
        assertEquals(3, cash.getPaidMethod());

        // A second pay tap on the same form; its negative button carries the pay-later text.
        Button notNow = pay().getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(main.getString(R.string.pay_method_no_pay), notNow.getText().toString());
        notNow.performClick();
        idle();
        List<OrderInfo> orders = orders();
        assertEquals(2, orders.size());
        // Two orders are now stored, and the one at index 0 is the unpaid one (status 0).
        assertEquals(0, orders.get(0).getOrderStatus());
        Intent myOrders = shadowOf(main).getNextStartedActivity();
        // The activity restarts itself with drawer position 1 to show My orders.
        assertEquals(1, myOrders.getIntExtra("navigation_drawer_init_position", -1));
    }

    @Test
    public void alipayEndsInFailureWithoutCharging() {
        ((ListView) openPayDialog(100, true).findViewById(R.id.dpo_list)).performItemClick(null, 1, 0);
        // Position 1 is Alipay; it ends in the unknown-error toast.
        idle();
        assertEquals(main.getString(R.string.alipay_error_unkown), ShadowToast.getTextOfLatestToast());
        // The order is still saved, unpaid, and the 100 balance is untouched.
        assertEquals(0, orders().get(0).getOrderStatus());
        assertEquals(100, storedMoney(), 0);
    }

    @Test
    public void fullFrameOffersOnlyForceCancel() {
        AlertDialog dialog = openPayDialog(100, false);
        // With the frame full, the message shows and the method list is hidden, so no payment can
        // be picked.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dpo_msg).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.dpo_list).getVisibility());
        Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(main.getString(R.string.negative_btn_string), cancel.getText().toString());
        cancel.performClick();
        idle();

        assertFalse(dialog.isShowing());
        assertTrue(orders().isEmpty());
        // Cancelling closes the dialog without saving an order or touching the balance.
        assertEquals(100, storedMoney(), 0);
    }

    @Test
    public void topUpAmountsAreExclusiveAndAlipayLeavesTheBalance() {
        loginAs("user", 50);
        main = start();
        list(main, R.id.make_order_list);
        main.findViewById(R.id.header_user_avatar).performClick();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        ((View) row(profile, R.id.profile_list, R.string.profile_pay_money).getParent()).performClick();
        // The pay row of the profile starts PayAccountActivity, which is built from that intent.
        PayAccountActivity pay = Robolectric.buildActivity(PayAccountActivity.class,
                shadowOf(profile).getNextStartedActivityForResult().intent).setup().get();
        CheckBox c100 = (CheckBox) pay.findViewById(R.id.apa_pay_100);
        CheckBox c500 = (CheckBox) pay.findViewById(R.id.apa_pay_500);
        Button button = (Button) pay.findViewById(R.id.apa_pay);
        // With no amount checked the pay button is disabled.
        assertFalse(button.isEnabled());
        c100.performClick();
        c500.performClick();
        // Checking 500 after 100 unchecks 100, so at most one amount is checked and the button is
        // enabled.
        assertTrue(!c100.isChecked() && c500.isChecked() && button.isEnabled());
        // Unchecking the only checked amount disables the button again.
        c500.performClick();
        assertFalse(button.isEnabled());

        c100.performClick();
        button.performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Alipay: the stand-in never pays
        idle();
        assertEquals(pay.getString(R.string.alipay_error_unkown), ShadowToast.getTextOfLatestToast());
        // A failed Alipay top-up leaves the screen open and the stored balance at 50.
        assertFalse(pay.isFinishing());
        assertEquals(50, storedMoney(), 0);
    }
}
