package com.calmerex.android.ui.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.xichexia.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static com.calmerex.android.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {
    /**
     * Fragment tags indexed by drawer position. PAGES uses the same index, with null for entries
     * that load no web page.
     */
    static final String[] TAGS = {"QuickOrderFragment", "OrderFragment", "ServiceIntroFragment",
            "ServicePricesFragment", "MaintainKnowledgeFragment", "FAQFragment", "SettingsFragment"};
    static final String[] PAGES = {null, null, "service_intro.html", "service_prices.html",
            "maintain_knowledge.html", "faq.html", null};

    static Fragment section(MainActivity a, int position) {
        return a.getSupportFragmentManager().findFragmentByTag(TAGS[position]);
    }

    static boolean serviceLocationShown(MainActivity a) {
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar_actionbar);
        return toolbar.getMenu().findItem(R.id.action_service_location).isVisible();
    }

    @Test
    public void eachEntryShowsItsSectionAndHidesTheOthers() throws Exception {
        MainActivity a = start();
        // Seven drawer entries, one per tag.
        assertEquals(7, ((RecyclerView) drawer(a).getView()).getAdapter().getItemCount());

        // the service area dialog from the Quick order toolbar
        assertTrue(serviceLocationShown(a));
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar_actionbar);
        a.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_service_location));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The service-area dialog's message names the town served.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("惠南镇"));
        dialog.dismiss();

        // first visits add each section, second visits show one and hide the rest
        for (int round = 0; round < 2; round++) {
            // Round 0 starts at 1 because quick order is already shown at start. Round 1 visits
            // all seven, and only then checks that every other section is hidden, since each
            // section exists by then.
            for (int i = 1 - round; i < TAGS.length; i++) {
                tapEntry(a, i);
                assertEquals(i, drawer(a).getSelectedPosition());
                assertTrue(TAGS[i], section(a, i).isVisible());
                assertEquals(i == 0, serviceLocationShown(a));
                for (int j = 0; round == 1 && j < TAGS.length; j++) {
                    assertEquals(TAGS[j], j == i, !section(a, j).isHidden());
                }
                if (PAGES[i] != null) {
                    WebView web = (WebView) section(a, i).getView().findViewById(R.id.webview);
                    // The page comes from the assets folder, and the check below also needs the
                    // asset to be non-empty.
                    assertEquals("file:///android_asset/" + PAGES[i], shadowOf(web).getLastLoadedUrl());
                    assertTrue(a.getAssets().open(PAGES[i]).available() > 0);
                }
            }
        }
    }

    @Test
    public void backClosesTheDrawerThenReturnsACustomerToQuickOrder() {
        MainActivity a = start();
        tapEntry(a, 3);
        DrawerLayout drawerLayout = (DrawerLayout) a.findViewById(R.id.drawer);
        // false opens the drawer without animation.
        drawerLayout.openDrawer(GravityCompat.START, false);
        assertTrue(drawer(a).isDrawerOpen());

        a.onBackPressed();
        // the closing slide runs on frames: let time pass and draw one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawerLayout.computeScroll();
        idle();
        assertFalse(drawer(a).isDrawerOpen());
        // Closing the drawer keeps the selected entry.
        assertEquals(3, drawer(a).getSelectedPosition());

        a.onBackPressed();
        idle();
        // A second back from another section selects quick order and hides that section without
        // finishing.
        assertEquals(0, drawer(a).getSelectedPosition());
        assertTrue(section(a, 0).isVisible());
        assertTrue(section(a, 3).isHidden());
        assertFalse(a.isFinishing());

        a.onBackPressed();
        // A third back, on quick order, finishes the activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void intentPositionOpensMyOrdersAndANewIntentReturnsToQuickOrder() {
        Intent intent = new Intent().putExtra("navigation_drawer_init_position", 1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        MainActivity a = controller.setup().get();
        idle();
        // The extra 1 opens My orders, where the service-location action is hidden.
        assertEquals(1, drawer(a).getSelectedPosition());
        assertTrue(section(a, 1).isVisible());
        assertFalse(serviceLocationShown(a));

        // A new intent with position 0 switches the running activity back to quick order and hides
        // My orders.
        controller.newIntent(new Intent().putExtra("navigation_drawer_init_position", 0));
        idle();
        assertEquals(0, drawer(a).getSelectedPosition());
        assertTrue(section(a, 0).isVisible());
        assertTrue(section(a, 1).isHidden());
    }
}
