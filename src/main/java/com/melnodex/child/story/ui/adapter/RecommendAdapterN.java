/*
 * Binds recommendation grid cells from CommonBean: the title, the cover image, a formatted play
 * count with an icon, and tag badges; it also registers the container for click callbacks.
 */
package com.melnodex.child.story.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.VideoUtils;
import com.melnodex.child.story.data.parser.FormatUtils;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.view.tag.TagBinder;
import com.melnodex.child.story.ui.view.tag.TagView;
import com.melnodex.child.story.util.DensityUtil;

import java.util.List;

public class RecommendAdapterN extends BaseQuickAdapter<CommonBean, BaseViewHolder> {


    public RecommendAdapterN(@Nullable List<CommonBean> data) {
        super(R.layout.item_gridview_rec, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonBean item) {
        helper.setText(R.id.item_title, item.title);
        ImageView imageView = helper.getView(R.id.iv_cover);
        // The cover URL comes from VideoUtils.getUrl, with ic_audio_rec_default passed to
        // createOptions.
        ImageDisplayManager.getInstance().display(imageView, VideoUtils.getUrl(item),
                ImageDisplayManager.createOptions(R.drawable.ic_audio_rec_default, 5));

        TextView vPlayCount = helper.getView(R.id.tv_play_count);
        vPlayCount.setText(FormatUtils.formatCount(item.playCount));
        // The icon goes to the left of the count with a 2dp gap, converted to pixels because
        // setCompoundDrawablePadding takes pixels.
        vPlayCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_audio_play_count, 0, 0, 0);
        vPlayCount.setCompoundDrawablePadding(DensityUtil.dip2px(2.0F));
        helper.addOnClickListener(R.id.v_container);

        //绑定标签
        TagBinder.applyTags((TagView) helper.getView(R.id.v_tag), item.tags, item);
    }
}
