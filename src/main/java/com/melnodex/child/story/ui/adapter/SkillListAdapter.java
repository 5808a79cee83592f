package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.viewholder.HolderView;
import com.melnodex.child.story.ui.adapter.viewholder.items.ViewHolderRefs;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.view.tag.TagBinder;

/**
 * Rows of the skill page: an album's cover, title and episode count, and the button that downloads
 * the album or removes its download. The button's tag is the row's position, which the page's
 * click listener reads.
 */
public class SkillListAdapter extends BaseListAdapter<CommonBean> {
    private final ViewHolderRefs holderFactory = new ViewHolderRefs();

    public SkillListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView = new HolderView.HolderBuilder<>()
                .withHolder(holderFactory)
                .obtain(context, convertView, parent);
        if (items == null || items.size() == 0) return holderView.getView();

        CommonBean item = getItem(position);
        ViewHolderRefs refs = (ViewHolderRefs) holderView.getHolder();
        ImageDisplayManager.getInstance().displayDefault(refs.cover, item.image);
        refs.title.setText(item.title);
        refs.count.setText("共" + item.childCount + "集");
        refs.favourite.setImageResource(item.downloaded ? R.drawable.icon_favourite_checked : R.drawable.icon_favourite_normal);
        refs.favourite.setTag(position);
        refs.favourite.setOnClickListener(itemClickListener);
        TagBinder.applyTags(refs.tag, item.tags, item);
        return holderView.getView();
    }
}
