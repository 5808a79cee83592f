/*
 * Feeds a RecyclerView list of devices in one of two layouts, chosen by the expanded flag. When
 * expanded, row 0 is a fixed searching-device line and the devices follow it, shifted down by one.
 * When collapsed, the devices fill the rows directly, or a single not-found line stands in for an
 * empty or null list. getItemCount and onBindViewHolder must agree on this offset, and both
 * setExpanded and update redraw the whole list. A tap on a device row is passed to the listener
 * given through setListener.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.DeviceItem;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceViewHolder> {

    /**
     * Starts true, so a new adapter shows the searching row until setExpanded(false) is called.
     */
    private boolean expanded = true;
    private List<DeviceItem> devices;
    private OnDeviceSelectListener listener;
    private Context context;
    /**
     * Keeps the given list reference itself; a null list is allowed and counts as one placeholder
     * row.
     */
    public DeviceListAdapter(Context context, List<DeviceItem> items) {
        devices = items;
        this.context = context;
    }

    public boolean getExpanded() {
        return expanded;
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, final int position) {
        if (expanded) {
            // Row 0 is the search placeholder; its click listener is cleared because a recycled
            // holder may still carry a device click.
            if (position == 0) {
                holder.name.setText(R.string.searching_device);
                holder.checkIcon.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(null);
                holder.name.setTextColor(ContextCompat.getColor(context, R.color.upload_text_color));
            } else {
                // Device rows sit one below their list index: with three devices, row 2 shows
                // devices.get(1).
                final DeviceItem deviceItem = devices.get(position - 1);
                holder.name.setText(deviceItem.getFriendlyName2());
                holder.name.setTextColor(deviceItem.isSelected() ? ContextCompat.getColor(context, R.color.btn_text_color_blue) : ContextCompat.getColor(context, R.color.upload_text_color));
                holder.checkIcon.setVisibility(deviceItem.isSelected() ? View.VISIBLE : View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onDeviceSelected(devices.get(position - 1));
                        }
                    }
                });
            }
        } else {
            // Collapsed with no devices, getItemCount reports one row, so position 0 lands here
            // and shows the not-found text instead of indexing the list.
            if (devices == null || devices.size() == 0) {
                holder.name.setText(R.string.unfind_device);
                holder.checkIcon.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(null);
                holder.name.setTextColor(ContextCompat.getColor(context, R.color.upload_text_color));
            } else {
                final DeviceItem deviceItem = devices.get(position);
                holder.name.setText(deviceItem.getFriendlyName2());
                holder.name.setTextColor(deviceItem.isSelected() ? ContextCompat.getColor(context, R.color.btn_text_color_blue) : ContextCompat.getColor(context, R.color.upload_text_color));
                holder.checkIcon.setVisibility(deviceItem.isSelected() ? View.VISIBLE : View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onDeviceSelected(devices.get(position));
                        }
                    }
                });
            }
        }
    }

    @Override
    @NonNull
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_device, parent, false);
        return new DeviceViewHolder(view);
    }

    public void setListener(OnDeviceSelectListener listener) {
        this.listener = listener;
    }

    public void setExpanded(boolean expanded) {
        // An unchanged value returns early and avoids a full redraw.
        if (this.expanded == expanded) {
            return;
        }
        this.expanded = expanded;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // No devices gives one row in either mode (search or not-found); three devices give 4 rows
        // expanded and 3 collapsed.
        if (devices == null || devices.size() == 0) {
            return 1;
        }
        if (expanded) {
            return devices.size() + 1;
        }
        return devices.size();
    }

    /**
     * Replaces the list reference and redraws everything; the new row count follows the new size
     * and the current expanded flag.
     */
    public void update(List<DeviceItem> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    public interface OnDeviceSelectListener {
        void onDeviceSelected(DeviceItem item);
    }
}
