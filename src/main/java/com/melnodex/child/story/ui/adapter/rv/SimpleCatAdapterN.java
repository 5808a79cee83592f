/*
 * Binds CommonBean entries into simple category rows showing a 1-based index, the title and a
 * favourite icon, and forwards clicks on fav_btn and v_container.
 */
package com.melnodex.child.story.ui.adapter.rv;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;

import java.util.List;

public class SimpleCatAdapterN extends BaseQuickAdapter<CommonBean, BaseViewHolder> {
    public SimpleCatAdapterN(@Nullable List<CommonBean> data) {
        super(R.layout.item_simple_category, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, CommonBean bean) {
        int position = helper.getLayoutPosition();
        // The index excludes header rows and is followed by two spaces; with one header, layout
        // position 1 shows "1  ".
        helper.setText(R.id.item_index, (position - getHeaderLayoutCount() + 1) + "  ");
        helper.setText(R.id.item_title, bean.title);
        // The icon is the checked one only when isLocal is true.
        helper.setImageResource(R.id.fav_btn, bean.isLocal ? R.drawable.icon_favourite_checked : R.drawable.icon_favourite_normal);
        helper.addOnClickListener(R.id.fav_btn, R.id.v_container);
    }
}
