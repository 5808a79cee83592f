/*
 * Reuses the episode cache list binding but draws any pinned item as a fixed tile for caching more
 * episodes, and overrides isEditMode to always return false.
 */
package com.melnodex.child.story.ui.adapter.down;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.BeanItem;

public class CacheMoreAdapter extends EpisodeCacheAdapter {

    public CacheMoreAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
        BeanItem item = getItem(position);
        // A pinned row hides the cover and gets only the click handler, while every other row
        // falls back to the parent's binding.
        if (item.isPinned()) {
            holder.coverImage.setVisibility(View.GONE);
            holder.checkIcon.setImageResource(R.drawable.ic_video_down_more);
            holder.titleText.setText("缓存更多集数");
            setItemClick(holder.itemView, position);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public boolean isEditMode() { return false; }

}
