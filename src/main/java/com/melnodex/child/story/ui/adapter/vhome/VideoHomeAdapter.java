/*
 * Binds a single-column video list whose row layout depends on a children's-song mode flag chosen
 * at construction. convert numbers each row from its data position, fills the cover, description,
 * play count and tags, and wires the container, share and download clicks. The download area shows
 * either a button or a progress label, and the label reads a percent or "完成" once the video is
 * cached. Progress updates come in as payload rebinds that touch only that download area.
 */
package com.melnodex.child.story.ui.adapter.vhome;

import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.R;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.VideoUtils;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser.FormatUtils;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.view.tag.TagBinder;
import com.melnodex.child.story.ui.view.tag.TagView;

import java.util.List;
import java.util.Locale;

/**
 * 视频版 新首页
 */

public class VideoHomeAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {

    /**
     * Payload flag that makes onBindViewHolder refresh only the download area.
     */
    public static final int PAYLOAD_UPDATE_PROGRESS = 1;

    private boolean ergeMode = false;

    public VideoHomeAdapter(boolean ergeMode) {
        // The flag picks one of two row layouts, and the rest of convert runs against whichever
        // one was inflated.
        super(ergeMode ? R.layout.item_list_video_erge_c : R.layout.item_list_video_c, null);
        this.ergeMode = ergeMode;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, CommonBean bean) {
        int position = helper.getLayoutPosition();
        // 不包含header的 position
        int dataPosition = position - getHeaderLayoutCount();

        helper.addOnClickListener(R.id.v_container);

        // The data position is stored into the bean on every bind, replacing its previous state
        // value.
        bean.state = dataPosition;

        // 封面
        ImageDisplayManager.getInstance().display((ImageView) helper.getView(R.id.item_avater),
                VideoUtils.getUrl(bean), ImageDisplayManager.createOptions(R.drawable.default_story, 5));

        // 标题
        helper.setText(R.id.item_title, String.format(Locale.getDefault(), "%d. %s", dataPosition + 1, bean.title));

        helper.setText(R.id.item_subtitle, bean.description);

        // 播放次数
        helper.setText(R.id.item_playcnt, FormatUtils.formatCount(bean.playCount));

        // 隐藏收费标识
        helper.setGone(R.id.item_vip_mark, false);

        // 标签
        TagView tagView = helper.getView(R.id.v_tag);
        // getView returns null when the inflated layout lacks this id, so tag handling is skipped
        // instead of failing.
        if (tagView != null) {
            // Only beans with vipLevel 1 get tags; the others get an explicit clear so a recycled
            // row does not keep the previous row's tags.
            if (bean.vipLevel == 1) {
                TagBinder.applyTags(tagView, 0, bean);
            } else {
                tagView.setTags(null);
            }
        }

        // 是否是唱儿歌列表
        if (ergeMode) {
            if (bean.sortIndex <= 0) {
                helper.setGone(R.id.sing_erge_btn, false);
            } else {
                helper.addOnClickListener(R.id.sing_erge_btn);
                helper.getView(R.id.sing_erge_btn).setTag(dataPosition);
                helper.setGone(R.id.sing_erge_btn, false);
            }
        }

        // 分享
        helper.setGone(R.id.v_share, AppConfig.IS_SHARE_OPEN && bean.vipLevel != 1);
        // The data position on the share view lets the click handler find the bean; the listener
        // is registered even when the view is gone.
        helper.getView(R.id.v_share).setTag(dataPosition);
        helper.addOnClickListener(R.id.v_share);

        // 下载
        bindDownloadButton(bean, position, helper);
    }

    /**
     * 绑定下载按钮状态
     */
    private void bindDownloadButton(CommonBean bean,
                                    int position,
                                    BaseViewHolder helper) {
        int status = CacheKeyHelper.getInstance().isDownloaded(bean) ? 1 : 0;
        // 1 means downloaded (bean.state holds the row position here). Any other value with
        // percent > 0 counts as in progress.
        if (status != 1 && bean.percent <= 0) {
            // 下载按钮
            helper.setVisible(R.id.download_btn, true);
            // The layout position is tagged here, not the data position, matching what the payload
            // path passes in.
            helper.getView(R.id.download_btn).setTag(position);
            helper.addOnClickListener(R.id.download_btn);

            // The label is hidden so a recycled row does not keep an old percent beside the
            // button.
            helper.setVisible(R.id.item_dl_progress, false);
        } else {
            // 已下载、正在下载中
            helper.setVisible(R.id.download_btn, false);
            // One label serves both the downloaded and the in-progress states.
            helper.setVisible(R.id.item_dl_progress, true);

            // 下载进度
            if (status == 1) {
                // Status 1 wins, so a finished download reads "完成" whatever percent holds.
                helper.setText(R.id.item_dl_progress, "完成");
            } else {
                // Example: percent 57 shows "57%".
                helper.setText(R.id.item_dl_progress, bean.percent + "%");
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position,
                                 @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Only the first payload is read, and it must be an Integer.
            int flag = (int) payloads.get(0);
            int viewType = holder.getItemViewType();

            if (flag == PAYLOAD_UPDATE_PROGRESS) {
                if (viewType != BaseQuickAdapter.EMPTY_VIEW
                            && viewType != BaseQuickAdapter.HEADER_VIEW
                            && viewType != BaseQuickAdapter.LOADING_VIEW
                            && viewType != BaseQuickAdapter.FOOTER_VIEW) {
                    // Content rows drop the header offset to get the data index used by getItem.
                    position = position - getHeaderLayoutCount();
                }

                if (position >= 0) {
                    // The data position selects the bean, while the holder's layout position is
                    // reused as the download tag, so a progress refresh tags the button the same
                    // way convert does.
                    bindDownloadButton(getItem(position), holder.getLayoutPosition(), holder);
                }
            }
        }
    }
}
