/*
 * Shows a numbered text list of BeanItem rows, without cover images, in a RecyclerView adapter
 * built on CacheBaseAdapter, using the item_pic_list_coll layout. Each bind writes the title
 * prefixed with its 1-based position, the bean's description, and its play count formatted by
 * FormatUtils. It then refreshes the edit-mode selection mark through updateSelectState and
 * registers the row click through setItemClick.
 */
package com.melnodex.child.story.ui.adapter.collection;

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
import com.melnodex.child.story.data.parser.FormatUtils;
import com.melnodex.child.story.ui.adapter.down.CacheBaseAdapter;

public class PicListCollAdapter extends CacheBaseAdapter<PicListCollAdapter.PicListViewHolder> {

    public PicListCollAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(@NonNull PicListCollAdapter.PicListViewHolder holder, int position) {
        BeanItem item = getItem(position);
        CommonBean bean = item.getBean();
        updateSelectState(holder, position);

        // Numbering comes from the adapter position, so position 0 with title "A" reads "1 A".
        holder.title.setText((position + 1) + " " + item.getTitle());
        // The description is written as is, with no empty check, unlike the subtitle handling in
        // the cover-based collection list.
        holder.subtitle.setText(bean.description);
        holder.playCount.setText(FormatUtils.formatCount(bean.playCount));
        setItemClick(holder.itemView, position);
    }

    @NonNull
    @Override
    public PicListCollAdapter.PicListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_pic_list_coll, parent, false);
        return new PicListCollAdapter.PicListViewHolder(itemView);
    }

    @Override
    protected void updateSelectState(PicListCollAdapter.PicListViewHolder holder, int position) {
        BeanItem item = getItem(position);
        // The selection icon appears only in edit mode, where item.selected picks between the
        // chosen and unchosen drawables.
        if (!editMode) {
            holder.playIcon.setVisibility(View.GONE);
        } else {
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.playIcon.setImageResource(item.selected ? R.drawable.ic_edit_choosed : R.drawable.ic_edit_unchoosed);
        }
    }

    /**
     * Caches the four views of one row; this layout has no cover view.
     */
    class PicListViewHolder extends RecyclerView.ViewHolder {
        public ImageView playIcon;
        public TextView title;
        public TextView subtitle;
        public TextView playCount;

        public PicListViewHolder(@NonNull View itemView) {
            super(itemView);
            playIcon = itemView.findViewById(R.id.iv_play);
            title = itemView.findViewById(R.id.tv_title);
            subtitle = itemView.findViewById(R.id.item_subtitle);
            playCount = itemView.findViewById(R.id.item_playcnt);
        }
    }
}
