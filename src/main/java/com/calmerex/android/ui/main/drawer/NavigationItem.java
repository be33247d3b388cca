/*
 * Holds one drawer entry's label, icon and type, and builds the fixed list of entries the drawer
 * shows, in display order.
 */
package com.calmerex.android.ui.main.drawer;

import android.graphics.drawable.Drawable;

import com.calmerex.android.ui.BaseFragment;
import com.xichexia.android.R;

import java.util.ArrayList;
import java.util.List;

public class NavigationItem {
    private String mText;
    private Drawable mDrawable;
    private NavigationItemType mType;

    public NavigationItem(String mText, Drawable mDrawable, NavigationItemType mType) {
        this.mText = mText;
        this.mDrawable = mDrawable;
        this.mType = mType;
    }

    public String getText() {
        return mText;
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    public NavigationItemType getType() {
        return mType;
    }

    /**
     * Builds a new list of seven entries from the fragment's strings and drawables on each call.
     * An entry's index in the list is its drawer position, so position 0 is QuickOrder and
     * position 6 is Settings. Reordering these lines changes which type each position maps to.
     */
    public static List<NavigationItem> getNavigationItems(BaseFragment fragment) {
        List<NavigationItem> list = new ArrayList<>();
        list.add(new NavigationItem(fragment.getString(R.string.drawer_quick_order), fragment.getResources().getDrawable(R.drawable.ic_assessment_black), NavigationItemType.QuickOrder));
        list.add(new NavigationItem(fragment.getString(R.string.drawer_my_order), fragment.getResources().getDrawable(R.drawable.ic_assignment_black), NavigationItemType.MyOrders));
        list.add(new NavigationItem(fragment.getString(R.string.drawer_service_intro), fragment.getResources().getDrawable(R.drawable.ic_book_black), NavigationItemType.ServiceIntro));
        list.add(new NavigationItem(fragment.getString(R.string.drawer_service_prices), fragment.getResources().getDrawable(R.drawable.ic_loyalty_black), NavigationItemType.ServicePrices));
        list.add(new NavigationItem(fragment.getString(R.string.drawer_maintain_knowledge), fragment.getResources().getDrawable(R.drawable.ic_verified_user_black), NavigationItemType.MaintainKnowledge));
        list.add(new NavigationItem(fragment.getString(R.string.drawer_faq), fragment.getResources().getDrawable(R.drawable.ic_question_answer), NavigationItemType.FAQ));
        list.add(new NavigationItem(fragment.getString(R.string.drawer_settings), fragment.getResources().getDrawable(R.drawable.ic_settings_applications_black), NavigationItemType.Settings));
        return list;
    }
}
