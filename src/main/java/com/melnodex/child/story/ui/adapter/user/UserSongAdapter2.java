/*
 * A ListView adapter: getView reuses convertView through the AudioHolder kept in its tag and fills
 * the row from the bean at that position. Both the download and the delete button get the single
 * listener from setOnActionClickListener, which tells the buttons apart by the view it receives
 * and reads the song from that view's tag. setData replaces the whole list through the base
 * adapter.
 */
package com.melnodex.child.story.ui.adapter.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.parser.FormatUtils;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.viewholder.items.AudioHolder;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;

import com.melnodex.base.utils.StringUtils;

import java.util.Locale;

/**
 * The songs of one user album. The download and delete buttons carry their song as the view tag
 * and report to the action listener; delete shows for the owner only.
 */
public class UserSongAdapter2 extends BaseListAdapter<CommonBean> {
    private final boolean isOwner;
    /**
     * Read when a row is bound, so rows drawn before setOnActionClickListener keep no listener
     * until they are drawn again.
     */
    private View.OnClickListener actionClickListener;

    public UserSongAdapter2(Context context, boolean isOwner) {
        super(context);
        this.isOwner = isOwner;
    }

    public void setOnActionClickListener(View.OnClickListener listener) {
        this.actionClickListener = listener;
    }

    public void setData(FilterableList<CommonBean> songs) {
        replaceItems(songs);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AudioHolder holder;
        if (convertView == null) {
            holder = new AudioHolder();
            convertView = holder.createView(parent, getInflater());
            // The holder rides in the tag so that a recycled view skips createView.
            convertView.setTag(holder);
        } else {
            holder = (AudioHolder) convertView.getTag();
        }
        CommonBean bean = getItem(position);
        if (bean == null) {
            return convertView;
        }
        // Numbered from 1 by list position: position 0 reads as "1. title".
        holder.titleText.setText(String.format(Locale.getDefault(), "%d. %s", position + 1, bean.title));
        if (StringUtils.isEmpty(bean.image)) {
            holder.coverImage.setImageResource(R.drawable.default_user_audio_cover);
        } else {
            ImageDisplayManager.getInstance().displayImage(holder.coverImage, bean.image, ImageDisplayManager.createRoundedOptions(R.drawable.default_picture));
        }
        holder.playCountText.setText(FormatUtils.formatCountMin100(bean.playCount));
        holder.timeText.setText(FormatUtils.formatRelativeDate(FormatUtils.formatDateTime(bean.createTime)));
        holder.authorName.setText(bean.subtitle);
        holder.localFlag.setVisibility(View.GONE);
        holder.extraInfo.setVisibility(View.GONE);
        holder.shareButton.setVisibility(View.GONE);
        // The holder's own action button is hidden here; delete uses the tv_act_delete view found
        // below.
        holder.actionButton.setVisibility(View.GONE);
        // A downloaded song shows "完成"; a running download shows its progress, capped at 99%.
        if (bean.state == 1) {
            holder.downloadButton.setText("完成");
            // Clearing the listener matters because a recycled view may still carry the one set
            // for an idle row.
            holder.downloadButton.setOnClickListener(null);
        } else if (bean.percent > 0) {
            holder.downloadButton.setText(Math.min(bean.percent, 99) + "%");
            holder.downloadButton.setOnClickListener(null);
        } else {
            holder.downloadButton.setText("下载");
            holder.downloadButton.setOnClickListener(actionClickListener);
        }
        // Tagged in every state so the listener always finds the current song, even on a recycled
        // view.
        holder.downloadButton.setTag(bean);
        View deleteButton = convertView.findViewById(R.id.tv_act_delete);
        // For visitors the delete button is only hidden; it still gets its tag and listener.
        deleteButton.setVisibility(isOwner ? View.VISIBLE : View.GONE);
        deleteButton.setTag(bean);
        deleteButton.setOnClickListener(actionClickListener);
        return convertView;
    }
}
