/*
 * Web page fragment: newInstance passes the HTML file name to the base class under the key
 * base_webview_fragment_html_file, and the login-change hook does nothing.
 */
package com.calmerex.android.ui.main;

import android.os.Bundle;

/**
 * 服务价格的Fragment
 */
public class ServicePricesFragment extends WebViewBaseFragment {
    static ServicePricesFragment newInstance(String htmlFileName) {
        ServicePricesFragment servicePricesFragment = new ServicePricesFragment();
        Bundle args = new Bundle();
        args.putString("base_webview_fragment_html_file", htmlFileName);
        servicePricesFragment.setArguments(args);
        return servicePricesFragment;
    }

    @Override
    protected void onLoginChanged(String newAvatarUrl) {

    }
}
