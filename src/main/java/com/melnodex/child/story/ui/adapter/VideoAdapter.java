package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.parser.FormatUtils;
import com.melnodex.child.story.ui.adapter.viewholder.items.VideoHolder;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;

/**
 * Video rows of the video home and "my videos" lists. In edit mode the download area turns into
 * the delete action; the recent-play list has no downloads.
 */
public class VideoAdapter extends HolderAdapter<VideoHolder, CommonBean> {
    private final boolean recent;
    private boolean editMode;

    public VideoAdapter(Context context) {
        this(context, false);
    }

    public VideoAdapter(Context context, boolean recent) {
        super(context, new VideoHolder());
        this.recent = recent;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        refresh();
    }

    @Override
    public void bindView(VideoHolder holder, CommonBean bean, int position) {
        bean.position = position;
        ImageDisplayManager.getInstance().displayDefault(holder.avatar, bean.image);
        holder.title.setText(bean.title);
        // A null or empty subtitle shows as empty text, so a recycled row never keeps an old
        // subtitle.
        holder.subtitle.setText(TextUtils.isEmpty(bean.subtitle) ? "" : bean.subtitle);
        holder.playCount.setText(FormatUtils.formatCount(bean.playCount));
        holder.vipMark.setVisibility(bean.vip ? View.VISIBLE : View.GONE);
        // Sharing shows only when the app config turns it on and the list is not in edit mode.
        holder.shareBtn.setVisibility(AppConfig.IS_SHARE_OPEN && !editMode ? View.VISIBLE : View.GONE);
        holder.shareBtn.setTag(position);
        holder.shareBtn.setOnClickListener(itemClickListener);
        // The download area carries the row's action: delete in edit mode, otherwise download.
        holder.downloadView.setVisibility(recent && !editMode ? View.GONE : View.VISIBLE);
        holder.downloadText.setText(editMode ? "删除" : "下载");
        holder.downloadBtn.setTag(position);
        holder.downloadBtn.setOnClickListener(itemClickListener);
        // The progress bar is hidden on every bind.
        holder.progress.setVisibility(View.GONE);
    }
}
