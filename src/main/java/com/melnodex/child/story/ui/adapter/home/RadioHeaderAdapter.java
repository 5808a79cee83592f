/*
 * Draws radio station cells in a four-column header, placing each cover by column and animating
 * the play icon of the current station while it plays. The idle flag, read from MainPlayController
 * at construction and changed through setIdle, gates that animation for every cell. Taps start
 * PlayActivity in radio mode through handleClick instead of the base fragment navigation.
 */
package com.melnodex.child.story.ui.adapter.home;

import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.PlayListManager;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.util.DensityUtil;

public class RadioHeaderAdapter extends CommHeaderAdapter
{
    private boolean idle = true;

    public RadioHeaderAdapter(CommonBean bean)
    {
        super(R.layout.item_rec_radio_header,
                null,
                bean);

        idle = !MainPlayController.getInstance().isPlaying();
    }

    /**
     * Marks the bean with the nav frame path and rootId, 0 without a parent bean, before starting
     * playback; returning true keeps the base class from also opening a fragment.
     */
    @Override
    protected boolean handleClick(CommonBean bean)
    {
        final int rootId;

        if (this.parentBean == null)
        {
            rootId = 0;
        }
        else
        {
            rootId = parentBean.rootId;
        }

        bean.framePath = "nav";
        bean.rootId = rootId;

        PlayActivity.startRadio(mContext, bean, "nav", rootId);

        return true;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, CommonBean item)
    {
        int position = helper.getLayoutPosition();

        helper.addOnClickListener(R.id.root_layout);

        helper.setText(R.id.category_title, item.title);
        ImageView miv = helper.getView(R.id.item_iv);
        ImageDisplayManager.getInstance().display(miv, item.image, ImageDisplayManager.createOptions(R.drawable.default_round_user_avatar, 0));
        ConstraintLayout.LayoutParams params =
                (ConstraintLayout.LayoutParams) (helper.getView(R.id.item_iv).getLayoutParams());

        // The margin is reset first because a recycled view may still carry the 8dp margin of the
        // fourth column.
        params.rightMargin = 0;

        // The column is position modulo 4, so position 6 lands in column 2 with a bias of 0.6 and
        // position 7 in the last column, pushed fully right.
        switch (position % 4)
        {
            case 0:
                params.horizontalBias = 0.0f;
                break;
            case 1:
                params.horizontalBias = 0.3f;
                break;
            case 2:
                params.horizontalBias = 0.6f;
                break;
            case 3:
                params.rightMargin = DensityUtil.dip2px(8.0f);
                params.horizontalBias = 1.0f;
                break;
        }

        ImageView play = (ImageView) helper.getView(R.id.iv_play);

        // A cell animates only when its station is the current one in PlayListManager and the
        // adapter is not idle.
        boolean playing = PlayListManager.isCurBean(item.resourceId) && !idle;

        if (playing)
        {
            // An AnimationDrawable already in place is left running, so rebinding a playing cell
            // does not restart its animation.
            if (play.getDrawable() != null && play.getDrawable() instanceof AnimationDrawable)
            {
            }
            else
            {
                play.setImageDrawable(mContext.getResources().getDrawable(R.drawable.anim_radio_playing));
                AnimationDrawable drawable = (AnimationDrawable) play.getDrawable();
                drawable.start();
            }
        }
        else
        {
            // Any running animation is stopped before the static icon replaces it.
            if (play.getDrawable() != null && play.getDrawable() instanceof AnimationDrawable)
            {
                AnimationDrawable drawable = (AnimationDrawable) play.getDrawable();
                drawable.stop();
            }

            play.setImageResource(R.drawable.ic_radio_play_pause);
        }
    }

    /**
     * Rebinds all cells, since the idle flag changes the icon of whichever cell holds the current
     * station.
     */
    public void setIdle(boolean idle)
    {
        this.idle = idle;

        notifyDataSetChanged();
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position)
    {
        super.onItemChildClick(adapter, view, position);

    }
}
