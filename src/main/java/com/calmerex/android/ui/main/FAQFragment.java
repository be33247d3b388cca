/*
 * Builds a web-view page showing one named HTML file, passing the file name through the fragment's
 * arguments.
 */
package com.calmerex.android.ui.main;

import android.os.Bundle;

/**
 * 常见问题的Fragment
 */
public class FAQFragment extends WebViewBaseFragment {
    static FAQFragment newInstance(String htmlFileName) {
        FAQFragment faqFragment = new FAQFragment();
        Bundle args = new Bundle();
        args.putString("base_webview_fragment_html_file", htmlFileName);
        // Arguments are kept when the system recreates the fragment.
        faqFragment.setArguments(args);
        return faqFragment;
    }

    @Override
    protected void onLoginChanged(String newAvatarUrl) {

    }
}
