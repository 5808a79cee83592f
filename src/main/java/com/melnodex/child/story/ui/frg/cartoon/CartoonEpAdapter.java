/*
 * Renders a horizontal strip of episode entries in fixed-size cells, highlights the selected cell,
 * and shows a built-in icon in the first cell instead of that item's picture. Cell size is
 * computed once in the constructor from AppConfig.WIDTH. setSelectedPosition moves the highlight
 * by rebinding every cell.
 */
package com.melnodex.child.story.ui.frg.cartoon;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import android.support.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.gson.EpListBean;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.util.DensityUtil;

public class CartoonEpAdapter extends BaseQuickAdapter<EpListBean.Data, BaseViewHolder> {

    private int itemWidth;
    private int itemHeight;

    private int selectedPosition = 0;

    public CartoonEpAdapter() {
        super(R.layout.item_cartoon_ep);

        // AppConfig.WIDTH minus 65dp is split into 5.3 cells, and the height keeps a 54:46
        // width-to-height ratio. For example, 885px of remaining width gives cells 166px wide and
        // 141px high.
        double v = AppConfig.WIDTH - DensityUtil.dip2px(65f);
        itemWidth = (int) (v / 5.3);

        itemHeight = (int) (46f * itemWidth / 54);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, EpListBean.Data item) {
        helper.setText(R.id.tv_cate, item.getName());

        int pos = helper.getLayoutPosition();

        View view = helper.getView(R.id.v_bg);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.width = itemWidth;
        params.height = itemHeight;
        // The first cell gets a 15dp left margin and the last cell a 15dp right margin, while
        // inner edges get 5dp.
        params.leftMargin = DensityUtil.dip2px(pos == 0 ? 15f : 5f);
        params.rightMargin = DensityUtil.dip2px(pos == getItemCount() - 1 ? 15f : 5f);
        view.setLayoutParams(params);

        view.setBackgroundResource(selectedPosition == pos ? R.drawable.bg_ep_item_choosed : R.drawable.bg_ep_item);

        helper.setTextColor(R.id.tv_cate, selectedPosition == pos ? 0xFFFFFFFF : Color.parseColor("#717882"));


        // Position 0 always shows the ic_ep_all drawable rather than loading getCdnpic.
        if (pos > 0) {
            ImageView ivIcon = helper.getView(R.id.iv_icon);
            ImageDisplayManager.getInstance().displayDefault(ivIcon, item.getCdnpic());
        } else {
            helper.setImageResource(R.id.iv_icon, R.drawable.ic_ep_all);
        }
    }


    public void setSelectedPosition(int pos) {
        this.selectedPosition = pos;
        notifyDataSetChanged();
    }
}
