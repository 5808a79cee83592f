/*
 * Binds CommonBean entries into fixed-width cells with 1-based numbered titles. The row at
 * selectedPosition is highlighted with the theme color, a visible playing group and a running
 * frame animation. setSelectedPosition stores the index and rebinds every row, which clears the
 * old highlight and draws the new one.
 */
package com.melnodex.child.story.ui.adapter.pplay;

import android.graphics.drawable.AnimationDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.App;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.view.tag.TagBinder;
import com.melnodex.child.story.ui.view.tag.TagView;
import com.melnodex.child.story.util.DensityUtil;

public class VideoAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {
    /**
     * Starts at -1, which matches no layout position, so no row is highlighted until
     * setSelectedPosition is called.
     */
    private int selectedPosition = -1;
    private int itemWidth;

    public VideoAdapter() {
        super(R.layout.item_pplay_video);
        // AppConfig.WIDTH divided by 2.4 and truncated; a WIDTH of 1080 gives 450.
        itemWidth = (int) (AppConfig.WIDTH / 2.40d);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonBean bean) {
        final int pos = helper.getLayoutPosition();
        // The first cell gets an extra 15dp of leading padding; the width line below widens that
        // cell by the same amount, so its content area stays at itemWidth.
        if (pos == 0) {
            helper.itemView.setPadding(DensityUtil.dip2px(15.0F), 0, DensityUtil.dip2px(9.0F), 0);
        } else {
            helper.itemView.setPadding(0, 0, DensityUtil.dip2px(9.0F), 0);
        }
        ViewGroup.LayoutParams params = helper.itemView.getLayoutParams();
        params.width = itemWidth + (pos == 0 ? DensityUtil.dip2px(15.0F) : 0);
        helper.itemView.setLayoutParams(params);

        helper.addOnClickListener(R.id.v_container)
                .setText(R.id.tv_title, String.format("%d.%s", pos + 1, bean.title));
        ImageView coverView = (ImageView) helper.getView(R.id.iv_cover);
        ImageDisplayManager.getInstance().displayImage(coverView, bean.image, ImageDisplayManager.createOptions(R.drawable.default_story, 4));
        boolean selected = pos == selectedPosition;
        helper.setTextColor(R.id.tv_title, App.getContext().getResources()
                .getColor(selected ? R.color.theme_color : R.color.default_black));

        // setGone shows group_playing when selected is true and hides it (GONE) otherwise.
        helper.setGone(R.id.group_playing, selected);
        ImageView lottieView = helper.getView(R.id.iv_playing);
        // The cast requires iv_playing's drawable to be an AnimationDrawable. Stopping it on
        // unselected rows keeps recycled views from animating.
        AnimationDrawable animationDrawable = (AnimationDrawable) lottieView.getDrawable();
        if (selected) {
            animationDrawable.start();
        } else {
            animationDrawable.stop();
        }

        TagView tagView = helper.getView(R.id.v_tag);
        TagBinder.applyTags(tagView, bean.tags, bean);
    }

    /**
     * notifyDataSetChanged rebinds all rows, because both the old and the new selected rows need a
     * redraw.
     */
    public void setSelectedPosition(int pos) {
        this.selectedPosition = pos;
        notifyDataSetChanged();
    }
}
