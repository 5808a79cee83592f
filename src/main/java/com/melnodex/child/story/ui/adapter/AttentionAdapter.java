/*
 * Binds a feed with two row types. Type 1 rows show a video cover, sized to the video's own ratio,
 * with a like icon. Type 2 rows show an audio item with an AudioProgressView. Both types then get
 * the avatar, name and relative time set at the end of convert. Partial rebinds go through the
 * payload overload, which either swaps only the like icon or stores a PlaybackState. bindAudioItem
 * reads that stored state again on later full binds, so the progress shown follows the last state
 * posted.
 */
package com.melnodex.child.story.ui.adapter;

import android.support.annotation.NonNull;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.TimeUtils;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.util.ScreenUtil;
import com.melnodex.child.story.ui.widgets.AudioProgressView;
import lib.common.base.log.Logger;

import java.util.List;

public class AttentionAdapter extends BaseMultiItemQuickAdapter<ItemWrapper, BaseViewHolder> {
    private static final String TAG = "AttentionAdapter";


    /**
     * Payload value that, passed with a partial notify for a video row, refreshes only the like
     * icon from the bean's isNew flag.
     */
    public static final int PAYLOAD_PRAISE = 1;

    /**
     * Last PlaybackState received as a payload, shared by all audio rows. A row shows progress
     * only when its layout position equals the state's index.
     */
    private PlaybackState playbackState;

    /**
     * Width-to-height ratio of the cover box below; together with coverWidth and coverHeight it
     * bounds videos that are not wider than tall.
     */
    private float aspectRatio;
    private int coverWidth;
    private int coverHeight;

    public AttentionAdapter() {
        super(null);
        addItemType(1, R.layout.item_attention_video_list);
        addItemType(2, R.layout.item_attention_audio_listn);
        // The box is 65% of screen width by 65% of screen height. For example, a 1080x1920 screen
        // gives 702x1248 and a ratio of about 0.5625.
        coverWidth = (int) (ScreenUtil.getScreenWidth(App.getContext()) * 0.65);
        coverHeight = (int) (ScreenUtil.getScreenHeight(App.getContext()) * 0.65);
        aspectRatio = coverWidth / (float) coverHeight;
    }

    @Override
    protected void convert(@NonNull final BaseViewHolder holder, ItemWrapper item) {
        // The wrapper's item type picks the layout registered in the constructor; any other type
        // binds only the shared views below.
        final CommonBean bean = item.getBean();
        switch (item.getItemType()) {
            case 1:
                // 视频
                bindVideoItem(holder, bean);
                break;
            case 2:
                // 音频
                bindAudioItem(holder, bean);
                break;
        }
        // For both types the avatar URL comes from extraTitle and the time text from extraInfo.
        ImageDisplayManager.getInstance().displayDefault((ImageView) holder.getView(R.id.iv_avatar), bean.extraTitle);

        holder.setText(R.id.tv_name, bean.subtitle);
        holder.setText(R.id.tv_time, TimeUtils.FormatUtils.formatRelativeDate(bean.extraInfo));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind through convert; otherwise only the first
        // payload is read.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            int type = holder.getItemViewType();
            Object payload = payloads.get(0);
            switch (type) {
                case 1:
                    if (payload instanceof Integer && (int) payload == PAYLOAD_PRAISE) {
                        holder.setImageResource(R.id.iv_like,
                                getItem(position).getBean().isNew ? R.drawable.ic_attention_star : R.drawable.ic_attention_unstar);
                    }
                    break;
                case 2:
                    if (payload instanceof PlaybackState) {
                        playbackState = (PlaybackState) payload;
                        // A paused state puts the view in state 2, the same state bindAudioItem
                        // uses for rows that are not playing.
                        if (playbackState.paused) {
                            ((AudioProgressView) holder.getView(R.id.audio_progress_view)).setState(2);
                        } else {
                            ((AudioProgressView) holder.getView(R.id.audio_progress_view)).setProgress(playbackState.position);
                        }

                    }
                    break;

            }
        }


    }

    private void bindVideoItem(BaseViewHolder holder, final CommonBean bean) {
        holder.setText(R.id.tv_des, bean.extraSubLabel);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.getView(R.id.view_outer).getLayoutParams();
        // The bean's sortOrder over extraCount is taken as the video's width-to-height ratio; a
        // value above 1 takes the full-width branch.
        float aspectRatio = bean.sortOrder / (float) bean.extraCount;

        if (aspectRatio > 1) {
            // 宽大于高
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            // The height is the content width divided by the ratio. Before the first layout the
            // item width is 0, so the screen width is used instead. For example, 1080 wide with no
            // padding and a ratio of 1.5 gives a height of 720.
            int width = holder.itemView.getWidth() - holder.itemView.getPaddingLeft() - holder.itemView.getPaddingRight();
            if (holder.itemView.getWidth() <= 0) {
                width = ScreenUtil.getScreenWidth(App.getContext()) - holder.itemView.getPaddingLeft() - holder.itemView.getPaddingRight();
            }
            layoutParams.height = (int) (width / aspectRatio);
            Logger.debug(TAG, "宽大于高的：width " + width + " height " + layoutParams.height);
        } else {
            // 高大于宽

            int width = this.coverWidth;
            int height = this.coverHeight;

            // The video is fitted inside the cover box: if the box ratio is larger, width shrinks,
            // otherwise height shrinks. For example, a 702x1248 box (0.5625) and a ratio of 0.5
            // give a width of 1248*0.5 = 624 and keep the height at 1248.
            if (this.aspectRatio > aspectRatio) {
                // 指定的宽高比大于实际的宽高比，需要调整宽度
                width = (int) (height * aspectRatio);
            } else {
                // 否则调整高度
                height = (int) (width / aspectRatio);
            }

            layoutParams.width = width;
            layoutParams.height = height;
        }

        holder.getView(R.id.view_outer).setLayoutParams(layoutParams);

        holder.setVisible(R.id.cover_image, true);
        // Posting defers the image load until after this bind returns, by which time the new
        // layout params of view_outer have been set.
        holder.itemView.post(new Runnable() {
            @Override
            public void run() {
                ImageDisplayManager.getInstance().display(
                        (ImageView) holder.getView(R.id.cover_image),
                        bean.extraNote,
                        ImageDisplayManager.createOptions(0, 0));
            }
        });


        holder.setText(R.id.tv_des, bean.extraSubLabel);
        holder.setImageResource(R.id.iv_like,
                bean.isNew ? R.drawable.ic_attention_star : R.drawable.ic_attention_unstar);

        // These ids go to the adapter's child-click listener, which tells them apart by view id.
        holder.addOnClickListener(R.id.iv_avatar, R.id.cover_image, R.id.tv_name,
                R.id.iv_share, R.id.tv_share,
                R.id.iv_like, R.id.tv_like);
    }


    private void bindAudioItem(BaseViewHolder holder, CommonBean bean) {
        ImageDisplayManager.getInstance().displayDefault((ImageView) holder.getView(R.id.iv_cover), bean.image);

        AudioProgressView audioProgressView = (AudioProgressView) holder.getView(R.id.audio_progress_view);
        // The bean's trackIndex is passed as the duration of the progress view.
        audioProgressView.setDuration(bean.trackIndex);

        // Progress shows only when the stored state is for this row, is not paused and is past 0.
        // Every other case, including no state yet, shows state 2.
        if (playbackState == null || playbackState.index != holder.getLayoutPosition() || playbackState.paused || playbackState.position <= 0) {
            audioProgressView.setState(2);
        } else {
            audioProgressView.setProgress(playbackState.position);
        }
        holder.setText(R.id.tv_audio_name, bean.title);
        holder.addOnClickListener(R.id.v_content);
        holder.addOnClickListener(R.id.iv_avatar, R.id.tv_name);
    }

    /**
     * Playback snapshot sent as a payload: position, paused flag, and the list index it applies
     * to.
     */
    public static class PlaybackState {
        public long position = 0;
        public boolean paused = true;
        public int index;

        public PlaybackState(long position, boolean paused, int index) {
            this.position = position;
            this.paused = paused;
            this.index = index;
        }
    }
}
