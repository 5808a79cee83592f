package com.melnodex.child.story.thirdparty.cocos;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.melnodex.child.story.App;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.data.user.UserManager;

/**
 * 游戏和页面调用的原生功能。
 */
public class NativeInteraction {

    /**
     * 打开应用市场中 packageName 的详情页；没有应用市场时不做任何事。
     */
    public static void OpenMarket(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // The intent starts from the application context rather than an activity, which is why it
        // needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            App.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * 页面可见、广告开关打开且用户没有 VIP 权益时才显示横幅广告。
     */
    public static boolean showADBanner(boolean pageVisible) {
        return pageVisible && AppConfig.AD_ENABLE && !UserManager.getInstance().canUseVip();
    }
}
