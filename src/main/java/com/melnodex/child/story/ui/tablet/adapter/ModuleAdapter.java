/*
 * Shows each module's title as a padded row, painting the selected row white and the others
 * transparent. selectedPosition starts at -1, so no row is highlighted until one is chosen. Taps
 * and setSelectedPosition go through the same method, so a selection made in code notifies the
 * listener just as a tap does. moduleType is stored but not read here.
 */
package com.melnodex.child.story.ui.tablet.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;

/**
 * The module list at the side of a tablet page. One row is selected; choosing a row, by tap or
 * by setSelectedPosition, tells the listener.
 */
public class ModuleAdapter extends RecyclerView.Adapter<ModuleAdapter.Holder> {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView v) {
            super(v);
        }
    }

    private final DuoList<CommonBean> data;
    private final Context context;
    private final String moduleType;
    private int selectedPosition = -1;
    private OnItemClickListener listener;

    public ModuleAdapter(DuoList<CommonBean> data, Context context, String moduleType) {
        this.data = data;
        this.context = context;
        this.moduleType = moduleType;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        // Any value is stored, even one out of range, which leaves no row highlighted.
        selectedPosition = position;
        // The whole list is redrawn so the old row loses its highlight and the new one gains it.
        notifyDataSetChanged();
        // The listener is told only for a valid index; choosing the row already selected still
        // tells it again.
        if (listener != null && position >= 0 && position < data.size()) {
            listener.onItemClick(position);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView tv = new TextView(context);
        tv.setPadding(24, 24, 24, 24);
        return new Holder(tv);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        TextView tv = (TextView) holder.itemView;
        tv.setText(data.get(position).title);
        tv.setBackgroundColor(position == selectedPosition ? Color.WHITE : Color.TRANSPARENT);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is taken at click time; NO_POSITION (-1) clears the highlight
                // without telling the listener.
                setSelectedPosition(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
