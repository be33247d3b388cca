/*
 * Kinds of drawer entries, one for each entry in NavigationItem.getNavigationItems.
 */
package com.calmerex.android.ui.main.drawer;

@SuppressWarnings("unused")
public enum NavigationItemType {
    QuickOrder,
    MyOrders,
    ServiceIntro,
    ServicePrices,
    MaintainKnowledge,
    FAQ,
    Settings,

}
