/*
 * Binds child profiles into a horizontal row of avatar tiles and highlights the one whose uid
 * equals chosenId. A full bind sets each tile's width and edge margins, then draws either the add
 * tile for a record with uid 0 or the avatar, name and selection marks. setChosenId() records the
 * chosen uid and its position, rebinds everything and scrolls to it. refreshSelection() rebinds
 * only the name at that position, through the payload path.
 */
package com.melnodex.child.story.ui.util.child;

import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.collect.DefaultCoverPicker;
import com.melnodex.child.story.util.DensityUtil;

import java.util.List;

public class GradeAdapter extends BaseQuickAdapter<DefaultCoverPicker, BaseViewHolder> {
    /**
     * Payload value that onBindViewHolder treats as a request to rebind only the name and its
     * colour.
     */
    private final int selectionPayload = 101;
    private long chosenId;
    private int chosenPosition;
    private int itemWidth;

    public GradeAdapter() {
        super(R.layout.item_grade_child);
        // About 3.7 tiles fit across the screen: if AppConfig.WIDTH is 1080 and dip2px(10) is 30,
        // each tile is (1080 - 30) / 3.7 = 283 px after truncation.
        itemWidth = (int) ((AppConfig.WIDTH - DensityUtil.dip2px(10)) / 3.7);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, DefaultCoverPicker item) {
        holder.addOnClickListener(R.id.v_container);
        int position = holder.getLayoutPosition();
        View containerView = holder.getView(R.id.v_layout);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) containerView
                .getLayoutParams();
        lp.width = itemWidth;
        // Only the first tile gets an 8dp left margin and only the last tile an 8dp right margin,
        // which pads both ends of the row.
        if (position == 0) {
            lp.leftMargin = DensityUtil.dip2px(8);
            lp.rightMargin = DensityUtil.dip2px(0);
        } else if (position == getItemCount() - 1) {
            lp.leftMargin = DensityUtil.dip2px(0);
            lp.rightMargin = DensityUtil.dip2px(8);
        } else {
            lp.leftMargin = DensityUtil.dip2px(0);
            lp.rightMargin = DensityUtil.dip2px(0);
        }
        containerView.setLayoutParams(lp);
        // A uid of 0 marks the add tile, which never shows the selected look.
        if (item.getUid() == 0) {
            holder.setText(R.id.tv_name, "添加");
            holder.setImageResource(R.id.iv_avatar, R.drawable.ic_child_add);
            holder.setTextColor(R.id.tv_name, mContext.getResources().getColor(R.color.default_black));
            holder.setBackgroundRes(R.id.iv_avatar, 0);
            holder.setGone(R.id.iv_tag, false);
            return;
        }
        boolean selected = item.getUid() == chosenId;
        bindName(holder, item, selected);
        holder.setBackgroundRes(R.id.iv_avatar, selected ? R.drawable.bg_child_choosed : 0);
        holder.setGone(R.id.iv_tag, selected);
        holder.setImageResource(R.id.iv_avatar, DefaultCoverPicker.pickCover(item));
    }

    /**
     * Without a title the name is built from the sex and age indexes: index 1 with age index 2
     * gives 男宝1-3岁, index 0 alone gives 女宝, and with both negative it falls back to 宝宝.
     */
    private void bindName(BaseViewHolder holder, DefaultCoverPicker item, boolean isSelected) {
        String name = item.getTitle();
        if (TextUtils.isEmpty(name)) {
            if (item.getIndex() >= 0) {
                if (item.getIndex() == 0) {
                    name = "女宝";
                } else {
                    name = "男宝";
                }
            } else {
                name = "";
            }
            if (item.getTotal() >= 0) {
                name += ChildGrade.getAgeRangeLabel(item.getTotal());
            }
            if (TextUtils.isEmpty(name)) {
                name = "宝宝";
            }
        }
        holder.setText(R.id.tv_name, name);
        // The sex colours apply only to the selected tile with a known sex; every other tile uses
        // the default black.
        if (isSelected && item.getIndex() >= 0) {
            int colorId = item.getIndex() == 0 ? R.color.grade_child_girl : R.color.grade_child_boy;
            holder.setTextColor(R.id.tv_name, mContext.getResources().getColor(colorId));
        } else {
            holder.setTextColor(R.id.tv_name, mContext.getResources().getColor(R.color.default_black));
        }
    }

    public void refreshSelection() {
        // An out-of-range position, such as one left over after the list shrinks, is ignored.
        if (chosenPosition < 0 || chosenPosition >= getItemCount()) {
            return;
        }
        DefaultCoverPicker item  = getItem(chosenPosition);
        notifyItemChanged(chosenPosition, selectionPayload);
    }

    public void setChosenId(long chosenId) {
        this.chosenId = chosenId;
        List<DefaultCoverPicker> data = getData();
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                // The first record with the chosen uid sets chosenPosition; a full rebind follows
                // because both the old and the new tile change.
                if (data.get(i).getUid() == chosenId) {
                    chosenPosition = i;
                    break;
                }
            }
        }
        notifyDataSetChanged();
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null) {
            recyclerView.scrollToPosition(chosenPosition);
        }
    }

    public void updateItemWidth(int width) {
        if (width > 0) {
            itemWidth = (int) (((double) (width - DensityUtil.dip2px(10))) / 3.7);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }
        // Only the first payload is read; a selection payload redraws the name with the current
        // chosenId and leaves the margins and avatar untouched.
        int payload = (Integer) payloads.get(0);
        DefaultCoverPicker item = getItem(position);
        if (item == null) {
            return;
        }
        if (payload == selectionPayload) {
            bindName(holder, item, item.getUid() == chosenId);
        }
    }
}
