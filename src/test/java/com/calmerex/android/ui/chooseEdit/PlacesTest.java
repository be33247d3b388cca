/*
 * Exercises the place list, the place editor and PlaceMapActivity. Moving the map camera there
 * triggers an address lookup, a service-area check and a nearby-place search. Results travel back
 * with giveResult along the same intents that opened each screen, ending in quick-order row 4.
 * Other tests cover a point outside the service area, a keyword search delivered as a new
 * ACTION_SEARCH intent, and refusing to save a place without an address.
 */
package com.calmerex.android.ui.chooseEdit;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.calmerex.android.ui.App;
import com.calmerex.android.ui.main.MainActivity;
import com.xichexia.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static com.calmerex.android.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Places: the list, the editor and the map picker over the search stand-in's table. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
    /**
     * Address expected for the map's default start point and for the camera position used in the
     * refusal test.
     */
    static final String HUINAN_ADDRESS = "上海市浦东新区惠南镇人民西路100号";

    @Test
    public void placeAddedOnTheMapIsChosenForQuickOrderAndListed() {
        login("13900000021");
        MainActivity main = start();
        // Row 4 of the quick order form opens the place list.
        formRow(main, 4).performClick();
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
        // service_available holds the looked-up address for a point inside the area, and otherwise
        // the refusal or loading text.
        assertEquals(HUINAN_ADDRESS, text(map, R.id.service_available));
        // Row 0 is the fixed current-position item, followed by the nearby places; only the first
        // three rows are checked.
        assertEquals(Arrays.asList(map.getString(R.string.position_poiitem), "惠南镇人民政府", "惠南公园"),
                rows(map, R.id.place_map_list, R.id.place_map_name).subList(0, 3));
        map.findViewById(R.id.place_map_action).performClick();
        assertTrue(map.isFinishing());
        // Confirming returns the point's township in passed_township, which the saved place
        // carries later.
        assertEquals("惠南镇", shadowOf(map).getResultIntent().getStringExtra("passed_township"));
        giveResult(edit, toMap, map);
        assertEquals(HUINAN_ADDRESS, text(edit, R.id.place_address));
        // The returned address also fills the comment field.
        assertEquals(HUINAN_ADDRESS, text(edit, R.id.place_comment));

        edit.findViewById(R.id.place_save).performClick();
        idle();
        // Saving puts the place, with the township from the map, in App.passedBackPlaceInfo.
        assertEquals("惠南镇", App.passedBackPlaceInfo.getPlaceTownInfo());
        giveResult(places, toEdit, edit);
        // The list finishes on the editor's result, and the form then shows the place's name.
        assertTrue(places.isFinishing());
        giveResult(main, toList, places);
        assertEquals("家", formRow(main, 4).getText().toString());

        // listed next time; a tap chooses it again
        places = open(CEPlacesActivity.class, toList);
        assertEquals(Arrays.asList("家"), rows(places, R.id.ce_list, R.id.ce_info_name));
        // A tap on the first listed place chooses it again through App.passedBackPlaceInfo and
        // closes the list.
        list(places, R.id.ce_list).getChildAt(0).performClick();
        assertEquals("家", App.passedBackPlaceInfo.getPlaceName());
        assertTrue(places.isFinishing());
    }

    @Test
    public void pointOutsideTheServiceAreaIsRefused() {
        // Coordinates in these extras set the start point, which lies outside the area, so the
        // label shows the refusal text.
        PlaceMapActivity map = open(PlaceMapActivity.class, new Intent()
                .putExtra("passed_latitude", 30.9886).putExtra("passed_longitude", 121.7489));
        String refused = map.getString(R.string.service_available_no);
        assertEquals(refused, text(map, R.id.service_available));
        map.findViewById(R.id.place_map_action).performClick();
        // Confirming an out-of-area point keeps the activity open and repeats the refusal in a
        // dialog.
        assertFalse(map.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(refused, shadowOf(dialog).getMessage().toString());

        // moved to 惠南镇 and back: the button waits for the new check, not the old answer
        AMap aMap = ((MapView) map.findViewById(R.id.map_view)).getMap();
        aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(31.043882, 121.765740)));
        idle();
        // Once inside 惠南镇, the label shows the address.
        assertEquals(HUINAN_ADDRESS, text(map, R.id.service_available));
        aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(30.9886, 121.7489)));
        String checking = map.getString(R.string.service_available_loading);
        // Runs main-looper tasks one at a time, at most 50, until the label reads the loading
        // text. The tap below then lands while the check for the moved camera is pending, and it
        // must not be accepted on the earlier in-area answer.
        for (int i = 0; i < 50 && !checking.equals(text(map, R.id.service_available)); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        map.findViewById(R.id.place_map_action).performClick();
        assertFalse(map.isFinishing());
    }

    @Test
    public void keywordSearchListsTheMatchingPlacesAndMovesToTheFirst() {
        ActivityController<PlaceMapActivity> controller =
                Robolectric.buildActivity(PlaceMapActivity.class, new Intent()).setup();
        idle();
        PlaceMapActivity map = controller.get();
        // The row is captured before the search so its holder belongs to the list the search
        // clears.
        View nearbyRow = list(map, R.id.place_map_list).findViewHolderForAdapterPosition(1).itemView;
        // the toolbar SearchView's query, as the system hands it to this singleTop searchable activity
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "中心"));
        // a row of the list the search empties, tapped before the results come, does nothing
        nearbyRow.performClick();
        RecyclerView list = list(map, R.id.place_map_list);
        // Tasks run one at a time, at most 20, only until results arrive. This stops before the
        // camera move to the first match, so the list holds just the three matches.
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
        // Cleared first, so the null check below passes only if this save set nothing.
        App.passedBackPlaceInfo = null;
        EditPlaceActivity edit = open(EditPlaceActivity.class, new Intent());
        ((TextView) edit.findViewById(R.id.place_name)).setText("家");
        edit.findViewById(R.id.place_save).performClick();
        assertEquals(edit.getString(R.string.place_address_empty_invalid),
                ((TextView) edit.findViewById(R.id.place_address)).getError().toString());
        // The empty address is marked with an error, and the editor stays open.
        assertFalse(edit.isFinishing());
        assertNull(App.passedBackPlaceInfo);
    }
}
