/*
 * Shows play history as numbered rows whose title comes from the item itself, and in edit mode
 * swaps the number for a selection check icon. Full binds and the base class's selection-only
 * payload refresh both go through updateSelectState. That method decides whether the index or the
 * check icon is visible.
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
import com.melnodex.child.story.data.BeanItem;
import com.melnodex.child.story.data.CommonBean;

import java.util.Locale;

public class HistoryAdapter2 extends CacheBaseAdapter<HistoryAdapter2.HistoryViewHolder> {

    private int playingColor = Color.parseColor("#00d3de");
    private int normalColor = Color.parseColor("#3b424c");
    private int accentColor = Color.parseColor("#fe8a27");

    public HistoryAdapter2(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
        BeanItem item = getItem(position);
        CommonBean data = item.getBean();
        setItemClick(holder.itemView, position);
        // Writes the row position into the shared bean, so the bean holds the position from its
        // latest bind.
        data.state = position;
        holder.indexView.setText(String.format(Locale.getDefault(), "%d", position + 1));
        // The title comes from BeanItem.getTitle, not from the bean's title field as in the audio
        // list.
        holder.titleView.setText(item.getTitle());
        updateSelectState(holder, position);
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_audio_his, parent, false);
        return new HistoryViewHolder(itemView);
    }

    /**
     * The index and the check icon share one slot. Edit mode shows the check from item.selected
     * and hides the index, and outside edit mode it is the reverse. INVISIBLE keeps the slot's
     * width in both cases.
     */
    @Override
    protected void updateSelectState(HistoryViewHolder holder, int position) {
        BeanItem item = getItem(position);
        if (editMode) {
            holder.playView.setVisibility(View.VISIBLE);
            holder.playView.setImageResource(item.selected ? R.drawable.ic_edit_choosed : R.drawable.ic_edit_unchoosed);
            holder.indexView.setVisibility(View.INVISIBLE);
            return;
        }

        holder.playView.setVisibility(View.INVISIBLE);
        holder.indexView.setVisibility(View.VISIBLE);
    }

    /**
     * Child views of one history row, found once when the row is inflated.
     */
    class HistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView indexView;
        public TextView titleView;
        public ImageView playingIcon;
        public ImageView playView;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            indexView = itemView.findViewById(R.id.item_index);
            titleView = itemView.findViewById(R.id.item_title);
            playingIcon = itemView.findViewById(R.id.icon_playing);
            playView = itemView.findViewById(R.id.iv_play);
        }
    }
}
