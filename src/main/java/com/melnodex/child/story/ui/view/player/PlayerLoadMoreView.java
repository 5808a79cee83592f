package com.melnodex.child.story.ui.view.player;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.melnodex.child.story.R;

/**
 * Footer row of the video lists while more items load. The end row shows the text set by
 * setEmptyText; an empty text leaves the end row blank.
 */
public class PlayerLoadMoreView extends LoadMoreView {
    /**
     * Empty by default, so the end row is blank until a text is set.
     */
    private String emptyText = "";

    public void setEmptyText(String text) {
        // Null is stored as an empty string, so setText never receives null.
        emptyText = text == null ? "" : text;
    }

    @Override
    public void convert(BaseViewHolder holder) {
        // The base class shows the loading, fail or end view for the current state first.
        super.convert(holder);
        // The text is set on every bind, so a changed text appears the next time the footer is
        // bound.
        holder.setText(R.id.tv_load_end, emptyText);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_player_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.v_load_loading;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.v_load_fail;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.v_load_end;
    }
}
