package com.calmerex.android.ui.chooseEdit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calmerex.android.ui.App;
import com.calmerex.android.ui.main.MainActivity;
import com.xichexia.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.calmerex.android.ui.chooseEdit.CarsStoreTest.idle;
import static com.calmerex.android.ui.chooseEdit.CarsStoreTest.login;
import static com.calmerex.android.ui.chooseEdit.CarsStoreTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Places: the list, the editor and the map picker over the search stand-in's table. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
    static final String HUINAN_ADDRESS = "上海市浦东新区惠南镇人民西路100号";

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static RecyclerView list(Activity a, int listId) {
        RecyclerView list = (RecyclerView) a.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** Quick order's place row. */
    static TextView placeRow(MainActivity main) {
        return (TextView) list(main, R.id.make_order_list).findViewHolderForAdapterPosition(4)
                .itemView.findViewById(R.id.monr_text);
    }

    /** The texts of a list's rows, read from the row view with the given id. */
    static List<String> rows(Activity a, int listId, int textId) {
        RecyclerView list = list(a, listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return rows;
    }

    /** Hands the result of a finished child back to the activity that started it. */
    static void giveResult(Activity parent, Intent started, Activity child) {
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    @Test
    public void placeAddedOnTheMapIsChosenForQuickOrderAndListed() {
        login("13900000021");
        MainActivity main = open(MainActivity.class, new Intent());
        placeRow(main).performClick();
        Intent toList = shadowOf(main).getNextStartedActivity();
        CEPlacesActivity places = open(CEPlacesActivity.class, toList);
        assertEquals(View.VISIBLE, places.findViewById(R.id.empty_container).getVisibility());

        places.findViewById(R.id.empty_add).performClick();
        Intent toEdit = shadowOf(places).getNextStartedActivity();
        EditPlaceActivity edit = open(EditPlaceActivity.class, toEdit);
        ((TextView) edit.findViewById(R.id.place_name)).setText("家");
        edit.findViewById(R.id.place_address).performClick();
        Intent toMap = shadowOf(edit).getNextStartedActivity();
        // the camera opens on 惠南镇's centre: nearest place's address, then the places near it
        PlaceMapActivity map = open(PlaceMapActivity.class, toMap);
        assertEquals(HUINAN_ADDRESS, text(map, R.id.service_available));
        assertEquals(Arrays.asList(map.getString(R.string.position_poiitem), "惠南镇人民政府", "惠南公园"),
                rows(map, R.id.place_map_list, R.id.place_map_name).subList(0, 3));
        map.findViewById(R.id.place_map_action).performClick();
        assertTrue(map.isFinishing());
        assertEquals("惠南镇", shadowOf(map).getResultIntent().getStringExtra("passed_township"));
        giveResult(edit, toMap, map);
        assertEquals(HUINAN_ADDRESS, text(edit, R.id.place_address));
        assertEquals(HUINAN_ADDRESS, text(edit, R.id.place_comment));

        edit.findViewById(R.id.place_save).performClick();
        idle();
        assertEquals("惠南镇", App.passedBackPlaceInfo.getPlaceTownInfo());
        giveResult(places, toEdit, edit);
        assertTrue(places.isFinishing());
        giveResult(main, toList, places);
        assertEquals("家", placeRow(main).getText().toString());

        // listed next time; a tap chooses it again
        places = open(CEPlacesActivity.class, toList);
        assertEquals(Arrays.asList("家"), rows(places, R.id.ce_list, R.id.ce_info_name));
        list(places, R.id.ce_list).getChildAt(0).performClick();
        assertEquals("家", App.passedBackPlaceInfo.getPlaceName());
        assertTrue(places.isFinishing());
    }

    @Test
    public void pointOutsideTheServiceAreaIsRefused() {
        PlaceMapActivity map = open(PlaceMapActivity.class, new Intent()
                .putExtra("passed_latitude", 30.9886).putExtra("passed_longitude", 121.7489));
        String refused = map.getString(R.string.service_available_no);
        assertEquals(refused, text(map, R.id.service_available));
        map.findViewById(R.id.place_map_action).performClick();
        assertFalse(map.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(refused, shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void keywordSearchListsTheMatchingPlacesAndMovesToTheFirst() {
        ActivityController<PlaceMapActivity> controller =
                Robolectric.buildActivity(PlaceMapActivity.class, new Intent()).setup();
        idle();
        PlaceMapActivity map = controller.get();
        // the toolbar SearchView's query, as the system hands it to this singleTop searchable activity
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "中心"));
        RecyclerView list = list(map, R.id.place_map_list);
        for (int i = 0; i < 20 && list.getAdapter().getItemCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(Arrays.asList("惠南体育中心", "大团镇文化中心", "祝桥镇社区中心"),
                rows(map, R.id.place_map_list, R.id.place_map_name));
        // the camera goes to the first one, which then lists what is near it
        idle();
        assertEquals("上海市浦东新区惠南镇拱极路2000号", text(map, R.id.service_available));
        assertEquals("惠南体育中心", rows(map, R.id.place_map_list, R.id.place_map_name).get(1));
    }

    @Test
    public void emptyAddressWithoutLocationIsNotSaved() {
        login("13900000022");
        App.passedBackPlaceInfo = null;
        EditPlaceActivity edit = open(EditPlaceActivity.class, new Intent());
        ((TextView) edit.findViewById(R.id.place_name)).setText("家");
        edit.findViewById(R.id.place_save).performClick();
        assertEquals(edit.getString(R.string.place_address_empty_invalid),
                ((TextView) edit.findViewById(R.id.place_address)).getError().toString());
        assertFalse(edit.isFinishing());
        assertNull(App.passedBackPlaceInfo);
    }
}
