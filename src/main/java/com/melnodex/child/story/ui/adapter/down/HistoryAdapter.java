/*
 * Binds the play history strip, where each row is drawn as a more tile, a radio entry, an audio
 * entry or a plain cover entry, chosen from the item's checked state, its flags and the bean's
 * method. The constructor registers a PlaybackListener with MainPlayController and seeds a paused
 * flag. Radio rows read that flag to decide whether their play indicator animates. Player
 * callbacks go through updatePaused into setPaused, which redraws every row.
 */
package com.melnodex.child.story.ui.adapter.down;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.BeanItem;
import com.melnodex.child.story.media.EmptyStatusListener;
import com.melnodex.child.story.media.PlayListManager;
import com.melnodex.child.story.media.PlayerContracts.StatusListener;
import com.melnodex.child.story.ui.adapter.AdapterIds;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.child.story.util.ListItemHelper;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class HistoryAdapter extends AdapterIds<HistoryAdapter.HistoryHolder, BeanItem> {

    /**
     * Cover size comes from the screen width: the width is WIDTH/3.4 and the height keeps a 104:58
     * ratio, so a WIDTH of 1080 gives 317 by 176.
     */
    private int coverWidth;
    private int coverHeight;
    /**
     * True when playback is not running. It is seeded from MainPlayController in the constructor
     * and changed only through setPaused.
     */
    private boolean paused = true;

    public HistoryAdapter(Context ctx) {
        super(ctx);
        coverWidth = (int) (AppConfig.WIDTH / 3.4);
        coverHeight = (int) (coverWidth * 58f / 104f);
        playbackListener = new PlaybackListener();
        MainPlayController.getInstance().addListener(playbackListener);
        paused = !MainPlayController.getInstance().isPlaying();
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryHolder holder, int position) {
        BeanItem item = getItem(position);
        CommonBean bean = item.getBean();
        setItemClick(holder.itemView, position);

        // The radio views and the shade are hidden first, so a recycled holder that last drew a
        // radio or audio row starts clean.
        holder.radio.setVisibility(View.GONE);
        holder.radioPlay.setVisibility(View.GONE);
        holder.shade.setVisibility(View.GONE);
        ListItemHelper.applyItemPadding(position, holder.itemView, getItemCount(), 15, 6);

        // A checked item becomes the more tile: a square of side coverHeight with no title, and
        // binding stops there. The casts require the more and cover views to sit in a
        // ConstraintLayout.
        if (item.isChecked()) {
            holder.title.setText("");
            holder.cover.setVisibility(View.GONE);
            holder.more.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams clp = (ConstraintLayout.LayoutParams) holder.more.getLayoutParams();
            clp.height = clp.width = coverHeight;
            holder.more.setLayoutParams(clp);
            return;
        }

        ViewGroup.MarginLayoutParams lp = (ConstraintLayout.LayoutParams) holder.cover.getLayoutParams();
        lp.width = coverWidth;
        lp.height = coverHeight;
        holder.cover.setLayoutParams(lp);
        holder.cover.setVisibility(View.VISIBLE);
        holder.more.setVisibility(View.GONE);

        holder.title.setText(item.getTitle());
        // Only a flags value of 2 reaches the radio and audio layouts, and any other value uses
        // the favorite icon or the remote image.
        if (item.flags == 2) {
            if (bean.method == AppConstants.METHOD_RADIO) { //radio
                // Radio covers are squared to coverHeight, with a blurred copy of the image behind
                // the radio view, which shows the sharp image.
                lp.height = lp.width = coverHeight;
                holder.cover.setLayoutParams(lp);
                holder.radio.setVisibility(View.VISIBLE);
                Glide.with(context).load(bean.image).
                        apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 10))).into(holder.cover);
                ImageDisplayManager.getInstance().displayDefault(holder.radio, bean.image);
                holder.audioMark.setVisibility(View.GONE);
                holder.radioPlay.setVisibility(View.VISIBLE);
                // The indicator animates only for the bean PlayListManager reports as current
                // while not paused. A new AnimationDrawable is set and started only when none is
                // present, so the rebind from each setPaused call doesn't restart a running
                // animation. In the other case a running animation is stopped before the static
                // pause icon replaces it.
                if (PlayListManager.isCurBean(bean.resourceId) && !paused) {
                    if (null == holder.radioPlayIcon.getDrawable() || !(holder.radioPlayIcon.getDrawable() instanceof AnimationDrawable)) {
                        holder.radioPlayIcon.setImageDrawable(context
                                .getResources().getDrawable(R.drawable.anim_radio_playing));
                        ((AnimationDrawable) holder.radioPlayIcon.getDrawable()).start();
                    }
                } else {
                    if (null != holder.radioPlayIcon.getDrawable() && holder.radioPlayIcon.getDrawable() instanceof AnimationDrawable) {
                        ((AnimationDrawable) holder.radioPlayIcon.getDrawable()).stop();
                    }
                    holder.radioPlayIcon.setImageResource(R.drawable.ic_radio_play_pause);
                }
                holder.shade.setVisibility(View.VISIBLE);
                // Returning here keeps the audio handling below from touching a radio row.
                return;
            }

            //audio
            if (TextUtils.isEmpty(bean.image)) {
                // With no image URL, the bundled audio icon is used and neither the audio mark nor
                // the shade is shown.
                holder.cover.setImageResource(R.drawable.ic_his_audio);
                holder.audioMark.setVisibility(View.GONE);
            } else {
                int defaultCover = ImageDisplayManager.getFavoriteIcon(bean, true);
                // A nonzero favorite icon is used as a bundled resource, and zero falls back to
                // the same blurred background with a sharp foreground used for radio rows.
                if(defaultCover != 0){
                    holder.cover.setImageResource(defaultCover);
                }else{
                    holder.radio.setVisibility(View.VISIBLE);
                    Glide.with(context).load(bean.image).
                            apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 10))).into(holder.cover);
                    ImageDisplayManager.getInstance().displayDefault(holder.radio, bean.image);
                }
                holder.audioMark.setVisibility(View.VISIBLE);
                holder.shade.setVisibility(View.VISIBLE);
            }
        } else {
            int defaultCover = ImageDisplayManager.getFavoriteIcon(bean, true);
            ImageDisplayManager.getInstance().setResourceOrDisplay(defaultCover, holder.cover, bean.image);
            holder.audioMark.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public HistoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_user_his, parent, false);
        return new HistoryHolder(v);
    }

    public class HistoryHolder extends RecyclerView.ViewHolder {
        public ImageView cover, radio;
        public ImageView more, audioMark, radioPlayIcon;
        public TextView title;
        public View shade, radioPlay;

        public HistoryHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            more = itemView.findViewById(R.id.v_more);
            title = itemView.findViewById(R.id.tv_title);
            audioMark = itemView.findViewById(R.id.iv_audio_mark);
            radio = itemView.findViewById(R.id.iv_radio);
            radioPlay = itemView.findViewById(R.id.v_radio_play);
            radioPlayIcon = itemView.findViewById(R.id.iv_radio_play);
            shade = itemView.findViewById(R.id.v_shade);
        }
    }

    /**
     * Every call rebinds the whole list, so each radio row's indicator follows the new state.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        notifyDataSetChanged();
    }

    StatusListener playbackListener;

    /**
     * Bridges player callbacks into the paused flag, and any callback not overridden keeps
     * EmptyStatusListener's handling.
     */
    class PlaybackListener extends EmptyStatusListener {

        @Override
        public void onPlayStateChanged(final boolean playing) {
            updatePaused(playing);
        }

        @Override
        public void onBeanChanged(boolean isAd, CommonBean aInfo) {
            // A bean change marks playback as not paused, so the row of the new current bean can
            // animate.
            updatePaused(false);
        }

        public void updatePaused(final boolean paused) {
            // With no rows there is nothing to redraw, so the flag is left unchanged and no
            // refresh is requested.
            if (getItemCount() <= 0) {
                return;
            }
            setPaused(paused);
        }
    }
}
