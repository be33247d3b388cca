package com.calmerex.android;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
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
import com.calmerex.android.data.module.OrderInfo;
import com.calmerex.android.data.module.PlaceInfo;
import com.calmerex.android.data.module.User;
import com.calmerex.android.ui.App;
import com.calmerex.android.ui.main.MainActivity;
import com.calmerex.android.ui.main.QuickOrder.QuickOrderFragment;
import com.calmerex.android.ui.main.drawer.NavigationDrawerFragment;
import com.xichexia.android.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/** The steps the tests share: log in, open screens, read lists, store records, as a user would. */
public class Steps {
    public static final String PHONE = "13800000001";

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The code the SMS stand-in logged last, or "" when none was sent. */
    public static String lastSmsCode() {
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("SMS");
        if (sms.isEmpty()) {
            return "";
        }
        Matcher m = Pattern.compile("code (\\d+)").matcher(sms.get(sms.size() - 1).msg);
        return m.find() ? m.group(1) : "";
    }

    /** Logs in through the LeanCloud stand-in with the code it sent by SMS. */
    public static User login(String phone) {
        AVUser.requestLoginSmsCodeInBackground(phone, null);
        AVUser.signUpOrLoginByMobilePhoneInBackground(phone, lastSmsCode(), User.class, null);
        idle();
        return AVUser.getCurrentUser(User.class);
    }

    /** Logs PHONE in as a user of this type with this balance. */
    public static User loginAs(String userType, double money) {
        User user = login(PHONE);
        user.put("userType", userType);
        user.setMoney(money);
        user.saveInBackground();
        return user;
    }

    /** A worker of the township (workers are made on the server side). */
    public static void worker(String phone, String town) {
        User worker = new User();
        worker.put("username", phone);
        worker.put("nickName", "小王");
        worker.put("userType", "worker");
        worker.put("userTypeLevel", "normal");
        worker.put("workerTownInfo", town);
        worker.saveInBackground();
    }

    public static OrderInfo order(String user, String town, String date, int frame, int status) {
        CarInfo car = new CarInfo();
        car.setCarNoHead("沪");
        car.setCarNo("A12345");
        car.setCarColor("白色");
        car.setCarBrand("大众");
        PlaceInfo place = new PlaceInfo();
        place.setPlaceName("阳光小区");
        place.setPlaceTownInfo(town);
        OrderInfo order = new OrderInfo();
        order.setOrderUserName(user, null);
        order.setCleanType("外部清洗", "车身外部", 60);
        order.setOrderCarInfo(car);
        order.setOrderPlaceInfo(place);
        order.setOrderTime(date, frame);
        order.setOrderStatus(status);
        order.saveInBackground();
        return order;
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

    public static <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        return activity;
    }

    public static MainActivity start() {
        return open(MainActivity.class, null);
    }

    public static MainActivity startOnMyOrders() {
        return open(MainActivity.class, new Intent().putExtra("navigation_drawer_init_position", 1));
    }

    /** The intent as another activity receives it (its extras parcelled and read back). */
    public static Intent roundTrip(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        copy.setExtrasClassLoader(CarInfo.class.getClassLoader());
        return copy;
    }

    /** Hands the result of a finished child back to the activity that started it. */
    public static void giveResult(Activity parent, Intent started, Activity child) {
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    public static QuickOrderFragment quickOrderFragment(MainActivity main) {
        return (QuickOrderFragment) main.getSupportFragmentManager().findFragmentByTag("QuickOrderFragment");
    }

    public static NavigationDrawerFragment drawer(MainActivity a) {
        return (NavigationDrawerFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_drawer);
    }

    public static void tapEntry(MainActivity a, int position) {
        ((RecyclerView) drawer(a).getView()).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** The notifications this phone shows. */
    public static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Lays the view out tall, so that every row of a list becomes a view. */
    public static <V extends View> V laidOut(V view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 20000);
        return view;
    }

    public static RecyclerView list(Activity a, int listId) {
        return laidOut((RecyclerView) a.findViewById(listId));
    }

    /** The texts of the list's rows that hold the view textId (not its header or footer). */
    public static List<String> rows(Activity a, int listId, int textId) {
        RecyclerView list = list(a, listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView text = (TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(textId);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** A Quick order form row (adapter position 0 is the header, 1 the clean type row). */
    public static TextView formRow(Activity a, int position) {
        return (TextView) list(a, R.id.make_order_list).findViewHolderForAdapterPosition(position)
                .itemView.findViewById(R.id.monr_text);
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
}
