/*
 * Binds a horizontal strip of episode tiles, each a fixed-size tile showing its name and an icon.
 * The tile at selectedIndex gets the chosen background. Position 0 shows the fixed ic_ep_all icon
 * instead of a loaded picture.
 */
package com.melnodex.child.story.ui.adapter;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.gson.EpListBean;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.util.DensityUtil;

public class CartoonEpAdapter extends BaseQuickAdapter<EpListBean.Data, BaseViewHolder> {

    private int selectedIndex = 0;

    private int itemWidth;

    private int itemHeight;

    public CartoonEpAdapter() {
        super(R.layout.item_cartoon_ep);
        // About 5.3 tiles fit across the screen width minus 65dp, and the height keeps a 46:54
        // ratio. For example, 1080 px with 65dp = 195 px at 3x density gives (1080-195)/5.3 ≈ 166
        // px wide and 166*46/54 ≈ 141 px high.
        itemWidth = (int) ((AppConfig.WIDTH - DensityUtil.dip2px(65.0F)) / 5.3);
        itemHeight = (int) (itemWidth * 46.0F / 54.0F);
    }

    @Override
    protected void convert(@NonNull com.chad.library.adapter.base.BaseViewHolder holder, com.melnodex.child.story.gson.EpListBean.Data item) {
        holder.setText(R.id.tv_cate, item.getName());

        int index = holder.getLayoutPosition();
        View view = holder.getView(R.id.v_bg);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = itemHeight;
        // The first and last tiles get 15dp outer margins; all other sides get 5dp.
        layoutParams.leftMargin = DensityUtil.dip2px(index == 0 ? 15.0F : 5.0F);
        layoutParams.rightMargin = DensityUtil.dip2px(index == getItemCount() - 1 ? 15.0F : 5.0F);
        view.setLayoutParams(layoutParams);
        view.setBackgroundResource(selectedIndex == index ? R.drawable.bg_ep_item_choosed : R.drawable.bg_ep_item);
        if (index <= 0) {
            holder.setImageResource(R.id.iv_icon, R.drawable.ic_ep_all);
        } else {
            ImageDisplayManager.getInstance().displayDefault((ImageView) holder.getView(R.id.iv_icon), item.getCdnpic());
        }
    }

    /**
     * A full refresh makes both the old and the new selected tile redraw their background.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

}
