// Stand-in for the Munion ad SDK's WindVane request (com.taobao.munion.view.webview.windvane): a
// call from an ad page, with the view it came from and its iframe id.
package com.taobao.munion.view.webview.windvane;

import android.webkit.WebView;

public class WindVaneRequest {

    public WebView webView;

    public String iFrameId;
}
