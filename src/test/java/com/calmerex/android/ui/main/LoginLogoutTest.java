/*
 * Covers SMS-code login, refusal of an empty phone and of a wrong code, and logout from settings.
 * The login helper types a phone, requests a code, then enters the last sent code or that code
 * with a 9 appended. The wrong code therefore always differs from the sent one. The logout test
 * also checks that the quick order form is cleared, and that the cleared comment does not reach
 * the payment fragment of the next order.
 */
package com.calmerex.android.ui.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.calmerex.android.data.module.User;
import com.xichexia.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.calmerex.android.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginLogoutTest {
    static final String PHONE = "13800138000";

    /**
     * Returns the activity so callers can check its field errors or whether it finished.
     */
    static LoginActivity login(Intent intent, String phone, boolean rightCode) {
        LoginActivity la = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) la.findViewById(R.id.la_phone)).setText(phone);
        la.findViewById(R.id.la_get_code).performClick();
        idle();
        ((EditText) la.findViewById(R.id.la_code)).setText(rightCode ? lastSmsCode() : lastSmsCode() + "9");
        la.findViewById(R.id.la_login).performClick();
        idle();
        return la;
    }

    @Test
    public void loginWithTheSmsCodeShowsThePhoneOnQuickOrder() {
        MainActivity a = start();
        formRow(a, 2).performClick();
        Intent loginIntent = shadowOf(a).getNextStartedActivity();
        // While nobody is logged in, tapping form row 2 starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());

        LoginActivity la = login(loginIntent, PHONE, true);
        assertEquals(PHONE, AVUser.getCurrentUser(User.class).getUsername());
        assertTrue(la.isFinishing());
        // After login the running MainActivity shows the phone in row 2 and in the drawer header
        // without being restarted.
        assertEquals(PHONE, formRow(a, 2).getText().toString());
        assertEquals(PHONE, text(a, R.id.header_user_display_name));
    }

    @Test
    public void emptyPhoneAndWrongCodeAreRefused() {
        LoginActivity la = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With no phone typed, requesting a code puts an error on the phone field and sends
        // nothing, so the last SMS code stays empty.
        la.findViewById(R.id.la_get_code).performClick();
        idle();
        assertEquals(la.getString(R.string.la_phone_empty_invalid), ((EditText) la.findViewById(R.id.la_phone)).getError().toString());
        assertEquals("", lastSmsCode());

        la = login(new Intent(), PHONE, false);
        // The wrong code leaves nobody logged in, marks the code field and keeps the activity
        // open.
        assertNull(AVUser.getCurrentUser(User.class));
        assertEquals(la.getString(R.string.la_login_failed), ((EditText) la.findViewById(R.id.la_code)).getError().toString());
        assertFalse(la.isFinishing());
    }

    @Test
    public void logoutFromSettingsClearsTheQuickOrderForm() {
        login(new Intent(), PHONE, true);
        MainActivity a = start();
        assertEquals(PHONE, formRow(a, 2).getText().toString());
        // Row 6 opens a dialog with a text field for the order comment; the positive button copies
        // the text into the row.
        formRow(a, 6).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        first(dialog.getWindow().getDecorView(), EditText.class, null).setText("请顺便擦轮毂");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("请顺便擦轮毂", formRow(a, 6).getText().toString());

        // Drawer entry 6 is settings, whose account line contains the logged-in phone.
        tapEntry(a, 6);
        TextView account = (TextView) a.findViewById(R.id.settings_account);
        assertTrue(account.getText().toString().contains(PHONE));
        a.findViewById(R.id.settings_logout).performClick();
        idle();
        assertNull(AVUser.getCurrentUser(User.class));
        // After logout the account line shows the not-logged-in text and the logout button is
        // gone.
        assertEquals(a.getString(R.string.settings_not_login), account.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.settings_logout).getVisibility());

        // Back on quick order, entry 0, the phone and comment rows are empty and the header shows
        // the logged-out image.
        tapEntry(a, 0);
        assertEquals("", formRow(a, 2).getText().toString());
        assertEquals("", formRow(a, 6).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.header_unlogin_imageView).getVisibility());

        // the cleared comment is not handed on to the next order
        login(new Intent(), PHONE, true);
        // Logging in again and choosing car, place and a time frame lets pay open its child
        // fragment. The comment argument of that fragment must be absent.
        chooseCarAndPlace(a);
        quickOrderFragment(a).onTimeInfoClicked("2099-01-01", 2);
        a.findViewById(R.id.btn_pay).performClick();
        idle();
        assertNull(quickOrderFragment(a).getChildFragmentManager().getFragments().get(0)
                .getArguments().getString("order_comment_passed"));
    }
}
