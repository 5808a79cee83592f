/*
 * Binds the rows of the cached-episode list with title, cover, tags and an edit-mode checkbox. The
 * cover goes through setResourceOrDisplay, which gets a favorite icon chosen from the bean and
 * isTagEnabled() together with the bean's image. Unlike the downloading list, no availability
 * check is made, so every row gets a checkbox in edit mode.
 */
package com.melnodex.child.story.ui.adapter.down;

import android.content.Context;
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
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.view.tag.TagBinder;
import com.melnodex.child.story.ui.view.tag.TagView;

public class EpisodeCacheAdapter extends CacheBaseAdapter<EpisodeCacheAdapter.HistoryViewHolder>
{
    public EpisodeCacheAdapter(Context context)
    {
        super(context);
    }

    /**
     * Returns true here, so getFavoriteIcon is always asked with tags enabled; a subclass can
     * override it to change that.
     */
    protected boolean isTagEnabled()
    {
        return true;
    }

    /**
     * Tags come from the bean's tags list, with the bean itself passed along to TagBinder.
     */
    private void applyTags(CommonBean bean, HistoryViewHolder holder)
    {
        TagBinder.applyTags(holder.tagView, bean.tags, bean);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position)
    {
        BeanItem beanItem = this.getItem(position);
        CommonBean bean = beanItem.getBean();

        updateSelectState(holder, position);

        holder.titleText.setText(beanItem.getTitle());
        ImageDisplayManager.getInstance().setResourceOrDisplay(ImageDisplayManager.getFavoriteIcon(bean, isTagEnabled()), holder.coverImage, bean.image);

        setItemClick(holder.itemView, position);
        applyTags(bean, holder);
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_video_his, parent, false);
        return new HistoryViewHolder(itemView);
    }

    /**
     * In edit mode every row shows the checkbox, chosen or unchosen by the item's selected flag;
     * outside edit mode it is removed from layout with GONE.
     */
    @Override
    protected void updateSelectState(HistoryViewHolder holder, int position)
    {
        BeanItem beanItem = this.getItem(position);
        if (editMode)
        {
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.checkIcon.setImageResource(beanItem.selected ? R.drawable.ic_edit_choosed : R.drawable.ic_edit_unchoosed);
        }
        else
        {
            holder.checkIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the four child views once per inflated row; the checkbox lives in the view with id
     * iv_play.
     */
    class HistoryViewHolder extends RecyclerView.ViewHolder
    {
        public TextView titleText;
        public ImageView checkIcon;
        public ImageView coverImage;
        public TagView tagView;

        public HistoryViewHolder(View itemView)
        {
            super(itemView);
            checkIcon = (ImageView) itemView.findViewById(R.id.iv_play);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_cover);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            tagView = (TagView) itemView.findViewById(R.id.v_tag);

        }
    }
}
