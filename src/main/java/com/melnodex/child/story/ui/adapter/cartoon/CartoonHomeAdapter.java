/*
 * Binds CommonBean entries into item_video_home cells with optional numbered titles, mirrored
 * padding for alternating cells, an episode-count label, tags and a recently-played marker.
 * Positions are counted from the first data row by subtracting the header count, and that position
 * is written into the bean and onto the container view's tag. The recently-played marker stays off
 * until setRecentPlay receives a non-null bean. That bean's albumId is then used by
 * isRecentlyPlayed to look up play history through ContentManager.
 */
package com.melnodex.child.story.ui.adapter.cartoon;

import android.widget.ImageView;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.R;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.view.tag.TagBinder;
import com.melnodex.child.story.ui.view.tag.TagView;
import com.melnodex.child.story.util.DensityUtil;

import java.util.List;
import java.util.Locale;

public class CartoonHomeAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {

    private boolean showNumber = true;

    private boolean recentPlayEnabled;

    private int albumId;


    public CartoonHomeAdapter(@Nullable List<CommonBean> data, boolean showNumber) {
        super(R.layout.item_video_home, data);
        this.showNumber = showNumber;
    }


    @Override
    protected void convert(@NonNull BaseViewHolder holder, CommonBean item) {
        // Subtracting the header rows from the layout position makes the first data row 0, however
        // many headers the adapter has.
        int position = holder.getLayoutPosition() - getHeaderLayoutCount();
        // A null entry keeps its slot but hides the content. The container is made visible again
        // below so that a reused view shows its content for real items.
        if (item == null) {
            holder.setVisible(R.id.v_video_container, false);
            return;
        }
        holder.setVisible(R.id.v_video_container, true);

        item.position = position;

        // Only the first two data rows can show the marker, so the history lookup is never run for
        // any later row.
        holder.setGone(R.id.recent_play_iv, position < 2 ? isRecentlyPlayed(item) : false);

        ImageDisplayManager.getInstance().displayImage((ImageView) holder.getView(R.id.item_cover), item.image, ImageDisplayManager.createOptions(R.drawable.default_story, 5));

        if (showNumber) {
            // For example, position 0 with the title Frog is shown as 1. Frog.
            holder.setText(R.id.item_title, String.format(Locale.getDefault(), "%d. %s", position + 1, item.title));
        } else {
            holder.setText(R.id.item_title, item.title);
        }

        if (position % 2 == 0) {
            holder.itemView.setPadding(DensityUtil.dip2px(15f), DensityUtil.dip2px(10f), DensityUtil.dip2px(5f), DensityUtil.dip2px(10f));
        } else {
            holder.itemView.setPadding(DensityUtil.dip2px(5f), DensityUtil.dip2px(10f), DensityUtil.dip2px(15f), DensityUtil.dip2px(10f));
        }

        String numStr = (item.isEnd ? "共" : "更新至") + item.childCount + "集";


        holder.getView(R.id.v_video_container).setTag(position);
        holder.addOnClickListener(R.id.v_video_container);
        holder.setVisible(R.id.tv_score, true);
        holder.setText(R.id.tv_score, numStr);
        TagView tagView = holder.getView(R.id.v_tag);
        TagBinder.applyTags(tagView, item.tags, item);
    }

    public boolean isRecentlyPlayed(CommonBean bean) {
        if (!recentPlayEnabled) {
            return false;
        }
        // Records are matched by resourceId against those returned for the stored albumId. An
        // empty result makes the method return false.
        List<CommonBean> playRecords = ContentManager.getInstance().getDownDataHelper().getRootHistoryPaged(albumId, 2);
        for (CommonBean record : playRecords) {
            if (record.resourceId == bean.resourceId) {
                return true;
            }
        }
        return false;
    }

    public void setRecentPlay(CommonBean bean) {
        if (bean == null) {
            return;
        }
        recentPlayEnabled = true;
        albumId = bean.albumId;
    }

}
