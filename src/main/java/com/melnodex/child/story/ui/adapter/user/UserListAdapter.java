/*
 * Renders DuoUser rows in a ListView-style BaseListAdapter, reusing convertView with a holder
 * stored in its tag. Each row shows the avatar through ImageDisplayManager and the user name. It
 * also configures a follow button whose text, background and color depend on whether the current
 * user from UserManager follows that user.
 */
package com.melnodex.child.story.ui.adapter.user;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.ui.widget.CircleImageView;

/**
 * 基础用户列表adapter
 */

public class UserListAdapter extends BaseListAdapter<DuoUser> {
	/**
	 * Both text colors are filled once in the constructor, one for the followed state and one for
	 * the unfollowed state.
	 */
	private int followedColor = 0;
	private int unfollowedColor = 0;

	public UserListAdapter(Context context) {
		super(context);

		followedColor = Color.parseColor("#9da0a5");
		unfollowedColor = Color.parseColor("#00d3de");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated and given its holder only when there is no view to reuse; the
		// line after reads the holder back in both cases.
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.item_list_user, parent, false);
			UserListViewHolder holder = new UserListViewHolder();
			holder.avatar = (CircleImageView) convertView.findViewById(R.id.civ_usr_avatar);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.followButton = (TextView) convertView.findViewById(R.id.tv_follow_btn);
			convertView.setTag(holder);
		}
		UserListViewHolder holder = (UserListViewHolder) convertView.getTag();
		// With no items, the new or recycled view is returned unbound.
		if (items == null || items.size() == 0) {
			return convertView;
		}
		DuoUser user = getItem(position);
		ImageDisplayManager
				.getInstance()
				.displayImage(holder.avatar, user.getIcon(), ImageDisplayManager.createOptions(
						R.drawable.default_round_user_avatar, 0));
		holder.nameText.setText(user.getName());

		DuoUser currentUser = UserManager.getInstance().getCurrentUser();
		// The follow button is kept GONE here, yet its listener, tag and follow-state look are
		// still set on every bind.
		holder.followButton.setVisibility(View.GONE);
		holder.followButton.setOnClickListener(itemClickListener);
		// The tag holds the Integer row position, not the user object.
		holder.followButton.setTag(position);
		// With no current user, the row falls into the not-followed look.
		if (currentUser != null && currentUser.isFollowing(user.getUid())) {
			holder.followButton.setText("已关注");
			holder.followButton.setBackgroundResource(R.drawable.btn_bkg_grey_empty);
			holder.followButton.setTextColor(followedColor);
		} else {
			holder.followButton.setText("＋关注");
			holder.followButton.setBackgroundResource(R.drawable.btn_bkg_blue_empty);
			holder.followButton.setTextColor(unfollowedColor);
		}
		return convertView;
	}

	private class UserListViewHolder {
		public ImageView avatar;
		public TextView nameText;
		public TextView followButton;
	}
}
