// Stand-in for the Munion ad SDK's WindVane plugin base (com.taobao.munion.view.webview.windvane):
// a plugin that ad pages call, bound to a context.
package com.taobao.munion.view.webview.windvane;

import android.content.Context;

public class WindVanePlugin {

    protected Context mContext;

    public void initialize(Context context) {
        mContext = context;
    }
}
