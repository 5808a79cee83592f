/*
 * Binds audio items into AudioHolder2 rows. A row shows a 1-based index, or a playing animation
 * when PlayListManager reports the item's resourceId as the current track. Each bind writes
 * position and playing back onto the CommonBean, so other code reading those fields sees the state
 * as last drawn. The row's right-hand control is picked in a fixed order: collection entries get a
 * favourite toggle, then delete mode, then download progress, and otherwise a download button.
 * Share and button taps go to the shared itemClickListener, with the row position as the view tag.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.melnodex.child.story.R;
import com.melnodex.child.story.buy.BuyHelper;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.parser.FormatUtils;
import com.melnodex.child.story.media.PlayListManager;
import com.melnodex.child.story.ui.adapter.viewholder.items.AudioHolder2;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.base.utils.StringUtils;

import java.util.Locale;

public class AudioDetailAdapter extends HolderAdapter<AudioHolder2, CommonBean> {

    private boolean showIndex = true;

    private boolean deleteMode = false;
    private boolean highlightPlaying = false;
    /**
     * Stays 0 until a bound row has been laid out and measured by the Runnable posted in bindView.
     */
    private int itemHeight;
    private int playingColor;
    private int normalColor;
    private int collectColor;

    public AudioDetailAdapter(Context context) {
        super(context, new AudioHolder2());
        normalColor = Color.parseColor("#3b424c");
        playingColor = Color.parseColor("#00d3de");
        collectColor = Color.parseColor("#fe8a27");
    }

    /**
     * Uses the same colors as the one-argument constructor. With highlightPlaying true, the
     * playing color comes from the playing_audio_color resource instead, and bindView swaps in the
     * detail playing animation.
     */
    public AudioDetailAdapter(Context context, boolean highlightPlaying) {
        super(context, new AudioHolder2());
        normalColor = Color.parseColor("#3b424c");
        playingColor = Color.parseColor("#00d3de");
        collectColor = Color.parseColor("#fe8a27");
        this.highlightPlaying = highlightPlaying;
        if (highlightPlaying) {
            playingColor = context.getResources().getColor(R.color.playing_audio_color);
        }
    }

    /**
     * Returns the measured row height. Until one is known, it returns 55dp converted to pixels as
     * a fallback.
     */
    public int getItemHeight() {
        return itemHeight == 0 ? DensityUtil.dip2px(55.0F) : itemHeight;
    }

    @Override
    public void bindView(AudioHolder2 holder, final CommonBean item, int position) {
        // Stores the adapter position on the bean so code holding only the item can find its row.
        item.position = position;
        holder.indexView.setText(String.format(Locale.getDefault(), "%d", position + 1));
        // getHeight() is 0 before layout, so the read is posted to run later. If it still reads 0,
        // the next bind posts again, because itemHeight is still 0.
        if (itemHeight == 0) {
            holder.containerView.post(new Runnable() {
                @Override
                public void run() {
                    itemHeight = holder.containerView.getHeight();
                }
            });
        }
        holder.titleView.setText(item.title);
        AnimationDrawable anim = null;
        // An animation is taken only when the icon already holds an AnimationDrawable. With
        // highlightPlaying, the detail animation replaces it first, so anim refers to the new
        // drawable.
        if (holder.playingIcon.getDrawable() instanceof AnimationDrawable) {
            if (highlightPlaying) {
                holder.playingIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.anim_audio_playing_detail));
            }
            anim = (AnimationDrawable) holder.playingIcon.getDrawable();
        }
        // A row is drawn as playing only when mPlaying is set and its resourceId matches. The else
        // branch stops the animation and restores the index and normal color, resetting a recycled
        // row that last showed a playing item.
        if (PlayListManager.mPlaying && PlayListManager.isPlayingId(item.resourceId)) {
            holder.playingIcon.setVisibility(View.VISIBLE);
            holder.indexView.setVisibility(View.INVISIBLE);
            item.playing = true;
            holder.titleView.setTextColor(playingColor);

            if (anim != null)
                anim.start();
            item.playing = true;
        } else {
            item.playing = false;
            holder.playingIcon.setVisibility(View.INVISIBLE);
            holder.indexView.setVisibility(View.VISIBLE);
            holder.titleView.setTextColor(normalColor);

            if (anim != null)
                anim.stop();
        }

        // The position tag is how the shared itemClickListener tells which row's share icon was
        // tapped.
        holder.shareView.setVisibility(AppConfig.IS_SHARE_OPEN ? View.VISIBLE : View.GONE);
        holder.shareView.setTag(position);
        holder.shareView.setOnClickListener(itemClickListener);
        // A subtitle that StringUtils.isEmpty reports as empty is replaced by a fixed label, so
        // the line is never blank.
        if (StringUtils.isEmpty(item.subtitle)) {
            holder.subtitleView.setText("儿歌多多");
        } else {
            holder.subtitleView.setText(item.subtitle);
        }

        holder.vipMarkView.setVisibility(BuyHelper.isAlbumType(item)?View.VISIBLE:View.GONE);
        holder.playCountView.setText(FormatUtils.formatCount(item.playCount));
        // These views are reset to visible before the branches, because a recycled row may still
        // have them hidden by the collection branch.
        holder.playCountView.setVisibility(View.VISIBLE);
        holder.subtitleView.setVisibility(View.VISIBLE);
        // collectType 1 wins over delete mode and download state. The row hides count and
        // subtitle, tags the title, and reuses the download button as a favourite toggle drawn
        // from item.favorite.
        if (item.collectType == 1) {
            holder.playCountView.setVisibility(View.GONE);
            holder.subtitleView.setVisibility(View.GONE);

            SpannableString markedTitle = new SpannableString("[合集]" + item.title);
            // The span runs from index 0 to 4, exactly the four characters of the bracketed
            // prefix, so only the tag takes collectColor.
            markedTitle.setSpan(new ForegroundColorSpan(collectColor), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.titleView.setText(markedTitle);

            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.progressView.setVisibility(View.GONE);
            holder.downloadButton.setImageResource(item.favorite ? R.drawable.icon_favourite_checked : R.drawable.icon_favourite_normal);
            holder.downloadButton.setTag(position);
            holder.downloadButton.setOnClickListener(itemClickListener);
        } else if (deleteMode) {
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.progressView.setVisibility(View.GONE);
            holder.downloadButton.setStatusImage("icon_mine_delete");
            holder.downloadButton.setTag(position);
            holder.downloadButton.setOnClickListener(itemClickListener);
        } else if (item.state == 1 || item.percent > 0) {
            holder.downloadButton.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.VISIBLE);
            if (item.state == 1) {
                holder.progressView.setText("完成");
            } else {
                holder.progressView.setText(item.percent + "%");
            }
        } else {
            // Default case: the download icon is shown and wired to itemClickListener with the
            // position tag.
            holder.downloadButton.setStatusImage("icon_download");
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.downloadButton.setTag(position);
            holder.downloadButton.setOnClickListener(itemClickListener);
            holder.progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Only stores the flag. Rows change on their next bind, since nothing is refreshed here.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    public void setShowIndex(boolean showIndex) {
        this.showIndex = showIndex;
    }
}
