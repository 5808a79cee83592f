/*
 * Lists items that can be downloaded, each with a cover, a title, tags and an icon showing its
 * download record state. A full bind runs the parent's bind first, skips header and footer rows,
 * and then fills the content row. A PAYLOAD_DOWN_STATE refresh redraws only the state icon,
 * looking up the record again. The bean set through setCommonBean goes to BuyHelper with every
 * item to draw the tags.
 */
package com.melnodex.child.story.ui.adapter.down;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.buy.BuyHelper;
import com.melnodex.child.story.collect.CollectRecordV2;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.data.BeanItem;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.BaseListAdapter2;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.view.tag.TagView;

import java.util.List;

public class DownMoreAdapter extends BaseListAdapter2<BeanItem> {

    /**
     * Payload value that asks onBindViewHolder to refresh only a row's download state icon.
     */
    public static final int PAYLOAD_DOWN_STATE = 11;

    /**
     * Parent bean passed to BuyHelper.bindTags for every row; it is null until setCommonBean is
     * called.
     */
    private CommonBean commonBean;

    public DownMoreAdapter(Context context) {
        super(context);
    }

    /**
     * Looks up the record for this resource id and returns 0 when there is none or its type
     * differs from the id. Otherwise it returns ic_state_download when the rank is 1 and
     * ic_state_downloading for any other rank. Each call does a fresh lookup.
     */
    public static int getDownStateIcon(int resourceId) {
        CollectRecordV2 collectRecord = ContentManager.getInstance().getHisDataHelper().findByRid(resourceId);
        if (collectRecord != null && collectRecord.getType() == resourceId) {
            int icon;
            if (collectRecord.getRank() == 1) {
                icon = R.drawable.ic_state_download;
            } else {
                icon = R.drawable.ic_state_downloading;
            }
            return icon;
        } else {
            return 0;
        }
    }

    private void bindDownState(DownMoreViewHolder viewHolder, CommonBean data) {
        int icon = getDownStateIcon(data.resourceId);
        // Zero means no matching record; the icon becomes INVISIBLE rather than GONE, so the row
        // layout keeps its space.
        if (icon > 0) {
            viewHolder.downStateView.setVisibility(View.VISIBLE);
            viewHolder.downStateView.setImageResource(icon);
        } else {
            viewHolder.downStateView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_down_more, parent, false);
        return new DownMoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payload the full bind runs; a non-empty list is handled here and never reaches
        // the full bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            BeanItem item = getItem(position);
            // A position with no item is skipped, and any payload value other than
            // PAYLOAD_DOWN_STATE redraws nothing.
            if (item == null) return;
            int payload = (int) payloads.get(0);
            if (payload == PAYLOAD_DOWN_STATE) {
                bindDownState((DownMoreViewHolder) holder, item.getBean());
            }
        }
    }

    public void setCommonBean(CommonBean commonBean) {
        this.commonBean = commonBean;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The parent binds first. Header and footer rows then return before any content cast.
        super.onBindViewHolder(holder, position);
        // header and footer rows are not content items
        if (getItemViewType(position) == FOOTER_TYPE
                || getItemViewType(position) == HEADER_TYPE)
            return;

        DownMoreViewHolder viewHolder = (DownMoreViewHolder) holder;
        setItemClick(viewHolder.itemView, position);
        BeanItem item = getItem(position);
        CommonBean data = item.getBean();

        viewHolder.titleView.setText(data.title);
        ImageDisplayManager.getInstance().displayDefault(viewHolder.coverView, data.image);

        bindDownState(viewHolder, data);
        // setBackgroundColor runs after setBackgroundResource, so the final background is the
        // color: a light tint when selected and transparent otherwise.
        viewHolder.itemView.setBackgroundResource(item.selected ? R.color.tablet_main_background_pressed_color : 0);
        viewHolder.itemView.setBackgroundColor(item.selected ? Color.parseColor("#ebf6fe") : Color.TRANSPARENT);
        BuyHelper.bindTags(commonBean, data, viewHolder.tagView);
    }

    /**
     * Child views of one downloadable row, found once when the row is inflated.
     */
    public class DownMoreViewHolder extends RecyclerView.ViewHolder {

        public ImageView playView;
        public ImageView coverView;
        public TextView titleView;
        public ImageView downStateView;
        public TagView tagView;

        public DownMoreViewHolder(View itemView) {
            super(itemView);
            playView = itemView.findViewById(R.id.iv_play);
            coverView = itemView.findViewById(R.id.iv_cover);
            titleView = itemView.findViewById(R.id.tv_title);
            downStateView = itemView.findViewById(R.id.iv_down_state);
            tagView = itemView.findViewById(R.id.v_tag);

        }
    }
}
