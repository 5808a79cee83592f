/*
 * Playlist adapter for CommonBean rows in BanzouHolder views that tracks one playing index.
 * bindView highlights the playing row and sets the action button from the bean's state: silent
 * entry, downloaded (pause or play), downloading with a progress bar, or not downloaded.
 * setPlayingIndex moves the highlight by refreshing the new row and the previous row through the
 * list view.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.ui.adapter.viewholder.items.BanzouHolder;
import com.melnodex.ui.widget.PullAndLoadListView;

import java.util.Locale;

public class PlaylistAdapter extends HolderAdapter<BanzouHolder, CommonBean> {

	/**
	 * Data position of the highlighted row; it starts at the first row.
	 */
	private int playingIndex = 0;

	private int highlightColor = Color.parseColor("#00d3de");

	public PlaylistAdapter(Context context) {
		super(context, new BanzouHolder());
	}

	public CommonBean getPlayingBean() {
		return getItem(playingIndex);
	}

	@Override
	public void bindView(BanzouHolder holder, CommonBean bean, final int position) {
		// Writes the row position into the bean on every bind, so each bean carries the position
		// it was last bound at.
		bean.state = position;
		holder.title.setText(bean.title);
		if (position == playingIndex) {
			// The playing row swaps its number for the playing icon and shows the title in the
			// highlight colour.
			holder.index.setVisibility(View.INVISIBLE);
			holder.playingIcon.setVisibility(View.VISIBLE);
			holder.title.setTextColor(highlightColor);
		} else {
			holder.index.setVisibility(View.VISIBLE);
			holder.playingIcon.setVisibility(View.GONE);
			// Other rows show a dotted 1-based number, so position 4 shows "5.".
			String s = String.format(Locale.getDefault(), "%d.", (position + 1));
			holder.index.setText(s);
			holder.title.setTextColor(Color.WHITE);
			holder.downloadBtn.setImageResource(R.drawable.btn_dload_banzou_downloading);
		}

		// Reset before the branches because the downloading branch hides the button and shows the
		// progress bar. A holder bound again would otherwise keep that state.
		holder.downloadBtn.setVisibility(View.VISIBLE);
		holder.progressBar.setVisibility(View.INVISIBLE);
		// Checks run in this order: resourceId -1 wins over any download state. Next, a downloaded
		// item shows play or pause. Otherwise any percent above 0 counts as downloading, and
		// everything else gets the plain download icon.
		boolean downloaded = CacheKeyHelper.getInstance().isDownloaded(bean);
		// 静音伴奏
		if (bean.resourceId == -1) {
			holder.downloadBtn.setImageResource(R.drawable.icon_silence_banzou);
		}
		// 已下载或正在下载
		else if (downloaded || bean.percent > 0) {
			if (downloaded) {
				// checked selects the pause icon. Otherwise the play icon uses the selected
				// variant only on the playing row.
				if (bean.checked) {
					holder.downloadBtn.setImageResource(R.drawable.icon_banzou_pause);
				}
				// 未在播放
				else {
					if (position == playingIndex) {
						holder.downloadBtn.setImageResource(R.drawable.icon_banzou_play_selected);
					}
					// 非当前选中项
					else {
						holder.downloadBtn.setImageResource(R.drawable.icon_banzou_play_normal);
					}
				}
			}
			// 正在下载
			else {
				holder.downloadBtn.setVisibility(View.INVISIBLE);
				holder.progressBar.setVisibility(View.VISIBLE);
				// percent is passed to the progress bar unchanged.
				holder.progressBar.setProgress(bean.percent);
			}
		} else {
			holder.downloadBtn.setImageResource(R.drawable.btn_dload_banzou_normal);
		}
	}

	/**
	 * Refreshes the new row first, then the previous row unless it was -1. If index equals the
	 * previous index, the same row is refreshed twice.
	 */
	public void setPlayingIndex(PullAndLoadListView listview, int index) {
		int prev = playingIndex;
		playingIndex = index;
		listview.refreshItem(playingIndex);
		if (prev != -1) {
			listview.refreshItem(prev);
		}
	}
}
