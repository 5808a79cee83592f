/*
 * Shows downloaded collections as rows with a cover, title, item count and tags, plus a selection
 * icon in edit mode. Rows with a negative resourceId get a built-in cover chosen by the id. Other
 * rows load their cover image with the audio icon as a fallback. Selection-only refreshes arrive
 * through updateSelectState by way of the base class payload path.
 */
package com.melnodex.child.story.ui.adapter.down;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.BeanItem;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.view.tag.TagBinder;
import com.melnodex.child.story.ui.view.tag.TagView;

public class DownCollAdapter extends CacheBaseAdapter<DownCollAdapter.CollViewHolder> {
    public DownCollAdapter(Context context) {
        super(context);
    }

    private void bindTags(CommonBean data, CollViewHolder holder) {
        TagBinder.applyTags(holder.tagView, data.tags, data);
    }
    @Override
    public void onBindViewHolder(@NonNull CollViewHolder holder, int position) {
        BeanItem item = getItem(position);
        CommonBean cate = item.getBean();
        updateSelectState(holder, position);
        holder.titleView.setText(cate.title);
        // The count text is a format string resource filled with the collection's childCount.
        holder.countView.setText(String.format(context.getString(R.string.down_audio_audio_counts), cate.childCount));
        // negative ids are local folders that use built-in covers
        if (cate.resourceId < 0) {
            // Any other negative id, such as -1, keeps this generic audio cover; only -2 and -3
            // map to their own images.
            int defRes = R.drawable.ic_down_audio;
            if (cate.resourceId == -2) {
                defRes = R.drawable.ic_default_down_storys;
            } else if (cate.resourceId == -3) {
                defRes = R.drawable.ic_default_down_musics;
            }
            holder.coverView.setImageResource(defRes);
        } else {
            // Ids of zero or more load the remote image from cate.image, with ic_down_audio as the
            // placeholder.
            ImageDisplayManager.getInstance().display(holder.coverView, cate.image,
                    ImageDisplayManager.createOptions(R.drawable.ic_down_audio, 2));
        }
        setItemClick(holder.itemView, position);
        bindTags(cate, holder);
    }

    @NonNull
    @Override
    public CollViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_audio_down_coll, parent, false);
        return new CollViewHolder(itemView);
    }

    /**
     * In edit mode the icon shows checked or unchecked from item.selected; outside edit mode it is
     * GONE, so it takes no space in the row.
     */
    @Override
    protected void updateSelectState(CollViewHolder holder, int position) {
        BeanItem item = getItem(position);
        if (editMode) {
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.playIcon.setImageResource(item.selected ? R.drawable.ic_edit_choosed : R.drawable.ic_edit_unchoosed);
            return;
        }
        holder.playIcon.setVisibility(View.GONE);

    }

    /**
     * Child views of one collection row, found once when the row is inflated.
     */
    class CollViewHolder extends RecyclerView.ViewHolder {
        public ImageView playIcon;
        public ImageView coverView;
        public TextView titleView;
        public TextView countView;
        public TagView tagView;

        public CollViewHolder(View itemView) {
            super(itemView);
            playIcon = itemView.findViewById(R.id.iv_play);
            coverView = itemView.findViewById(R.id.iv_cover);
            titleView = itemView.findViewById(R.id.tv_title);
            countView = itemView.findViewById(R.id.tv_nums);
            tagView = itemView.findViewById(R.id.v_tag);
        }
    }
}
