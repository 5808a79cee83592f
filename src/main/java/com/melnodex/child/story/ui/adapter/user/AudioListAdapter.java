/*
 * Binds CommonBean audio entries into AudioHolder rows through HolderAdapter, with an AudioHolder
 * handed to the base as the holder template. bindView numbers each title and uses sourceType to
 * choose whether the local flag or the download button shows. It also loads the cover and author
 * avatar and formats the play count and creation time. The play area and the share, download and
 * action buttons are tagged with the bean and report clicks to the shared itemClickListener, the
 * last two only in certain states.
 */
package com.melnodex.child.story.ui.adapter.user;

import android.content.Context;
import android.view.View;

import com.melnodex.child.story.R;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.parser.FormatUtils;
import com.melnodex.child.story.ui.adapter.HolderAdapter;
import com.melnodex.child.story.ui.adapter.viewholder.items.AudioHolder;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;

import com.melnodex.base.utils.StringUtils;

import java.util.Locale;

/**
 * 音频列表数据显示
 */
public class AudioListAdapter extends HolderAdapter<AudioHolder, CommonBean> {

    public AudioListAdapter(Context context) {
        super(context, new AudioHolder());
    }

    @Override
    public void bindView(AudioHolder holder, CommonBean data, int position) {
        data.position = position; //  记录列表位置
        holder.titleText.setText(String.format(Locale.getDefault(), "%d. %s", position + 1, data.title));
        // Source type 1002 shows the local flag and makes the download button invisible while it
        // keeps its space. Any other value hides the flag and shows the button.
        if (data.sourceType == 1002) {
            holder.localFlag.setVisibility(View.VISIBLE);
            holder.downloadButton.setVisibility(View.INVISIBLE);
        } else {
            holder.localFlag.setVisibility(View.GONE);
            holder.downloadButton.setVisibility(View.VISIBLE);
        }
        // An empty image falls back to a built-in cover instead of going through the image loader.
        if (StringUtils.isEmpty(data.image)) {
            holder.coverImage.setImageResource(R.drawable.default_user_audio_cover);
        } else {
            ImageDisplayManager
                    .getInstance()
                    .displayImage(holder.coverImage, data.image, ImageDisplayManager.createRoundedOptions(R.drawable.default_picture));
        }

        ImageDisplayManager
                .getInstance()
                .displayImage(holder.authorAvatar, data.userAvatar, ImageDisplayManager.createRoundedOptions(R.drawable.default_round_user_avatar));
        holder.authorName.setText(data.authorName);
        holder.playCountText.setText(FormatUtils.formatCountMin100(data.playCount));
        String timeText = FormatUtils.formatRelativeDate(FormatUtils.formatDateTime(data.createTime));
        holder.extraInfo.setVisibility(View.GONE);
        holder.timeText.setText(timeText);

        holder.playArea.setTag(data);
        holder.playArea.setOnClickListener(itemClickListener);

        // State 1 shows 完成. Otherwise a positive percent shows progress capped at 99, so percent
        // 100 with state 0 reads "99%". A zero percent shows 下载, and only that case attaches the
        // click listener.
        if (data.state == 1 || data.percent > 0) {
            // 已下载或下载中
            if (data.state == 1) {
                holder.downloadButton.setText("完成");
            } else {
                holder.downloadButton.setText(Math.min(data.percent, 99) + "%");
            }
        } else {
            holder.downloadButton.setText("下载");
            holder.downloadButton.setOnClickListener(itemClickListener);
        }
        holder.downloadButton.setTag(data);

        // The action button appears only when ownerId is positive, and only then gets its tag and
        // listener.
        boolean bShowShareBtn = (data.ownerId > 0);
        if (bShowShareBtn) {
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setTag(data);
            holder.actionButton.setOnClickListener(itemClickListener);
        } else {
            holder.actionButton.setVisibility(View.GONE);
        }

        // 分享按钮按开关显示
        holder.shareButton.setVisibility(AppConfig.IS_SHARE_OPEN ? View.VISIBLE : View.GONE);
        holder.shareButton.setTag(data);
        holder.shareButton.setOnClickListener(itemClickListener);
    }
}
