/*
 * Binds CommonBean entries into grid cells with optional 1-based numbering, alternating padding,
 * an episode-count label, tags and a recent-play marker. Positions are counted from the first data
 * row by subtracting the header count. setRecentRoot turns the marker on by storing a root id.
 * isRecentlyPlayed then reads the two latest history entries under that root from ContentManager's
 * download helper and matches them by resourceId.
 */
package com.melnodex.child.story.ui.adapter.rv;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.R;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.VideoUtils;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.view.tag.TagBinder;
import com.melnodex.child.story.ui.view.tag.TagView;
import com.melnodex.child.story.util.DensityUtil;

import java.util.List;
import java.util.Locale;

public class CartoonHomeAdapterN extends BaseQuickAdapter<CommonBean, BaseViewHolder> {
    /**
     * The default of true is always overwritten by the constructor's argument.
     */
    private boolean showIndex = true;
    private boolean hasRecent;
    private int recentRootId;

    public CartoonHomeAdapterN(@Nullable List<CommonBean> data, boolean showIndex) {
        super(R.layout.item_video_home, data);
        this.showIndex = showIndex;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, CommonBean bean) {
        ImageView imageView;

        int position = helper.getLayoutPosition() - getHeaderLayoutCount();
        // A null entry hides the container and skips the rest of binding, so its slot stays blank.
        if (bean == null) {
            helper.setVisible(R.id.v_video_container, false);
            return;
        }

        helper.setVisible(R.id.v_video_container, true);
        // Writes the data-relative position into the bean itself, so any other holder of the same
        // bean sees this value.
        bean.state = position;
        // Only data positions 0 and 1 query the history; every later row hides the marker without
        // a lookup.
        helper.setGone(R.id.recent_play_iv, position < 2 ? isRecentlyPlayed(bean) : false);
        imageView = (ImageView) helper.getView(R.id.item_cover);
        String countText = (bean.isFree ? "共" : "更新至") + bean.childCount + "集";
        ImageDisplayManager.getInstance().displayImage(imageView, VideoUtils.getUrl(bean),
                ImageDisplayManager.createOptions(R.drawable.default_story, 5));

        if (showIndex) {
            helper.setText(R.id.item_title, String.format(Locale.getDefault(),
                    "%d. %s", position + 1, bean.title));
        } else {
            helper.setText(R.id.item_title, bean.title);
        }

        // Even data positions get 15/5 side padding and odd ones 5/15; because headers are
        // excluded, the sides do not flip when a header is added.
        if (position % 2 == 0) {
            helper.itemView.setPadding(DensityUtil.dip2px(15.0F), DensityUtil.dip2px(10.0F),
                    DensityUtil.dip2px(5.0F), DensityUtil.dip2px(10.0F));
        } else {
            helper.itemView.setPadding(DensityUtil.dip2px(5.0F), DensityUtil.dip2px(10.0F),
                    DensityUtil.dip2px(15.0F), DensityUtil.dip2px(10.0F));
        }

        View containerView = helper.getView(R.id.v_video_container);
        // The tag stores the data-relative position on the container so click handlers can read it
        // back.
        containerView.setTag(position);
        helper.addOnClickListener(R.id.v_video_container);
        helper.setVisible(R.id.tv_score, true);
        helper.setText(R.id.tv_score, "" + countText);
        TagView tagView = (TagView) helper.getView(R.id.v_tag);
        TagBinder.applyTags(tagView, bean.tags, bean);
    }

    /**
     * Returns false until setRecentRoot has received a non-null root. After that, each call
     * queries up to two history entries again and compares resourceId.
     */
    public boolean isRecentlyPlayed(CommonBean bean) {
        if (!hasRecent) {
            return false;
        }
        List<CommonBean> list = ContentManager.getInstance().getDownDataHelper().getRootHistoryPaged(recentRootId, 2);
        for (CommonBean commonBean : list) {
            if (commonBean.resourceId == bean.resourceId) {
                return true;
            }
        }
        return false;
    }

    public void setRecentRoot(CommonBean root) {
        // A null root is ignored, so an earlier root and the enabled flag stay in place.
        if (root == null) {
            return;
        }
        hasRecent = true;
        recentRootId = root.rootId;
    }
}
