/*
 * Holds the views of one item_list_star_user row for a ranked user: avatar, name, rank, story and
 * fan counts, follow button and two icons. copy returns a fresh empty holder for each row, and
 * createView inflates the row and fills every field through a ViewFinder.
 */
package com.melnodex.child.story.ui.adapter.viewholder.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.adapter.viewholder.InflatableHolder;
import com.melnodex.ui.widget.CircleImageView;
import lib.common.ui.view.ViewFinder;

/**
 * 明星用户Item Holder
 */
public class UserRankHolder implements InflatableHolder {
    public CircleImageView avatar;
    /**
     * rankText comes from tv_index and storyCountText from tv_user_works; followButton is a
     * TextView, not a Button.
     */
    public TextView nameText, rankText, storyCountText, fansCountText, followButton;
    /**
     * rankIcon is read from iv_top_mark and verifiedIcon from iv_user_vip.
     */
    public ImageView rankIcon, verifiedIcon;

    @Override
    public InflatableHolder copy() {
        return new UserRankHolder();
    }

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.item_list_star_user, parent, false);
        ViewFinder finder = new ViewFinder(view);
        avatar = finder.findView(R.id.civ_usr_avatar);
        rankText = finder.findView(R.id.tv_index);
        nameText = finder.findView(R.id.tv_user_name);
        followButton = finder.findView(R.id.tv_follow_btn);
        fansCountText = finder.findView(R.id.tv_user_fans);
        storyCountText = finder.findView(R.id.tv_user_works);
        rankIcon = finder.findView(R.id.iv_top_mark);
        verifiedIcon = finder.findView(R.id.iv_user_vip);
        return view;
    }
}
