/*
 * Shows recommended beans as a row of fixed-size cards, each with a cover image, title and tags,
 * bound straight from CommonBean items without any per-type branching.
 */
package com.melnodex.child.story.ui.adapter.down;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.AdapterIds;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.view.tag.TagBinder;
import com.melnodex.child.story.ui.view.tag.TagView;
import com.melnodex.child.story.util.ListItemHelper;

public class RecommendAdapter extends AdapterIds<RecommendAdapter.RecommendHolder, CommonBean> {

    /**
     * The card is WIDTH/3.4 wide and its height keeps a 104:58 ratio, so a WIDTH of 720 gives 211
     * by 117.
     */
    private int coverWidth;
    private int coverHeight;

    public RecommendAdapter(Context ctx) {
        super(ctx);
        coverWidth = (int) (AppConfig.WIDTH / 3.4);
        coverHeight = (int) (coverWidth * 58f / 104f);
    }

    @Override
    public void onBindViewHolder(@NonNull RecommendHolder holder, int position) {
        CommonBean bean = getItem(position);
        // The padding helper is given the position and total count, so it is reapplied on every
        // bind.
        ListItemHelper.applyItemPadding(position, holder.itemView, getItemCount(), 15, 6);
        setItemClick(holder.itemView, position);

        // The size is set on every bind, and the cast requires the cover's parent to be a
        // ConstraintLayout.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) holder.cover.getLayoutParams();
        lp.width = coverWidth;
        lp.height = coverHeight;
        holder.cover.setLayoutParams(lp);
        holder.cover.setVisibility(View.VISIBLE);
        holder.title.setText(bean.title);
        // The remote image goes into the cover through displayDefault, and the tags are applied
        // from the bean's tag list with the bean passed along.
        ImageDisplayManager.getInstance().displayDefault(holder.cover, bean.image);
        TagBinder.applyTags(holder.tag, bean.tags, bean);
    }


    @NonNull
    @Override
    public RecommendHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_user_rec, parent, false);
        return new RecommendHolder(v);
    }

    /**
     * Holds the cover, title and tag views of item_user_rec, looked up once per inflated row.
     */
    public class RecommendHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public TextView title;
        public TagView tag;

        public RecommendHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            title = itemView.findViewById(R.id.tv_title);
            tag = itemView.findViewById(R.id.v_tag);
        }
    }
}
