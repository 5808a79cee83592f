/*
 * Binds audio items into item_list_audio rows of a RecyclerView list. Each bind first sets playing
 * state from PlayListManager, then chooses download progress or a download button. It then
 * overrides share, buy, download-area and free-mark visibility from payType and buyType.
 * selectedItem, set from outside, decides whether free rows carry the free mark: they do only when
 * the selected item has payType 2. Taps on the row, share, download and buy views are routed
 * through setItemClick with the row position.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.buy.BuyHelper;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.parser.FormatUtils;
import com.melnodex.child.story.media.PlayListManager;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.ui.widget.DuoImageView;
import com.melnodex.base.utils.StringUtils;

import java.util.Locale;

public class AudioListAdapter extends BaseListAdapter2<CommonBean> {

    private int normalColor;
    private int playingColor;
    private int itemHeight;
    /**
     * Reference item for the free mark. While it is null, no row shows that mark.
     */
    private CommonBean selectedItem;

    public AudioListAdapter(Context context) {
        super(context);
        normalColor = Color.parseColor("#3b424c");
        // Here the playing color always comes from the resource, with no constructor flag.
        playingColor = context.getResources().getColor(R.color.playing_audio_color);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(LayoutInflater inflater, ViewGroup viewGroup, int i) {
        // The passed inflater is not used. The row is inflated from the parent's context with
        // attachToRoot false, as RecyclerView expects.
        final View convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_audio, viewGroup, false);
        return new AudioListViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Any holder not built by onCreateItemViewHolder here is left untouched.
        if (!(holder instanceof AudioListViewHolder)) {
            return;
        }
        setItemClick(holder.itemView, position);
        CommonBean item = getItem(position);

        item.position = position;
        final AudioListViewHolder viewHolder = (AudioListViewHolder) holder;
        // Height is measured lazily, as in the detail adapter. The posted read retries on later
        // binds while itemHeight is still 0.
        if (itemHeight == 0) {
            viewHolder.containerView.post(new Runnable() {
                @Override
                public void run() {
                    itemHeight = viewHolder.containerView.getHeight();
                }
            });
        }
        viewHolder.indexView.setText(String.format(Locale.getDefault(), "%d", position + 1));
        viewHolder.titleView.setText(item.title);
        AnimationDrawable anim = null;
        // Any existing AnimationDrawable is replaced with the detail animation, so every playing
        // row runs the same animation resource.
        if (viewHolder.playingIcon.getDrawable() instanceof AnimationDrawable) {
            viewHolder.playingIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.anim_audio_playing_detail));
            anim = (AnimationDrawable) viewHolder.playingIcon.getDrawable();
        }
        // Playing requires both mPlaying and a matching resourceId. The else branch stops the
        // animation and restores the index and normal color on recycled rows.
        if (PlayListManager.mPlaying && PlayListManager.isPlayingId(item.resourceId)) {
            viewHolder.playingIcon.setVisibility(View.VISIBLE);
            viewHolder.indexView.setVisibility(View.INVISIBLE);
            item.playing = true;
            viewHolder.titleView.setTextColor(playingColor);
            if (anim != null) {
                anim.start();
            }
            item.playing = true;
        } else {
            item.playing = false;
            viewHolder.playingIcon.setVisibility(View.INVISIBLE);
            viewHolder.indexView.setVisibility(View.VISIBLE);
            viewHolder.titleView.setTextColor(normalColor);
            if (anim != null) {
                anim.stop();
            }
        }

        // This visibility is provisional: the payType branches below set shareView again for
        // payType 2 with buyType 1 or 2, and for every other payType.
        viewHolder.shareView.setVisibility(AppConfig.IS_SHARE_OPEN ? View.VISIBLE : View.GONE);
        setItemClick(viewHolder.shareView, position);
        if (StringUtils.isEmpty(item.subtitle)) {
            viewHolder.subtitleView.setText("儿歌多多");
        } else {
            viewHolder.subtitleView.setText(item.subtitle);
        }

        viewHolder.vipMarkView.setVisibility(BuyHelper.isAlbumType(item) ? View.VISIBLE : View.GONE);
        viewHolder.playCountView.setText(FormatUtils.formatCount(item.playCount));

        // state 1 shows the completion label. Otherwise a positive percent such as 60 shows "60%",
        // and the download button is hidden.
        if (item.state == 1 || item.percent > 0) {
            viewHolder.downloadButton.setVisibility(View.GONE);
            viewHolder.progressView.setVisibility(View.VISIBLE);
            if (item.state == 1) {
                viewHolder.progressView.setText("完成");
            } else {
                viewHolder.progressView.setText(item.percent + "%");
            }
        } else {
            viewHolder.downloadButton.setStatusImage("icon_download");
            viewHolder.downloadButton.setVisibility(View.VISIBLE);
            setItemClick(viewHolder.downloadButton, position);
            viewHolder.progressView.setVisibility(View.GONE);
        }

        // The buy view gets its click handler on every bind, even on rows where it ends up hidden.
        setItemClick(viewHolder.buyView, position);
        // payType 2 is the paid case. buyType 1 hides share and buy, and shows the download area
        // only when getUrl(false) is non-empty. buyType 2 shows buy when that URL is empty and
        // download when it is not, so an empty URL gives buy visible, download hidden. Any other
        // buyType keeps the share and download visibility set earlier.
        if (item.payType == 2) {
            if (item.buyType == 1) {
                viewHolder.shareView.setVisibility(View.GONE);
                viewHolder.buyView.setVisibility(View.GONE);
                viewHolder.downloadView.setVisibility(TextUtils.isEmpty(item.getUrl(false)) ? View.GONE : View.VISIBLE);
            } else if (item.buyType == 2) {
                viewHolder.shareView.setVisibility(View.GONE);
                viewHolder.buyView.setVisibility(TextUtils.isEmpty(item.getUrl(false)) ? View.VISIBLE : View.GONE);
                viewHolder.downloadView.setVisibility(TextUtils.isEmpty(item.getUrl(false)) ? View.GONE : View.VISIBLE);
            }
            viewHolder.freeView.setVisibility(View.GONE);
        } else {
            // A free row shows the free mark only while the selected item is paid. With no
            // selected item it is hidden.
            if (selectedItem != null && selectedItem.payType == 2) {
                viewHolder.freeView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.freeView.setVisibility(View.GONE);
            }
            // Rows that are not payType 2 always show share and the download area and hide buy.
            viewHolder.shareView.setVisibility(View.VISIBLE);
            viewHolder.buyView.setVisibility(View.GONE);
            viewHolder.downloadView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the measured height, or 55dp in pixels before any row has been measured.
     */
    public int getItemHeight() {
        return itemHeight == 0 ? DensityUtil.dip2px(55.0F) : itemHeight;
    }

    /**
     * Stored by reference. It affects free marks only on each row's next bind.
     */
    public void setSelectedItem(CommonBean selectedItem) {
        this.selectedItem = selectedItem;
    }

    /**
     * Caches the row's child views once at creation, so each bind avoids repeated findViewById
     * lookups.
     */
    private class AudioListViewHolder extends RecyclerView.ViewHolder {

        public TextView indexView;
        public TextView titleView;
        public DuoImageView downloadButton;
        public TextView progressView;
        public TextView subtitleView;
        public ImageView playingIcon;
        public TextView playCountView;
        public ImageView vipMarkView;
        public ImageView shareView;
        public View containerView;
        public View downloadView;
        public ImageView freeView;
        public ImageView buyView;


        public AudioListViewHolder(@NonNull View itemView) {
            super(itemView);
            indexView = itemView.findViewById(R.id.item_index);
            titleView = itemView.findViewById(R.id.item_title);
            downloadButton = itemView.findViewById(R.id.download_btn);
            progressView = itemView.findViewById(R.id.item_dl_progress);
            subtitleView = itemView.findViewById(R.id.item_subtitle);
            playingIcon = itemView.findViewById(R.id.icon_playing);
            playCountView = itemView.findViewById(R.id.tv_item_playcnt);
            vipMarkView = itemView.findViewById(R.id.item_vip_mark);
            shareView = itemView.findViewById(R.id.iv_share);
            containerView = itemView.findViewById(R.id.v_container);
            downloadView = itemView.findViewById(R.id.v_download);
            buyView = itemView.findViewById(R.id.iv_buy_single);
            freeView = itemView.findViewById(R.id.iv_free);
        }
    }
}
