/*
 * Web page fragment: newInstance stores the HTML file name under the key
 * base_webview_fragment_html_file for the base class, and the login-change hook does nothing.
 */
package com.calmerex.android.ui.main;

import android.os.Bundle;

public class ServiceIntroFragment extends WebViewBaseFragment {
    static ServiceIntroFragment newInstance(String htmlFileName) {
        ServiceIntroFragment serviceIntroFragment = new ServiceIntroFragment();
        Bundle args = new Bundle();
        args.putString("base_webview_fragment_html_file", htmlFileName);
        serviceIntroFragment.setArguments(args);
        return serviceIntroFragment;
    }

    @Override
    protected void onLoginChanged(String newAvatarUrl) {

    }
}
