/*
 * Binds video search results into item_search_result_video cards, each with a title, a cover image
 * loaded with a placeholder, and a container click. It also sets the cover's margins so the first
 * two layout positions get a wider left margin than the rest.
 */
package com.melnodex.child.story.ui.adapter.search;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.util.DensityUtil;

import java.util.List;

/**
 * 视频搜索
 */
public class SearchVideoAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {

    public SearchVideoAdapter(@Nullable List<CommonBean> data) {
        super(R.layout.item_search_result_video, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, CommonBean item) {

        helper.setText(R.id.tv_title, item.title);
        ImageView imageView = (ImageView) helper.getView(R.id.iv_cover);
        ImageDisplayManager.getInstance().display(
                imageView, item.image, ImageDisplayManager.createOptions(R.drawable.default_story, 5)
        );

        int position = helper.getLayoutPosition();
        ConstraintLayout.LayoutParams clp = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        // Positions 0 and 1 are the first two layout positions, counting any header views, and get
        // a 15dp left margin. All other positions get 0, so position 2 starts flush left. The 13dp
        // top, 9dp right and 0 bottom margins are the same for every card.
        if (position == 0 || position == 1) {
            clp.setMargins(
                    DensityUtil.dip2px(15.0F),
                    DensityUtil.dip2px(13.0F),
                    DensityUtil.dip2px(9.0F), 0);
        } else {
            clp.setMargins(
                    DensityUtil.dip2px(0.0F),
                    DensityUtil.dip2px(13.0F),
                    DensityUtil.dip2px(9.0F), 0);
        }
        // Setting the params back makes the new margins take effect. Because holders are recycled,
        // both branches set all four margins, so no value is left over from an earlier position.
        imageView.setLayoutParams(clp);

        helper.addOnClickListener(R.id.v_container);
    }

}
