/*
 * Displays CommonBean entries as list rows with a cover, title, track count, play count and
 * relative creation time. It recycles convertView and keeps a SongViewHolder in the view's tag.
 * Binding is skipped when the item list is null or empty.
 */
package com.melnodex.child.story.ui.adapter.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.parser.FormatUtils;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;

import com.melnodex.base.utils.StringUtils;

import java.util.Locale;

public class UserSongAdapter extends BaseListAdapter<CommonBean> {

	public UserSongAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.item_list_user_song, parent, false);
			convertView.setTag(new SongViewHolder(convertView));
		}
		SongViewHolder holder = (SongViewHolder) convertView.getTag();
		if (items == null || items.size() == 0) {
			return convertView;
		}
		CommonBean songInfo = getItem(position);
		holder.title.setText(songInfo.title);
		// img
		if (StringUtils.isEmpty(songInfo.image)) {
			// An empty image path gets the built-in album cover instead of a loader request.
			holder.cover.setImageResource(R.drawable.default_user_album_cover);
		} else {
			ImageDisplayManager
					.getInstance()
					.displayImage(holder.cover, songInfo.image, ImageDisplayManager.createRoundedOptions(R.drawable.default_picture));
		}
		// Play count goes through formatCountMin100, the same formatter the audio list uses.
		holder.playCount.setText(FormatUtils.formatCountMin100(songInfo.playCount));
		// childCount becomes the track label, so 12 reads "12首".
		holder.trackCount.setText(String.format(Locale.getDefault(), "%d首", songInfo.childCount));

		// The relative creation date gets a " 创建" suffix and is written into the view held as
		// duration.
		String timeText = FormatUtils.formatRelativeDate(FormatUtils.formatDateTime(songInfo.createTime)) + " 创建";
		holder.duration.setText(timeText);
		return convertView;
	}

	/**
	 * A static holder that looks up the five row views once per inflated layout.
	 */
	protected static class SongViewHolder {
		private ImageView cover;
		private TextView title;
		private TextView trackCount;
		private TextView playCount;
		private TextView duration;

		public SongViewHolder(View layoutView) {
			cover = (ImageView) layoutView.findViewById(R.id.iv_item_cover);
			title = (TextView) layoutView.findViewById(R.id.tv_item_title);
			trackCount = (TextView) layoutView.findViewById(R.id.tv_item_tracks);
			playCount = (TextView) layoutView.findViewById(R.id.tv_item_playcnt);
			duration = (TextView) layoutView.findViewById(R.id.tv_item_time);
		}
	}
}
