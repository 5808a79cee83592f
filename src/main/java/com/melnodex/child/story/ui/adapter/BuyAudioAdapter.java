/*
 * Lists BuyListBean.Data entries in item_buy_audio rows, each showing cover, name and a count line
 * built from buytracks and tracks. A footer row reveals a no-more-data view once setHasMore(false)
 * has been called. When fixedSize is false, every bind resizes the cover to the my_video_coll
 * width and height dimensions. Otherwise the layout's own size is kept.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.gson.BuyListBean;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import lib.common.ui.view.ViewFinder;

public class BuyAudioAdapter extends BaseRecyclerAdapter<BuyListBean.Data> {
    private final String className = BuyAudioAdapter.class.getSimpleName();
    private boolean fixedSize;
    /**
     * Starts true, so the footer's no-more view keeps its layout visibility until
     * setHasMore(false).
     */
    private boolean hasMore = true;


    public void setHasMore(boolean hasMore){
        this.hasMore = hasMore;
    }


    public BuyAudioAdapter(Context context,boolean fixedSize){
        super(context);
        this.fixedSize = fixedSize;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(LayoutInflater inflater, ViewGroup viewGroup, int i) {
        final View convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_buy_audio, viewGroup, false);
        return new BuyAudioViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // the footer is the bottom "no more data" row
        if(getItemViewType(position)==FOOTER_TYPE){
            // The no-more view is only ever made visible here and never hidden again by this
            // adapter.
            if(!hasMore){
                View noMoreView = holder.itemView.findViewById(R.id.v_no_more_data);
                noMoreView.setVisibility(View.VISIBLE);
            }
            return;
        }
        BuyListBean.Data bean = getItem(position);
        // A null bean leaves the row as it was, with no click handler attached in this bind.
        if(bean == null)
            return;
        setItemClick(holder.itemView, position);
        BuyAudioViewHolder viewHolder = (BuyAudioViewHolder) holder;
        // Layout params are rewritten on each bind rather than once. The cast requires the cover's
        // parent to be a ConstraintLayout.
        if(!fixedSize){
            ConstraintLayout.LayoutParams lps = (ConstraintLayout.LayoutParams) viewHolder.coverView.getLayoutParams();
            lps.width=(int)context.getResources().getDimension(R.dimen.my_video_coll_width);
            lps.height=(int) context.getResources().getDimension(R.dimen.my_video_coll_height);
            viewHolder.coverView.setLayoutParams(lps);
        }
        ImageDisplayManager.getInstance().display(viewHolder.coverView,
                bean.getPic(), ImageDisplayManager.createRoundedOptions(R.drawable.default_picture));
        viewHolder.titleView.setText(bean.getName());
        // A buytracks of 0 falls back to tracks. With tracks 12, buytracks 0 yields "12" of 12,
        // while buytracks 5 yields 5 of 12. Arguments go to the format string in that order.
        int count = bean.getBuytracks()==0?bean.getTracks():bean.getBuytracks();
        String countStr = String.format(context.getResources().getString(R.string.buy_audios_counts),count ,bean.getTracks());
        viewHolder.countView.setText(countStr);
    }



    /**
     * Looks up cover, title and count views once per inflated row.
     */
    public static class BuyAudioViewHolder extends RecyclerView.ViewHolder {
        protected ImageView coverView;
        protected TextView titleView;
        protected TextView countView;
        public BuyAudioViewHolder(View itemView) {
            super(itemView);
            coverView = ViewFinder.find(itemView, R.id.iv_cover);
            titleView = ViewFinder.find(itemView, R.id.tv_title);
            countView = ViewFinder.find(itemView, R.id.tv_buyed_counts);
        }
    }
}
