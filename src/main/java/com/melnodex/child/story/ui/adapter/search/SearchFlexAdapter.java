/*
 * Shows a list of search-word strings, each in an item_search_flex view whose text is the word.
 * BaseRecyclerAdapter supplies each item through getItem and wires the row click through
 * setItemClick, using the row's position.
 */
package com.melnodex.child.story.ui.adapter.search;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.adapter.BaseRecyclerAdapter;

import lib.common.ui.view.ViewFinder;

/**
 * 搜索词列表
 */

public class SearchFlexAdapter extends BaseRecyclerAdapter<String> {
    public SearchFlexAdapter(Context context) {
        super(context);
    }

    private void bindItem(FlexViewHolder viewHolder, int position) {
        viewHolder.titleView.setText(getItem(position));
        setItemClick(viewHolder.itemView, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // Inflates with the parent's context rather than the inflater passed in. The false
        // argument leaves attaching the view to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_flex, parent, false);
        return new FlexViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast relies on onCreateItemViewHolder, which only ever builds a FlexViewHolder.
        bindItem((FlexViewHolder) holder, position);
    }

    public static class FlexViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public FlexViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) ViewFinder.findView(itemView, R.id.tv_title);
        }
    }

}
