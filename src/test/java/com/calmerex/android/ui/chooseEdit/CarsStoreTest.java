/*
 * Saves cars through EditCarActivity and checks how CECarsActivity lists them and hands them back.
 * car builds the expected row text from the same format string the screens use. saveCar fills the
 * four editor fields and taps save, so each test only varies the colour. The first test re-edits a
 * listed car through the intent the list starts. The second shows that the quick order form knows
 * a car only after the list has been opened and a row tapped.
 */
package com.calmerex.android.ui.chooseEdit;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.calmerex.android.ui.main.MainActivity;
import com.xichexia.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.calmerex.android.Steps.*;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CarsStoreTest {

    /**
     * The number is expected as "A12345" although saveCar types "a12345", so these rows only match
     * if the editor stores the number upper-cased.
     */
    static String car(Activity a, String color) {
        return a.getString(R.string.ce_cars_item_string, "沪", "A12345", color, "大众 朗逸");
    }

    static void saveCar(EditCarActivity edit, String color) {
        ((TextView) edit.findViewById(R.id.car_no_head)).setText("沪");
        ((TextView) edit.findViewById(R.id.car_no)).setText("a12345");
        ((TextView) edit.findViewById(R.id.car_brand)).setText("大众 朗逸");
        ((TextView) edit.findViewById(R.id.car_color)).setText(color);
        edit.findViewById(R.id.car_save).performClick();
        // Runs pending main-looper work so the save has finished before the caller opens the next
        // screen.
        idle();
    }

    @Test
    public void carSavedInEditorIsListedAndEditedViaIntent() {
        login("13900000001");
        // In this test the extra 1 makes a tapped row start the editor, where the second test,
        // without it, gets the car chosen for quick order.
        Intent editMode = new Intent().putExtra("choose_or_edit_mode", 1);
        saveCar(open(EditCarActivity.class, new Intent()), "白色");
        CECarsActivity cars = open(CECarsActivity.class, editMode);
        // Exactly one row, with the saved car's text.
        assertEquals(singletonList(car(cars, "白色")), rows(cars, R.id.ce_list, R.id.ce_info_name));

        list(cars, R.id.ce_list);
        cars.findViewById(R.id.ce_info_name).performClick();
        // The intent the list started is used to open a fresh editor, which must show the car's
        // stored number.
        EditCarActivity edit = open(EditCarActivity.class, roundTrip(shadowOf(cars).getNextStartedActivity()));
        assertEquals("A12345", text(edit, R.id.car_no));
        saveCar(edit, "黑色");
        // Saving from that editor changes the existing car: the reopened list still has one row,
        // now with the new colour, not a second car.
        assertEquals(singletonList(car(edit, "黑色")), rows(open(CECarsActivity.class, editMode), R.id.ce_list, R.id.ce_info_name));
    }

    @Test
    public void chosenCarComesBackOnQuickOrderFromListCache() {
        login("13900000002");
        saveCar(open(EditCarActivity.class, new Intent()), "白色");
        // Quick order reads cars from the cache only: nothing before the car list has loaded them
        MainActivity main = start();
        // Row 3 stays empty although the car is saved, because no list has been opened yet.
        assertEquals("", formRow(main, 3).getText().toString());

        CECarsActivity cars = open(CECarsActivity.class, new Intent());
        list(cars, R.id.ce_list);
        cars.findViewById(R.id.ce_info_name).performClick();
        // After the tap, a restarted MainActivity shows the chosen car in row 3.
        main = start();
        assertEquals(car(main, "白色"), formRow(main, 3).getText().toString());
    }
}
