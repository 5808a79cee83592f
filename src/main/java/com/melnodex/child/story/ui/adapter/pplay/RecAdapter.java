/*
 * Binds CommonBean entries into item_video_home cells, filling in the cover image, title,
 * episode-count label and tags. v_video_container is registered as a child click for the host.
 */
package com.melnodex.child.story.ui.adapter.pplay;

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
    protected void convert(BaseViewHolder helper, CommonBean bean) {
        final View itemView = helper.itemView;
        int pos = helper.getLayoutPosition();
        // Even layout positions get 5dp left and 15dp right padding, and odd positions the
        // reverse: position 0 gets 5/15 and position 1 gets 15/5. Layout position counts any
        // header rows, so adding a header swaps the sides.
        if (pos % 2 == 0) {
            itemView.setPadding(DensityUtil.dip2px(5.0F), DensityUtil.dip2px(10.0F), DensityUtil.dip2px(15.0F), DensityUtil.dip2px(10.0F));
        } else {
            itemView.setPadding(DensityUtil.dip2px(15.0F), DensityUtil.dip2px(10.0F), DensityUtil.dip2px(5.0F), DensityUtil.dip2px(10.0F));
        }

        helper.addOnClickListener(R.id.v_video_container);
        // The prefix depends on isFree; for example, a free bean with childCount 12 gives 共12集.
        String childInfo = (bean.isFree ? "共" : "更新至") + bean.childCount + "集";
        helper.setText(R.id.item_title, bean.title)
                .setText(R.id.tv_score, childInfo);
        // tv_score is made visible again on every bind, so a recycled view never keeps it hidden.
        helper.setVisible(R.id.tv_score, true);

        ImageView imageView = (ImageView) helper.getView(R.id.item_cover);
        ImageDisplayManager.getInstance().displayImage(imageView, bean.image,
                ImageDisplayManager.createOptions(R.drawable.default_story, 4));
        TagView tagView = (TagView) helper.getView(R.id.v_tag);
        TagBinder.applyTags(tagView, bean.tags, bean);
    }
}
