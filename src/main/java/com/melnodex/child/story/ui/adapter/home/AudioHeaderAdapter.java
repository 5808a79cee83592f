/*
 * Draws each cell of an audio category header grid, turning the last visible cell into a see-more
 * cell when the data holds more items than maxVisibleCount.
 */
package com.melnodex.child.story.ui.adapter.home;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;

import com.melnodex.base.utils.StringUtils;

import java.util.List;

public class AudioHeaderAdapter extends CommHeaderAdapter
{
    public AudioHeaderAdapter(CommonBean bean)
    {
        super(R.layout.category_header_picture_item,
                null,
                bean);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonBean item)
    {
        List<CommonBean> data = this.getData();

        // The click listener is registered before the empty check, so the cell stays clickable
        // even when nothing is drawn.
        helper.addOnClickListener(R.id.root_layout);

        int pos = helper.getLayoutPosition();

        if (data == null || data.size() == 0)
        {
            return;
        }

        // With maxVisibleCount 8 and 12 items, position 7 shows the more text and icon in place of
        // its own item; this check ignores the collapsed flag.
        if (pos == this.maxVisibleCount - 1 && data.size() > maxVisibleCount)
        {
            helper.setText(R.id.category_title, "查看更多");
            helper.setImageResource(R.id.item_iv, R.drawable.icon_audio_category_more);
        }
        else
        {
            helper.setText(R.id.category_title, item.title);

            // The cover comes from extraTagTwo, falling back to the default image when that is
            // empty.
            if (!StringUtils.isEmpty(item.extraTagTwo))
            {
                ImageView cover = (ImageView) helper.getView(R.id.item_iv);
                ImageDisplayManager.getInstance().display(cover, item.extraTagTwo, ImageDisplayManager.createOptions(R.drawable.default_category_item, 0));
            }
            else
            {
                helper.setImageResource(R.id.item_iv, R.drawable.default_category_item);
            }
        }
    }
}
