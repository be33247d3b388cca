/*
 * Web page fragment: newInstance stores the given HTML file name under the key
 * base_webview_fragment_html_file for the base class, and the login-change hook does nothing.
 */
package com.calmerex.android.ui.main;

import android.os.Bundle;

public class MaintainKnowledgeFragment extends WebViewBaseFragment {
    static MaintainKnowledgeFragment newInstance(String htmlFileName) {
        MaintainKnowledgeFragment maintainKnowledgeFragment = new MaintainKnowledgeFragment();
        Bundle args = new Bundle();
        args.putString("base_webview_fragment_html_file", htmlFileName);
        maintainKnowledgeFragment.setArguments(args);
        return maintainKnowledgeFragment;
    }

    @Override
    protected void onLoginChanged(String newAvatarUrl) {

    }
}
