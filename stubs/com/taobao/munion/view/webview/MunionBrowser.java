// Stand-in for the Munion ad SDK's in-app browser (com.taobao.munion.view.webview.MunionBrowser):
// opens the ad's page in the system browser.
package com.taobao.munion.view.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MunionBrowser {

    private final Context context;

    public MunionBrowser(Context context) {
        this.context = context;
    }

    public void loadAndShow(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
