/*
 * Lists cached video collections on a download screen. A row whose item count is 1 stands for the
 * in-progress cache, and every other row is a finished collection. onBindViewHolder draws either
 * form in full, while onPartialBind refreshes only the progress, status text and selection icon
 * when the PAYLOAD_PROG payload arrives. updateSelectState is called from both to add selection
 * icons in edit mode. getCount reports the finished collections by leaving out the in-progress row
 * when it sits first.
 */
package com.melnodex.child.story.ui.adapter.down;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.BeanItem;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.view.tag.TagBinder;
import com.melnodex.child.story.ui.view.tag.TagView;

import java.util.ArrayList;

public class CachedVideoAdapter extends CacheBaseAdapter<CachedVideoAdapter.CachedVideoHolder> {
    /**
     * Payload code that sends a change through onPartialBind instead of a full rebind, so the
     * title, cover and tag are left as they are.
     */
    public static final int PAYLOAD_PROG = 21;

    public CachedVideoAdapter(Context ctx) {
        super(ctx);
    }

    /**
     * Looks up the child views of item_video_down_coll once per inflated row, so binds don't
     * repeat findViewById.
     */
    class CachedVideoHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public ImageView play;
        public TextView title;
        public TextView nums;
        public TextView downingNums;
        public ProgressBar progress;
        public View topShade;
        public TagView tag;

        public CachedVideoHolder(View v) {
            super(v);
            play = v.findViewById(R.id.iv_play);
            cover = v.findViewById(R.id.iv_cover);
            title = v.findViewById(R.id.tv_title);
            nums = v.findViewById(R.id.tv_nums);
            downingNums = v.findViewById(R.id.tv_downing_nums);
            progress = v.findViewById(R.id.v_prog);
            topShade = v.findViewById(R.id.v_top_shade);
            tag = v.findViewById(R.id.v_tag);
        }
    }

    private void bindTag(CommonBean bean, CachedVideoHolder h) {
        TagBinder.applyTags(h.tag, bean.tags, bean);
    }

    /**
     * Counts finished collections only: when the first item's count is 1, the in-progress row is
     * subtracted, so 5 items headed by a caching row give 4. Only index 0 is checked, and a null
     * or empty list gives 0.
     */
    @Override
    public int getCount() {
        ArrayList<BeanItem> list = getData();
        if (null == list || list.size() == 0) {
            return 0;
        }
        return list.get(0).getCount() == 1 ? getItemCount() - 1 : getItemCount();
    }

    @NonNull
    @Override
    public CachedVideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_video_down_coll, parent, false);
        return new CachedVideoHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CachedVideoHolder holder, int position) {
        BeanItem item = getItem(position);
        CommonBean bean = item.getBean();
        setItemClick(holder.itemView, position);
        updateSelectState(holder, position);

        int count = item.getCount();
        // Both branches set the top shade, progress and badge visibility, because a recycled
        // holder may last have shown the other row type.
        if (count == 1) { //正在下载
            holder.topShade.setVisibility(View.GONE);
            holder.title.setText("正在缓存");
            // An empty current key shows the paused label in blue, and otherwise the key text
            // itself is shown in grey. onPartialBind repeats this rule and must be kept in step
            // with it.
            String key = BeanItem.getCurrentKey();
            if (TextUtils.isEmpty(key)) {
                holder.nums.setTextColor(context.getResources().getColor(R.color.btn_text_color_blue));
                key = "已暂停";
            } else {
                holder.nums.setTextColor(context.getResources().getColor(R.color.btn_text_color_grey));
            }
            holder.nums.setText(key);
            holder.cover.setImageResource(R.drawable.ic_downloading);
            holder.cover.setScaleType(ImageView.ScaleType.FIT_XY);
            // getLimit supplies the badge number. Zero or less hides the badge with INVISIBLE, so
            // the row keeps its layout space.
            int downingCount = item.getLimit();
            if (downingCount > 0) {
                holder.downingNums.setVisibility(View.VISIBLE);
                holder.downingNums.setText("" + downingCount);
            } else {
                holder.downingNums.setVisibility(View.INVISIBLE);
            }
            holder.progress.setVisibility(View.VISIBLE);
            holder.progress.setProgress(item.getOrder());
        } else { //下载完成
            holder.topShade.setVisibility(View.VISIBLE);
            holder.progress.setVisibility(View.GONE);
            holder.title.setText(bean.title);
            holder.nums.setText(String.format(
                    context.getResources().getString(R.string.down_video_nums), bean.childCount));

            // A negative resourceId gets the bundled default drawable stretched with FIT_XY, and
            // otherwise the favorite icon or the remote image is shown center-cropped. The scale
            // type is set in both paths because holders are reused.
            if (bean.resourceId  <  0) {
                holder.cover.setImageResource(R.drawable.ic_default_down_videos);
                holder.cover.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                ImageDisplayManager.getInstance().setResourceOrDisplay(
                        ImageDisplayManager.getFavoriteIcon(bean, false), holder.cover, bean.image);
                holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            holder.downingNums.setVisibility(View.INVISIBLE);
            bindTag(bean, holder);
        }
    }

    @Override
    protected void onPartialBind(CachedVideoHolder holder, int position, int payload) {
        BeanItem item = getItem(position);
        CommonBean bean = item.getBean();
        // Other payload values do nothing here. This path makes the progress bar visible on
        // whatever row it is sent to.
        if (payload == PAYLOAD_PROG) {
            holder.progress.setVisibility(View.VISIBLE);
            holder.progress.setProgress(item.getOrder());
            String key = BeanItem.getCurrentKey();
            if (TextUtils.isEmpty(key)) {
                holder.nums.setTextColor(context.getResources().getColor(R.color.btn_text_color_blue));
                key = "已暂停";
            } else {
                holder.nums.setTextColor(context.getResources().getColor(R.color.btn_text_color_grey));
            }
            holder.nums.setText(key);
            updateSelectState(holder, position);
        }
    }

    @Override
    protected void updateSelectState(CachedVideoHolder holder, int position) {
        BeanItem item = getItem(position);
        // The in-progress row never shows a selection icon. In edit mode every other row shows the
        // chosen or unchosen icon from item.selected, and outside edit mode the icon is gone.
        if (editMode && item.getCount() != 1) {
            holder.play.setVisibility(View.VISIBLE);
            holder.play.setImageResource(item.selected ? R.drawable.ic_edit_choosed : R.drawable.ic_edit_unchoosed);
        } else {
            holder.play.setVisibility(View.GONE);
        }
    }

}
