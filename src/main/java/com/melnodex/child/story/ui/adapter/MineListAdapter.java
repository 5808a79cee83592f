/*
 * Fills a ListView of MineData entries. Each row shows a title, an icon chosen by the entry's
 * method code, and a subtitle that is hidden when empty. Views are inflated only for new rows and
 * are reached through a ViewHolder stored in the row's tag.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.base.utils.StringUtils;

public class MineListAdapter extends BaseListAdapter<MineListAdapter.MineData> {
	
	public MineListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.item_list_mine, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.songName = (TextView) convertView.findViewById(R.id.song_name);
			holder.songArtist = (TextView) convertView.findViewById(R.id.song_artist);
			holder.itemCover = (ImageView) convertView.findViewById(R.id.item_cover);
			holder.markNew = (ImageView) convertView.findViewById(R.id.mark_new);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		// With no items the recycled row is returned unchanged.
		if (items != null && items.size() != 0) {
			MineData data = getItem(position);
			holder.songName.setText(data.title);
			holder.itemCover.setImageResource(getIconRes(data.method));
			String subtitle = data.subtitle2;
			// Methods 20, 22 and 34 to 38 keep the caller-set subtitle2. Any other method gets a
			// fixed label from getSubtitle, which is empty for codes other than 1, 15, 29 and 18.
			if (data.method != 20 && data.method != 22 && data.method != 34 && data.method != 35
					&& data.method != 36 && data.method != 37 && data.method != 38) {
				subtitle = getSubtitle(data);
			}
			if (!StringUtils.isEmpty(subtitle)) {
				holder.songArtist.setText(subtitle);
				holder.songArtist.setVisibility(View.VISIBLE);
			} else {
				holder.songArtist.setVisibility(View.GONE);
			}

			// The mark_new view is hidden on every row.
			holder.markNew.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Maps method codes to fixed Chinese labels. Unknown codes and null give an empty string,
	 * which hides the subtitle view.
	 */
	private String getSubtitle(CommonBean bean) {
		if (bean == null)
			return "";
		switch (bean.method) {
		case 1:
			return "音频合集";
		case 15:
			return "视频合集";
		case 29:
			return "课件合集";
		case 18:
			return "绘本合集";
		}
		return "";
	}

	/**
	 * Codes 10001 and 34 share one icon; any code not listed falls back to icon_mine_like.
	 */
	private int getIconRes(int method) {
		switch (method) {
		case 10001:
		case 34:
			return R.drawable.icon_mine_music_album;
		case 38:
			return R.drawable.icon_mine_attention;
		case 20:
			return R.drawable.icon_mine_fav;
		case 22:
			return R.drawable.icon_mine_buy;
		case 35:
			return R.drawable.icon_mine_flow_package;
		case 36:
			return R.drawable.my_media_work;
		default:
			return R.drawable.icon_mine_like;
		}
	}
	
	/**
	 * Adds a caller-set subtitle2 to CommonBean; getSubtitle and setSubtitle read and write that
	 * field.
	 */
	public static class MineData extends CommonBean {
		public String subtitle2;

		public String getSubtitle() {
			return subtitle2;
		}

		public void setSubtitle(String subtitle) {
			this.subtitle2 = subtitle;
		}
	}

	private static class ViewHolder {
		private TextView songName;
		private TextView songArtist;
		private ImageView itemCover;
		private ImageView markNew;
	}
}
