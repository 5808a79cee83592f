// Stand-in for the Munion ad SDK's MRAID bridge (com.taobao.munion.view.webview.windvane.mraid):
// knows which ad views are active; no ad server is reached, events to a page are only logged.
package com.taobao.munion.view.webview.windvane.mraid;

import android.webkit.WebView;

import com.taobao.munion.base.Log;

import java.util.HashSet;
import java.util.Set;

class MraidBridge {

    private static final MraidBridge instance = new MraidBridge();

    final Set<WebView> activeViews = new HashSet<WebView>();

    static MraidBridge getInstance() {
        return instance;
    }

    void fireEvent(WebView view, String event, String data) {
        Log.i("fireEvent %s %s", event, data);
    }

    synchronized void onViewActive(MraidWebView view) {
        activeViews.add(view);
    }

    synchronized void onViewInactive(MraidWebView view) {
        activeViews.remove(view);
    }
}
