// Stand-in for the Munion ad SDK's MRAID controller (com.taobao.munion.view.webview.windvane.mraid):
// turns the page's MRAID calls into the view's show, hide, close, resize and expand.
package com.taobao.munion.view.webview.windvane.mraid;

import android.content.Context;

import com.taobao.munion.view.webview.windvane.WindVaneRequest;

import org.json.JSONObject;

public class MraidController {

    private final MraidWebView view;

    public MraidController(Context context, MraidWebView view) {
        this.view = view;
    }

    public void hide(WindVaneRequest request) {
        view.hide(request);
    }

    public void close(WindVaneRequest request) {
        view.close(request);
    }

    public void resize(WindVaneRequest request, String param) {
        view.resize(request, param);
    }

    public void creativeShow(WindVaneRequest request) {
        view.show(request, new MraidWebView.ExpandProperties());
    }

    /** param: url, width and height (-1 when absent), useCustomClose. */
    public void expand(WindVaneRequest request, String param) throws Exception {
        JSONObject json = new JSONObject(param);
        MraidWebView.ExpandDimensions dimensions = new MraidWebView.ExpandDimensions();
        dimensions.width = json.optInt("width", -1);
        dimensions.height = json.optInt("height", -1);
        MraidWebView.ExpandProperties properties = new MraidWebView.ExpandProperties();
        properties.useCustomClose = json.optBoolean("useCustomClose");
        view.expand(dimensions, json.optString("url", null), properties, request.iFrameId);
    }

    public void notifySizeChange(int width, int height, String iFrameId) {
    }

    public void onPageLoaded() {
    }

    public void onPageReady() {
    }

    public void onAttached() {
    }

    public void onDetached() {
    }
}
