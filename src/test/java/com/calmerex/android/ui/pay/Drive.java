package com.calmerex.android.ui.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.calmerex.android.data.module.CarInfo;
import com.calmerex.android.data.module.PlaceInfo;
import com.calmerex.android.data.module.User;
import com.calmerex.android.ui.App;
import com.calmerex.android.ui.main.MainActivity;
import com.xichexia.android.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app as a user would: log in, open the start screen, fill the Quick order form. */
public class Drive {
    public static final String PHONE = "13800000001";

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the LeanCloud stand-in (SMS code from its log). */
    public static User login(String userType, double money) {
        AVUser.requestLoginSmsCodeInBackground(PHONE, null);
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("SMS");
        String msg = sms.get(sms.size() - 1).msg;
        AVUser.signUpOrLoginByMobilePhoneInBackground(PHONE, msg.substring(msg.length() - 6), User.class, null);
        idle();
        User user = AVUser.getCurrentUser(User.class);
        user.put("userType", userType);
        user.setMoney(money);
        user.saveInBackground();
        return user;
    }

    public static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** Lays the list out (rows and header become views) and returns it. */
    public static RecyclerView list(Activity a, int listId) {
        RecyclerView list = (RecyclerView) a.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** The text of a list row (Quick order form or profile) whose text or hint is the string. */
    public static TextView row(Activity a, int listId, int stringId) {
        return first(list(a, listId), TextView.class, a.getString(stringId));
    }

    /** The first view of the class in the tree whose text or hint is s (any when s is null). */
    public static <T extends View> T first(View v, Class<T> clazz, String s) {
        if (clazz.isInstance(v) && (s == null || s.equals(((TextView) v).getText().toString())
                || s.equals(String.valueOf(((TextView) v).getHint())))) {
            return clazz.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = first(((ViewGroup) v).getChildAt(i), clazz, s);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Picks a saved car and place in the Quick order form as their lists hand them back. */
    public static void chooseCarAndPlace(MainActivity main) {
        CarInfo car = new CarInfo();
        car.setUserName(PHONE);
        car.setCarNoHead("沪");
        car.setCarNo("A12345");
        car.setCarColor("白色");
        car.setCarBrand("大众 朗逸");
        car.saveInBackground();
        PlaceInfo place = new PlaceInfo();
        place.setUserName(PHONE);
        place.setPlaceName("惠南小区");
        place.setPlaceAddress("惠南镇 1 号");
        place.setPlaceTownInfo("惠南镇");
        place.saveInBackground();
        ShadowActivity shadow = shadowOf(main);
        row(main, R.id.make_order_list, R.string.moi_car_info).performClick();
        App.passedBackCarInfo = car;
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        row(main, R.id.make_order_list, R.string.moi_car_place).performClick();
        App.passedBackPlaceInfo = place;
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        idle();
    }

    /** The stored records of a class with key = value, newest first. */
    public static <T extends AVObject> List<T> stored(Class<T> clazz, String key, Object value) {
        final List<T> rows = new ArrayList<>();
        AVQuery<T> query = AVQuery.getQuery(clazz);
        query.whereEqualTo(key, value);
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<T>() {
            @Override
            public void done(List<T> list, AVException e) {
                rows.addAll(list);
            }
        });
        idle();
        return rows;
    }
}
