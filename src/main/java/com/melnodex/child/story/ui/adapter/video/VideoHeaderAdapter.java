/*
 * Binds a horizontal strip of cover thumbnails with titles, one of which is highlighted as
 * selected. Each cover gets a fixed width so that about 5.3 items span the screen, and the first
 * and last items get extra edge padding. setSelectedPosition only stores the index; the highlight
 * color and background are applied while binding.
 */
package com.melnodex.child.story.ui.adapter.video;

import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.util.DensityUtil;

/**
 * 视频详情
 */

public class VideoHeaderAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {

    public static final int MARGIN_NORMAL = 3;
    public static final int MARGIN_EDGE = 9;

    /**
     * Starts at 0, so the first item is highlighted until told otherwise.
     */
    private int selectedPosition = 0;

    /**
     * Computed once in the constructor as the screen width minus 39dp, divided by 5.3; a width of
     * 1080 px with 39dp at 117 px gives (1080 - 117) / 5.3, truncated to 181 px.
     */
    private int itemWidth;

    public VideoHeaderAdapter() {
        super(R.layout.item_video_header, null);
        //设置每项图片宽度
        itemWidth = (int) ((AppConfig.WIDTH - DensityUtil.dip2px(39)) / 5.3);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonBean item) {
        int pos = helper.getLayoutPosition();

        View container = helper.getView(R.id.v_container);

        //设置父容器间距
        if (pos == 0) {
            // The first item gets 3dp of left padding, and with a single item this branch wins, so
            // no right padding is added.
            container.setPadding(DensityUtil.dip2px(3.0F), 0, 0, 0);
        } else if (pos == getItemCount() - 1) {
            // The last item gets 3dp on the right.
            container.setPadding(0, 0, DensityUtil.dip2px(3.0F), 0);
        } else {
            // Middle items are reset to zero because a recycled holder may carry edge padding.
            container.setPadding(0, 0, 0, 0);
        }

        //设置图片间距
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) helper.getView(R.id.iv_cover)
                .getLayoutParams();
        lp.width = itemWidth;
        if (pos == 0) {
            lp.leftMargin = DensityUtil.dip2px(3.0F);
            lp.rightMargin = DensityUtil.dip2px(3.0F);
        } else if (pos == getData().size() - 1) {
            lp.leftMargin = DensityUtil.dip2px(3.0F);
            lp.rightMargin = DensityUtil.dip2px(3.0F);
        } else {
            lp.leftMargin = DensityUtil.dip2px(3.0F);
            lp.rightMargin = DensityUtil.dip2px(3.0F);
        }
        // Setting the params again makes the new width and margins take effect.
        helper.getView(R.id.iv_cover).setLayoutParams(lp);

        // 封面
        String url = TextUtils.isEmpty(item.categoryPicUrl) ? item.image : item.categoryPicUrl;
        // The cover comes from categoryPicUrl, falling back to image when it is empty; the title
        // below likewise prefers seriesName over title.
        ImageDisplayManager.getInstance().display((ImageView) helper.getView(R.id.iv_cover),
                url, ImageDisplayManager.createOptions(R.drawable.default_round_user_avatar, 0));

        // 标题
        helper.setText(R.id.tv_title, TextUtils.isEmpty(item.seriesName) ? item.title : item.seriesName);
        // 文字颜色
        helper.setTextColor(R.id.tv_title,
                mContext.getResources().getColor(selectedPosition == pos ? R.color.blue_permission : R.color.default_black));
        // 背景色
        helper.setVisible(R.id.v_choosed_bg, selectedPosition == pos);

        helper.addOnClickListener(R.id.v_container);
    }

    public void setSelectedPosition(int position) {
        // Only stores the index, and rows show the new highlight when they are next bound, so
        // callers must notify the adapter for a visible change.
        selectedPosition = position;
    }
}
