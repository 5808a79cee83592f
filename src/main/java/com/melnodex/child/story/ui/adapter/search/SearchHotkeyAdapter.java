/*
 * Renders the hot-search list as titles, video cards and audio cards. The constructor maps each
 * SearchItem type to its own layout, and convert dispatches to the matching bind method. Video and
 * audio cards load a cover with a type-specific placeholder, apply tags, and register clicks on
 * their container. While binding, the adapter records the smallest layout position seen for each
 * media type. When attached to a grid, it sets span sizes so the three types take different widths
 * within a row.
 */
package com.melnodex.child.story.ui.adapter.search;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.view.tag.TagBinder;
import com.melnodex.child.story.ui.view.tag.TagView;
import com.melnodex.child.story.util.DensityUtil;

import java.util.List;

/**
 * 热门搜索列表: 标题, 视频和音频
 */

public class SearchHotkeyAdapter extends BaseMultiItemQuickAdapter<SearchItem, BaseViewHolder> {


    private final int titleIndex = -1;

    private int videoIndex = -1;//最小的视频项位置
    private int audioIndex = -1;//最小的音频项位置

    /**
     * Each type that appears in the data needs a layout registered here before rows are bound.
     */
    public SearchHotkeyAdapter(List<SearchItem> data) {
        super(data);
        addItemType(SearchItem.SEARCH_TYPE_TITLE, R.layout.item_search_hot_title);
        addItemType(SearchItem.SEARCH_TYPE_VIDEO, R.layout.item_search_hot_video);
        addItemType(SearchItem.SEARCH_TYPE_AUDIO, R.layout.item_search_hot_audio);
    }

    private void bindTitle(BaseViewHolder helper, CommonBean data) {
        helper.setText(R.id.tv, data.title);
    }

    private void bindVideo(BaseViewHolder helper, CommonBean data) {
        helper.addOnClickListener(R.id.v_container);

        helper.setText(R.id.tv, data.title);
        ImageView imageView = (ImageView) helper.getView(R.id.iv_cover);
        ImageDisplayManager.getInstance().display(
                imageView, data.image, ImageDisplayManager.createOptions(R.drawable.default_story, 5)
        );

        // Layout positions include header views, so videoIndex uses RecyclerView coordinates. It
        // only ever moves down: binding positions 7, 4 and 9 leaves it at 4, and nothing here
        // resets it when the data changes.
        int position = helper.getLayoutPosition();
        if (videoIndex == -1 || position < videoIndex)
            videoIndex = position;
        // Subtracting the header count turns the layout position into a data index. Only the last
        // data item gets a 20dp bottom padding instead of 5dp; with 1 header and 10 items, layout
        // position 10 is the last.
        if (position - getHeaderLayoutCount() == getData().size() - 1) {
            helper.itemView.setPadding(DensityUtil.dip2px(0.0F), DensityUtil.dip2px(15.0F), DensityUtil.dip2px(10.0F), DensityUtil.dip2px(20.0F));
        } else {
            helper.itemView.setPadding(DensityUtil.dip2px(0.0F), DensityUtil.dip2px(15.0F), DensityUtil.dip2px(10.0F), DensityUtil.dip2px(5.0F));
        }

        TagView tagView = helper.getView(R.id.v_tag);
        TagBinder.applyTags(tagView, data.tags, data);
    }

    private void bindAudio(BaseViewHolder helper, CommonBean data) {
        helper.addOnClickListener(R.id.v_container);

        helper.setText(R.id.tv, data.title);
        ImageView imageView = (ImageView) helper.getView(R.id.iv_cover);
        ImageDisplayManager.getInstance().display(
                imageView, data.image, ImageDisplayManager.createOptions(R.drawable.ic_audio_rec_default, 5)
        );

        int position = helper.getLayoutPosition();
        // Works the same way as videoIndex, keeping the lowest layout position at which an audio
        // card was bound.
        if (audioIndex == -1 || position < audioIndex)
            audioIndex = position;
        // Audio cards get zero bottom padding whatever their position.
        helper.itemView.setPadding(DensityUtil.dip2px(0.0F), DensityUtil.dip2px(15.0F), DensityUtil.dip2px(10.0F), DensityUtil.dip2px(0.0F));

        TagView tagView = helper.getView(R.id.v_tag);
        TagBinder.applyTags(tagView, data.tags, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchItem item) {
        switch (item.getItemType()) {
            case SearchItem.SEARCH_TYPE_TITLE:
                bindTitle(helper, item.getBean());
                break;
            case SearchItem.SEARCH_TYPE_VIDEO:
                bindVideo(helper, item.getBean());
                break;
            case SearchItem.SEARCH_TYPE_AUDIO:
                bindAudio(helper, item.getBean());
                break;
        }
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Span sizes are set only for a GridLayoutManager; other managers keep their own layout.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Titles and any other type take 6 spans, videos take 3 and audio items take
                    // 2. In a 6-span grid this gives full-width titles, two videos per row and
                    // three audio items per row.
                    if (getItemViewType(position) == SearchItem.SEARCH_TYPE_TITLE)
                        return 6;
                    else if (getItemViewType(position) == SearchItem.SEARCH_TYPE_VIDEO)
                        return 3;
                    else if (getItemViewType(position) == SearchItem.SEARCH_TYPE_AUDIO)
                        return 2;
                    else
                        return 6;
                }
            });
        }
    }


}
