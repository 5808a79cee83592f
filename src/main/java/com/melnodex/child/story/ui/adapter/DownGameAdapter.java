/*
 * Lists BuyListBean.Data entries in item_down_game rows as a rounded avatar, a name and an
 * optional album line. A footer row reveals a no-more-data view once setHasMore(false) is set.
 * Each data row routes taps through setItemClick with its position.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.gson.BuyListBean;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;

public class DownGameAdapter extends BaseRecyclerAdapter<BuyListBean.Data> {
    private boolean hasMore = true;

    /**
     * Only stores the flag. The footer picks it up the next time it is bound.
     */
    public void setHasMore(boolean hasMore){
        this.hasMore = hasMore;
    }

    public DownGameAdapter(Context context){
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(LayoutInflater inflater, ViewGroup viewGroup, int i) {
        final View convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_down_game, viewGroup, false);
        return new DownGameViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // the footer is the bottom "no more data" row
        if(getItemViewType(position)==FOOTER_TYPE){
            if(!hasMore){
                View noMoreView = holder.itemView.findViewById(R.id.v_no_more_data);
                noMoreView.setVisibility(View.VISIBLE);
            }
            return;
        }
        BuyListBean.Data bean = getItem(position);
        // A null bean skips binding, so the row keeps whatever it showed before.
        if(bean == null)
            return;
        setItemClick(holder.itemView, position);
        DownGameViewHolder viewHolder = (DownGameViewHolder) holder;
        // Loads the picture with rounded corners and default_picture as the placeholder image.
        ImageDisplayManager.getInstance().display(viewHolder.avatarView,
               bean.getPic(), ImageDisplayManager.createRoundedOptions(R.drawable.default_picture));
        viewHolder.titleView.setText(bean.getName());
        // TextUtils.isEmpty is true for null or "". The album line is hidden in that case and
        // shown otherwise, so a recycled row never keeps an older album.
        if (TextUtils.isEmpty(bean.getAlbum())) {
            viewHolder.albumView.setVisibility(View.GONE);
        } else {
            viewHolder.albumView.setVisibility(View.VISIBLE);
            viewHolder.albumView.setText(bean.getAlbum());
        }
    }

    /**
     * Holds avatar, title and album views found once when the row is created.
     */
    class DownGameViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;
        public TextView titleView;
        public TextView albumView;

        public DownGameViewHolder(View itemView){
            super(itemView);
            avatarView = itemView.findViewById(R.id.item_avater);
            titleView = itemView.findViewById(R.id.item_title);
            albumView = itemView.findViewById(R.id.item_album);
        }
    }
}
