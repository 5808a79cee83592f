/*
 * Binds a two-column grid of videos in which up to a configured number of watch-history entries
 * are placed ahead of the regular data list. getItemCount and getItem both shift by the history
 * count, so a position below that count reads history and a higher position p reads the regular
 * list at p minus the count. convert fills the cover, numbered title, play count and column
 * padding, then either marks a history cell or wires the share and download controls. Download
 * progress arrives as payload rebinds that redraw only the download area through
 * bindDownloadState.
 */
package com.melnodex.child.story.ui.adapter.vhome;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.R;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.VideoUtils;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser.FormatUtils;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 视频版新首页 样式2
 */
public class VideoHome2Adapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {

    /**
     * Payload flag passed with notifyItemChanged so that onBindViewHolder refreshes only the
     * download area instead of doing a full bind.
     */
    public static final int PAYLOAD_UPDATE_PROGRESS = 1;
    /**
     * Starts empty so the count and lookup methods work before setHistory is called; setHistory
     * replaces it with a fresh list each time.
     */
    private List<CommonBean> historyItems = new ArrayList<>();

    public VideoHome2Adapter() {
        super(R.layout.item_gridview_video, null);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper,
                           CommonBean bean) {
        int position = helper.getLayoutPosition();
        // Layout position counts header views, so subtracting them gives the index used for
        // numbering, column choice and the history check; with one header, layout position 3 gives
        // data position 2.
        int dataPosition = position - getHeaderLayoutCount();

        helper.addOnClickListener(R.id.v_video_container);

        // bean.state is overwritten with the data position on every bind.
        bean.state = dataPosition;

        // 封面
        ImageDisplayManager.getInstance().display((ImageView) helper.getView(R.id.item_cover),
                VideoUtils.getUrl(bean), ImageDisplayManager.createOptions(R.drawable.default_story, 5));

        // 标题
        helper.setText(R.id.item_title, String.format(Locale.getDefault(), "%d. %s", dataPosition + 1, bean.title));

        // 播放次数
        helper.setText(R.id.item_subtitle, FormatUtils.formatCount(bean.playCount));
        ((TextView) helper.getView(R.id.item_subtitle)).setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.icon_play_count, 0, 0, 0);

        // 调整封面的间距
        if (dataPosition % 2 == 0) {
            // 偶数 左列
            helper.itemView.setPadding(DensityUtil.dip2px(15.0F), DensityUtil.dip2px(10.0F), DensityUtil.dip2px(5.0F),
                    DensityUtil.dip2px(10.0F));
        } else {
            // 奇数 右列
            helper.itemView.setPadding(DensityUtil.dip2px(5.0F), DensityUtil.dip2px(10.0F), DensityUtil.dip2px(15.0F),
                    DensityUtil.dip2px(10.0F));
        }

        // 分享 下载
        if (isHistoryPosition(dataPosition)) {
            //分享
            helper.setGone(R.id.iv_share, false);
            //下载
            helper.setGone(R.id.v_download, false);
            // 历史 标识
            helper.setVisible(R.id.recent_play_iv, true);
        } else {
            // 推荐列表
            helper.setGone(R.id.recent_play_iv, false);

            //分享
            helper.setGone(R.id.iv_share, AppConfig.IS_SHARE_OPEN && bean.vipLevel != 1);
            // The tag carries the data position so the share click handler can find the bean.
            helper.getView(R.id.iv_share).setTag(dataPosition);
            helper.addOnClickListener(R.id.iv_share);

            //下载
            bindDownloadState(bean, position, helper);
        }
    }

    /**
     * 绑定下载状态
     */
    private void bindDownloadState(CommonBean bean,
                                   int position,
                                   BaseViewHolder helper) {

        // The container is shown on every non-history bind because history cells hide it and
        // holders are recycled between both kinds.
        helper.setVisible(R.id.v_download, true);
        // Stores the position argument on the icon so its click handler can read back which row
        // was tapped.
        helper.getView(R.id.iv_download).setTag(position);

        // The status is 1 when downloaded (bean.state holds the row position here, so it comes
        // from CacheKeyHelper). A status of 1 wins over any percent. Any other status with
        // percent > 0 counts as in progress.
        int status = CacheKeyHelper.getInstance().isDownloaded(bean) ? 1 : 0;
        // Example: status 0 with percent 0 shows the download button, while status 0 with percent
        // 42 falls to the last branch and shows "42%".
        if (status != 1 && bean.percent <= 0) {
            // 下载按钮
            helper.setVisible(R.id.iv_download, true);
            helper.setVisible(R.id.tv_download, false);
            helper.setImageResource(R.id.iv_download, R.drawable.icon_download_dvideo_selector);

            // Only the not-yet-downloaded state registers a click on the icon.
            helper.addOnClickListener(R.id.iv_download);
        } else if (status == 1) {
            // 已下载
            helper.setVisible(R.id.iv_download, true);
            // The downloaded icon is made non-clickable, so tapping it does nothing.
            helper.getView(R.id.iv_download).setClickable(false);

            helper.setVisible(R.id.tv_download, false);
            helper.setImageResource(R.id.iv_download, R.drawable.icon_downloaded_dvideo);
        } else {
            // 正在下载
            helper.setVisible(R.id.iv_download, false);

            helper.setVisible(R.id.tv_download, true);
            helper.setText(R.id.tv_download, bean.percent + "%");
        }
    }

    /**
     * 当前是否是历史位置
     */
    public boolean isHistoryPosition(int pos) {
        // True only while history is non-empty and pos falls below its size; with three history
        // items, positions 0 to 2 are history.
        return historyItems != null && historyItems.size() > 0 && pos < historyItems.size();
    }

    public int getHistoryCount() {
        // A null list counts as zero entries.
        return historyItems == null ? 0 : historyItems.size();
    }

    @Override
    @Nullable
    public CommonBean getItem(int position) {
        int count = getHistoryCount();
        // Example with two history items: position 1 returns history item 1, and position 5
        // returns the regular item at index 3.
        return isHistoryPosition(position) ?
                historyItems.get(position) : super.getItem(position - count);
    }

    @Override
    public int getItemCount() {
        // Adding the history count makes RecyclerView reserve rows for the prepended history.
        return super.getItemCount() + getHistoryCount();
    }

    /**
     * 设置观看历史
     */
    public void setHistory(List<CommonBean> historyItems) {
        //历史
        this.historyItems = new ArrayList<>();
        if (historyItems != null && historyItems.size() > 0) {
            // Copies at most AppConfig.VIDEO_HOME_HIS_COUNT leading entries; with a limit of 4 and
            // six entries only the first four are kept. A null or empty argument leaves history
            // empty and so removes any earlier history.
            for (int i = 0; i < Math.min(historyItems.size(), AppConfig.VIDEO_HOME_HIS_COUNT); i++) {
                this.historyItems.add(historyItems.get(i));
            }
        }
        // Full refresh, because every later row shifts when the history count changes.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position,
                                 @NonNull List<Object> payloads) {
        // With no payload, the two-argument overload does a full bind that ends in convert.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Only the first payload is read, and it must be an Integer or the cast throws
            // ClassCastException.
            int flag = (int) payloads.get(0);
            int viewType = holder.getItemViewType();

            if (flag == PAYLOAD_UPDATE_PROGRESS) {
                if (viewType != BaseQuickAdapter.EMPTY_VIEW
                        && viewType != BaseQuickAdapter.HEADER_VIEW
                        && viewType != BaseQuickAdapter.LOADING_VIEW
                        && viewType != BaseQuickAdapter.FOOTER_VIEW) {
                    // Content rows are shifted from layout to data position; header, footer,
                    // loading and empty rows keep the raw position.
                    position = position - getHeaderLayoutCount();
                }

                // Negative results are skipped so getItem is never asked for a row before the
                // data.
                if (position >= 0) {
                    bindDownloadState(getItem(position), position, holder);
                }
            }
        }
    }
}
