/*
 * Renders story rows in a ListView through BaseListAdapter. Row views are reused through
 * HolderView with one shared ViewHolderRefs factory and then filled in bindView. Each row shows a
 * cover, a 1-based numbered title, the favourite state, the episode count and tags.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.viewholder.HolderView;
import com.melnodex.child.story.ui.adapter.viewholder.ItemBinder;
import com.melnodex.child.story.ui.adapter.viewholder.items.ViewHolderRefs;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.view.tag.TagBinder;

import java.util.Locale;

public class StoryListAdapter extends BaseListAdapter<CommonBean> implements ItemBinder<ViewHolderRefs, CommonBean> {

    private ViewHolderRefs holderFactory = new ViewHolderRefs();

    public StoryListAdapter(Context context) {
        super(context);
    }

    /**
     * 绑定每个Item的数据
     *
     * @param holderRefs Item的视图引用，ViewHolder Reference
     * @param data       Item的数据实体，Item Data Model
     */
    @Override
    public void bindView(ViewHolderRefs holderRefs, CommonBean data, int position) {
        data.position = position;
        ImageDisplayManager.getInstance().displayDefault(holderRefs.cover, data.image);
        // Example: position 0 with the title Moon shows "1. Moon".
        holderRefs.title.setText(String.format(Locale.getDefault(), "%d. %s", position + 1, data.title));
        holderRefs.favourite.setImageResource(data.favorite ? R.drawable.icon_favourite_checked : R.drawable.icon_favourite_normal);
        // The row position is stored as the icon's tag so that the single shared itemClickListener
        // can tell which row's favourite was tapped; the listener is whatever setItemClickListener
        // last set.
        holderRefs.favourite.setTag(position);
        holderRefs.favourite.setOnClickListener(itemClickListener);

        holderRefs.count.setText("共" + data.childCount + "集");

        TagBinder.applyTags(holderRefs.tag, data.tags, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView = new HolderView.HolderBuilder<>()
                .withHolder(holderFactory)
                .obtain(context, convertView, parent);
        // With no data, the recycled or newly inflated view is returned unbound.
        if (items == null || items.size() == 0) return holderView.getView();

        CommonBean item = getItem(position);
        item.position = position;
        bindView((ViewHolderRefs) holderView.getHolder(), item, position);
        return holderView.getView();
    }


}
