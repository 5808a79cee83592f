/*
 * Binds recommended study items as cover images of one fixed width, padded by their position in
 * the list, and reports clicks on the cover through BaseQuickAdapter's child click listener.
 */
package com.melnodex.child.story.ui.adapter.down;

import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.util.ListItemHelper;

import java.util.List;

public class UserRecStudyAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {
    private int itemWidth;

    public UserRecStudyAdapter(@Nullable List<CommonBean> data) {
        super(R.layout.item_user_rec_study, data);
        // The width is computed once from AppConfig.WIDTH and truncated to int; for example 1080 /
        // 2.5 gives 432.
        itemWidth = (int) (AppConfig.WIDTH / 2.5);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonBean item) {
        ImageView imageView = helper.getView(R.id.iv_cover);
        // Padding is worked out from this row's layout position and the total item count, with 15
        // and 6 passed through as given.
        ListItemHelper.applyItemPadding(helper.getLayoutPosition(),
                helper.itemView,
                getItemCount(), 15, 6);
        // The cast requires the cover's layout params to be ConstraintLayout params; the width is
        // applied again on every bind, since rows are reused.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.width = itemWidth;
        imageView.setLayoutParams(layoutParams);
        ImageDisplayManager.getInstance().displayDefault(imageView, item.image);
        helper.addOnClickListener(R.id.iv_cover);
    }
}
