/*
 * Binds AudioBean rows into MyAudioWorksHolder views with a 1-based, locale-formatted index, the
 * title, a duration derived from playCount, and a delete button tagged with its position. The
 * upload button is always hidden.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;

import com.melnodex.child.story.data.AudioBean;
import format.TimeFormatter;
import com.melnodex.child.story.ui.adapter.viewholder.items.MyAudioWorksHolder;

import java.util.Locale;

public class IndexedItemAdapter extends HolderAdapter<MyAudioWorksHolder, AudioBean> {
    public IndexedItemAdapter(Context context) {
        super(context, new MyAudioWorksHolder());
    }

    @Override
    public void bindView(MyAudioWorksHolder holder, AudioBean bean, int position) {
        holder.index.setText(String.format(Locale.getDefault(), "%d", position + 1));
        holder.title.setText(bean.title);
        // Integer division by 1000 drops the remainder, so 1999 gives 1.
        String time = TimeFormatter.formatDuration(bean.playCount / 1000);
        holder.time.setText(time);
        holder.deleteBtn.setOnClickListener(itemClickListener);
        holder.deleteBtn.setTag(position);
        holder.uploadBtn.setVisibility(View.GONE);
    }
}
