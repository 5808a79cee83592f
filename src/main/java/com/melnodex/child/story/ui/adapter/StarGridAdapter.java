/*
 * Shows audio items as cover-and-title cells of item_gridview_star. A cell gets a marker icon when
 * its resourceId is in an id set supplied by the caller. onBindViewHolder casts every holder to
 * StarViewHolder and hands off to bindItem. bindItem also writes the position back onto the bean
 * and wires the tap through setItemClick.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.VideoUtils;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import lib.common.ui.view.ViewFinder;

import java.util.HashSet;
import java.util.Set;

public class StarGridAdapter extends BaseRecyclerAdapter<CommonBean> {

    /**
     * Replaced whole by setSelectedIds. A null set is read by isSelected as nothing selected.
     */
    private Set<Integer> selectedIds = new HashSet<>();
    private boolean interactive = true;

    public StarGridAdapter(Context context) {
        super(context);
    }

    public static class StarViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public TextView titleView;
        public ImageView hisIcon;

        public StarViewHolder(View itemView) {
            super(itemView);
            coverView = ViewFinder.find(itemView, R.id.iv_cover);
            titleView = ViewFinder.find(itemView, R.id.item_title);
            hisIcon = ViewFinder.find(itemView, R.id.iv_his);
        }
    }

    private void bindItem(StarViewHolder holder, final int position) {
        final CommonBean bean = getItem(position);
        // A null bean hides the cell with INVISIBLE, which keeps its grid slot. A later bind with
        // a real bean makes it visible again.
        if (bean == null) {
            holder.itemView.setVisibility(View.INVISIBLE);
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);
        bean.position = position;
        ImageDisplayManager.getInstance().display(holder.coverView,
                VideoUtils.getUrl(bean), ImageDisplayManager.createOptions(0, 3));
        holder.titleView.setText(bean.title);
        // The position tag lets a click handler recover which cell was tapped.
        holder.itemView.setTag(position);
        setItemClick(holder.itemView, position);

        // The marker is shown or hidden on every bind, so a recycled cell never keeps a stale
        // marker.
        if (isSelected(bean)) {
            holder.hisIcon.setVisibility(View.VISIBLE);
        } else {
            holder.hisIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(LayoutInflater inflater, ViewGroup viewGroup, int i) {
        final View convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_gridview_star, viewGroup, false);
        return new StarViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder is cast to StarViewHolder, which holds because onCreateItemViewHolder
        // builds only that type.
        bindItem((StarViewHolder) holder, position);
    }

    /**
     * Returns false for a null set or null bean. Otherwise it checks the boxed resourceId, e.g. id
     * 7 matches only if 7 is in the set.
     */
    public boolean isSelected(CommonBean info) {
        return selectedIds != null && info != null && selectedIds.contains(info.resourceId);
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    /**
     * Keeps the caller's set by reference, so later changes to it show up on the next bind.
     */
    public void setSelectedIds(Set<Integer> selectedIds) {
        this.selectedIds = selectedIds;
    }

}
