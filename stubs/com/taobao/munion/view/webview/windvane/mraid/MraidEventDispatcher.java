// Stand-in for the Munion ad SDK's MRAID event dispatcher
// (com.taobao.munion.view.webview.windvane.mraid): sends an event to the page a request came
// from, or to every active ad view, through MraidBridge.
package com.taobao.munion.view.webview.windvane.mraid;

import android.webkit.WebView;

import com.taobao.munion.view.webview.windvane.WindVaneRequest;

import java.util.ArrayList;

class MraidEventDispatcher {

    private static final MraidEventDispatcher instance = new MraidEventDispatcher();

    static MraidEventDispatcher getInstance() {
        return instance;
    }

    void dispatchEvent(Object request, String event, String data) {
        MraidBridge.getInstance().fireEvent(((WindVaneRequest) request).webView, event, data);
    }

    void broadcastEvent(Object request, String event, String data) {
        MraidBridge bridge = MraidBridge.getInstance();
        for (WebView view : new ArrayList<WebView>(bridge.activeViews)) {
            bridge.fireEvent(view, event, data);
        }
    }

    void sendCallback(Object request, String data) {
        dispatchEvent(request, "callback", data);
    }
}
