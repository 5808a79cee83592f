/*
 * Lists saved items as RecyclerView rows on top of CacheBaseAdapter, with one special case: an
 * entry whose isHidden() is true is drawn as a fixed summary row titled 绘本合集 instead of a normal
 * item. getCount reports one fewer when that entry sits at index 0. For normal entries
 * onBindViewHolder sizes the cover from the bean's method value, loads the rounded cover, and
 * fills the title, description and formatted play count. It then attaches tags through TagBinder
 * and updates the edit-mode selection mark. Every row, hidden or not, reports clicks via
 * setItemClick.
 */
package com.melnodex.child.story.ui.adapter.collection;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.BeanItem;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.parser.FormatUtils;
import com.melnodex.child.story.ui.adapter.down.CacheBaseAdapter;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.view.tag.TagBinder;
import com.melnodex.child.story.ui.view.tag.TagView;
import com.melnodex.child.story.util.DensityUtil;

/**
 * 收藏adapter
 */

public class CollectionAdapter extends CacheBaseAdapter<CollectionAdapter.CollectionViewHolder> {

    public CollectionAdapter(Context context) {
        super(context);
    }

    /**
     * Sets the cover to 30x16 dp through DensityUtil and reapplies the params so the view lays out
     * again. The cast requires the cover's parent to be a ConstraintLayout.
     */
    private void setCoverSize(ImageView cover) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) cover.getLayoutParams();
        params.width = DensityUtil.dip2px(30);
        params.height = DensityUtil.dip2px(16);
        cover.setLayoutParams(params);
    }

    /**
     * Hands both the bean's tag list and the bean itself to TagBinder, which fills the row's
     * TagView.
     */
    private void bindTags(CommonBean data, CollectionViewHolder holder) {
        TagBinder.applyTags(holder.tagView, data.tags, data);
    }

    /**
     * Only index 0 is checked for the hidden marker, so a hidden entry anywhere else in the list
     * is still counted.
     */
    @Override
    public int getCount() {
//        判断第一个数据是否是绘本合集标识
        if (getItem(0) != null && getItem(0).isHidden()) {
            // Uses getItemCount rather than super.getCount, so only the single leading
            // hidden entry is subtracted.
            return getItemCount() - 1;
        }
        return super.getCount();
    }

    @Override
    public void onBindViewHolder(@NonNull CollectionAdapter.CollectionViewHolder holder, int position) {
        BeanItem item = getItem(position);
        // The cover's existing LayoutParams object is edited in place. Every branch below assigns
        // both width and height, so a recycled holder never keeps the previous row's cover size.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.cover.getLayoutParams();

        // The hidden entry is a fixed 88x88 dp row whose subtitle shows getLevel() as the number
        // of saved collections. It returns early and skips updateSelectState and tags, so it never
        // shows a selection mark.
        if (item.isHidden()) {
            holder.title.setText("绘本合集");
            holder.subtitle.setText("收藏了" + item.getLevel() + "本合集");
            holder.playCount.setVisibility(View.GONE);
            layoutParams.width = DensityUtil.dip2px(88);
            layoutParams.height = DensityUtil.dip2px(88);
            holder.cover.setImageResource(R.drawable.ic_pic_list_coll);
            setItemClick(holder.itemView, position);
            return;
        }

        CommonBean data = item.getBean();
        int type = data.method;

        // The bean's method value picks the cover size: 6 and any unlisted value read dimension
        // resources, 5 gives a square 88x88 dp cover, and 8 gives a 128x72 dp cover.
        if (type == 6) {
            layoutParams.width = (int) context.getResources().getDimension(R.dimen.my_video_coll_width);
            layoutParams.height = (int) context.getResources().getDimension(R.dimen.my_video_coll_height);
        } else if (type == 5) {
            layoutParams.width = DensityUtil.dip2px(88);
            layoutParams.height = DensityUtil.dip2px(88);
        } else if (type == 8) {
            layoutParams.width = DensityUtil.dip2px(128);
            layoutParams.height = DensityUtil.dip2px(72);
        } else {
            layoutParams.width = (int) context.getResources().getDimension(R.dimen.my_audio_coll_width);
            layoutParams.height = (int) context.getResources().getDimension(R.dimen.my_audio_coll_height);

        }

        updateSelectState(holder, position);

        holder.title.setText(item.getTitle());
        ImageDisplayManager
                .getInstance()
                .displayImage(holder.cover, data.image, ImageDisplayManager.createRoundedOptions(R.drawable.default_picture));

        // An empty or null description hides the subtitle, and any other value shows it
        // explicitly, because the holder may come from a row where it was hidden.
        if (TextUtils.isEmpty(data.description)) {
            holder.subtitle.setVisibility(View.GONE);
        } else {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(data.description);
        }
        // Play count is made visible again because the hidden summary row sets it to GONE on
        // holders of the same type.
        holder.playCount.setVisibility(View.VISIBLE);
        holder.playCount.setText(FormatUtils.formatCount(data.playCount));
        setItemClick(holder.itemView, position);
        bindTags(data, holder);
    }

    @NonNull
    @Override
    public CollectionAdapter.CollectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_pic_coll, parent, false);
        return new CollectionAdapter.CollectionViewHolder(itemView);
    }

    @Override
    protected void updateSelectState(CollectionAdapter.CollectionViewHolder holder, int position) {
        BeanItem item = getItem(position);
        // Only playIcon changes with edit mode. It is hidden when editing is off; otherwise
        // item.selected picks between the chosen and unchosen drawables.
        if (!editMode) {
            holder.playIcon.setVisibility(View.GONE);
        } else {
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.playIcon.setImageResource(item.selected ? R.drawable.ic_edit_choosed : R.drawable.ic_edit_unchoosed);
        }
    }

    /**
     * Holds the six views looked up once from item_pic_coll, so binding does not search the view
     * tree again.
     */
    class CollectionViewHolder extends RecyclerView.ViewHolder {
        public ImageView playIcon;
        public ImageView cover;
        public TextView title;
        public TextView subtitle;
        public TextView playCount;
        public TagView tagView;

        public CollectionViewHolder(@NonNull View itemView) {
            super(itemView);
            playIcon = itemView.findViewById(R.id.iv_play);
            cover = itemView.findViewById(R.id.iv_cover);
            title = itemView.findViewById(R.id.tv_title);
            subtitle = itemView.findViewById(R.id.item_subtitle);
            playCount = itemView.findViewById(R.id.item_playcnt);
            tagView = itemView.findViewById(R.id.v_tag);
        }
    }
}
