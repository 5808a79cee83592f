/*
 * Binds a game list where each row shows cover, title, play count and tags. Melnodex sources also
 * get a download control, and the first three positions can get a recent-play mark. The payload
 * overload rebinds only the download views when PAYLOAD_PROGRESS is posted, so progress updates do
 * not reload the cover. The parent bean given at construction picks which root's history the
 * recent-play check reads.
 */
package com.melnodex.child.story.ui.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.R;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.dbcache.HistoryCache;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.TimeUtils;
import com.melnodex.child.story.data.VideoSource;
import com.melnodex.child.story.data.VideoUtils;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.view.tag.TagBinder;
import com.melnodex.child.story.ui.view.tag.TagView;
import com.melnodex.child.story.util.DensityUtil;

import java.util.List;

public class GameListAdapterN extends BaseQuickAdapter<CommonBean, BaseViewHolder> {

    /**
     * Payload value for a partial rebind that refreshes only the download views of one row.
     */
    public static final int PAYLOAD_PROGRESS = 101;

    /**
     * Its rootId selects the history list for isRecentlyPlayed; a null bean uses rootId -1.
     */
    private CommonBean parentBean;

    public GameListAdapterN(int layoutResId, @Nullable List<CommonBean> data, CommonBean bean) {
        super(layoutResId, data);
        parentBean = bean;
    }

    @Override
    protected void convert(BaseViewHolder holder, CommonBean item) {
        holder.addOnClickListener(R.id.v_container)
                .setText(R.id.tv_title, item.title);

        ImageView itemImg = holder.getView(R.id.iv_cover);
        // The cover URL comes from VideoUtils.getUrl, not from the bean's image field.
        ImageDisplayManager.getInstance().display(itemImg, VideoUtils.getUrl(item), ImageDisplayManager.createOptions(R.drawable.default_story, 5));

        TextView textView = holder.getView(R.id.tv_play_count);
        textView.setText(TimeUtils.FormatUtils.formatCount(item.playCount));
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_audio_play_count, 0, 0, 0);
        textView.setCompoundDrawablePadding(DensityUtil.dip2px(2));
        int position = holder.getLayoutPosition();
        // 奇偶列使用不同的左右内边距
        if (position % 2 == 1) {
            // Odd positions get 0dp left and 5dp right; the else branch mirrors this. Both use 5dp
            // top and 10dp bottom.
            holder.itemView.setPadding(
                    DensityUtil.dip2px(0),
                    DensityUtil.dip2px(5),
                    DensityUtil.dip2px(5),
                    DensityUtil.dip2px(10));
        } else {
            holder.itemView.setPadding(
                    DensityUtil.dip2px(5),
                    DensityUtil.dip2px(5),
                    DensityUtil.dip2px(0),
                    DensityUtil.dip2px(10));
        }
        TagBinder.applyTagsFromBean((TagView) holder.getView(R.id.v_tag), item);
        bindDownloadState(item, position, holder);

        // Only layout positions 0 to 2 query history. setGone with true shows the mark when the
        // game is in the root's history.
        if(position<= 2) {
            holder.setGone(R.id.recent_play_iv, isRecentlyPlayed(item));
        }else{
            holder.setGone(R.id.recent_play_iv, false);
        }
    }

    private boolean isRecentlyPlayed(CommonBean item) {
        final HistoryCache cache = ContentManager.getInstance().getDownDataHelper();
        // Linear scan of the root history by resourceId, run on every bind of the first three
        // rows.
        final List<CommonBean> items = cache.getRootHistory(parentBean != null ? parentBean.rootId : -1);
        for (CommonBean bean : items) {
            if (bean.resourceId == item.resourceId) {
                return true;
            }
        }
        return false;
    }

    private void bindDownloadState(CommonBean bean, int position, BaseViewHolder holder) {
        // Only Melnodex sources show a download control; others hide all three views.
        if (bean.resType == VideoSource.Melnodex) {
            holder.setVisible(R.id.v_download, true);
            // The row position is kept as the tag of iv_download, readable from the clicked view.
            holder.setTag(R.id.iv_download, position);
            holder.addOnClickListener(R.id.iv_download);
            // A downloaded game shows as finished; otherwise a positive percent shows text such as
            // "45%", and neither case shows the download button.
            boolean downloaded = CacheKeyHelper.getInstance().isDownloaded(bean);
            // For example, a game that is not downloaded with percent 0 takes this first branch.
            // With percent 45 and not downloaded it takes the last branch.
            if (!downloaded && bean.percent <= 0) {
                holder.setVisible(R.id.iv_download, true);
                holder.setVisible(R.id.tv_download, false);
                holder.setImageResource(R.id.iv_download, R.drawable.icon_download_dvideo_selector);
            } else if (downloaded) {
                holder.setVisible(R.id.iv_download, true);
                holder.getView(R.id.iv_download).setClickable(false);
                holder.setVisible(R.id.tv_download, false);
                holder.setImageResource(R.id.iv_download, R.drawable.icon_downloaded_dvideo);
            } else {
                holder.setVisible(R.id.iv_download, false);
                holder.setVisible(R.id.tv_download, true);
                holder.setText(R.id.tv_download, bean.percent + "%");
            }
        } else {
            holder.setVisible(R.id.iv_download, false);
            holder.setVisible(R.id.tv_download, false);
            holder.setVisible(R.id.v_download, false);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {

            // Only the first payload is read, and it is taken as an int.
            int payload = (int) payloads.get(0);
            int type = holder.getItemViewType();
            switch (payload) {
                case PAYLOAD_PROGRESS:
                    if (type != BaseQuickAdapter.FOOTER_VIEW &&
                            type != BaseQuickAdapter.HEADER_VIEW &&
                            type != BaseQuickAdapter.LOADING_VIEW &&
                            type != BaseQuickAdapter.EMPTY_VIEW) {
                        // For item rows the adapter position includes header views, so the header
                        // count is subtracted to index the data list. For example, one header and
                        // adapter position 3 read item 2.
                        position = position - getHeaderLayoutCount();
                    }
                    // A negative result skips the rebind.
                    if (position >= 0) {
                        CommonBean bean = getItem(position);
                        bindDownloadState(bean, position, holder);
                    }
                    break;
            }
        }
    }
}
