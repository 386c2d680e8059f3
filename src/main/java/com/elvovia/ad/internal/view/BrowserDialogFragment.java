/*
 * Shows a web page in a dialog: the view is a WebView built on the host activity, and ClickTest
 * finds the fragment in the activity's fragment manager by TAG.
 */
package com.elvovia.ad.internal.view;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// The in-app browser: a dialog with a WebView showing the URL given under URL_KEY.
public class BrowserDialogFragment extends DialogFragment {
    public static final String URL_KEY = "com.elvovia.ad.url";
    public static final String TAG = "com.elvovia.ad.browser";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        // The arguments bundle must hold URL_KEY before the view is created, since it is read
        // without a null check.
        webView.loadUrl(getArguments().getString(URL_KEY));
        return webView;
    }
}
