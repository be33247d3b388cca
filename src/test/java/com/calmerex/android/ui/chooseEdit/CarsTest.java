/*
 * Drives the car chooser and editor end to end. The quick-order car row opens CECarsActivity, its
 * empty-state button opens EditCarActivity, and results are fed back by hand with receiveResult,
 * because Robolectric only records started activities. The plate-head, colour and brand pickers
 * are AlertDialogs. dialogView looks views up in the latest shown dialog, and pickSeries and
 * waitForBrands build on it to tap through a brand list that loads behind a progress bar. Other
 * tests check the order in which field errors are set, and the brand list's letter sections and
 * fast scroller.
 */
package com.calmerex.android.ui.chooseEdit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calmerex.android.ui.App;
import com.calmerex.android.ui.main.MainActivity;
import com.xichexia.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

import static com.calmerex.android.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CarsTest {

    @Before
    public void logIn() {
        // Every test starts logged in as the shared PHONE account.
        login(PHONE);
    }

    @Test
    public void carSavedInEditorIsListedAndChosenForQuickOrder() {
        MainActivity main = start();
        row(main, R.id.make_order_list, R.string.moi_car_info).performClick();
        Intent ceIntent = shadowOf(main).getNextStartedActivity();
        CECarsActivity ce = open(CECarsActivity.class, ceIntent);
        // The account has no cars yet, so the empty state shows instead of the list.
        assertEquals(View.VISIBLE, ce.findViewById(R.id.empty_container).getVisibility());

        ce.findViewById(R.id.empty_add).performClick();
        // editIntent is kept because receiveResult on ce must be given the very intent that
        // started the editor.
        Intent editIntent = shadowOf(ce).getNextStartedActivity();
        EditCarActivity edit = Robolectric.buildActivity(EditCarActivity.class, editIntent).setup().get();
        // plate head grid: 35 heads, "其他" gives "其"
        edit.findViewById(R.id.car_no_head).performClick();
        RecyclerView heads = (RecyclerView) dialogView(R.id.car_no_head_grid);
        assertEquals(35, heads.getAdapter().getItemCount());
        // findViewByPosition only returns laid-out cells, so this tap relies on all 35 heads
        // fitting on the test screen; otherwise it gets null.
        heads.getLayoutManager().findViewByPosition(34).performClick();
        // colour grid: 24 colours with their swatches
        edit.findViewById(R.id.car_color).performClick();
        RecyclerView colours = (RecyclerView) dialogView(R.id.car_color_grid);
        assertEquals(24, colours.getAdapter().getItemCount());
        View cell = colours.getLayoutManager().findViewByPosition(2);
        // The cell at index 2 must carry an opaque black swatch, alpha 0xFF with zero colour
        // channels, and its name later appears as 纯黑 in the row.
        assertEquals(0xFF000000, ((ColorDrawable) cell.findViewById(R.id.car_color_cell_color).getBackground()).getColor());
        // The colour is picked by tapping the cell's name label.
        cell.findViewById(R.id.car_color_cell_name).performClick();
        // Series row 1 is the first real series, because row 0 is the back row.
        pickSeries(edit, "奥迪", 1);
        ((TextView) edit.findViewById(R.id.car_no)).setText("a12345");
        edit.findViewById(R.id.car_save).performClick();
        // With every field filled, saving closes the editor.
        assertTrue(edit.isFinishing());

        // The list finishes as soon as the editor reports RESULT_OK, passing the new car up. Main
        // then gets the list's result, and idle lets the form redraw.
        shadowOf(ce).receiveResult(editIntent, Activity.RESULT_OK, new Intent());
        assertTrue(ce.isFinishing());
        shadowOf(main).receiveResult(ceIntent, Activity.RESULT_OK, new Intent());
        idle();
        // Expected text: the chosen head, the upper-cased number, the colour name from the grid
        // and the series name.
        String shown = main.getString(R.string.ce_cars_item_string, "其", "A12345", "纯黑", "奥迪A4L");
        assertEquals(shown, row(main, R.id.make_order_list, R.string.moi_car_info).getText().toString());

        // saved: the list shows it, a tap chooses it and it is remembered
        row(main, R.id.make_order_list, R.string.moi_car_info).performClick();
        ce = open(CECarsActivity.class, shadowOf(main).getNextStartedActivity());
        RecyclerView list = (RecyclerView) ce.findViewById(R.id.ce_list);
        // After one save the list holds exactly one row, and the add button ce_fab shows instead
        // of the empty state.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, ce.findViewById(R.id.ce_fab).getVisibility());
        TextView row = (TextView) list.getLayoutManager().findViewByPosition(0);
        assertEquals(shown, row.getText().toString());
        row.performClick();
        assertTrue(ce.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ce).getResultCode());
        // Choosing a row stores the car's objectId under stored_carInfo_object_id in the default
        // shared preferences and puts the car in App.passedBackCarInfo. The car's fields format
        // back to the same row text.
        assertEquals(App.passedBackCarInfo.getObjectId(), PreferenceManager.getDefaultSharedPreferences(ce)
                .getString("stored_carInfo_object_id", null));
        assertEquals(shown, main.getString(R.string.ce_cars_item_string, App.passedBackCarInfo.getCarNoHead(),
                App.passedBackCarInfo.getCarNo(), App.passedBackCarInfo.getCarColor(), App.passedBackCarInfo.getCarBrand()));
    }

    @Test
    public void eachCheckRefusesItsField() {
        // Built without an intent, so the editor opens blank.
        EditCarActivity edit = Robolectric.buildActivity(EditCarActivity.class).setup().get();
        TextView no = (TextView) edit.findViewById(R.id.car_no);
        TextView brand = (TextView) edit.findViewById(R.id.car_brand);
        TextView colour = (TextView) edit.findViewById(R.id.car_color);
        View save = edit.findViewById(R.id.car_save);

        // All three empty fields get their error from one tap, and focus goes to the first failing
        // field, the number.
        save.performClick();
        assertEquals(edit.getString(R.string.car_no_empty_invalid), no.getError().toString());
        assertEquals(edit.getString(R.string.car_brand_empty_invalid), brand.getError().toString());
        assertEquals(edit.getString(R.string.car_color_empty_invalid), colour.getError().toString());
        assertTrue(no.isFocused());

        // A five-character number fails the format check with car_no_invalid. A non-empty brand
        // passes, and the colour is still empty.
        no.setText("A1234");
        brand.setText("大众 速腾");
        save.performClick();
        assertEquals(edit.getString(R.string.car_no_invalid), no.getError().toString());
        assertNull(brand.getError());

        no.setText("A12345");
        brand.setText("");
        // Once the number is valid its error clears, and focus moves to the brand, now the first
        // failing field; the editor stays open.
        save.performClick();
        assertNull(no.getError());
        assertEquals(edit.getString(R.string.car_brand_empty_invalid), brand.getError().toString());
        assertEquals(edit.getString(R.string.car_color_empty_invalid), colour.getError().toString());
        assertTrue(brand.isFocused());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void brandPickerOrdersBrandsUnderLetterHeadersAndNamesSeries() {
        EditCarActivity edit = Robolectric.buildActivity(EditCarActivity.class).setup().get();
        edit.findViewById(R.id.car_brand).performClick();
        RecyclerView brands = waitForBrands();
        RecyclerView.Adapter adapter = brands.getAdapter();
        List<String> rows = new ArrayList<>();
        // Binding each position into a fresh holder reads every row, including rows the
        // RecyclerView has not laid out off screen.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(brands, 0);
            adapter.bindViewHolder(holder, i);
            TextView section = (TextView) holder.itemView.findViewById(R.id.car_brand_row_section);
            String content = ((TextView) holder.itemView.findViewById(R.id.car_brand_row_content)).getText().toString();
            // A row with a visible section header is recorded as "letter:name" and other rows as
            // the plain name, so the expected list shows where each letter group begins.
            rows.add(section.getVisibility() == View.VISIBLE ? section.getText() + ":" + content : content);
        }
        // Chinese names sit under lower-case pinyin letters, while the Latin-lettered name gets
        // its own upper-case J header between h and m.
        assertEquals("[a:奥迪, b:宝马, 本田, 别克, 比亚迪, d:大众, f:丰田, h:哈弗, J:Jeep, m:马自达, "
                + "r:日产, 荣威, s:斯柯达, x:雪佛兰, 现代]", rows.toString());

        // the fast scroller's section letter
        VerticalRecyclerViewFastScroller scroller = (VerticalRecyclerViewFastScroller) dialogView(R.id.fast_scroller);
        // Moving the scroller to 0.58 of its track must land in the J group, whose letter the
        // indicator then shows.
        scroller.scrollTo(0.58f, true);
        View indicator = dialogView(R.id.fast_scroller_section_title_indicator);
        assertEquals("J", ((TextView) indicator.findViewById(R.id.section_indicator_text)).getText().toString());

        // a series without the brand name gets it in front; the back row returns to the brands
        pickSeries(edit, "Jeep", 0);
        assertEquals(View.VISIBLE, brands.getVisibility());
        assertEquals(View.GONE, dialogView(R.id.car_model_list).getVisibility());
        pickSeries(edit, "Jeep", 2);
        // This series lacks the brand name, so the field shows the brand, a space and the series.
        assertEquals("Jeep 自由光", text(edit, R.id.car_brand));
        pickSeries(edit, "马自达", 3);
        // This series already begins with the brand name, so the field shows it with nothing put
        // in front.
        assertEquals("马自达6 阿特兹", text(edit, R.id.car_brand));
    }

    /** Opens the brand picker if needed, taps the brand, then the series row (0 = back row). */
    private static void pickSeries(EditCarActivity edit, String brand, int seriesRow) {
        // The picker is reopened only when no showing dialog has a visible brand list, so a call
        // right after a back row reuses the open dialog.
        if (dialogView(R.id.car_brand_list) == null || !dialogView(R.id.car_brand_list).isShown()) {
            edit.findViewById(R.id.car_brand).performClick();
        }
        RecyclerView brands = waitForBrands();
        for (int i = 0; i < brands.getAdapter().getItemCount(); i++) {
            // Each index is scrolled into view before lookup because findViewByPosition gives null
            // for rows not laid out. The loop stops at the first row whose text equals the brand.
            brands.scrollToPosition(i);
            idle();
            TextView content = (TextView) brands.getLayoutManager().findViewByPosition(i).findViewById(R.id.car_brand_row_content);
            if (brand.equals(content.getText().toString())) {
                content.performClick();
                break;
            }
        }
        // Lets the brand tap's work run so the series list is showing before it is read.
        idle();
        RecyclerView series = (RecyclerView) dialogView(R.id.car_model_list);
        // The requested series row must be laid out, or findViewByPosition returns null here.
        series.getLayoutManager().findViewByPosition(seriesRow).performClick();
        idle();
    }

    private static RecyclerView waitForBrands() {
        idle();
        View progress = dialogView(R.id.car_brand_progressBar);
        // Polls at most 500 times at 10 ms, about five seconds, while the progress bar is visible.
        // It idles each time so the load's callback can run, then returns the list whether or not
        // loading ended.
        for (int i = 0; i < 500 && progress.getVisibility() == View.VISIBLE; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Rethrows unchecked so the helper needs no throws clause.
                throw new RuntimeException(e);
            }
            idle();
        }
        return (RecyclerView) dialogView(R.id.car_brand_list);
    }

    private static View dialogView(int id) {
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Null when no dialog has been shown or the latest one is no longer showing, which is how
        // pickSeries notices a closed picker.
        return dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
    }
}
