/*
 * Callback a drawer host gets with the chosen entry and its position.
 */
package com.calmerex.android.ui.main.drawer;

/**
 * 侧边栏点击选项回调
 */
public interface NavigationDrawerCallbacks {
    public void onNavigationDrawerItemSelected(NavigationItem item, int position);
}
