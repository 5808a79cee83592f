/*
 * Binds playlist rows in a RecyclerView: a 1-based index, the title, a playing indicator and the
 * download state for each CommonBean. Whether a row counts as playing is read from
 * PlayListManager's static state at bind time, and the result is written back into item.playing,
 * so a row changes only when it is rebound. With highlighting on, the row uses a resource colour
 * and a different playing animation.
 */
package com.melnodex.child.story.ui.adapter;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.PlayListManager;

import java.util.List;
import java.util.Locale;

public class PlaylistAdapterRv extends BaseQuickAdapter<CommonBean, BaseViewHolder> {
    private boolean highlightPlaying = false;
    /**
     * Default title colours; the constructor swaps in the playing_audio_color resource only when
     * highlighting is requested.
     */
    private int playingColor = Color.parseColor("#00d3de");
    private int normalColor = Color.parseColor("#3b424c");

    public PlaylistAdapterRv( @Nullable List<CommonBean> data,boolean highLight) {
        super(R.layout.item_list_playlist, data);

        if(highLight){
            highlightPlaying = true;
            playingColor = App.getContext().getResources().getColor(R.color.playing_audio_color);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonBean item) {
        final int pos = helper.getLayoutPosition();

        helper.addOnClickListener(R.id.v_container);
        helper.setText(R.id.item_index, String.format(Locale.getDefault(), "%d", pos + 1));
        AnimationDrawable anim = null;
        ImageView playingIcon = helper.getView(R.id.icon_playing);
        // The drawable is replaced before it is read back, so anim refers to the animation
        // actually shown; with a non-animated drawable, anim stays null and start and stop are
        // skipped.
        if (playingIcon.getDrawable() instanceof AnimationDrawable) {
            if(highlightPlaying)
                playingIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.anim_audio_playing_detail));
            anim = (AnimationDrawable) playingIcon.getDrawable();
        }

        if (PlayListManager.mPlaying && PlayListManager.isPlayingId(item.resourceId)) {
            helper.setVisible(R.id.icon_playing, true);
            helper.setVisible(R.id.item_index, false);
            item.playing = true;
            helper.setTextColor(R.id.item_title, playingColor);
            if (anim != null) {
                anim.start();
            }
        } else {
            helper.setVisible(R.id.icon_playing, false);
            helper.setVisible(R.id.item_index, true);
            item.playing = false;
            helper.setTextColor(R.id.item_title, normalColor);
            if (anim != null)
                anim.stop();
        }

        // Three download states. With no URL, setGone with false hides both views entirely. With
        // state 1 or a percent above 0, the label is shown: state 1 shows a completion text, and
        // percent 40 shows "40%". Otherwise the button is shown and is the only case that
        // registers its click listener.
        if (TextUtils.isEmpty(item.getUrl(false))) {
            helper.setGone(R.id.download_btn, false);
            helper.setGone(R.id.item_dl_progress, false);
        } else if (item.state == 1 || item.percent > 0) {
            helper.setVisible(R.id.download_btn, false);
            helper.setVisible(R.id.item_dl_progress, true);
            if (item.state == 1) {
                helper.setText(R.id.item_dl_progress, "完成");
            } else {
                helper.setText(R.id.item_dl_progress, item.percent + "%");
            }

        } else {
            helper.setVisible(R.id.download_btn, true);
            helper.setVisible(R.id.item_dl_progress, false);
            helper.addOnClickListener(R.id.download_btn);
        }

        helper.setText(R.id.item_title, item.title);
    }
}
