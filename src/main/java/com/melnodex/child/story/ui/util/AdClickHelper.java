/*
 * Puts ad clicks behind a parent check. clickAdWithParentCheck shows ParentDialog, and only when
 * it reports a pass does openAd open the ad's web view and log a click event.
 */
package com.melnodex.child.story.ui.util;

import android.app.Activity;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.activity.ContainerActivity;

import java.util.HashMap;
import java.util.Map;

public class AdClickHelper {
    public static final String TAG = "n";

    /**
     * Does nothing unless bean.waitCount is 0. The web view gets thumbUrl and coverUrl as its two
     * arguments, and the event carries the item's resourceId and title.
     */
    private static void openAd(Activity context, final CommonBean bean) {
        if(0 == bean.waitCount) {
            ContainerActivity.startWebView(context, bean.thumbUrl, bean.coverUrl);

            Map<String, String> map = new HashMap<>();
            map.put("cartoon_id", bean.resourceId + "");
            map.put("cartoon_name", bean.title);
            ShareHelper.onEventWithMap("cartoon_ad_click", map);
        }
    }

    public static void clickAdWithParentCheck(final Activity context, final CommonBean commonBean) {
        ParentDialog.show(context, new ParentDialog.DismissListener() {
            @Override
            public void onPass() {
                openAd(context, commonBean);
            }
        });
    }
}
