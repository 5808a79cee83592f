/*
 * Binds recently played items into RecentVideoHolder cells with cover, title and tags. The recent
 * mark shows on the first cell only, and the other mark stays hidden in every cell.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.viewholder.items.RecentVideoHolder;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.view.tag.TagBinder;

/**
 * Grid of recently played videos above the video list. The first cell carries the "recent" mark.
 */
public class RecentAdapter extends HolderAdapter<RecentVideoHolder, CommonBean> {

    public RecentAdapter(Context context) {
        super(context, new RecentVideoHolder());
    }

    @Override
    public void bindView(RecentVideoHolder holder, CommonBean bean, int position) {
        ImageDisplayManager.getInstance().displayDefault(holder.cover, bean.image);
        holder.title.setText(bean.title);
        // Each cell sets the mark explicitly, so a recycled first cell does not leave it showing
        // elsewhere.
        holder.recentMark.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.recMark.setVisibility(View.GONE);
        TagBinder.applyTagsFromBean(holder.tagView, bean);
    }
}
