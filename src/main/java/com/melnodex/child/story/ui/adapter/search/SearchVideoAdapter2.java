/*
 * Binds CommonBean search results into item_search_result_video rows. Each row gets a VIP tag when
 * vipLevel is positive, the title, a cover image whose left margin depends on position, and a
 * child-click registration on the container.
 */
package com.melnodex.child.story.ui.adapter.search;

import android.view.View;
import android.widget.ImageView;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.view.tag.TagType;
import com.melnodex.child.story.ui.view.tag.TagView;
import com.melnodex.child.story.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchVideoAdapter2 extends BaseQuickAdapter<CommonBean, BaseViewHolder> {


    public SearchVideoAdapter2(@Nullable List<CommonBean> data) {
        super(R.layout.item_search_result_video, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, CommonBean item) {
        TagView tagView = helper.getView(R.id.v_tag);

        // The VIP tag is shown for VIP items and hidden otherwise, so a recycled view
        // does not keep the tag from an earlier VIP item.
        if (tagView != null && item.vipLevel > 0) {
            List<TagType> tagTypeList = new ArrayList<>();
            tagTypeList.add(TagType.VIP);
            tagView.setTags(tagTypeList);
            tagView.setVisibility(View.VISIBLE);
        } else if (tagView != null) {
            tagView.setVisibility(View.GONE);
        }


        helper.setText(R.id.tv_title, item.title);

        ImageView iv = helper.getView(R.id.iv_cover);

        ImageDisplayManager.getInstance().displayImage(iv, item.coverUrl, ImageDisplayManager.createOptions(R.drawable.default_story, 5));

        // This is the raw layout position, which includes any header rows.
        int pos = helper.getLayoutPosition();

        // The cast requires the cover's parent to be a ConstraintLayout, and any other parent
        // would throw ClassCastException.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) iv.getLayoutParams();

        // Positions 0 and 1 get a 15dp left margin and every later row gets 0dp, with a 13dp top
        // and 9dp right margin in both cases. Only the first two cells are therefore inset from
        // the left edge.
        if (pos == 0 || pos == 1) {
            params.setMargins(DensityUtil.dip2px(15f), DensityUtil.dip2px(13f), DensityUtil.dip2px(9f), 0);
        } else {
            params.setMargins(DensityUtil.dip2px(0f), DensityUtil.dip2px(13f), DensityUtil.dip2px(9f), 0);
        }
        // Setting the params again makes the view apply the changed margins.
        iv.setLayoutParams(params);

        helper.addOnClickListener(R.id.v_container);
    }
}
