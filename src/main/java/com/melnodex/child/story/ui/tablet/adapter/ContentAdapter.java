/*
 * Feeds a RecyclerView from a shared DuoList, placing the header, if any, at position 0 and
 * shifting every data index by one. Paging is driven from binding: binding the last data row
 * raises a loading flag and calls onLoadMore. The flag stays up until the owner calls
 * loadComplete, so scrolling back and forth over the last row does not fire again. setNoMore stops
 * further requests entirely. Rows are plain padded TextViews showing each item's title.
 */
package com.melnodex.child.story.ui.tablet.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;

/**
 * The content list of a tablet page, with an optional header row. Item type 2 shows story and
 * song rows, 3 cartoon rows. When the last row is shown and more pages exist, the listener is
 * asked for the next page once, until loadComplete.
 */
public class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.Holder> {
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onLoadMore();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View v) {
            super(v);
        }
    }

    /**
     * Type 0 is reserved for the header, so the item type passed in must differ from it.
     */
    private static final int TYPE_HEADER = 0;

    private final DuoList<CommonBean> data;
    private final Context context;
    private int itemType;
    private View headerView;
    private boolean noMore;
    private boolean loading;
    private OnItemClickListener listener;

    public ContentAdapter(DuoList<CommonBean> data, Context context, int itemType) {
        this.data = data;
        this.context = context;
        this.itemType = itemType;
    }

    public void addHeaderView(View header) {
        headerView = header;
        // Adding a header changes the count and shifts every position, so all rows are redrawn.
        notifyDataSetChanged();
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
        notifyDataSetChanged();
    }

    public void setNoMore(boolean noMore) {
        // Read only when the last row is next bound; it does not cancel a request already sent.
        this.noMore = noMore;
    }

    public void loadComplete() {
        loading = false;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private int headerCount() {
        return headerView == null ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With a header, position 0 is TYPE_HEADER and positions 1 to n use itemType.
        return position < headerCount() ? TYPE_HEADER : itemType;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The same header view instance backs the single header row.
            return new Holder(headerView);
        }
        TextView tv = new TextView(context);
        tv.setPadding(24, 24, 24, 24);
        return new Holder(tv);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        if (position < headerCount()) {
            return;
        }
        // With a header, adapter position 3 shows data index 2.
        final int index = position - headerCount();
        ((TextView) holder.itemView).setText(data.get(index).title);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time, not bind time, so a moved row still
                    // reports its current index. NO_POSITION gives an index below 0.
                    listener.onItemClick(holder.getAdapterPosition() - headerCount());
                }
            }
        });
        // With 20 items, binding index 19 fires once; binding it again while loading is still true
        // does nothing.
        if (index == data.size() - 1 && !noMore && !loading && listener != null) {
            loading = true;
            listener.onLoadMore();
        }
    }

    @Override
    public int getItemCount() {
        return data.size() + headerCount();
    }
}
