/*
 * Static navigation helpers. Two of them open web pages as fragments through FragmentNavigator,
 * one on MainActivity's main container. openUserHome starts the user home activity with the user's
 * id and name as extras.
 */
package com.melnodex.child.story.ui.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.activity.user.UserHomeActivity;
import com.melnodex.child.story.ui.frg.DuoWebViewFrg;
import com.melnodex.child.story.ui.frg.PicAlbumWebViewFrg;

import lib.common.base.util.Prefs;
import com.melnodex.base.utils.StringUtils;

public class PageJumpUtils {

    public static void openMusicAlbum(Context context) {
        openPicAlbumWebView(context, null, "音乐相册");
    }

    public static void openPicAlbumWebView(Context context, String url, String title) {
        if (StringUtils.isEmpty(title)) {
            title = "音乐相册";
        }
        DuoUser user = UserManager.getInstance().getCurrentUser();
        // When no user is logged in, both the uid and the open id are passed as null.
        String albumUrl = BabyApi.getPicAlbumUrl(url, user == null ? null : user.getUid(), user == null ? null : user.getOpenId());

        Bundle bundle = new Bundle();
        bundle.putString("url", albumUrl);
        bundle.putString("title", title);
        // The fragment is added under the name "PureWebViewFrg". If showMainFragment fails it
        // returns false, and that result is ignored here.
        FragmentNavigator.showMainFragment(Fragment.instantiate(context, PicAlbumWebViewFrg.class.getName(), bundle),
                "PureWebViewFrg");

        // The preference flag is cleared and the event is logged even when showing the fragment
        // failed.
        Prefs.putBoolean("key_show_mark_music_pic", false);
        ShareHelper.onEvent("Music_PicAlubm_Click");
    }

    public static void openWebView(String url) {
        // The page replaces the content of app_child_layout in MainActivity, and the URL first
        // gets the common parameters. This needs MainActivity.Instance to be set.
        FragmentNavigator.replaceMainFragment(R.id.app_child_layout, DuoWebViewFrg.newInstance("  ", BabyApi.withCommonParams(url)));
    }

    public static void openUserHome(Context context, int rootId, long uid, String username) {
        // No new-task flag is added, so the context should be an Activity. Starting an activity
        // from a non-Activity context without that flag fails on many Android versions.
        Intent intent = new Intent(context, UserHomeActivity.class);
        intent.putExtra("rootid", rootId);
        intent.putExtra("uid", uid);
        intent.putExtra("name", username);
        context.startActivity(intent);
    }
}
