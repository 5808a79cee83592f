/*
 * Binds each BeanItem into one audio row with a 1-based index, the title, the description or a
 * fixed fallback subtitle, a member mark and a formatted play count. Two inputs change how a row
 * looks. The editMode flag from CacheBaseAdapter swaps the index for a selection check icon.
 * PlayListManager's state tints the title and runs the playing animation when this row's resource
 * is the one playing. A full bind calls updateSelectState, and the base class's selection-only
 * payload refresh calls only updateSelectState, so the playing and edit visuals live there.
 */
package com.melnodex.child.story.ui.adapter.down;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.buy.BuyHelper;
import com.melnodex.child.story.data.BeanItem;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.parser.FormatUtils;
import com.melnodex.child.story.media.PlayListManager;
import com.melnodex.ui.widget.DuoImageView;
import com.melnodex.base.utils.StringUtils;

import java.util.Locale;

public class AudioListAdapter extends CacheBaseAdapter<AudioListAdapter.AudioViewHolder> {
    /**
     * Title color for the row whose resource is currently playing; normalColor is used for every
     * other row.
     */
    private int playingColor = Color.parseColor("#00d3de");
    private int normalColor = Color.parseColor("#3b424c");
    private int accentColor = Color.parseColor("#fe8a27");

    public AudioListAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(@NonNull AudioViewHolder holder, int position) {
        BeanItem item = getItem(position);
        CommonBean data = item.getBean();
        setItemClick(holder.itemView, position);
        // Writes the row position into the shared bean, and the checked flag further down, so the
        // bean keeps the values from its most recent bind; a later bind at another position
        // overwrites both.
        data.state = position;
        // The index is 1-based, so position 0 shows 1.
        holder.indexView.setText(String.format(Locale.getDefault(), "%d", position + 1));
        holder.titleView.setText(data.title);
        updateSelectState(holder, position);
        // Same test as in updateSelectState: playback must be active and the playing id must match
        // this resource, so a paused track keeps the normal color and checked stays false.
        if (PlayListManager.mPlaying && PlayListManager.isPlayingId(data.resourceId)) {
            holder.titleView.setTextColor(playingColor);
            data.checked = true;
        } else {
            data.checked = false;
            holder.titleView.setTextColor(normalColor);
        }
        // An empty description falls back to a fixed built-in text instead of leaving the subtitle
        // blank.
        if (StringUtils.isEmpty(data.description))
            holder.subtitleView.setText("\u7ae5\u8c23\u4e50\u56ed");
        else {
            holder.subtitleView.setText(data.description);
        }
        // The mark is shown only when BuyHelper classes the bean as an album type; otherwise it is
        // GONE and takes no space.
        holder.vipIcon.setVisibility(BuyHelper.isAlbumType(data) ? View.VISIBLE : View.GONE);
        holder.playCountView.setText(FormatUtils.formatCount(data.playCount));
        // The download button and progress text exist in the layout but are hidden on every bind
        // of this adapter.
        holder.downloadButton.setVisibility(View.GONE);
        holder.progressView.setVisibility(View.GONE);

    }

    @NonNull
    @Override
    public AudioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_list_audio, parent, false);
        return new AudioViewHolder(itemView);
    }

    /**
     * Redraws only the edit and playing indicators. It is called from onBindViewHolder and from
     * the base class when a PAYLOAD_SELECTED_STATE refresh arrives, so it reads everything it
     * needs from the item itself.
     */
    @Override
    protected void updateSelectState(AudioViewHolder holder, int position) {
        BeanItem item = getItem(position);
        CommonBean data = item.getBean();
        AnimationDrawable ad = null;
        // The playing icon counts as animated only when its drawable is an AnimationDrawable;
        // otherwise ad stays null and start and stop are skipped.
        if (holder.playingIcon.getDrawable() instanceof AnimationDrawable) {
            ad = (AnimationDrawable) holder.playingIcon.getDrawable();
        }
        // Edit mode overrides playback: the check icon replaces both the index and the playing
        // icon, and the animation is stopped so a hidden icon does not keep running.
        if (editMode) {
            holder.playView.setVisibility(View.VISIBLE);
            holder.playView.setImageResource(item.selected ? R.drawable.ic_edit_choosed : R.drawable.ic_edit_unchoosed);
            holder.indexView.setVisibility(View.INVISIBLE);
            // 隐藏运动动画播放图标
            holder.playingIcon.setVisibility(View.INVISIBLE);
            if (ad != null) ad.stop();
            return;
        }

        holder.playView.setVisibility(View.INVISIBLE);
        // Outside edit mode the playing icon and the index share one slot, and exactly one of them
        // is visible.
        if (PlayListManager.mPlaying && PlayListManager.isPlayingId(data.resourceId)) {
            holder.playingIcon.setVisibility(View.VISIBLE);
            holder.indexView.setVisibility(View.INVISIBLE);
            if (ad != null) ad.start();
        } else {
            // 隐藏运动动画播放图标
            holder.playingIcon.setVisibility(View.INVISIBLE);
            holder.indexView.setVisibility(View.VISIBLE);
            if (ad != null) ad.stop();
        }
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated so binding does not
     * search the view tree again.
     */
    class AudioViewHolder extends RecyclerView.ViewHolder {
        public TextView indexView;
        public TextView titleView;
        public DuoImageView downloadButton;
        public TextView progressView;
        public TextView subtitleView;
        public ImageView playingIcon;
        public TextView playCountView;
        public ImageView vipIcon;
        public ImageView playView;

        public AudioViewHolder(View itemView) {
            super(itemView);
            indexView = itemView.findViewById(R.id.item_index);
            titleView = itemView.findViewById(R.id.item_title);
            downloadButton = (DuoImageView) itemView.findViewById(R.id.download_btn);
            progressView = itemView.findViewById(R.id.item_dl_progress);
            subtitleView = itemView.findViewById(R.id.item_subtitle);
            playingIcon = itemView.findViewById(R.id.icon_playing);
            playCountView = itemView.findViewById(R.id.tv_item_playcnt);
            vipIcon = itemView.findViewById(R.id.item_vip_mark);
            playView = itemView.findViewById(R.id.iv_play);
        }

    }
}
