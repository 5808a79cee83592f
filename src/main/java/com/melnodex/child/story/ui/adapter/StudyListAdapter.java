/*
 * Binds study list rows and supports a partial rebind that refreshes only the download state. A
 * full bind sets the title, album, tags and cover, then the download block; a notify call carrying
 * the Integer payload PAYLOAD_PROGRESS skips everything else. The download index stored on the
 * views is a data position with the header count subtracted, so click handlers can look up the
 * item directly.
 */
package com.melnodex.child.story.ui.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.VideoSource;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.view.tag.TagBinder;
import com.melnodex.child.story.ui.view.tag.TagView;

import java.util.List;
import java.util.Locale;

public class StudyListAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {
    public static final int PAYLOAD_PROGRESS = 101;

    public StudyListAdapter(int layoutResId, @Nullable List<CommonBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonBean item) {
        int pos = helper.getLayoutPosition();
        helper.addOnClickListener(R.id.v_container)
                .setText(R.id.item_title, String.format(Locale.getDefault(), "%d. %s", pos, item.title))
                .setText(R.id.item_album, item.album);
        TagBinder.applyTagsFromBean((TagView) helper.getView(R.id.v_tag), item);

        ImageView imageView = helper.getView(R.id.item_avater);
        ImageDisplayManager.getInstance().display(imageView, item.image,
                ImageDisplayManager.createOptions(R.drawable.default_story, 5));

        // 更新下载状态
        updateDownloadState(item, pos - getHeaderLayoutCount(), helper);
    }


    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Only the first payload is read, and it must be an Integer; any value other than
            // PAYLOAD_PROGRESS leaves the row unchanged.
            int payload = (int) payloads.get(0);
            int type = holder.getItemViewType();
            if (payload == PAYLOAD_PROGRESS) {
                if (type != BaseQuickAdapter.LOADING_VIEW && type != HEADER_VIEW && type != EMPTY_VIEW && type != FOOTER_VIEW) {
                    // For ordinary item rows, removing the header count turns the adapter position
                    // into a data index; negative results are skipped.
                    position = position - getHeaderLayoutCount();
                }
                if (position >= 0)
                    updateDownloadState(getItem(position), position, holder);
            }
        }
    }

    /**
     * Only items from the Melnodex source get download controls; others hide the whole block.
     */
    private void updateDownloadState(CommonBean item, int pos, BaseViewHolder helper) {
        // Three visible cases: state 1 shows the downloaded icon, a positive percent shows the
        // percent text such as "35%", and otherwise the download selector icon is shown. The tag
        // and click listener are set in all three cases.
        if (item.resType == VideoSource.Melnodex) {
            helper.setVisible(R.id.v_download, true);
            helper.setTag(R.id.iv_download, pos);
            helper.addOnClickListener(R.id.iv_download);
            if (item.state == 1 || item.percent > 0) {
                if (item.state == 1) {
                    helper.setVisible(R.id.iv_download, true);
                    helper.setVisible(R.id.tv_download, false);
                    helper.setImageResource(R.id.iv_download, R.drawable.icon_downloaded_dvideo);
                } else {
                    helper.setVisible(R.id.iv_download, false);
                    helper.setVisible(R.id.tv_download, true);
                    helper.setText(R.id.tv_download, item.percent + "%");
                }
            } else {
                helper.setVisible(R.id.iv_download, true);
                helper.setVisible(R.id.tv_download, false);
                helper.setImageResource(R.id.iv_download, R.drawable.icon_download_dvideo_selector);
            }
        } else {
            helper.setVisible(R.id.iv_download, false);
            helper.setVisible(R.id.tv_download, false);
            helper.setVisible(R.id.v_download, false);
        }
    }
}
