/*
 * setSections flattens the section lists into one list for the base adapter and remembers how many
 * rows the first section gave. getItemViewType uses that count to mark the leading item rows as
 * albums, and onCreateItemViewHolder builds an AlbumHolder or a SongHolder for each type. The bind
 * methods fill the row and wire its clicks to the ItemActionListener. The listener is read only
 * when a click happens, so it can be set before or after the data; with no listener, clicks do
 * nothing.
 */
package com.melnodex.child.story.ui.adapter.user;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.parser.FormatUtils;
import com.melnodex.child.story.ui.adapter.BaseRecyclerAdapter;
import com.melnodex.child.story.ui.adapter.viewholder.items.AudioHolder;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;

import com.melnodex.base.utils.StringUtils;

import java.util.List;
import java.util.Locale;

/**
 * A user's audio works in sections, each section's rows following the previous one: the first
 * section holds albums, the others songs. Album rows open the album; song rows play, download and,
 * for the owner, delete.
 */
public class UserListAdapter2 extends BaseRecyclerAdapter<CommonBean> {
    /**
     * Returned by getItemViewType for album rows in place of the base item type;
     * onCreateItemViewHolder picks the album layout on it.
     */
    private static final int ALBUM_TYPE = 3;

    /**
     * Row click callbacks; each receives the bean of the row that was tapped.
     */
    public interface ItemActionListener {
        void onDownload(CommonBean bean);

        void onDelete(CommonBean bean);

        void onPlay(CommonBean bean);

        void onOpenAlbum(CommonBean bean);
    }

    /**
     * Fixed at construction; decides whether song rows show the delete button.
     */
    private final boolean isOwner;
    /**
     * Number of item rows, counted from the first one, that are albums; it stays 0 until
     * setSections, so every item row is then a song.
     */
    private int albumCount = 0;
    private ItemActionListener actionListener;

    public UserListAdapter2(Context context, boolean isOwner) {
        super(context);
        this.isOwner = isOwner;
    }

    public void setActionListener(ItemActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Only section 0 counts as albums: for sections of 3, 5 and 2 items the adapter gets 10 items
     * and albumCount 3. A null section adds nothing, and a null first section leaves albumCount at
     * 0, so no row is an album.
     */
    public void setSections(List<FilterableList<CommonBean>> sections) {
        FilterableList<CommonBean> all = new FilterableList<>();
        // Reset first so a call with a null first section does not keep the earlier album count.
        albumCount = 0;
        for (int i = 0; i < sections.size(); i++) {
            FilterableList<CommonBean> section = sections.get(i);
            if (section == null) {
                continue;
            }
            if (i == 0) {
                albumCount = section.size();
            }
            all.addAll(section);
        }
        setData(all);
    }

    @Override
    public int getItemViewType(int position) {
        int type = super.getItemViewType(position);
        // Positions include header rows, so headerCount is taken off first: with one header and 2
        // albums, positions 1 and 2 are albums and position 3 is the first song.
        if (type == ITEM_TYPE && position - headerCount < albumCount) {
            return ALBUM_TYPE;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(LayoutInflater layoutInflater, ViewGroup parent, int viewType) {
        if (viewType == ALBUM_TYPE) {
            return new AlbumHolder(layoutInflater.inflate(R.layout.item_list_user_song, parent, false));
        }
        // The AudioHolder builds the row view itself and is kept inside the SongHolder so bindSong
        // can reach its views.
        AudioHolder holder = new AudioHolder();
        return new SongHolder(holder.createView(parent, layoutInflater), holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CommonBean bean = getItem(position);
        // With no bean at this position the holder is left as it is.
        if (bean == null) {
            return;
        }
        if (holder instanceof AlbumHolder) {
            bindAlbum((AlbumHolder) holder, bean);
        } else if (holder instanceof SongHolder) {
            // The index counts songs only and runs on across every song section: with no header, 3
            // albums and 5 songs in the second section, position 3 shows as 1 and position 8 as 6.
            bindSong(((SongHolder) holder).views, bean, position - headerCount - albumCount);
        }
    }

    private void bindAlbum(AlbumHolder holder, final CommonBean bean) {
        holder.title.setText(bean.title);
        // Albums without an image get the local album cover; otherwise the image loads rounded,
        // with default_picture passed as its default.
        if (StringUtils.isEmpty(bean.image)) {
            holder.cover.setImageResource(R.drawable.default_user_album_cover);
        } else {
            ImageDisplayManager.getInstance().displayImage(holder.cover, bean.image, ImageDisplayManager.createRoundedOptions(R.drawable.default_picture));
        }
        holder.playCount.setText(FormatUtils.formatCountMin100(bean.playCount));
        // The track count comes from childCount; the created time goes through formatDateTime and
        // then formatRelativeDate before its suffix is appended.
        holder.trackCount.setText(String.format(Locale.getDefault(), "%d首", bean.childCount));
        holder.time.setText(FormatUtils.formatRelativeDate(FormatUtils.formatDateTime(bean.createTime)) + " 创建");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onOpenAlbum(bean);
                }
            }
        });
    }

    private void bindSong(AudioHolder holder, final CommonBean bean, int index) {
        // Rows are numbered from 1, so the first song reads as "1. title".
        holder.titleText.setText(String.format(Locale.getDefault(), "%d. %s", index + 1, bean.title));
        if (StringUtils.isEmpty(bean.image)) {
            holder.coverImage.setImageResource(R.drawable.default_user_audio_cover);
        } else {
            ImageDisplayManager.getInstance().displayImage(holder.coverImage, bean.image, ImageDisplayManager.createRoundedOptions(R.drawable.default_picture));
        }
        holder.playCountText.setText(FormatUtils.formatCountMin100(bean.playCount));
        holder.timeText.setText(FormatUtils.formatRelativeDate(FormatUtils.formatDateTime(bean.createTime)));
        holder.authorName.setText(bean.subtitle);
        // These parts of the shared audio row are not used in this list and are hidden on every
        // bind, as rows are recycled.
        holder.localFlag.setVisibility(View.GONE);
        holder.extraInfo.setVisibility(View.GONE);
        holder.shareButton.setVisibility(View.GONE);
        // A downloaded song shows "完成"; a running download shows its progress, capped at 99%.
        if (bean.state == 1) {
            holder.downloadButton.setText("完成");
        } else if (bean.percent > 0) {
            holder.downloadButton.setText(Math.min(bean.percent, 99) + "%");
        } else {
            holder.downloadButton.setText("下载");
        }
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same tests as the label above: only a row showing the download label
                // starts a download, so a finished or running download is not started again.
                if (actionListener != null && bean.state != 1 && bean.percent <= 0) {
                    actionListener.onDownload(bean);
                }
            }
        });
        // A tap on the play area plays the song for owner and visitor alike.
        holder.playArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onPlay(bean);
                }
            }
        });
        // Only the owner of the works may delete them.
        holder.actionButton.setVisibility(isOwner ? View.VISIBLE : View.GONE);
        holder.actionButton.setText("删除");
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onDelete(bean);
                }
            }
        });
    }

    /**
     * Adapts the AudioHolder to RecyclerView: itemView is the view the AudioHolder created, and
     * views gives bindSong its fields.
     */
    static class SongHolder extends RecyclerView.ViewHolder {
        final AudioHolder views;

        SongHolder(View itemView, AudioHolder views) {
            super(itemView);
            this.views = views;
        }
    }

    /**
     * Album row views, looked up once in the constructor from the item_list_user_song layout.
     */
    static class AlbumHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView title;
        final TextView trackCount;
        final TextView playCount;
        final TextView time;

        AlbumHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_item_cover);
            title = (TextView) itemView.findViewById(R.id.tv_item_title);
            trackCount = (TextView) itemView.findViewById(R.id.tv_item_tracks);
            playCount = (TextView) itemView.findViewById(R.id.tv_item_playcnt);
            time = (TextView) itemView.findViewById(R.id.tv_item_time);
        }
    }
}
