/*
 * Starts the app as the launcher does, under Robolectric. It checks the application is App and
 * that MainActivity shows a visible Quick order fragment. It opens the drawer and expects exactly
 * seven texts in it, then prints the toolbar title, the drawer texts and the form texts. It relies
 * on the shared Steps helpers, and the private texts walk collects shown texts from a view tree.
 */
package com.calmerex.android;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmerex.android.ui.App;
import com.calmerex.android.ui.main.MainActivity;
import com.calmerex.android.ui.main.QuickOrder.QuickOrderFragment;
import com.xichexia.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start, as the phone does it: Robolectric creates App, then the launcher MainActivity.
 * Run alone (README's start command), it prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsOnQuickOrder() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // Steps.start builds the activity through setup() and then idles the main looper, so
        // posted work has run before any checks.
        MainActivity activity = Steps.start();

        QuickOrderFragment quickOrder = Steps.quickOrderFragment(activity);
        assertTrue(quickOrder != null && quickOrder.isVisible());

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar_actionbar);
        ((DrawerLayout) activity.findViewById(R.id.drawer)).openDrawer(GravityCompat.START, false);
        // The drawer is read after it has been opened without animation.
        List<String> drawer = texts(activity.findViewById(R.id.fragment_drawer), new ArrayList<String>());
        List<String> form = texts(quickOrder.getView(), new ArrayList<String>());
        // Seven entries as texts counts them: one per shown TextView with a non-empty text or
        // hint.
        assertEquals(7, drawer.size());

        System.out.println("Toolbar: " + toolbar.getTitle());
        System.out.println("Drawer: " + drawer);
        System.out.println("Quick order: " + form);
    }

    /** The texts (or hints) of the shown TextViews under a view, in layout order (list rows laid out first). */
    private static List<String> texts(View view, List<String> out) {
        // An invisible or gone view cuts off its whole subtree, so its children add nothing
        // either.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // A list is laid out tall first, so each adapter row exists as a child view before the
        // walk reaches it.
        if (view instanceof RecyclerView) {
            Steps.laidOut(view);
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty field with hint "Car" is recorded as "(Car)". An empty hint string still
            // gives "()", which has length 2 and is kept.
            if (text.length() == 0 && ((TextView) view).getHint() != null) {
                text = "(" + ((TextView) view).getHint() + ")";
            }
            // Empty text with no hint adds nothing.
            if (text.length() > 0) {
                out.add(text.toString());
            }
        }
        // The walk is depth-first: a view's own text comes before its children, in child index
        // order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        // The same list that was passed in is returned, with entries appended.
        return out;
    }
}
