/*
 * Shows books with a title and a rounded image, marking as selected the one whose resourceId
 * matches selectedBean. Taps on book_item go to the child-click listener.
 */
package com.melnodex.child.story.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;

import java.util.List;

public class BookAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {

    public CommonBean selectedBean;

    public BookAdapter(int layoutResId, @Nullable List<CommonBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonBean item) {
        helper.addOnClickListener(R.id.book_item).setText(R.id.book_item_title, item.title);
        helper.getView(R.id.book_item).setSelected(
                isSelected(item)
        );
        ImageView itemImg = helper.getView(R.id.book_item_img);
        ImageDisplayManager.getInstance().display(itemImg, item.image, ImageDisplayManager.createOptions(R.drawable.default_picture, 8));
    }

    private boolean isSelected(CommonBean item) {
        if (selectedBean == null || item == null) {
            return false;
        }
        // Books are matched by resourceId, not identity, so a different object for the same book
        // still shows as selected. Null on either side means not selected.
        return selectedBean.resourceId == item.resourceId;
    }

    /**
     * Does not notify the adapter; the caller must refresh rows for the new selection to show.
     */
    public void setSelectedBean(CommonBean selectedBean) {
        this.selectedBean = selectedBean;
    }
}
