/*
 * Lists downloaded games with a numbered title, an album name, tags and a cover image. A leading
 * item whose count is 1 is handled apart: getCount leaves it out of the total, while getItemCount
 * and binding still include it. updateSelectState also refuses a check icon to any item whose
 * count is 1.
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
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.view.tag.TagBinder;
import com.melnodex.child.story.ui.view.tag.TagView;

import java.util.Locale;

public class DownGameAdapter extends CacheBaseAdapter<DownGameAdapter.DownGameViewHolder> {
    public DownGameAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        // Missing or empty data returns zero before get(0) is reached.
        FilterableList<BeanItem> list = getData();
        if (list == null || list.size() == 0)
            return 0;

        // Only the first item's count is read. For example, 6 rows whose first item has count 1
        // give 5, and with any other first count all 6 are counted.
        int count = list.get(0).getCount();

        // a leading item whose count is 1 is left out of the total
        if (count == 1)
            return getItemCount() - 1;
        return getItemCount();
    }

    @Override
    public void onBindViewHolder(@NonNull DownGameViewHolder holder, int position) {
        BeanItem item = getItem(position);

        CommonBean data = item.getBean();

        setItemClick(holder.itemView, position);
        updateSelectState(holder, position);
        // The number is position + 1, so row 0 reads "1. title", even when that row is the leading
        // item left out of getCount.
        holder.titleView.setText(String.format(Locale.getDefault(), "%d. %s", position + 1, data.title));
        holder.albumView.setText(data.album);
        TagBinder.applyTagsFromBean(holder.tagView, data);
        // The cover loads from data.image, with default_picture as its placeholder.
        ImageDisplayManager.getInstance().display(holder.avatarView, data.image,
                ImageDisplayManager.createOptions(R.drawable.default_picture, 5));
    }

    @NonNull
    @Override
    public DownGameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_down_game, parent, false);
        return new DownGameViewHolder(itemView);
    }

    @Override
    protected void updateSelectState(DownGameViewHolder holder, int position) {
        BeanItem item = getItem(position);
        // Any item whose count is 1, not only the first, gets no check icon even in edit mode; its
        // icon is hidden instead.
        if (editMode && item.getCount() != 1) {
            holder.playView.setVisibility(View.VISIBLE);
            holder.playView.setImageResource(item.selected ? R.drawable.ic_edit_choosed : R.drawable.ic_edit_unchoosed);
            return;
        }

        holder.playView.setVisibility(View.GONE);
    }

    /**
     * Child views of one game row, found once when the row is inflated.
     */
    class DownGameViewHolder extends RecyclerView.ViewHolder {
        public ImageView playView;
        public ImageView avatarView;
        public TextView titleView;
        public TextView albumView;
        public TagView tagView;

        public DownGameViewHolder(View itemView) {
            super(itemView);
            playView = itemView.findViewById(R.id.iv_play);
            avatarView = itemView.findViewById(R.id.item_avater);
            titleView = itemView.findViewById(R.id.item_title);
            albumView = itemView.findViewById(R.id.item_album);
            tagView = itemView.findViewById(R.id.v_tag);
        }
    }
}
