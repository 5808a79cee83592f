/*
 * Binds each CommonBean into an item_video_home cell, filling the title, an episode-count label,
 * the cover image and tags, and registering the video container for child-click callbacks. Padding
 * alternates by position so that neighbouring cells get mirrored gutters.
 */
package com.melnodex.child.story.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.view.tag.TagBinder;
import com.melnodex.child.story.ui.view.tag.TagView;
import com.melnodex.child.story.util.DensityUtil;

public class RecAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {


    public RecAdapter() {
        super(R.layout.item_video_home);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonBean item) {
        View view = helper.itemView;
        // Even layout positions get 5dp left and 15dp right padding, and odd ones the reverse. The
        // position is the raw layout position, so any header rows count toward the parity.
        if (helper.getLayoutPosition() % 2 == 0) {
            view.setPadding(DensityUtil.dip2px(5f), DensityUtil.dip2px(10f), DensityUtil.dip2px(15f), DensityUtil.dip2px(10f));
        } else {
            view.setPadding(DensityUtil.dip2px(15f), DensityUtil.dip2px(10f), DensityUtil.dip2px(5f), DensityUtil.dip2px(10f));
        }

        helper.addOnClickListener(R.id.v_video_container);

        // The prefix depends on whether the series has ended. For example, isEnd true with
        // childCount 12 yields 共12集, and otherwise 更新至12集.
        String numStr = (item.isEnd ? "共" : "更新至") + item.childCount + "集";


        helper.setText(R.id.item_title, item.title)
                .setText(R.id.tv_score, numStr);

        helper.setVisible(R.id.tv_score, true);

        ImageView ivCover = helper.getView(R.id.item_cover);
        ImageDisplayManager.getInstance().displayImage(ivCover, item.coverUrl, ImageDisplayManager.createOptions(R.drawable.default_story, 4));
        TagView tagView = helper.getView(R.id.v_tag);
        TagBinder.applyTags(tagView, item.tags, item);
    }
}
