package com.calmerex.android.ui.chooseEdit;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.calmerex.android.data.module.CarInfo;
import com.calmerex.android.data.module.User;
import com.calmerex.android.ui.main.MainActivity;
import com.xichexia.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CarsStoreTest {

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static User login(String phone) {
        AVUser.requestLoginSmsCodeInBackground(phone, null);
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("SMS");
        String msg = sms.get(sms.size() - 1).msg;
        AVUser.signUpOrLoginByMobilePhoneInBackground(phone, msg.substring(msg.length() - 6), User.class, null);
        idle();
        return AVUser.getCurrentUser(User.class);
    }

    public static Intent roundTrip(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        copy.setExtrasClassLoader(CarInfo.class.getClassLoader());
        return copy;
    }

    public static String text(RecyclerView list, int row, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    static List<String> rows(CECarsActivity a) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.ce_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) rows.add(text(list, i, R.id.ce_info_name));
        return rows;
    }

    static String car(Activity a, String color) {
        return a.getString(R.string.ce_cars_item_string, "沪", "A12345", color, "大众 朗逸");
    }

    static void saveCar(EditCarActivity edit, String color) {
        ((TextView) edit.findViewById(R.id.car_no_head)).setText("沪");
        ((TextView) edit.findViewById(R.id.car_no)).setText("a12345");
        ((TextView) edit.findViewById(R.id.car_brand)).setText("大众 朗逸");
        ((TextView) edit.findViewById(R.id.car_color)).setText(color);
        edit.findViewById(R.id.car_save).performClick();
        idle();
    }

    @Test
    public void carSavedInEditorIsListedAndEditedViaIntent() {
        login("13900000001");
        Intent editMode = new Intent().putExtra("choose_or_edit_mode", 1);
        saveCar(open(EditCarActivity.class, new Intent()), "白色");
        CECarsActivity cars = open(CECarsActivity.class, editMode);
        assertEquals(singletonList(car(cars, "白色")), rows(cars));

        rows(cars);
        cars.findViewById(R.id.ce_info_name).performClick();
        EditCarActivity edit = open(EditCarActivity.class, roundTrip(shadowOf(cars).getNextStartedActivity()));
        assertEquals("A12345", ((TextView) edit.findViewById(R.id.car_no)).getText().toString());
        saveCar(edit, "黑色");
        assertEquals(singletonList(car(edit, "黑色")), rows(open(CECarsActivity.class, editMode)));
    }

    @Test
    public void chosenCarComesBackOnQuickOrderFromListCache() {
        login("13900000002");
        saveCar(open(EditCarActivity.class, new Intent()), "白色");
        // Quick order reads cars from the cache only: nothing before the car list has loaded them
        MainActivity main = open(MainActivity.class, new Intent());
        assertEquals("", text((RecyclerView) main.findViewById(R.id.make_order_list), 3, R.id.monr_text));

        CECarsActivity cars = open(CECarsActivity.class, new Intent());
        rows(cars);
        cars.findViewById(R.id.ce_info_name).performClick();
        main = open(MainActivity.class, new Intent());
        assertEquals(car(main, "白色"), text((RecyclerView) main.findViewById(R.id.make_order_list), 3, R.id.monr_text));
    }
}
