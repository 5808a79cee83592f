/*
 * Binds VideoBean rows into VideoWorksHolder views: cover image, numbered title, formatted
 * duration, and delete and share buttons tagged with the row position for the shared click
 * listener. The upload button is always hidden.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.melnodex.child.story.data.VideoBean;
import format.TimeFormatter;
import com.melnodex.child.story.ui.adapter.viewholder.items.VideoWorksHolder;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;

public class ImageTitleAdapter extends HolderAdapter<VideoWorksHolder, VideoBean> {

    public ImageTitleAdapter(Context context) {
        super(context, new VideoWorksHolder());
    }

    @Override
    public void bindView(VideoWorksHolder holder, VideoBean bean, int position) {
        // Without a cover URL, nothing is loaded into the cover view.
        if (!TextUtils.isEmpty(bean.coverUrl)) {
            // URLs containing the app's package name go through displayWithOptions with null
            // options; all other URLs use the default display.
            if (bean.coverUrl.contains(context.getPackageName())) {
                ImageDisplayManager.getInstance().displayWithOptions(holder.cover, bean.coverUrl, null);
            } else {
                ImageDisplayManager.getInstance().displayDefault(holder.cover, bean.coverUrl);
            }
        }
        // Position 2 with the title "Rain" shows "3.Rain".
        holder.title.setText((position + 1) + "." + bean.title);
        // playCount is integer-divided by 1000 before formatting, so 125500 becomes 125.
        String time = TimeFormatter.formatDuration(bean.playCount / 1000);
        holder.time.setText(time);
        holder.deleteBtn.setOnClickListener(itemClickListener);
        holder.deleteBtn.setTag(position);
        holder.uploadBtn.setVisibility(View.GONE);

        holder.shareBtn.setOnClickListener(itemClickListener);
        holder.shareBtn.setTag(position);
    }
}
