package com.melnodex.child.story.ui.view.video;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.ui.adapter.HolderAdapter;
import com.melnodex.child.story.ui.adapter.viewholder.items.PlaylistHolder;

import java.util.List;

/**
 * The play list beside a web-played video: one row a video, numbered from 1, the playing one
 * marked.
 */
public class VideoListAdapter extends HolderAdapter<PlaylistHolder, CommonBean> {
    /**
     * -1 matches no position, so no row is marked until highlight is called.
     */
    private int playingIndex = -1;

    public VideoListAdapter(Context context) {
        super(context, new PlaylistHolder());
    }

    /**
     * Replaces every row; the playing index is kept as it is.
     */
    public void setData(List<CommonBean> list) {
        setItems(list);
    }

    /** The next page, after the rows already shown. */
    public void append(FilterableList<CommonBean> list) {
        appendAll(list);
    }

    /** Marks the row at index as the playing one; the list shows it when it is drawn again. */
    public void highlight(ListView listView, int index) {
        playingIndex = index;
        // Redrawing the visible rows runs bindView again, which moves the playing icon.
        listView.invalidateViews();
    }

    @Override
    public void bindView(PlaylistHolder holder, CommonBean bean, int position) {
        // Positions start at 0, and the shown numbers start at 1.
        holder.index.setText(String.valueOf(position + 1));
        holder.title.setText(bean.title);
        holder.playingIcon.setVisibility(position == playingIndex ? View.VISIBLE : View.GONE);
        // This list never offers downloads, so the download controls of the shared holder stay
        // hidden.
        holder.downloadBtn.setVisibility(View.GONE);
        holder.downloadProgress.setVisibility(View.GONE);
    }
}
