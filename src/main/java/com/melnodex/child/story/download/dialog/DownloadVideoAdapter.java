/*
 * Fills the download dialog's grid, one cell per video, with title, cover, paid-content tags and a
 * download-state badge. The badge comes from the local history record for the video's resource id,
 * so a cell shows new state only after the dialog calls a notify method on the adapter. The bean
 * passed in at construction is the collection being browsed, and is handed to the tag binding for
 * every cell.
 */
package com.melnodex.child.story.download.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.buy.BuyHelper;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.collect.CollectRecordV2;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.AdapterIds;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.view.tag.TagView;

public class DownloadVideoAdapter extends AdapterIds<DownloadVideoAdapter.ViewHolder, CommonBean> {

    /**
     * Returns 0 when there is no matching history record, which callers treat as "no badge"; a
     * record counts only if its type equals the id looked up, otherwise 0 is returned too. A rank
     * of 1 gives the finished icon and any other rank gives the in-progress icon.
     */
    public static int getDownloadStateIcon(int id) {
        CollectRecordV2 cc = ContentManager.getInstance().getHisDataHelper().findByRid(id);
        if (cc == null || cc.getType() != id) {
            return 0;
        }
        int resrc;
        // state 1: download finished
        if (cc.getRank() == 1){
            resrc = R.drawable.ic_state_download;
        }else {
            resrc = R.drawable.ic_state_downloading;
        }
        return resrc;
    }

    /**
     * The collection the dialog was opened for, used only as context when binding tags.
     */
    CommonBean currentBean;

    public DownloadVideoAdapter(Context context,CommonBean currentBean) {
        super(context);
        this.currentBean = currentBean;
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Registers the click for this position so the dialog's item listener receives the adapter
        // position.
        setItemClick(holder.itemView,position);
        CommonBean bean = getItem(position);
        holder.titleView.setText(bean.title);
        ImageDisplayManager.getInstance().display(holder.coverView,bean.image, ImageDisplayManager.createOptions(R.drawable.default_story, 4));
        int iconResId = getDownloadStateIcon(bean.resourceId);
        // Any positive drawable id means a download record exists; INVISIBLE rather than GONE
        // keeps the cell layout the same size with or without the badge.
        if (iconResId>0){
            holder.shadeView.setVisibility(View.VISIBLE);
            holder.stateView.setVisibility(View.VISIBLE);
            holder.stateView.setImageResource(iconResId);
        }else {
            holder.shadeView.setVisibility(View.INVISIBLE);
            holder.stateView.setVisibility(View.INVISIBLE);
        }
        BuyHelper.bindTags(currentBean,bean,holder.tagView);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.rv_dialog_download_video, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView coverView;
        public ImageView stateView;
        public View shadeView;
        public TagView tagView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.mine_item_title);
            coverView = itemView.findViewById(R.id.mine_item_img);
            stateView = itemView.findViewById(R.id.iv_state);
            shadeView = itemView.findViewById(R.id.v_shade);
            tagView = itemView.findViewById(R.id.v_tag);
        }
    }
}
