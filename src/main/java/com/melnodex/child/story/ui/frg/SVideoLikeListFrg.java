/*
 * Shows the signed-in user's liked videos in a 3-column grid, reusing UserVideoListFrg with
 * requests from BabyApi.likeList. With no signed-in user, buildRequest sets state 4 and returns no
 * request. In that case the empty view's button starts a login, and its callback updates the empty
 * texts and refreshes. With a user, the same button opens another video list instead.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.ui.util.FragmentNavigator;

import lib.common.core.callback.Callback;
import com.melnodex.base.utils.StringUtils;
import com.melnodex.child.story.util.AppConstants;
import lib.core.ui.view.TextViewBinder;

public class SVideoLikeListFrg extends UserVideoListFrg{
    private TextView emptyIndicateView = null;
    private Button actionButton = null;
    private long ownerUid = 0L;

    /**
     * Uses actionButton and emptyIndicateView, so it can run only after createEmptyView has
     * assigned them; it is called there and again after login.
     */
    private void updateEmptyState(){
        if (UserManager.getInstance().getCurrentUser() != null){
            actionButton.setText("快去点赞～");
            emptyIndicateView.setText("您还没有点赞视频哦");
        }else {
            actionButton.setText("登 录");
            emptyIndicateView.setText("登录后即可云同步点赞视频");
        }
    }

    /**
     * A null bean becomes one with resourceId 0. The method is always overwritten with
     * METHOD_USER_VIDEO_LIST, and a non-empty title is copied into userId.
     */
    public static SVideoLikeListFrg createInstance(CommonBean bean) {
        SVideoLikeListFrg frg = new SVideoLikeListFrg();
        if (null == bean) {
            bean = new CommonBean.Builder().setResourceId(0).build();
        }
        bean.method = AppConstants.METHOD_USER_VIDEO_LIST;
        frg.commonBean = bean;
        if (!StringUtils.isEmpty(bean.title)) {
            frg.userId = bean.title;
        }

        return frg;
    }

    @Override
    protected View createEmptyView(ViewGroup container) {
        View emptyView = getInflater().inflate(R.layout.my_list_empty_view, null);

        actionButton  = TextViewBinder.bind(emptyView, R.id.btn_action, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login state is read at click time. The login callback ignores the user it
                // receives and returns null, reading the state again through updateEmptyState
                // before refreshing.
                if (UserManager.getInstance().getCurrentUser() == null){
                    UserManager.getInstance().requireLogin(getHostActivity(), new Callback<DuoUser>() {
                        @Override
                        public DuoUser call(DuoUser duoUser, Object o) {
                            updateEmptyState();
                            refreshData();
                            return null;
                        }
                    });
                }else {
                    // When a user is signed in, the button replaces the main fragment with a
                    // UserVideoListFrg for resource 20001253 and method 103, passing false.
                    FragmentNavigator.replaceMainFragment(R.id.app_child_layout, UserVideoListFrg.newInstance(new CommonBean.Builder()
                                    .setResourceId(20001253)
                                    .setMethod(103)
                                    .build(),
                            false));
                }
            }
        });


        emptyIndicateView = (TextView) findView(emptyView, R.id.empty_indicate_tv);
        emptyIndicateView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_empty_myaudio, 0, 0, 0);

        updateEmptyState();

        return emptyView;
    }

    @Override
    protected RequestParams buildRequest(boolean isRefresh) {
        DuoUser u = UserManager.getInstance().getCurrentUser();
        // With no current user, no request is built and the state is set to 4.
        if (u == null){
            setState(4);
            return null;
        }else {
            // ownerUid is taken from the current user on every request.
            ownerUid = u.getUid();

            // A refresh asks from offset 0; a load-more asks from loadCount, both with pageSize.
            if (isRefresh) {
                return BabyApi.likeList(ownerUid, 0, LoadableFrg.pageSize);
            } else {
                return BabyApi.likeList(ownerUid, loadCount, LoadableFrg.pageSize);
            }

        }
    }

    /**
     * Reloads from the start when the uid differs or the list is empty. Because buildRequest then
     * replaces ownerUid with the current user's uid, the uid passed here only affects this
     * comparison.
     */
    public void setUserIdAndReload(long uid){
        if (ownerUid != uid  || videoAdapter.isEmpty()) {
            ownerUid = uid;
            loadCount = 0;
            refreshData();
        }
    }



    @Override
    protected int getSpanCount() {
        // The grid uses 3 columns.
        return 3;
    }
}
