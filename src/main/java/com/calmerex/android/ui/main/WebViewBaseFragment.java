/*
 * A base fragment that inflates a WebView and loads an HTML file from the app's assets. The file
 * is named by the base_webview_fragment_html_file argument. Subclasses such as FAQFragment put
 * that argument into the fragment's arguments.
 */
package com.calmerex.android.ui.main;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calmerex.android.ui.BaseFragment;
import com.xichexia.android.R;

/**
 * 显示 assets 中 html 文件的 Fragment，文件名由参数 base_webview_fragment_html_file 传入
 */
public abstract class WebViewBaseFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);

        WebView webView = (WebView) view.findViewById(R.id.webview);
        String htmlFileName = getArguments().getString("base_webview_fragment_html_file");
        Log.d(getClass().getSimpleName(), "load html: " + htmlFileName);
        webView.loadUrl("file:///android_asset/" + htmlFileName);

        return view;
    }
}
