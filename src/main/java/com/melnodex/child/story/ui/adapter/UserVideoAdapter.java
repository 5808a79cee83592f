/*
 * Staggered-grid adapter for CommonBean video covers. Item holders are inflated from one of two
 * layouts chosen by the column count. The first inflated item records its horizontal padding,
 * which feeds a cached column width. Each bound cover's height is scaled from that width by
 * pageIndex over position, its image is loaded, and taps report the data index. Header and footer
 * holders are made to span all columns when attached.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;

import lib.common.ui.view.ViewFinder;

/**
 * 用户视频瀑布流列表
 */
public class UserVideoAdapter extends BaseRecyclerAdapter<CommonBean> {

    public static class CoverViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;

        public CoverViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) ViewFinder.findView(itemView, R.id.video_cover);
        }
    }

    /**
     * More than 2 columns switches items to the v2 layout.
     */
    public int columns = 2;

    public UserVideoAdapter( Context context,int columns) {
        super(context);
        this.columns = columns;
    }

    /**
     * -1 means the padding has not yet been read from an inflated item view.
     */
    private int paddingLeft = -1;
    private int paddingRight = -1;

    private int cachedColumnWidth = 0;
    /**
     * Computed once and cached. With WIDTH 1080, 2 columns and padding 10 on each side, the width
     * is 1080/2 - 20 = 520.
     */
    private int getColumnWidth(){
         if(cachedColumnWidth == 0) {
             cachedColumnWidth = AppConfig.WIDTH / columns - (paddingLeft + paddingRight );
         }
         return cachedColumnWidth;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(LayoutInflater layoutInflater, ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(columns>2? R.layout.item_user_video_list_v2:R.layout.item_user_video_list, parent, false);
        // Only the first inflated item sets the paddings; later items are assumed to use the same
        // values.
        if(paddingLeft == -1 || paddingRight == -1){
            paddingLeft = v.getPaddingLeft();
            paddingRight = v.getPaddingRight();
        }
        return new CoverViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final CommonBean bean = getItem(position);
        // getItem returns null at header and footer positions, so those holders are not bound
        // here.
        if(bean == null)return;

        if (getItemViewType(position) == ITEM_TYPE) {
            final CoverViewHolder coverViewHolder = (CoverViewHolder) holder;

            ViewGroup.LayoutParams lp = coverViewHolder.cover.getLayoutParams();
            // Both fields must be nonzero, which avoids dividing by zero. Otherwise the cover
            // keeps its existing layout height.
            if(bean.pageIndex != 0 && bean.position!= 0){
                // With width 520, pageIndex 4 and position 3, the height is 520*4/3 = 693 after
                // truncation.
                lp.height = (int) (getColumnWidth() * bean.pageIndex * 1.0 / bean.position);
                coverViewHolder.cover.setLayoutParams(lp);
            }

            ImageDisplayManager.getInstance().displayImage(coverViewHolder.cover, bean.image, ImageDisplayManager.createOptions(0,0));

            if(itemClickListener != null)
                coverViewHolder.cover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the data index, so with one header, adapter position 3 becomes
                        // 2. The position is the one captured at bind time.
                        itemClickListener.onItemClick(position-headerCount,v);
                    }
                });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        // Header and footer views stretch across all columns. The cast requires the list to use a
        // StaggeredGridLayoutManager.
        if (getItemViewType(position) != ITEM_TYPE) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            params.setFullSpan(true);
        }
    }
}
