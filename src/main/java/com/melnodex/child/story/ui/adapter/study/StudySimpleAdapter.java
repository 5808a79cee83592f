/*
 * Binds StudyItem rows into two layouts. Type-1 items show a cover, title and tags as grid cells,
 * and type-2 items show a cover, title, episode line and tags across three spans. convert
 * registers the container click and dispatches on the item type. onAttachedToRecyclerView installs
 * the span lookup that sizes each type in a GridLayoutManager. Both bind methods also set padding
 * from the layout position, so they depend on positions and the item count at bind time.
 */
package com.melnodex.child.story.ui.adapter.study;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.VideoUtils;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.view.tag.TagBinder;
import com.melnodex.child.story.util.DensityUtil;

import java.util.List;

public class StudySimpleAdapter extends BaseMultiItemQuickAdapter<StudyItem, BaseViewHolder> {
    /**
     * Lowest layout position seen by bindType1, used as the base for padding; it starts at 0 as an
     * int field default.
     */
    private int firstPosition;
    private final int defaultIndex = -1;

    public StudySimpleAdapter(List<StudyItem> data) {
        super(data);
        // These codes must match the ones StudyItem returns so each item gets its matching layout.
        addItemType(StudyItem.STUDY_SIMPLE_TYPE_1, R.layout.item_study_simple_type1);
        addItemType(StudyItem.STUDY_SIMPLE_TYPE_2, R.layout.item_study_simple_type2);
    }


    private void bindType1(BaseViewHolder helper, CommonBean commonBean) {
        ImageView imageView = helper.getView(R.id.iv_cover);
        String url;
        // A non-empty extraText replaces image as the cover source; TextUtils.isEmpty treats null
        // and empty alike.
        if (TextUtils.isEmpty(commonBean.extraText)) {
            url = commonBean.image;
        } else {
            url = commonBean.extraText;
        }
        ImageDisplayManager.getInstance().display(imageView, VideoUtils.getUrlOrDefault(commonBean, url), ImageDisplayManager.createOptions(R.drawable.default_vertical_big, 5));
        helper.setText(R.id.tv_title, commonBean.title);

        // the first row of the grid gets a smaller bottom padding
        int curPosition = helper.getLayoutPosition();
        // firstPosition only ever moves down: it is reset when it equals -1 or when a smaller
        // position is bound.
        if (firstPosition == defaultIndex || curPosition < firstPosition) {
            firstPosition = curPosition;
        }
        // Items within two positions of firstPosition get a 6dp bottom padding and later ones get
        // 10dp. For example, with firstPosition 0, positions 0, 1 and 2 get 6dp and position 3
        // gets 10dp. Both branches set padding, so a recycled view never keeps stale values.
        if (curPosition - firstPosition <= 2) {
            helper.itemView.setPadding(DensityUtil.dip2px(5.0F), DensityUtil.dip2px(9.0F), DensityUtil.dip2px(5.0F), DensityUtil.dip2px(6.0F));
        } else {
            helper.itemView.setPadding(DensityUtil.dip2px(5.0F), DensityUtil.dip2px(9.0F), DensityUtil.dip2px(5.0F), DensityUtil.dip2px(10.0F));
        }
        TagBinder.applyTags(helper.getView(R.id.v_tag), commonBean.tags, commonBean);
    }

    private void bindType2(BaseViewHolder helper, CommonBean commonBean) {
        ImageView imageView = helper.getView(R.id.iv_cover);
        ImageDisplayManager.getInstance().display(imageView, VideoUtils.getUrl(commonBean), ImageDisplayManager.createOptions(R.drawable.default_story, 5));
        helper.setText(R.id.tv_title, commonBean.title);
        // Free items read 共N集 and the others read 更新至N集. For example, isFree true with childCount
        // 12 gives 共12集.
        helper.setText(R.id.tv_des, (commonBean.isFree ? "共" : "更新至") + commonBean.childCount + "集");
        int curPosition = helper.getLayoutPosition();
        // Only the item at the last position counted by getItemCount gets a 30dp bottom padding.
        // Every other type-2 item keeps just the 5dp left inset, which also clears padding left on
        // a recycled view.
        if (curPosition == getItemCount() - 1) {
            helper.itemView.setPadding(DensityUtil.dip2px(5.0F), 0, 0, DensityUtil.dip2px(30.0F));
        } else {
            helper.itemView.setPadding(DensityUtil.dip2px(5.0F), 0, 0, 0);
        }
        TagBinder.applyTags(helper.getView(R.id.v_tag), commonBean.tags, commonBean);
    }

    @Override
    protected void convert(BaseViewHolder helper, StudyItem item) {
        // Registered on every bind so that taps on v_container reach the adapter's item-child
        // click listener.
        helper.addOnClickListener(R.id.v_container);
        // Any type code other than these two binds nothing beyond the click registration.
        switch (item.getItemType()) {
            case StudyItem.STUDY_SIMPLE_TYPE_1:
                bindType1(helper, item.getBean());
                break;
            case StudyItem.STUDY_SIMPLE_TYPE_2:
                bindType2(helper, item.getBean());
                break;
        }
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // The lookup is installed only if a GridLayoutManager is already set when the adapter
        // attaches; other layout managers keep their own sizing.
        if (manager instanceof GridLayoutManager) {
            ((GridLayoutManager) manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Type-1 items take one span and every other type takes three; in a three-span
                    // grid that puts three type-1 cells in each row.
                    if (getItemViewType(position) == StudyItem.STUDY_SIMPLE_TYPE_1) {
                        return 1;
                    } else if (getItemViewType(position) == StudyItem.STUDY_SIMPLE_TYPE_2) {

                    }
                    return 3;
                }
            });
        }
    }
}
