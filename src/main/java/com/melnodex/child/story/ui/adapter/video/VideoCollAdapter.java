/*
 * Binds a collection page that mixes three row types on a two-column grid: type 1 video cells take
 * one column, while type 2 history rows and type 3 title rows span both. A type 1 item that has a
 * title is drawn as a "continue playing" cell instead of a normal video. Normal cells number and
 * pad themselves by a data position derived from the layout position, attach their bean to the
 * download controller, and show a download control only for one video source. Progress updates
 * arrive as payload rebinds that redraw only that control on type 1 rows.
 */
package com.melnodex.child.story.ui.adapter.video;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.R;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.VideoSource;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser.FormatUtils;
import com.melnodex.child.story.ui.controller.DownloadStateHandler;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.view.tag.TagView;
import com.melnodex.child.story.util.DensityUtil;

import java.util.List;
import java.util.Locale;

/**
 * 合集风格列表
 */
public class VideoCollAdapter extends BaseMultiItemQuickAdapter<VideoListItem, BaseViewHolder> {

    /**
     * Payload flag for a download-only rebind of type 1 rows.
     */
    public static final int PAYLOAD_PROGRESS = 1;
    /**
     * Handed to CacheKeyHelper.attach along with each bound video bean.
     */
    private DownloadStateHandler controller;

    public VideoCollAdapter(List<VideoListItem> list, DownloadStateHandler controller) {
        super(list);
        // 视频
        addItemType(1, R.layout.item_gridview_video);
        // 播放至历史
        addItemType(2, R.layout.item_gridview_video_his);
        // 标题
        addItemType(3, R.layout.item_gridview_video_title);
        this.controller = controller;
    }

    //转化展示position为实际position
    private int toDataPosition(int position, VideoListItem continueItem) {
        // With no item or at position 0, the layout position is returned unchanged.
        if (continueItem != null && position > 0) {
            int ci = continueItem.getPosition();
            if (ci < position) {
                // Subtracts the item's own stored position, and one more row when the item after
                // it has a title. Example: stored position 2, bound at 6, item 3 titled gives 6 -
                // 2 - 1 = 3.
                return position - ci - (getItem(ci + 1).hasTitle() ? 1 : 0);
            }
        }
        return position;
    }

    /**
     * 上次播放至
     */
    private void bindContinueItem(BaseViewHolder helper, CommonBean bean, VideoListItem item) {
        // The continue cell always gets left-column padding.
        helper.getView(R.id.v_video_container).setPadding(DensityUtil.dip2px(15.0F), DensityUtil.dip2px(10.0F),
                DensityUtil.dip2px(5.0F), DensityUtil.dip2px(10.0F));
        ImageDisplayManager.getInstance().display((ImageView) helper.getView(R.id.item_cover), bean.image,
                ImageDisplayManager.createOptions(R.drawable.default_story, 5));
        helper.setText(R.id.item_title, bean.title);
        helper.setText(R.id.item_subtitle, "上次播放至" + item.getTitle());
        ((TextView) helper.getView(R.id.item_subtitle)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        helper.addOnClickListener(R.id.v_video_container);

        // Share, tags, download and single-purchase views are hidden because normal video cells
        // share this layout and show them.
        helper.setGone(R.id.iv_share, false);
        TagView tagView = helper.getView(R.id.v_tag);
        tagView.setTags(null);

        helper.setGone(R.id.v_download, false);
        helper.setGone(R.id.iv_buy_single, false);
        helper.setVisible(R.id.v_recent, true);
        helper.setText(R.id.tv_recent, "继续播放 " + item.getTitle());
    }

    /**
     * 绑定下载状态
     */
    private void bindDownloadState(CommonBean bean,
                                   int position,
                                   BaseViewHolder helper) {

        // Only VideoSource.Melnodex beans get a download control. All other sources hide it.
        if (bean.resType == VideoSource.Melnodex) {
            helper.setVisible(R.id.v_download, true);
            helper.setTag(R.id.iv_download, position);
            // The click is registered in every download state, including downloaded.
            helper.addOnClickListener(R.id.iv_download);

            // 下载状态
            int status = bean.state;
            // Here the status is read from bean.state itself. Example: state 0 with percent 30
            // shows "30%", and state 1 shows the downloaded icon whatever percent holds.
            if (status != 1 && bean.percent <= 0) {
                // 下载按钮
                helper.setVisible(R.id.iv_download, true)
                        .setVisible(R.id.tv_download, false)
                        .setImageResource(R.id.iv_download, R.drawable.icon_download_dvideo_selector);
            } else if (status == 1) {
                // 已下载
                helper.setVisible(R.id.iv_download, true)
                        .setVisible(R.id.tv_download, false)
                        .setImageResource(R.id.iv_download, R.drawable.icon_downloaded_dvideo);
            } else {
                // 正在下载
                helper.setVisible(R.id.iv_download, false)
                        .setVisible(R.id.tv_download, true)
                        .setText(R.id.tv_download, bean.percent + "%");
            }
        } else {
            // Both children are hidden along with their container, so neither stays visible on a
            // recycled cell.
            helper.setVisible(R.id.iv_download, false)
                    .setVisible(R.id.tv_download, false);

            // 不显示下载按钮
            helper.setGone(R.id.v_download, false);
        }

    }

    /**
     * 绑定历史item
     */
    private void bindHistoryItem(BaseViewHolder helper, VideoListItem item) {
        CommonBean bean = item.getBean();

        helper.setText(R.id.tv_title, "继续播放：" + bean.title);
        helper.setText(R.id.tv_hint, "上次播放至" + item.getTitle());

        ImageDisplayManager.getInstance().display((ImageView) helper.getView(R.id.iv_his), bean.image,
                ImageDisplayManager.createOptions(R.drawable.default_story, 5));

        helper.addOnClickListener(R.id.v_container);
    }

    /**
     * 绑定标题item
     */
    private void bindTitleItem(BaseViewHolder helper, VideoListItem item) {
        CommonBean bean = item.getBean();
        helper.setText(R.id.tv_title, bean.title);
        // The checked icon shows when bean.isLocal is true, and the normal icon shows otherwise.
        helper.setImageResource(R.id.fav_btn, bean.isLocal ? R.drawable.ic_video_coll_fav_checked : R.drawable.ic_video_coll_fav_normal);
        helper.addOnClickListener(R.id.fav_btn)
                .addOnClickListener(R.id.iv_down);
    }

    /**
     * 绑定普通视频item
     */
    private void bindVideoItem(BaseViewHolder helper, VideoListItem item) {
        // Titled items return here, so none of the normal cell setup below runs for them.
        if (item.hasTitle()) {
            // 展示上次播放至
            bindContinueItem(helper, item.getBean(), item);
            return;
        }

        // The recent strip is hidden for normal cells because a recycled holder may come from a
        // continue cell.
        helper.setGone(R.id.v_recent, false);


        CommonBean bean = item.getBean();
        // A missing bean leaves the cell with only the recent strip hidden.
        if (bean == null) {
            return;
        }

        View container = helper.getView(R.id.v_video_container);
        // bean.state gets this layout position and is later read as the download status by
        // bindDownloadState, after attach has run on the same bean.
        int position = helper.getLayoutPosition();

        // state
        bean.state = position;

        // 下载状态
        CacheKeyHelper.getInstance().attach(bean, controller);

        // 封面
        ImageDisplayManager.getInstance().display((ImageView) helper.getView(R.id.item_cover), bean.image,
                ImageDisplayManager.createOptions(R.drawable.default_story, 5));

        // 调整封面的间距
        int dataPosition = toDataPosition(position, item);
        // The first three data positions get 15dp top padding, and later ones get 10dp.
        int top = dataPosition < 3 ? 15 : 10;
        // Odd data positions form the left column here; for example, data position 3 gets 15dp
        // left, 5dp right and 10dp top padding.
        if (dataPosition % 2 == 1) {
            // 奇数 左列
            container.setPadding(DensityUtil.dip2px(15.0F), DensityUtil.dip2px(top), DensityUtil.dip2px(5.0F),
                    DensityUtil.dip2px(10.0F));
        } else {
            // 偶数 右列
            container.setPadding(DensityUtil.dip2px(5.0F), DensityUtil.dip2px(top), DensityUtil.dip2px(15.0F),
                    DensityUtil.dip2px(10.0F));
        }

        // 标题
        helper.setText(R.id.item_title, String.format(Locale.getDefault(), "%d. %s", dataPosition, bean.title));

        // 播放次数
        helper.setText(R.id.item_subtitle, FormatUtils.formatCount(bean.playCount));
        ((TextView) helper.getView(R.id.item_subtitle)).setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.icon_play_count, 0, 0, 0);

        // 点击播放
        helper.addOnClickListener(R.id.v_video_container)
                .addOnClickListener(R.id.iv_share)
                .addOnClickListener(R.id.iv_download);

        // 分享按钮
        helper.setGone(R.id.iv_share, AppConfig.IS_SHARE_OPEN);

        // 下载
        bindDownloadState(bean, position, helper);
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoListItem item) {
        // The item type picks the binder; any other type leaves the holder untouched.
        switch (item.getItemType()) {
            case 1:
                bindVideoItem(helper, item);
                break;
            case 2:
                bindHistoryItem(helper, item);
                break;
            case 3:
                bindTitleItem(helper, item);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The cast needs a GridLayoutManager, and span sizes of 1 and 2 fit a two-column grid, so
        // a type 3 title row takes the full width.
        GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 视频占一列，其它占整行
                return getItemViewType(position) == 1 ? 1 : 2;
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position,
                                 @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            int flag = (int) payloads.get(0);
            int viewType = holder.getItemViewType();


            // The payload path stops when the item or its bean is missing.
            if (getItem(position) == null || getItem(position).getBean() == null) {
                return;
            }

            // Only PAYLOAD_PROGRESS on type 1 rows is handled; the adapter position is used
            // directly for the lookup and as the download tag, with no header offset.
            if (flag == PAYLOAD_PROGRESS && viewType == 1) {
                bindDownloadState(getItem(position).getBean(), position, holder);
            }
        }
    }
}
