/*
 * Runs the side menu page: it wires each menu row to an action, binds three preference checkboxes,
 * and keeps a privacy-update hint and the logout row in sync with stored state and account events.
 * The two-argument constructor sets the menu-shown flag, binds the views and registers with
 * EventBus. release clears that flag and unregisters, so each constructed controller needs a
 * matching release. Most rows open fragments through FragmentNavigator or a direct transaction.
 * Logout and video-time settings are reached only after the parent check dialog passes.
 */
package com.melnodex.child.story.ui.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.access.PreferenceKeys;
import com.melnodex.child.story.R;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.manager.NightModeListener;
import com.melnodex.child.story.data.manager.NightModeManager;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.event.AccountEvents;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.frg.AboutFragment;
import com.melnodex.child.story.ui.frg.FeedbackFrg;
import com.melnodex.child.story.ui.frg.MenuSetsSetFragment;
import com.melnodex.child.story.ui.frg.MenuSleepSetFragment;
import com.melnodex.child.story.ui.frg.PermissionFragment;
import com.melnodex.child.story.ui.frg.SetDlPathFrg;
import com.melnodex.child.story.ui.frg.WebViewFrg;
import com.melnodex.child.story.ui.frg.vtime.MenuVideoTimeFragment;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.util.ParentDialog;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.child.story.util.CacheCleaner;
import com.melnodex.ui.widget.duodialog.DialogBuilder;
import com.melnodex.ui.widget.duodialog.DialogButton;

import lib.common.base.log.Logger;
import lib.common.base.util.Prefs;
import com.melnodex.base.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MenuController implements View.OnClickListener, NightModeListener {
    private final String TAG = "MenuController";
    private FragmentActivity activity;
    private TextView downloadDirView;
    private View privacyHintView;

    /**
     * Static, so the last menu view set by any instance stays reachable; onNightModeChanged and
     * every view lookup use it. The no-argument constructor leaves it and the activity unchanged.
     */
    public static View mView;

    public MenuController() {
    }

    /**
     * 构造方法
     */
    public MenuController(View v, FragmentActivity a) {
        Logger.print(TAG, "MenuController()");
        this.activity = a;
        mView = v;
        AppConstants.VIEW_MENU_SHOWED = true;
        initViews();
        EventBus.getDefault().register(this);
    }

    private void hideLogoutButtons() {
        mView.findViewById(R.id.menu_logout_line).setVisibility(View.GONE);
        mView.findViewById(R.id.menu_logout).setVisibility(View.GONE);
    }

    /**
     * The listener is attached before setChecked, so restoring a stored value that differs from
     * the layout's initial state fires checkChangeListener. For example, a stored night-mode true
     * calls setNightMode(true) while the menu is being built.
     */
    private void bindCheckBox(int resId, String key, boolean defaultValue) {
        CheckBox check = (CheckBox) mView.findViewById(resId);
        check.setOnCheckedChangeListener(checkChangeListener);
        boolean checked = Prefs.getBoolean(key, defaultValue);
        check.setChecked(checked);
    }

    /**
     * Setting the checkbox state also runs checkChangeListener when the state changes, which
     * passes the value to MainActivity's setNightMode.
     */
    @Override
    public void onNightModeChanged(boolean enableNightMode) {
        if (mView != null) {
            if (enableNightMode)
                ((CheckBox) mView.findViewById(R.id.menu_night_check))
                        .setChecked(true);
            else
                ((CheckBox) mView.findViewById(R.id.menu_night_check))
                        .setChecked(false);
        }
    }

    /**
     * Must run after mView is set. It registers this controller as the night-mode listener, shows
     * the stored download path with a default when none is saved, and attaches click handlers to
     * each row.
     */
    public void initViews() {
        NightModeManager.getInstance().setListener(this);
        downloadDirView = (TextView) mView
                .findViewById(R.id.menu_download_dir);
        privacyHintView = mView.findViewById(R.id.iv_privacy_hint);
        refreshPrivacyHint();

        downloadDirView.setText(Prefs.getString(
                PreferenceKeys.KEY_CUSTOM_DOWNLOAD_PATH, "/mnt/sdcard"));
        mView.findViewById(R.id.menu_private_policy)
                .setOnClickListener(this);
        mView.findViewById(R.id.menu_user_agreement)
                .setOnClickListener(this);
        mView.findViewById(R.id.menu_sleep_time_set)
                .setOnClickListener(this);
        mView.findViewById(R.id.menu_video_time)
                .setOnClickListener(this);
        mView.findViewById(R.id.menu_sleep_sets_set)
                .setOnClickListener(this);
        mView.findViewById(R.id.menu_permission).setOnClickListener(
                this);
        // With no current user the logout row and its divider are hidden and get no click handler.
        if (UserManager.getInstance().getCurrentUser() == null) {
            hideLogoutButtons();
        } else {
            mView.findViewById(R.id.menu_logout)
                    .setOnClickListener(this);
        }
        mView.findViewById(R.id.menu_privacy_setting).setOnClickListener(
                this);
        mView.findViewById(R.id.menu_feedback).setOnClickListener(this);
        mView.findViewById(R.id.menu_download_dir_layout).setOnClickListener(
                this);
        // For this one channel value the rate-app row and its divider are hidden; for any other
        // channel the row is shown and clickable.
        if ("xiaomi".equals(AppConfig.UMENG_CHANNEL)) {
            mView.findViewById(R.id.menu_praise).setVisibility(View.GONE);
            mView.findViewById(R.id.menue_praise_divider).setVisibility(View.GONE);
        } else {
            mView.findViewById(R.id.menu_praise).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.menu_praise).setOnClickListener(this);
        }

        mView.findViewById(R.id.menu_about).setOnClickListener(this);
        mView.findViewById(R.id.menu_exit).setOnClickListener(this);
        mView.findViewById(R.id.menu_clear_cache).setOnClickListener(this);
        bindCheckBox(R.id.menu_night_check, "sp_night_model", false);
        bindCheckBox(R.id.menu_earphone_pull_check, "sp_headphone_pause", true);
        bindCheckBox(R.id.menu_delete_download_check, "sp_del_download_with_file", false);

    }

    public void release() {
        AppConstants.VIEW_MENU_SHOWED = false;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_clear_cache: {
                // Clearing runs only from the confirm button, and the message returned by
                // CacheCleaner is shown as a toast.
                DialogBuilder.with(activity, R.id.common_dialog)
                        .show("提示",
                                "您确定要清除缓存吗？",
                                new DialogButton("确定", new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        String info = CacheCleaner.clearCache(activity);
                                        ToastUtil.showMessage(info);
                                    }
                                }), new DialogButton("取消", null));
            }

            break;
            case R.id.menu_logout: {
                // The parent check must pass before the confirm dialog appears. The dialog text
                // names the current user when one exists, and confirming cancels the account
                // through UserManager.
                ParentDialog.show(activity, new ParentDialog.DismissListener() {
                    @Override
                    public void onPass() {
                        String text = "您确定要注销账号吗?";
                        DuoUser user = UserManager.getInstance().getCurrentUser();
                        if (user != null) {
                            text = "您确定要注销这个账号吗:\n" + user.getName();
                        }
                        DialogBuilder.with(activity, R.id.common_dialog)
                                .show("提示",
                                        text, new DialogButton("确定", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                UserManager.getInstance()
                                                        .cancelAccount(activity);
                                            }
                                        }), new DialogButton("取消", null));
                    }
                });
            }
            break;
            // Only with external storage mounted is the folder page pushed onto the back stack;
            // otherwise a no-sdcard toast is shown.
            case R.id.menu_download_dir_layout: {
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    FragmentManager fm = activity.getSupportFragmentManager();
                    FragmentTransaction tx = fm.beginTransaction();
                    tx.replace(R.id.app_child_layout, new SetDlPathFrg());
                    tx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    tx.addToBackStack(null);
                    tx.commitAllowingStateLoss();
                } else {
                    ToastUtil.show(AppConstants.TIP_NO_SDCARD);
                }
            }
            break;
            case R.id.menu_permission: {
                // Opens the system app-details settings screen for this package, where permissions
                // can be changed. FLAG_ACTIVITY_NEW_TASK starts it as a separate task.
                Intent localIntent = new Intent();
                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(localIntent);
            }
            break;
            case R.id.menu_exit: {
                MainHeaderController.logout();
            }
            break;
            case R.id.menu_praise: {
                // If no app can handle the store URI, startActivity throws; the exception is
                // caught, a toast explains that no store was found, and the method returns.
                try {
                    Uri uri = Uri.parse("market://details?id=com.melnodex.child.story");
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show("未找到合适的应用商店");
                    return;
                }
                break;
            }

            case R.id.menu_about:
                Fragment about = new AboutFragment();
                FragmentNavigator.replaceMainFragment(R.id.app_child_layout, about);
                break;
            case R.id.menu_feedback:
                FragmentNavigator.showMainFragment(new FeedbackFrg(), "FeedbackFrg");
                break;
            case R.id.menu_private_policy:
                // Both policy rows go through openWebPage, which also records that the current
                // privacy version has been seen.
                String url = BabyApi.privacyArUrl();
                openWebPage(url);
                break;
            case R.id.menu_user_agreement:
                url = "https://policy.example/baby/private_policy/user_protocol.html";
                openWebPage(url);
                break;
            case R.id.menu_privacy_setting: {
                Fragment permission = new PermissionFragment();
                FragmentNavigator.replaceMainFragment(R.id.app_child_layout, permission);
                break;
            }
            case R.id.menu_sleep_time_set: {
                Fragment setFragment = new MenuSleepSetFragment();
                FragmentNavigator.replaceMainFragment(R.id.app_child_layout, setFragment);
            }
            break;
            case R.id.menu_video_time: {
                // Video-time settings are gated by the parent check; sleep-time and sleep-sets
                // settings open directly.
                ParentDialog.show(activity, () -> {
                    Fragment setFragment = new MenuVideoTimeFragment();
                    FragmentNavigator.replaceMainFragment(R.id.app_child_layout, setFragment);
                });
            }
            break;
            case R.id.menu_sleep_sets_set: {
                Fragment setFragment = new MenuSetsSetFragment();
                FragmentNavigator.replaceMainFragment(R.id.app_child_layout, setFragment);

            }
            break;
            default:
                break;
        }
    }

    /**
     * Only the earphone and delete-download boxes write their preference here. The night-mode box
     * hands the value to MainActivity, and this listener itself does not write sp_night_model.
     */
    private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            switch (compoundButton.getId()) {
                case R.id.menu_earphone_pull_check:
                    Prefs.putBoolean("sp_headphone_pause", b);
                    break;
                case R.id.menu_night_check:
                    MainActivity.Instance.setNightMode(b);
                    break;
                case R.id.menu_delete_download_check:
                    Prefs.putBoolean("sp_del_download_with_file", b);
                    break;
            }
        }
    };

    /**
     * Stores the configured privacy version before opening the page, so later refreshPrivacyHint
     * calls find it up to date and do not show the hint. The URL travels in a CommonBean bundle
     * tagged with "menu" and 0.
     */
    private void openWebPage(String url) {
        Prefs.putInt("key_private_ver", AppConfig.PRIVACY_VER);
        refreshPrivacyHint();
        Fragment webFragment = new WebViewFrg();
        CommonBean bean = new CommonBean();
        bean.webUrl = url;
        Bundle bundle = bean.buildBundle("menu", 0);
        webFragment.setArguments(bundle);
        FragmentNavigator.replaceMainFragment(R.id.app_child_layout, webFragment);
    }

    /**
     * Shows the hint when the configured version is newer than the stored one. The stored default
     * of 0 means any positive version shows it until a policy page has been opened. This method
     * only ever turns the hint on.
     */
    private void refreshPrivacyHint() {
        int oldVer = Prefs.getInt("key_private_ver", 0);
        if (AppConfig.PRIVACY_VER > oldVer) {
            privacyHintView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Delivered on the main thread for any account refresh event, and always hides the logout row,
     * whatever the event carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(AccountEvents.AccountRefreshEvent event) {
        hideLogoutButtons();
    }
}
