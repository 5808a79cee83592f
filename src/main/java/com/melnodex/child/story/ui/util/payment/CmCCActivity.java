/*
 * Shows, as the whole screen, the web view that CmccWebUtils keeps for this activity, and closes
 * at once when there is none.
 */
package com.melnodex.child.story.ui.util.payment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Hosts the China Mobile service page that CmccWebUtils has loaded into its web view.
 */
public class CmCCActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = CmccWebUtils.getInstance().getWebViewFor(this);
        if (webView == null) {
            finish();
            return;
        }
        // A view can have only one parent, and setContentView fails on a view still attached
        // elsewhere, so it is detached first.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        setContentView(webView);
    }

    @Override
    protected void onDestroy() {
        WebView webView = CmccWebUtils.getInstance().getWebViewFor(this);
        // Detached again, so the web view has no parent once this activity is gone.
        if (webView != null && webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        super.onDestroy();
    }
}
