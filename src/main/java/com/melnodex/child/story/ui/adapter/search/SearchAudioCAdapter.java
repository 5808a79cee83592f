/*
 * Binds a list of CommonBean rows into item_simple_category views. Each row shows a numbered
 * index, the title, and a favourite icon chosen from the bean's isLocal flag. Clicks on the icon
 * and on the row container are both registered, so the owning adapter's child-click listener can
 * tell them apart by view id.
 */
package com.melnodex.child.story.ui.adapter.search;

import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;

@Deprecated
public class SearchAudioCAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {

    public SearchAudioCAdapter() {
        super(R.layout.item_simple_category);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, CommonBean item) {

        // The index is the holder's layout position, so it starts at 0 and counts any header views
        // the adapter holds; two spaces are appended after it.
        helper.setText(R.id.item_index, helper.getLayoutPosition() + "  ");
        helper.setText(R.id.item_title, item.title);
        ImageView imageView = helper.getView(R.id.fav_btn);

        imageView.setImageResource(
                item.isLocal ? R.drawable.icon_favourite_checked : R.drawable.icon_favourite_normal
        );

        helper.addOnClickListener(R.id.fav_btn, R.id.v_container);
    }

}
