/*
 * Shows a list of BeanItem rows, each with a title and a rounded cover loaded from the item's
 * CommonBean image, in a RecyclerView adapter built on CacheBaseAdapter. onCreateViewHolder
 * inflates item_ban_video, and the nested holder looks up its four views once. onBindViewHolder
 * then fills them and calls updateSelectState, which switches each row between a delete icon and a
 * selection mark according to the inherited editMode flag. Both the row and its delete icon report
 * clicks through setItemClick with the row's position.
 */
package com.melnodex.child.story.ui.adapter.ban;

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
import com.melnodex.child.story.ui.adapter.down.CacheBaseAdapter;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;

public class BanVideoAdapter extends CacheBaseAdapter<BanVideoAdapter.BanVideoViewHolder> {

    public BanVideoAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(@NonNull BanVideoAdapter.BanVideoViewHolder holder, int position) {
        BeanItem item = getItem(position);
        CommonBean bean = item.getBean();
        // Icon visibility is reset on every bind because holders are recycled and may still show
        // the other mode's state.
        updateSelectState(holder, position);

        holder.title.setText(item.getTitle());

        ImageDisplayManager
                .getInstance()
                .displayImage(holder.cover, bean.image, ImageDisplayManager.createRoundedOptions(R.drawable.default_picture));
        // The row and the delete icon are registered with the same position, so only the clicked
        // view tells the two apart.
        setItemClick(holder.itemView, position);
        setItemClick(holder.deleteIcon, position);
    }

    @NonNull
    @Override
    public BanVideoAdapter.BanVideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_ban_video, parent, false);
        return new BanVideoViewHolder(itemView);
    }

    @Override
    protected void updateSelectState(BanVideoAdapter.BanVideoViewHolder holder, int position) {
        BeanItem item = getItem(position);
        // Outside edit mode the row offers deletion. In edit mode the delete icon gives way to a
        // checkmark that follows item.selected, so selected=true shows ic_edit_choosed and false
        // shows ic_edit_unchoosed.
        if (!editMode) {
            holder.playIcon.setVisibility(View.GONE);
            holder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.playIcon.setImageResource(item.selected ? R.drawable.ic_edit_choosed : R.drawable.ic_edit_unchoosed);
            holder.deleteIcon.setVisibility(View.GONE);
        }
    }

    class BanVideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView playIcon;
        public ImageView cover;
        public TextView title;
        public ImageView deleteIcon;

        public BanVideoViewHolder(@NonNull View itemView) {
            super(itemView);
            playIcon = itemView.findViewById(R.id.iv_play);
            cover = itemView.findViewById(R.id.iv_cover);
            title = itemView.findViewById(R.id.tv_title);
            deleteIcon = itemView.findViewById(R.id.iv_del_ban);
        }
    }
}
