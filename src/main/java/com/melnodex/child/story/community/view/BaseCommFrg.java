/*
 * Base for community fragments that ties shared services and one event observer to the fragment
 * lifecycle. The constructor takes the image loader and database singletons and builds an observer
 * bound to this fragment. onCreate attaches that observer to the message manager, and onDestroy
 * detaches the same instance. It also builds a themed empty view with an optional refresh button,
 * and it offers empty hooks for subclasses.
 */
package com.melnodex.child.story.community.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.Comment;
import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.beans.Like;
import com.umeng.comm.core.db.ctrl.impl.DatabaseAPI;
import com.umeng.comm.core.imageloader.UMImageLoader;
import com.umeng.comm.core.nets.responses.AbsResponse;
import com.umeng.comm.core.sdkmanager.ImageLoaderManager;

import java.util.List;

public abstract class BaseCommFrg extends LoadableFrg {

    protected UMImageLoader imageLoader;
    protected DatabaseAPI databaseApi;
    protected com.melnodex.child.story.thirdparty.CommunityHelper thirdParty;
    private com.melnodex.child.story.observer.CommunityObserver communityObserver;
    protected com.melnodex.child.story.community.service.CommunityService communityService;

    public BaseCommFrg() {
        imageLoader = ImageLoaderManager.getInstance().getCurrentSDK();
        databaseApi = DatabaseAPI.getInstance();
        // The observer is created once here, so the attach in onCreate and the detach in onDestroy
        // pass the same object.
        communityObserver = new BaseCommObserver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched in onCreate, where the host activity is available, rather than in the
        // constructor.
        thirdParty = com.melnodex.child.story.thirdparty.CommunityHelper.getInstance(getHostActivity());
        com.melnodex.child.story.messagemgr.MessageManager.getInstance().attach(com.melnodex.child.story.messagemgr.MessageID.OBSERVER_COMMUNITY, communityObserver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (contentView != null) {
            contentView.setBackgroundResource(R.color.community_theme_color);
        }
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        // The layout is chosen by useDefaultEmptyView; the tip text and the refresh button are
        // then looked up in it by id.
        int layout = useDefaultEmptyView() ? R.layout.community_empty_view : R.layout.community_empty_view_style2;

       View empty = getInflater().inflate(layout, null);

        com.melnodex.ui.util.ViewHelper.setText(empty, R.id.empty_indicate_tv, getEmptyTip());
        setupRefreshButton(empty);

        return empty;
    }

    protected void setupRefreshButton(View rootView) {
        // A click listener is attached each time, but the button is visible only when
        // shouldShowRefresh returns true, which it does not by default.
        com.melnodex.ui.util.ViewHelper.setClickListener(rootView, R.id.btn_refresh, new RefreshClickListener(this))
                .setVisibility(shouldShowRefresh() ? View.VISIBLE : View.GONE);
    }

    protected boolean shouldShowRefresh() {
        return false;
    }

    protected boolean useDefaultEmptyView() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 检查请求的回应
     *
     * @param response
     */
    protected boolean checkResponse(AbsResponse<?> response) {
        return com.melnodex.child.story.thirdparty.CommunityHelper.checkResponse(response);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        com.melnodex.child.story.messagemgr.MessageManager.getInstance().detach(com.melnodex.child.story.messagemgr.MessageID.OBSERVER_COMMUNITY, communityObserver);
    }

    protected int getViewTag(View view) {
        return parseViewTag(view, -1);
    }

    // 解析 view 的 tag 为整数，id 为 -1 时读默认 tag，解析失败返回 -1
    protected int parseViewTag(View view, int id) {
        // Returns the parsed integer, or -1 on failure: a tag of "7" gives 7, while a null tag
        // (whose toString throws) or a tag of "x" gives -1. A real tag of -1 cannot be told apart
        // from failure.
        int position = -1;
        try {
            if (id == -1) {
                position = Integer.parseInt(view.getTag().toString());
            } else {
                position = Integer.parseInt(view.getTag(id).toString());
            }
        } catch (Exception e) {
        }
        return position;
    }

    protected <T> List<T> subtractList(List<T> srcList,List<T> deleteList){
        if (srcList != null) {
            // Removes in place every element equal to one in deleteList and returns the same list,
            // or null when srcList is null.
            srcList.removeAll(deleteList);
        }
        return srcList;
    }

    /**
     * These hooks are empty by default, so a subclass overrides only the events it handles.
     */
    protected void onContentRefresh(){}
    protected void onLoadMore(){}
    protected void onDataChanged(){}
    protected void onUserChanged(){}
    protected void onPageReset(){}
    protected void onFeedItemUpdated(FeedItem feedItem){}
    protected void onFeedItemDeleted(FeedItem feedItem){}
    protected void onUserFollowed(CommUser commUser){}
    protected void onUserUnfollowed(CommUser commUser){}
    protected void onUserClicked(CommUser commUser){}
    protected void onCommunityRefresh(){}
    protected void onCommentAdded(FeedItem feedItem,Comment comment){}
    protected void onLikeAdded(FeedItem feedItem, Like like){ }
    protected void onLikeRemoved(FeedItem feedItem, Like like){}
}
