// Stand-in for the Munion ad SDK's WindVane web view (com.taobao.munion.view.webview.windvane): a
// WebView that keeps its context and client, and calls init() once it is made.
package com.taobao.munion.view.webview.windvane;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WindVaneWebView extends WebView {

    protected Context mContext;

    protected WindVaneWebViewClient mWebViewClient;

    public WindVaneWebView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public WindVaneWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public WindVaneWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    protected void init() {
        getSettings().setJavaScriptEnabled(true);
    }
}
