package com.melnodex.child.story.ui.adapter;

import android.content.Context;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.viewholder.items.ViewHolderRefs;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.view.tag.TagBinder;

/**
 * Rows of the skill page: an album's cover, title and episode count, and the button that downloads
 * the album or removes its download. The button's tag is the row's position, which the page's
 * click listener reads. The rows are the story rows, bound without a number and with the download
 * state on the button.
 */
public class SkillListAdapter extends StoryListAdapter {

    public SkillListAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindView(ViewHolderRefs refs, CommonBean item, int position) {
        ImageDisplayManager.getInstance().displayDefault(refs.cover, item.image);
        refs.title.setText(item.title);
        // The episode count; childCount 20 shows "共20集".
        refs.count.setText("共" + item.childCount + "集");
        // A downloaded album shows the checked icon, which is the button that removes the
        // download.
        refs.favourite.setImageResource(item.downloaded ? R.drawable.icon_favourite_checked : R.drawable.icon_favourite_normal);
        refs.favourite.setTag(position);
        refs.favourite.setOnClickListener(itemClickListener);
        TagBinder.applyTags(refs.tag, item.tags, item);
    }
}
