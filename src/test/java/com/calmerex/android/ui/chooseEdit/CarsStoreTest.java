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
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Cars go through the in-process cloud: saved by the editor, listed, passed in Intents, cached. */
@RunWith(RobolectricTestRunner.class)
public class CarsStoreTest {

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in by the SMS code the stand-in logged. */
    public static User login(String phone) {
        AVUser.requestLoginSmsCodeInBackground(phone, null);
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("SMS");
        String msg = sms.get(sms.size() - 1).msg;
        AVUser.signUpOrLoginByMobilePhoneInBackground(phone, msg.substring(msg.length() - 6), User.class, null);
        idle();
        return AVUser.getCurrentUser(User.class);
    }

    /** The Intent as another process gets it: written to a Parcel and read back. */
    public static Intent roundTrip(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        copy.setExtrasClassLoader(CarInfo.class.getClassLoader());
        return copy;
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    static RecyclerView list(CECarsActivity a) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.ce_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    static List<String> rows(CECarsActivity a) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = list(a);
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.ce_info_name)).getText().toString());
        }
        return rows;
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
    public void carSavedInTheEditorIsListedAndEditedThroughTheIntent() {
        login("13900000001");
        Intent editMode = new Intent().putExtra("choose_or_edit_mode", 1);
        CECarsActivity empty = open(CECarsActivity.class, editMode);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_container).getVisibility());

        saveCar(open(EditCarActivity.class, new Intent()), "白色");
        CECarsActivity cars = open(CECarsActivity.class, editMode);
        assertEquals(Collections.singletonList(car(cars, "白色")), rows(cars));

        list(cars).getChildAt(0).findViewById(R.id.ce_info_name).performClick();
        EditCarActivity edit = open(EditCarActivity.class, roundTrip(shadowOf(cars).getNextStartedActivity()));
        assertEquals("A12345", ((TextView) edit.findViewById(R.id.car_no)).getText().toString());
        saveCar(edit, "黑色");
        assertEquals(Collections.singletonList(car(edit, "黑色")), rows(open(CECarsActivity.class, editMode)));
    }

    @Test
    public void theChosenCarComesBackOnQuickOrderFromTheListsCache() {
        login("13900000002");
        saveCar(open(EditCarActivity.class, new Intent()), "白色");
        // Quick order reads cars from the cache only: nothing before the car list has loaded them
        MainActivity main = open(MainActivity.class, new Intent());
        assertEquals("", carRow(main));

        CECarsActivity cars = open(CECarsActivity.class, new Intent());
        list(cars).getChildAt(0).findViewById(R.id.ce_info_name).performClick();
        main = open(MainActivity.class, new Intent());
        assertEquals(car(main, "白色"), carRow(main));
    }

    static String car(Activity a, String color) {
        return a.getString(R.string.ce_cars_item_string, "沪", "A12345", color, "大众 朗逸");
    }

    static String carRow(MainActivity main) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.make_order_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return ((TextView) list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.monr_text)).getText().toString();
    }
}
