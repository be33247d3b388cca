package com.calmerex.android.ui.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.calmerex.android.ui.main.NavigationDrawerTest.idle;
import static com.calmerex.android.ui.main.NavigationDrawerTest.start;
import static com.calmerex.android.ui.main.NavigationDrawerTest.tapEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginLogoutTest {
    static final String PHONE = "13800138000";

    /** The code the SMS stand-in logged last, or "" when none was sent. */
    static String lastSmsCode() {
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("SMS");
        if (sms.isEmpty()) {
            return "";
        }
        Matcher m = Pattern.compile("code (\\d+)").matcher(sms.get(sms.size() - 1).msg);
        return m.find() ? m.group(1) : "";
    }

    /** A Quick order form row (the list's rows below the parallax header and the clean type row). */
    static TextView row(MainActivity a, int row) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.make_order_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return (TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.monr_text);
    }

    static EditText editText(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof EditText ? (EditText) view : null;
    }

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
        MainActivity a = start(Robolectric.buildActivity(MainActivity.class));
        row(a, 2).performClick();
        Intent loginIntent = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());

        LoginActivity la = login(loginIntent, PHONE, true);
        assertEquals(PHONE, AVUser.getCurrentUser(User.class).getUsername());
        assertTrue(la.isFinishing());
        assertEquals(PHONE, row(a, 2).getText().toString());
        assertEquals(PHONE, ((TextView) a.findViewById(R.id.header_user_display_name)).getText().toString());
    }

    @Test
    public void emptyPhoneAndWrongCodeAreRefused() {
        LoginActivity la = Robolectric.buildActivity(LoginActivity.class).setup().get();
        la.findViewById(R.id.la_get_code).performClick();
        idle();
        assertEquals(la.getString(R.string.la_phone_empty_invalid), ((EditText) la.findViewById(R.id.la_phone)).getError().toString());
        assertEquals("", lastSmsCode());

        la = login(new Intent(), PHONE, false);
        assertNull(AVUser.getCurrentUser(User.class));
        assertEquals(la.getString(R.string.la_login_failed), ((EditText) la.findViewById(R.id.la_code)).getError().toString());
        assertFalse(la.isFinishing());
    }

    @Test
    public void logoutFromSettingsClearsTheQuickOrderForm() {
        login(new Intent(), PHONE, true);
        MainActivity a = start(Robolectric.buildActivity(MainActivity.class));
        assertEquals(PHONE, row(a, 2).getText().toString());
        row(a, 6).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        editText(dialog.getWindow().getDecorView()).setText("请顺便擦轮毂");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("请顺便擦轮毂", row(a, 6).getText().toString());

        tapEntry(a, 6);
        TextView account = (TextView) a.findViewById(R.id.settings_account);
        assertTrue(account.getText().toString().contains(PHONE));
        a.findViewById(R.id.settings_logout).performClick();
        idle();
        assertNull(AVUser.getCurrentUser(User.class));
        assertEquals(a.getString(R.string.settings_not_login), account.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.settings_logout).getVisibility());

        tapEntry(a, 0);
        assertEquals("", row(a, 2).getText().toString());
        assertEquals("", row(a, 6).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.header_unlogin_imageView).getVisibility());
    }
}
