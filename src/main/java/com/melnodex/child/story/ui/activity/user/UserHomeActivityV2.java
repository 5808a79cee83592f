/*
 * Opens a user's home page as an activity holding a single fragment. start() packs the author's
 * uid, name, root id and a mix type into the intent, and onCreate reads them back and adds either
 * a song-list fragment or a user-home fragment to the list container. The static Instance points
 * at the live activity from onCreate until onDestroy. sourceType, which defaults to 1001, picks
 * the fragment and also decides whether getRequestCode() defers to the parent or returns 0. Resume
 * and pause report the page start and end to the analytics agent, and activity results are
 * forwarded to the share helper.
 */
package com.melnodex.child.story.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.activity.DdFragmentActivity;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.frg.user.UserHomeFrgN;
import com.melnodex.child.story.ui.frg.user.UserSongsFrgV2;
import com.melnodex.child.story.ui.util.UiUtils;
import com.melnodex.child.story.util.AppConstants;
import com.umeng.analytics.MobclickAgent;

/**
 * 个人中心
 */
public class UserHomeActivityV2 extends DdFragmentActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no instance sits between
     * those two calls.
     */
    public static UserHomeActivityV2 Instance = null;
    public static final String PARAM_TYPE = "PARAM_TYPE";
    public static final int TYPE_MIX_AUDIO = 2001;
    public static final int TYPE_MIX_VIDEO = 2002;

    /**
     * start() always sends 2001 or 2002, so 1001 remains only when the activity is launched by an
     * intent without the PARAM_TYPE extra.
     */
    private int sourceType = 1001;

    public static void start(Context context, CommonBean bean, int rootId) {
        Intent intent = new Intent(context, UserHomeActivityV2.class);
        intent.putExtra("uid", (long) bean.uid);
        intent.putExtra("name", bean.authorName);
        intent.putExtra("rootid", rootId);
        // Audio authors map to TYPE_MIX_AUDIO; every other method value, unknown ones included,
        // maps to TYPE_MIX_VIDEO.
        intent.putExtra(PARAM_TYPE, (bean.method == AppConstants.METHOD_USER_AUDIO ? TYPE_MIX_AUDIO : TYPE_MIX_VIDEO));
        context.startActivity(intent);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiUtils.applyDisplayCutout(this);
        setContentView(R.layout.activity_user_home_v2);
        Instance = this;
        long uid = 0;
        int rootid = 0;
        // This fallback survives only when there are no extras at all; with a bundle, getString
        // replaces it and yields null if the "name" extra is absent.
        String name = "小星用户";
        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                uid = bundle.getLong("uid", 0);
                name = bundle.getString("name");
                rootid = bundle.getInt("rootid", 0);
                // This must be read before loadFragment, which branches on sourceType and calls
                // getRequestCode().
                sourceType = bundle.getInt(PARAM_TYPE, 1001);
            }
        }
        loadFragment(rootid, uid, name);
    }

    @Override
    public int getRequestCode() {
        // Only the 1001 source type uses the parent's request code; both mix types hand 0 to the
        // fragment they create.
        return (sourceType == 1001 ? super.getRequestCode() : 0);
    }

    private void loadFragment(int rootid, long uid, String name) {
        // With 1001 the song list is built and takes the root id; any other value builds the user
        // home fragment, which receives sourceType instead and does not get rootid.
        LoadableFrg frg = (sourceType == 1001 ?
                UserSongsFrgV2.newInstance(rootid, uid, name, getRequestCode()) :
                UserHomeFrgN.newInstance(uid, name, getRequestCode(), sourceType)
        );
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.add(R.id.list_frag_layout, frg);
        trans.commit();
    }

    @Override
    protected int getMinStatusBarSdk() {
        // API level 23 (Android M) is handed to the base activity as its minimum level for
        // status-bar handling.
        return Build.VERSION_CODES.M;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Instance = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("UserHomeActivityV2");
        UiUtils.applyImmersive(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("UserHomeActivityV2");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also passed to the share helper, whatever its request code.
        ShareHelper.onActivityResult(this, requestCode, resultCode, data);
    }
}
