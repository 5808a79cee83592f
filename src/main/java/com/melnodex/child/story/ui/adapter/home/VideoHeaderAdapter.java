/*
 * Draws video category header cells, each a see-more cell, a fold-back cell or a regular item with
 * cover and vip and pay badges. The first two follow CommHeaderAdapter's count rules: the more
 * cell only while collapsed and over the limit, the fold-back cell at the extra position added
 * when expanded.
 */
package com.melnodex.child.story.ui.adapter.home;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.R;
import com.melnodex.child.story.buy.BuyHelper;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.ui.widget.DuoImageView;

import com.melnodex.base.utils.StringUtils;

import java.util.List;

public class VideoHeaderAdapter extends CommHeaderAdapter
{

    public VideoHeaderAdapter(CommonBean bean)
    {
        super(R.layout.category_header_item_v2,
                null,
                bean);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonBean item)
    {
        // Both badges are hidden first so a recycled cell never keeps a badge from an earlier
        // item; only regular items turn them back on.
        helper.setVisible(R.id.iv_vip, false);
        helper.setVisible(R.id.iv_pay, false);
        helper.addOnClickListener(R.id.root_layout);

        List<CommonBean> data = this.getData();

        int pos = helper.getLayoutPosition();

        if (data == null || data.size() == 0)
        {
            return;
        }

        if (this.collapsed && pos == this.maxVisibleCount - 1 && data.size() > maxVisibleCount)
        {
            helper.setText(R.id.category_title, "更多...");
            helper.setImageResource(R.id.item_iv, R.drawable.icon_category_more);
        }
        else if (!this.collapsed && pos == data.size())
        {
            helper.setText(R.id.category_title, "收起");

            View view = helper.getView(R.id.item_iv);

            // A DuoImageView is given its status image by name; any other view gets the fixed
            // unfold drawable.
            if (view instanceof DuoImageView)
            {
                ((DuoImageView) view).setStatusImage("icon_category_unfold");
            }
            else
            {
                helper.setImageResource(R.id.item_iv, R.drawable.icon_category_unfold_normal);
            }
        }
        else
        {
            // A non-empty shareUrl is shown as the label in place of title.
            helper.setText(R.id.category_title, TextUtils.isEmpty(item.shareUrl) ? item.title : item.shareUrl);

            if (!StringUtils.isEmpty(item.extraTagTwo))
            {
                ImageView cover = (ImageView) helper.getView(R.id.item_iv);
                ImageDisplayManager.getInstance().display(cover, item.extraTagTwo, ImageDisplayManager.createOptions(R.drawable.default_category_item, 0));
            }
            else
            {
                helper.setImageResource(R.id.item_iv, R.drawable.default_category_item);
            }

            // Each badge is shown only when BuyHelper reports VISIBLE for it; any other value
            // hides it.
            int visibleBuy = BuyHelper.getBuyTagVisibility(item);
            int visibleVip = BuyHelper.getAlbumTagVisibility(item);

            helper.setVisible(R.id.iv_vip, visibleVip == View.VISIBLE);
            helper.setVisible(R.id.iv_pay, visibleBuy == View.VISIBLE);
        }
    }
}
