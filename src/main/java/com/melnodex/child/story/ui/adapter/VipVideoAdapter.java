/*
 * Binds VIP video cards with a cover, title, episode text and tags, and registers the container
 * for click callbacks; convert only delegates to bindItem.
 */
package com.melnodex.child.story.ui.adapter;

import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.VideoUtils;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.view.tag.TagBinder;
import com.melnodex.child.story.ui.view.tag.TagView;
import com.melnodex.child.story.util.DensityUtil;

public class VipVideoAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {

    public VipVideoAdapter() {
        super(R.layout.item_study_simple_type2);
    }

    private void bindItem(BaseViewHolder helper, CommonBean item) {
        ImageView imageView = helper.getView(R.id.iv_cover);
        ImageDisplayManager.getInstance().display(imageView, VideoUtils.getUrl(item),
                ImageDisplayManager.createOptions(R.drawable.default_story, 5));

        helper.setText(R.id.tv_title, item.title);
        // Finished series show the total as "共N集" and ongoing ones "更新至N集", both using childCount
        // for N.
        helper.setText(R.id.tv_des, (item.isEnd?"共":"更新至")+item.childCount + "集");
        // Every row gets 5dp of left padding, and the last position also gets 30dp at the bottom.
        // getItemCount counts any header and footer rows, so the comparison is against the
        // adapter's full count.
        if (helper.getLayoutPosition() == (getItemCount() - 1)) {
            helper.itemView.setPadding(DensityUtil.dip2px(5.0F),0,0,DensityUtil.dip2px(30.0F));
        } else {
            helper.itemView.setPadding(DensityUtil.dip2px(5.0F),0,0,0);
        }

        //绑定标签
        TagBinder.applyTags((TagView) helper.getView(R.id.v_tag), item.tags, item);
        helper.addOnClickListener(R.id.v_container);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, CommonBean item) {
        bindItem(helper, item);
    }

}
