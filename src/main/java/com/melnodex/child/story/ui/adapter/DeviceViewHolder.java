/*
 * Row holder for a device list that looks up the title text and the selection icon once, when the
 * holder is created, so binding code can set them directly.
 */
package com.melnodex.child.story.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;

class DeviceViewHolder extends RecyclerView.ViewHolder {
    public TextView name;
    public ImageView checkIcon;
    public DeviceViewHolder(View v) {
        super(v);
        name = (TextView) v.findViewById(R.id.tv_device_title);
        checkIcon = (ImageView) v.findViewById(R.id.iv_device_selected);
    }
}
