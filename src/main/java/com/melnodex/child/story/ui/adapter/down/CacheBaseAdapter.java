/*
 * Common base for the download-screen adapters that hold BeanItem rows and support an edit mode
 * with per-item selection. Toggling a selection posts a PAYLOAD_SELECTED_STATE payload. The
 * payload-aware bind sends that payload to the subclass's updateSelectState instead of doing a
 * full rebind, and sends any other integer payload to onPartialBind.
 */
package com.melnodex.child.story.ui.adapter.down;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.melnodex.child.story.data.BeanItem;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.ui.adapter.AdapterIds;

import java.util.List;

public abstract class CacheBaseAdapter<T extends RecyclerView.ViewHolder> extends AdapterIds<T, BeanItem> {

    public static final int PAYLOAD_SELECTED_STATE = 1;
    protected boolean editMode;

    public CacheBaseAdapter(Context context) {
        super(context);
    }

    @Override
    public FilterableList<BeanItem> getData() {
        return super.getData();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Every row is rebound so each one shows or hides its selection icon for the new mode.
        notifyDataSetChanged();
    }

    /**
     * Flips the selected flag and returns its new value; pass notifyItem false to change several
     * items and refresh them later in one go.
     */
    public boolean toggleItem(final int position, boolean notifyItem) {
        BeanItem beanItem = getItem(position);
        beanItem.selected = !beanItem.selected;
        if (notifyItem) {
            notifyItemChanged(position, PAYLOAD_SELECTED_STATE);
        }
        return beanItem.selected;
    }

    @Override
    public void onBindViewHolder(@NonNull T holder, int position, @NonNull List<Object> payloads) {
        if (payloads != null && payloads.size() > 0) {
            // Only the first payload is read, and it must be an Integer or the cast throws.
            int action = (int) payloads.get(0);
            if (action == PAYLOAD_SELECTED_STATE) {
                updateSelectState(holder, position);
            } else {
                onPartialBind(holder, position, action);
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    /**
     * Empty hook for subclasses that post their own integer payloads; by default such payloads
     * redraw nothing.
     */
    protected void onPartialBind(T holder, int position, int payload) {
    }

    protected abstract void updateSelectState(T holder, int position);

    public int getCount() {
        return (getItemCount());
    }

    public boolean isEditMode() {
        return editMode;
    }
}
