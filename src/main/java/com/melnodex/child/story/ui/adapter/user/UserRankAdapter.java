/*
 * Ranks DuoUser rows in a ListView-style BaseListAdapter and also implements ItemBinder, so
 * bindView does the per-row work. getView obtains a HolderView for convertView through
 * HolderBuilder with the shared holderFactory and returns it unbound when there are no items.
 * Otherwise it passes the UserRankHolder, the user and the position to bindView. The first three
 * positions get a medal icon and a star avatar background instead of a number. Every row shows
 * counts, a verified mark and a follow button tied to UserManager's current user.
 */
package com.melnodex.child.story.ui.adapter.user;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.viewholder.HolderView;
import com.melnodex.child.story.ui.adapter.viewholder.ItemBinder;
import com.melnodex.child.story.ui.adapter.viewholder.items.UserRankHolder;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;

import com.melnodex.base.utils.StringUtils;

import java.util.Locale;

/**
 * 用户排行榜adapter
 */

public class UserRankAdapter extends BaseListAdapter<DuoUser> implements ItemBinder<UserRankHolder, DuoUser> {
    /**
     * One UserRankHolder instance serves as the template handed to HolderBuilder on every getView
     * call.
     */
    private UserRankHolder holderFactory = new UserRankHolder();
    private int pinkColor = Color.parseColor("#e3179a");
    private int followedColor = Color.parseColor("#9da0a5");
    private int unfollowedColor = Color.parseColor("#00d3de");

    public UserRankAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindView(UserRankHolder holder, DuoUser data, int position) {
        if (data == null) {
            return;
        }

        ImageDisplayManager
                .getInstance()
                .displayImage(holder.avatar, data.getIcon(), ImageDisplayManager.createOptions(
                        R.drawable.default_round_user_avatar, 0));
        // An empty name leaves whatever text the holder already has.
        if (!StringUtils.isEmpty(data.getName())) {
            holder.nameText.setText(data.getName());
        }

//        设置头像背景和数字显示
        holder.rankText.setText(position + 1 + "");
        // Positions 0 to 2 hide the number and show a medal icon. From position 3 on, the number
        // shows instead, so position 3 reads "4".
        holder.rankText.setVisibility(position < 3 ? View.INVISIBLE : View.VISIBLE);
        holder.rankIcon.setVisibility(position < 3 ? View.VISIBLE : View.INVISIBLE);

        // icon stays 0 from position 3 onward, so rankIcon's image is left unchanged there while
        // it stays invisible.
        int icon = 0;
        if (position == 0) {
            icon = R.drawable.icon_user_top_1;
        } else if (position == 1) {
            icon = R.drawable.icon_user_top_2;
        } else if (position == 2) {
            icon = R.drawable.icon_user_top_3;
        }
        if (icon != 0) {
            holder.rankIcon.setImageResource(icon);
        }

//        是否认证
        holder.verifiedIcon.setVisibility(data.isVip() ? View.VISIBLE : View.GONE);
        // Background resource 0 clears the star background on recycled rows below the top three.
        holder.avatar.setBackgroundResource(position < 3 ? R.drawable.user_star_bg : 0);

        holder.storyCountText.setText(String.format(Locale.getDefault(), "故事数: %d", data.getWorkNum()));
        holder.fansCountText.setText(String.format(Locale.getDefault(), "粉丝数: %d", data.getFansNum()));

        DuoUser currentUser = UserManager.getInstance().getCurrentUser();

        holder.followButton.setOnClickListener(itemClickListener);
        // The tag is the Integer position, so the clicked user is identified by row index.
        holder.followButton.setTag(position);
        // With no current user, the row shows the 关注 look.
        if (currentUser != null && currentUser.isFollowing(data.getUid())) {
            holder.followButton.setText("已关注");
            holder.followButton.setBackgroundResource(R.drawable.user_unfollow_bg);
            holder.followButton.setTextColor(followedColor);
        } else {
            holder.followButton.setText("关注");
            holder.followButton.setBackgroundResource(R.drawable.user_follow_bg);
            holder.followButton.setTextColor(unfollowedColor);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holder = new HolderView.HolderBuilder<UserRankHolder>()
                .withHolder(holderFactory)
                .obtain(context, convertView, parent);

        if (items == null || items.size() == 0) {
            return holder.getView();
        }

        DuoUser value = getItem(position);
        bindView((UserRankHolder) holder.getHolder(), value, position);
        return holder.getView();
    }

}
