// Stand-in for the Munion ad SDK's WindVane web view client (com.taobao.munion.view.webview.windvane).
package com.taobao.munion.view.webview.windvane;

import android.webkit.WebViewClient;

public class WindVaneWebViewClient extends WebViewClient {
}
