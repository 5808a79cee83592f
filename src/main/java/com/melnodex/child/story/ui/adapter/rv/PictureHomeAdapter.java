/*
 * Binds CommonBean entries into picture list rows: rounded cover, numbered title, album, formatted
 * play count, VIP mark and a favourite icon chosen from isLocal. Notifying a row with the
 * PAYLOAD_UPDATE_FAV payload rebinds only that icon and leaves the rest of the row untouched.
 */
package com.melnodex.child.story.ui.adapter.rv;

import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.parser.FormatUtils;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;

import java.util.List;
import java.util.Locale;

public class PictureHomeAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {
    public static final int PAYLOAD_UPDATE_FAV = 1;

    /**
     * isLocal true selects the checked icon; both the full bind and the payload bind use this
     * method.
     */
    private void setFavoriteIcon(BaseViewHolder helper, CommonBean bean) {
        if (bean.isLocal) {
            helper.setImageResource(R.id.fav_btn, R.drawable.icon_favourite_checked);
        } else {
            helper.setImageResource(R.id.fav_btn, R.drawable.icon_favourite_normal);
        }
    }

    public PictureHomeAdapter() {
        // Starts with null data.
        super(R.layout.item_list_picture, null);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, CommonBean bean) {
        // Header rows are subtracted, so the first data row is numbered 1.
        int position = helper.getLayoutPosition() - getHeaderLayoutCount();
        ImageDisplayManager.getInstance().displayImage((ImageView) helper.getView(R.id.item_avater), bean.image,
                ImageDisplayManager.createRoundedOptions(R.drawable.default_picture));
        helper.setText(R.id.item_title, String.format(Locale.getDefault(), "%d. %s", position + 1, bean.title));
        helper.setText(R.id.item_subtitle, bean.album);
        helper.setText(R.id.item_playcnt, FormatUtils.formatCount(bean.playCount));
        setFavoriteIcon(helper, bean);
        helper.addOnClickListener(R.id.fav_btn, R.id.v_container);
        // The VIP mark is visible only when bean.vip is true.
        helper.setGone(R.id.item_vip_mark, bean.vip);

    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int positions, @NonNull List<Object> payloads) {
        // With no payloads, this falls through to the full bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, positions);
        } else {
            // Only the first payload is read, and it must be an Integer or the cast throws;
            // payload values other than PAYLOAD_UPDATE_FAV do nothing.
            int payload = (Integer) payloads.get(0);
            int type = holder.getItemViewType();
            switch (payload) {
                case PAYLOAD_UPDATE_FAV:
                    final int position;
                    // special views are not shifted by the header count
                    if (type == LOADING_VIEW || type == HEADER_VIEW || type == EMPTY_VIEW || type == FOOTER_VIEW) {
                        position = positions;
                    } else {
                        // For example, adapter position 3 with one header refers to data item 2.
                        position = positions - getHeaderLayoutCount();
                    }
                    // A negative result is skipped, so no item is fetched for it.
                    if (position >= 0) {
                        setFavoriteIcon(holder, getItem(position));
                    }
                    break;
            }
        }
    }
}
