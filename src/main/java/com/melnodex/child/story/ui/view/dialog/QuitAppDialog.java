/*
 * Shows a full-screen quit prompt with cancel, quit and hide buttons, replacing the plain question
 * with a promotional cover when QuitAdManager supplies an item. One instance is shared:
 * getInstance() records the latest activity in hostActivity, which loads button backgrounds and
 * starts the home screen, while the popup keeps the context it was first built with. initContent()
 * binds the views and buttons, onShown() fills the title and cover on each showing, and onClick()
 * routes the taps.
 */
package com.melnodex.child.story.ui.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.manager.QuitAdManager;
import com.melnodex.child.story.data.manager.QuitAdManager.QuitAdItem;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.controller.MainHeaderController;
import com.melnodex.child.story.ui.util.BasePopupWindow;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.ui.widget.DuoImageView;

import lib.common.view.helper.DrawableUtils;
import lib.common.ui.view.ViewFinder;
import com.melnodex.child.story.thirdparty.cocos.NativeInteraction;

public class QuitAppDialog extends BasePopupWindow implements View.OnClickListener {

    /**
     * Created on the first getInstance() call and reused afterwards, even when a different
     * activity is passed in.
     */
    private static QuitAppDialog instance = null;
    private static Activity hostActivity = null;

    private TextView titleTv = null;
    private DuoImageView adCoverIv = null;

    public static QuitAppDialog getInstance(Activity activity) {
        hostActivity = activity;
        if (instance == null) {
            instance = new QuitAppDialog(hostActivity);
        }
        return instance;
    }

    private QuitAppDialog(Context context) {
        super(context, LayoutInflater.from(context).inflate(R.layout.popwindow_quit_app, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.setup();
        setBackgroundDrawable(new BitmapDrawable());
    }

    @Override
    protected void onShown() {
        final QuitAdItem item = QuitAdManager.getInstance().pickQuitAd();

        // The plain prompt, with the cover hidden, is used when no ad item is available or when
        // the configured channel matches one fixed channel name.
        if (item == null || TextUtils.equals("Coolpad", AppConfig.UMENG_CHANNEL)) {
            titleTv.setText("确定要退出吗？");
            adCoverIv.setVisibility(View.GONE);

        } else {
            titleTv.setText("小星猜你喜欢");

            adCoverIv.setVisibility(View.VISIBLE);
            ImageDisplayManager.getInstance().displayDefault(adCoverIv, item.picUrl);
            // Showing and clicking the ad are each logged under "quit_ad", with the package name
            // in the label; a click passes that package name to NativeInteraction.OpenMarket.
            ShareHelper.onEventWithLabel("quit_ad", "show_" + item.packageName);

            adCoverIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NativeInteraction.OpenMarket(item.packageName);
                    ShareHelper.onEventWithLabel("quit_ad", "click_" + item.packageName);
                }
            });
        }
    }

    @Override
    protected void initContent(View view) {
        ViewFinder finder = new ViewFinder(view);

        adCoverIv = (DuoImageView) finder.find(R.id.ad_cover_iv);
        titleTv = (TextView) finder.find(R.id.title_tv);

        setupButton(finder, "bg_quit_btn_2", R.id.btn_cancel, "再玩玩");
        setupButton(finder, "bg_quit_btn_1", R.id.btn_ok, "退出");
        setupButton(finder, "bg_quit_btn_3", R.id.btn_hide, "隐藏");

        // real_layout gets this listener but has no case in onClick(), so taps on the content do
        // nothing, while taps on root_layout around it dismiss the popup.
        finder.find(R.id.real_layout).setOnClickListener(this);
        finder.find(R.id.root_layout).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_ok:
                dismiss();
                // Quitting dismisses the popup first and then calls MainHeaderController.logout().
                MainHeaderController.logout();
                break;
            case R.id.btn_hide:
                // Hiding sends the user to the home screen before dismissing, without calling
                // logout.
                goHome();
                dismiss();
                break;
            case R.id.root_layout:
                dismiss();
                break;
        }
    }

    private void setupButton(ViewFinder finder, String icon, int viewId, String text) {
        TextView button = (TextView) finder.find(viewId);
        // Backgrounds are looked up by drawable name through hostActivity.
        button.setBackground(DrawableUtils.getByName(hostActivity, icon));
        button.setText(text);
        button.setOnClickListener(this);
    }

    private void goHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivitySafely(intent);
    }

    private void startActivitySafely(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Any exception from starting the activity is caught and printed, so the dismiss that
        // follows in onClick() still runs.
        try {
            hostActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
