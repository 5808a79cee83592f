/*
 * Turns taps on feed, list and user items into app actions: opening a resource in a player, a game
 * activity or a detail page; starting or removing downloads; toggling favourites; and following
 * users. openItem filters by a fixed set of method codes. It then hands a one-item list to
 * PlayLauncher, routes games through openBean, or builds a page with createFragment and swaps it
 * into the main layout. The list helpers read the row index from the clicked view's tag and change
 * the item's state through CacheKeyHelper or the logged-in user. They log the change with
 * DownloadStats and redraw only that row. Beans are changed in place, so callers holding them see
 * the new flags without reloading.
 */
package com.melnodex.child.story.ui.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.HomeStyle;
import com.melnodex.child.story.data.VideoQuality;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.logs.DownloadStats;
import com.melnodex.child.story.access.AccessHelper;
import com.melnodex.child.story.access.ResourceFlags;
import com.melnodex.child.story.event.AccountEvents;
import com.melnodex.child.story.mvcache.DuoMvCacheMgr;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.media.player.PlayerLocator;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.activity.game.CocosLoadingActivity;
import com.melnodex.child.story.ui.activity.game.PCocosLoadingActivity;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.frg.AudioHomeToVideoFrgN;
import com.melnodex.child.story.ui.frg.AudioSetFrg;
import com.melnodex.child.story.ui.frg.CartoonlistFrgN;
import com.melnodex.child.story.ui.frg.DuoWebViewFrg;
import com.melnodex.child.story.ui.frg.SetHomeFrg;
import com.melnodex.child.story.ui.frg.StoryHomeFrg;
import com.melnodex.child.story.ui.frg.StudyHomeFrgN;
import com.melnodex.child.story.ui.frg.StudyListFrg;
import com.melnodex.child.story.ui.frg.UserVideoListFrg;
import com.melnodex.child.story.ui.frg.rv.CartoonCategoryFrgN;
import com.melnodex.child.story.ui.frg.rv.CartoonHomeFrgN;
import com.melnodex.child.story.ui.frg.rv.PictureBookListFrgN;
import com.melnodex.child.story.ui.frg.rv.VideoBookListFrgN;
import com.melnodex.child.story.ui.frg.svideo.SVideoHomeFrg;
import com.melnodex.child.story.ui.frg.video.VideoCollFrgN;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.util.QualityWnd;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.ui.widget.PullAndLoadListView;

import java.util.HashSet;

import com.melnodex.base.utils.ToastUtil;
import lib.common.core.callback.Callback;
import base.lib.app.callback.ErrorCallback;
import org.greenrobot.eventbus.EventBus;

public class FeedItemActions {

    /**
     * Method codes that openItem acts on; any other code makes openItem return without doing
     * anything. Because this is a public, mutable set, an entry added to it later is accepted by
     * isSupportedType too.
     */
    public static final HashSet<Integer> set = new HashSet<>();

    static {
        // 支持打开的资源类型
        set.add(1);
        set.add(15);
        set.add(4);
        set.add(16);
        set.add(19);
        set.add(18);
        set.add(21);
        set.add(26);
        set.add(29);
        set.add(28);
        set.add(27);
        set.add(103);
    }

    /**
     * Callers pass a bean's method code here, and the lookup is a plain set membership test.
     */
    static public boolean isSupportedType(int resType) {
        return set.contains(resType);
    }

    /**
     * Opens one feed item. sourceCode and index are carried to the launchers as framePath and
     * rootId in a parent bean built only for this call.
     */
    public static void openItem(Activity ctx, CommonBean feedItem, String sourceCode, int index) {
        if (!isSupportedType(feedItem.method)) {
            return;
        }

        CommonBean parent = new CommonBean.Builder().setRootId(index).setFramePath(sourceCode).build();

        // The player entry points take a list plus a start position, so wrapping the lone item
        // makes position 0 refer to it.
        FilterableList<CommonBean> mv_list = new FilterableList<>();
        mv_list.add(feedItem);

        if (feedItem.method == AppConstants.METHOD_AUDIO) {
            PlayLauncher.getInstanceFor(ctx).playFromList(mv_list, parent, 0);
        } else if (feedItem.method == AppConstants.METHOD_VIDEO) {
            PlayLauncher.getInstance().openBookFromList(ctx, parent, mv_list, 0);
        } else if (feedItem.method == AppConstants.METHOD_PICTURE) {
            PlayLauncher.getInstance().openPictureStory(ctx, feedItem, parent);
        } else if (feedItem.method == AppConstants.METHOD_GAME_COLLECTION || feedItem.method == AppConstants.METHOD_GAME || feedItem.method == AppConstants.METHOD_GAME_LIST) {
            openBean(feedItem, parent, ctx);
        } else {
            // 打开item对应的详情页
            Fragment f = createFragment(feedItem, sourceCode, index);

            if (f != null) {
                // A factory may already have set arguments, so they are reused when present. This
                // adds the flag instead of replacing the page's bundle.
                Bundle b = f.getArguments();
                if (b == null) b = new Bundle();
                b.putBoolean("showstatus", true);
                f.setArguments(b);

                FragmentNavigator.replaceMainFragment(R.id.app_child_layout, f);
            }
        }


    }

    /**
     * Picks the detail page for a bean by its method code. Returns null for a null bean or for any
     * code without a case. It writes sourceCode and index into the bean itself, so the caller's
     * bean carries them afterwards.
     */
    public static Fragment createFragment(CommonBean feedItem, String sourceCode, int index) {
        if (feedItem == null) {
            return null;
        }

        // fragment统一走这种模式吧
        Fragment f = null;

        feedItem.framePath = sourceCode;
        feedItem.rootId = index;

        // 按资源类型选择详情页
        switch (feedItem.method) {

            case AppConstants.METHOD_AUDIO_LIST:
                // resourceId 34 gets the story home page with fixed flags; every other audio list
                // gets AudioHomeToVideoFrgN.
                if (feedItem.resourceId == 34)
                    f = StoryHomeFrg.newInstanceWithFlags(feedItem, true, false, true);
                else {
                    f = AudioHomeToVideoFrgN.newInstance(feedItem);

                }
                break;
            case AppConstants.METHOD_GAME_LIST:
                f = StudyHomeFrgN.newInstance(feedItem);
                break;
            case AppConstants.METHOD_AUDIO_SET:
                f = AudioSetFrg.newInstanceWithOptions(feedItem, true, false);
                break;
            case AppConstants.METHOD_WEB:
                f = DuoWebViewFrg.newInstance(feedItem.title, feedItem.getBaseUrl());
                break;
            case AppConstants.METHOD_ALBUM_LIST:
                // Order matters here. The waterfall home style wins even when resourceId is 26;
                // only after that do cartoon style or resourceId 26 pick CartoonHomeFrgN. Anything
                // else falls back to SetHomeFrg.
                if (feedItem.homeStyle == HomeStyle.WATERFALLS_FLOW.getValue()) {
                    f = SVideoHomeFrg.newInstance(feedItem, true);
                } else if (feedItem.homeStyle == HomeStyle.CARTOON.getValue() || feedItem.resourceId == 26) {
                    f = CartoonHomeFrgN.newInstance(feedItem);
                } else {
                    f = SetHomeFrg.newInstance(feedItem, true, false);
                }
                break;

            case AppConstants.METHOD_USER_VIDEO_LIST:
                f = UserVideoListFrg.newInstance(feedItem, false);
                break;
            case AppConstants.METHOD_VEDIO_LIST:
                if (feedItem.homeStyle == HomeStyle.COMPLEX.getValue() || feedItem.homeStyle == 1) {

                    // A collCount above zero picks the collection page, otherwise the cartoon
                    // list. Both are built with their constructors, so the bean's bundle is
                    // attached by hand below.
                    if (feedItem.collCount > 0) {
                        f = new VideoCollFrgN();
                    } else {
                        f = new CartoonlistFrgN();
                    }
                    f.setArguments(feedItem.toBundle());

                } else {
                    f = VideoBookListFrgN.newInstance(feedItem);
                }
                break;
            case AppConstants.METHOD_PICTURE_LIST:
                f = PictureBookListFrgN.newInstance(feedItem);
                break;
            case AppConstants.METHOD_CATEGORY:
                // Built without arguments, so this page gets only the showstatus flag that
                // openItem adds later.
                f = new CartoonCategoryFrgN();
                break;

        }

        // The page is shown outside a pager: as a pager does for the page it shows, it is marked
        // seen, so it loads once its view is made.
        if (f != null) {
            f.setUserVisibleHint(true);
        }

        return f;

    }


    /**
     * Starts a download after the user picks a quality. Returns false when the target is null, the
     * VIP check fails, or either bean is paid (the paid case also shows a toast). A true result
     * means only that the quality window was shown; the download itself starts in
     * onQualityApplied.
     */
    public static boolean startDownload(CommonBean target, CommonBean parent, Context ctx, DownloadStateHandler handler, View v) {
        if (target == null) {
            return false;
        }

        if (!AccessHelper.checkVipAccess(target, ctx, "video_download")) {
            return false;
        }

        if (ResourceFlags.isEitherPaid(target, parent)) {
            ToastUtil.show(ctx.getResources().getString(R.string.ban_down));
            return false;
        }

        // Stays 0 when there is no parent and is passed to the quality window next to the target
        // id.
        int parent_source = 0;
        if (parent != null) {
            parent_source = parent.resourceId;
        }

        // A context that is not an Activity leaves act null, and null is what QualityWnd receives.
        Activity act = null;
        if (ctx instanceof Activity) {
            act = (Activity) ctx;
        }

        QualityWnd.show(act, 3, target.videoList, new QualityWnd.DownloadCallback() {
            @Override
            public void onQualityApplied() {
                ToastUtil.show(AppConfig.getStringById(R.string.toast_begin_download_song) + target.title);
                // The handler is stored on the bean before CacheKeyHelper receives it, so it is
                // already attached when the download begins.
                target.mediaInfo = handler;
                CacheKeyHelper.getInstance().startDownload(ctx, target, parent);

                // The log needs the parent's path, position and codes, so a download started
                // without a parent is not logged.
                if (parent != null)
                    DownloadStats.logDownloadToggle(target.resourceId, parent.resourceId, true, parent.framePath, parent.rootId, parent.method, parent.resType);
            }

            @Override
            public void onQualityChanged(boolean isSure, VideoQuality quality) {

            }

        }, v, target.resourceId, parent_source);

        return true;
    }


    /**
     * The row index comes from the view's tag as decimal text; a view with no tag is ignored. Only
     * the tapped row is redrawn, and only when toggleDownload reports a change.
     */
    public static void toggleDownloadAt(final BaseListAdapter<CommonBean> adapter, View v, CommonBean parent, PullAndLoadListView listView, Activity ctx, int from_source) {

        if (v.getTag() == null) {
            return;
        }

        int i = Integer.parseInt(v.getTag().toString());
        CommonBean bean = adapter.getItem(i);
        if (toggleDownload(bean, parent, ctx, from_source)) {
            listView.refreshItem(i);
        }

    }


    /**
     * 改变一个item的下载状态
     */
    public static boolean toggleDownload(CommonBean bean, CommonBean parent, Activity ctx, int from_source) {
        // Deletes or starts the cached download based on the bean's current flag. It logs the new
        // state (false for delete, true for start) with from_source in place of the parent's
        // method. parent is read for the log without a null check, so callers pass one.
        if (bean == null) {
            return false;
        }

        if (bean.downloaded) {
            CacheKeyHelper.getInstance().deleteDownload(bean);
            ToastUtil.show(AppConfig.getStringById(R.string.toast_downlaod_delete) + bean.title);
            DownloadStats.logDownloadToggle(bean.resourceId, parent.resourceId, false, parent.framePath, parent.rootId, from_source, parent.resType);


        } else {
            CacheKeyHelper.getInstance().startDownload(ctx, bean);
            ToastUtil.show(AppConfig.getStringById(R.string.toast_begin_download) + bean.title);
            DownloadStats.logDownloadToggle(bean.resourceId, parent.resourceId, true, parent.framePath, parent.rootId, from_source, parent.resType);
        }

        // The flag is flipped only after the branch above has acted on the old value, e.g. true
        // leads to delete, then the flag becomes false.
        bean.downloaded = !bean.downloaded;
        return true;
    }

    /**
     * 改变一个item的收藏状态
     */
    public static boolean toggleFav(CommonBean bean, CommonBean parent, Activity ctx, int from_source) {
        if (bean == null) {
            return false;
        }
        // The stored collection state, not the bean's own flags, decides the branch. The log below
        // records !collected, which is the state after the toggle.
        boolean collected = CacheKeyHelper.getInstance().isCollected(bean);
        if (collected) {
            CacheKeyHelper.getInstance().removeCollect(bean);
            ToastUtil.show(AppConfig.getStringById(R.string.toast_downlaod_delete) + bean.title);
        } else {
            CacheKeyHelper.getInstance().addCollect(ctx, bean);
            ToastUtil.show(AppConfig.getStringById(R.string.toast_begin_download) + bean.title);
        }
        DownloadStats.sendFavLog(bean.resourceId, parent.resourceId, !collected, parent.framePath, parent.rootId, from_source, parent.resType);
        // isCollected wrote the old state into isLocal, which the fav icons of lists read.
        bean.collected = bean.favorite = bean.isLocal = !collected;
        return true;
    }


    /**
     * Acts only after requireLogin hands back a user; a null user ends the call with no callback.
     * callback gets null when the target is the logged-in user, 0 after a successful unfollow and
     * 1 after a successful follow. On failure it is not called and a toast shows the error code.
     * Each success also posts a StateInfo event carrying the new follow state.
     */
    public static void toggleFollow(final Activity ctx, final long userId, final Callback<Integer> callback) {

        UserManager.getInstance().requireLogin(ctx, new Callback<DuoUser>() {
            @Override
            public DuoUser call(DuoUser data, Object extra) {
                if (data == null) {
                    return null;
                }


                if (data.getUid() == userId) {
                    if (callback != null) callback.call(null, null);
                    return null;
                }


                if (data.isFollowing(userId)) {
                    data.unfollow(userId, new ErrorCallback() {
                        @Override
                        public void onError(int ecode) {
                            ToastUtil.showText("取消关注失败，错误代码：" + ecode);

                        }

                        @Override
                        public void success() {
                            if (callback != null) {
                                callback.call(0, null);
                            }
                            EventBus.getDefault().post(new AccountEvents.StateInfo(userId, false));
                        }
                    });

                } else {
                    data.follow(userId, new ErrorCallback() {
                        @Override
                        public void onError(int ecode) {
                            ToastUtil.showText("关注失败，错误代码：" + ecode);
                        }

                        @Override
                        public void success() {
                            if (callback != null) {
                                callback.call(1, null);
                            }
                            EventBus.getDefault().post(new AccountEvents.StateInfo(userId, true));
                        }
                    });

                }


                return null;
            }
        });
    }

    /**
     * Maps the codes from toggleFollow to toasts and redraws the tapped row. A null code, sent
     * when the user taps themselves, returns early, so the row is not refreshed.
     */
    public static void onFollowClick(BaseListAdapter<DuoUser> adapter, final View v, final PullAndLoadListView listView, final Activity ctx) {
        if (v.getTag() == null) {
            return;
        }

        final int index = Integer.parseInt(v.getTag().toString());
        final DuoUser item = adapter.getItem(index);
        if (item != null) {

            toggleFollow(ctx, item.getUid(), new Callback<Integer>() {
                @Override
                public Integer call(Integer data, Object extra) {
                    if (data == null) return 0;

                    if (data == 1) {
                        ToastUtil.showText("关注成功");
                    } else if (data == 0) {
                        ToastUtil.showText("取消关注成功");
                    }

                    listView.refreshItem(index);

                    return 0;
                }
            });
        }
    }

    /**
     * 打开一个bean对象
     */
    public static void openBean(final CommonBean bean, CommonBean parent, final Activity from_act) {
        // With no parent, the source code handed on is "unknown".
        String source_code = parent == null ? "unknown" : parent.framePath;
        openBeanWithSource(bean, parent, from_act, source_code);
        return;
    }

    /**
     * 打开一个bean对象
     */
    public static void openBeanWithSource(final CommonBean bean, CommonBean parent, final Activity from_act, final String sourceCode) {
        if (bean == null) {
            return;
        }

        // Without a parent, both the parent id and the list position default to 0.
        int parent_id = parent == null ? 0 : parent.resourceId;
        int from_adapter_index = parent == null ? 0 : parent.rootId;

        // The two list methods open a fragment from the bean's bundle with no access check. Every
        // other method is treated as a game and goes through the VIP check, an activity launch and
        // a play log.
        if (bean.method == AppConstants.METHOD_VEDIO_LIST) {
            Bundle b = bean.buildBundle(sourceCode, from_adapter_index);

            Fragment fragment =
                    Fragment.instantiate(from_act, CartoonlistFrgN.class.getName(), b);
            FragmentNavigator.showMainFragment(fragment, "CartoonlistFrgN");

        } else if (bean.method == AppConstants.METHOD_GAME_COLLECTION) {// 课程列表，不需要直接打开播放器
            Bundle b = bean.buildBundle(sourceCode, from_adapter_index);
            Fragment fragment =
                    Fragment.instantiate(from_act, StudyListFrg.class.getName(), b);
            FragmentNavigator.showMainFragment(fragment, "studylistfrg");

        } else {

            // Pending cache requests are stopped before the access check, so they stop even when
            // access is refused and nothing opens.
            DuoMvCacheMgr.getInstance().stop();//取消正在进行的http请求

            if (!AccessHelper.checkVipAccess(bean, from_act, "study_click")) {
                return;
            }
            Intent intent = null;
            // A gType of 1 selects PCocosLoadingActivity; any other value uses
            // CocosLoadingActivity.
            if (bean.gType == 1) {
                intent = new Intent(from_act, PCocosLoadingActivity.class);
            } else {
                intent = new Intent(from_act, CocosLoadingActivity.class);
            }
            Bundle b = bean.buildBundle(sourceCode, from_adapter_index);

            intent.putExtras(b);
            from_act.startActivity(intent);

            ShareHelper.onEventWithLabel("GameClick", "" + bean.resourceId);

            // This path always passes the literal 27 as the type code, not bean.method.
            DownloadStats.sendPlayLogSimple(bean.resourceId, parent_id, from_adapter_index, 27, sourceCode);
            return;
        }

    }


}
