/*
 * Binds the home-screen strip of recently played and pending items, each a cover with a title and
 * at most one of two corner marks. Pending items hide the recent mark, then either show tags when
 * their method is the video-list method or show the other mark instead. Played history shows only
 * the recent mark.
 */
package com.melnodex.child.story.ui.adapter.vhome;

import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.view.tag.TagBinder;
import com.melnodex.child.story.ui.view.tag.TagView;
import com.melnodex.child.story.util.AppConstants;

/**
 * 首页最近播放列表
 */
public class VideoRecentHomeAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {

    public VideoRecentHomeAdapter() {
        super(R.layout.item_list_video_recent, null);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, CommonBean item) {
        // The layout position is stored on the bean for later lookups; no header offset is applied
        // here.
        item.state = helper.getLayoutPosition();

        // 待播放试听 标识
        if (item.pending) {
            helper.setGone(R.id.item_recent_mark, false);
            // Only pending items whose method equals the video-list method get tags, built from
            // item.tags.
            if (item.method == AppConstants.METHOD_VEDIO_LIST) {
                //需要显示标签
                helper.setGone(R.id.item_rec_mark, false);
                TagBinder.applyTags((TagView) helper.getView(R.id.v_tag), item.tags, item);
            } else {
                // Other pending items show the second mark instead of tags.
                helper.setVisible(R.id.item_rec_mark, true);
                ((TagView) helper.getView(R.id.v_tag)).setTags(null);
            }
        } else {
            // 历史记录
            helper.setVisible(R.id.item_recent_mark, true);
            // Tags are cleared in every branch that does not apply them, because recycled holders
            // would otherwise keep the previous item's tags.
            helper.setGone(R.id.item_rec_mark, false);
            ((TagView) helper.getView(R.id.v_tag)).setTags(null);
        }

        // 封面
        ImageDisplayManager.getInstance().display((ImageView) helper.getView(R.id.item_cover),
                item.image, ImageDisplayManager.createOptions(R.drawable.default_story, 4));

        // 标题
        helper.setText(R.id.item_title, item.title);
    }
}
