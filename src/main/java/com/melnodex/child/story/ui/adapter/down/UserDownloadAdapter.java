/*
 * Draws the user's download summary strip, choosing one of three layouts per row: a more tile for
 * checked items, an in-progress tile when the item's count is 1, and a finished category card
 * otherwise. Finished cards take their cover, scale and count text from the count value, with 3, 2
 * and 4 handled as the audio, video and game forms marked beside them. Sizes come from the screen
 * width, and the two fixed tiles add the down_shade_top_height dimension to coverHeight.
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
import com.melnodex.child.story.data.BeanItem;
import com.melnodex.child.story.ui.adapter.AdapterIds;
import com.melnodex.child.story.ui.util.DisplayUtil;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.util.ListItemHelper;

public class UserDownloadAdapter extends AdapterIds<UserDownloadAdapter.UserDownloadHolder, BeanItem> {

    /**
     * The width is WIDTH/3.4 and the height follows a 104:58 ratio, so a WIDTH of 1080 gives 317
     * by 176.
     */
    private int coverWidth;
    private int coverHeight;

    public UserDownloadAdapter(Context ctx) {
        super(ctx);
        coverWidth = (int) (AppConfig.WIDTH / 3.4);
        coverHeight = (int) (coverWidth * 58f / 104f);
    }

    @Override
    public void onBindViewHolder(@NonNull UserDownloadHolder holder, int position) {
        BeanItem item = getItem(position);
        CommonBean bean = item.getBean();
        setItemClick(holder.itemView, position);
        // The badge is hidden up front because only the in-progress branch shows it, and only when
        // getLimit is above zero.
        holder.downingNums.setVisibility(View.INVISIBLE);
        ListItemHelper.applyItemPadding(position, holder.itemView, getItemCount(), 15, 6);

        // The more tile is a square whose side is coverHeight plus down_shade_top_height, with the
        // top shade hidden, and binding ends here.
        if (item.isChecked()) {
            holder.title.setText("");
            holder.cover.setVisibility(View.GONE);
            holder.more.setVisibility(View.VISIBLE);
            holder.topShade.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) holder.more.getLayoutParams();
            lp.width = coverHeight + (int) context.getResources().getDimension(R.dimen.down_shade_top_height);
            lp.height = coverHeight + (int) context.getResources().getDimension(R.dimen.down_shade_top_height);
            holder.more.setLayoutParams(lp);
            return;
        }

        // The in-progress tile makes the cover coverHeight plus the shade height tall and shows no
        // top shade or count text.
        if (item.getCount() == 1) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) holder.cover.getLayoutParams();
            lp.width = coverWidth;
            lp.height = coverHeight + (int) context.getResources().getDimension(R.dimen.down_shade_top_height);
            holder.cover.setLayoutParams(lp);

            holder.cover.setVisibility(View.VISIBLE);
            holder.more.setVisibility(View.GONE);
            holder.cover.setImageResource(R.drawable.ic_downloading_user);
            holder.title.setText("正在下载");
            holder.nums.setVisibility(View.GONE);
            holder.topShade.setVisibility(View.GONE);
            int downingCount = item.getLimit();
            if (downingCount > 0) {
                holder.downingNums.setVisibility(View.VISIBLE);
                holder.downingNums.setText("" + downingCount);
            }

        } else {
            // Finished cards reset their size and visibility in full, because a recycled holder
            // may last have been the more tile or the in-progress tile.
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) holder.cover.getLayoutParams();
            lp.width = coverWidth;
            lp.height = coverHeight;
            holder.cover.setLayoutParams(lp);
            holder.cover.setVisibility(View.VISIBLE);
            holder.more.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams lpTopShade = (ConstraintLayout.LayoutParams) holder.topShade.getLayoutParams();
            // The top shade is made 4dp narrower than the cover.
            lpTopShade.width = coverWidth - DisplayUtil.dp2px(context, 4.0F);
            holder.topShade.setLayoutParams(lpTopShade);
            holder.topShade.setVisibility(View.VISIBLE);
            holder.title.setText(bean.title);
            holder.nums.setVisibility(View.VISIBLE);

            if (item.getCount() == 3) { //audio
                int categoryId = bean.resourceId;
                // For audio, a positive resourceId loads the remote image with ic_down_audio in
                // its options, while -2 and -3 pick bundled drawables. Any other id sets no image
                // in this bind.
                if (categoryId > 0) {
                    ImageDisplayManager.getInstance().display(
                            holder.cover, bean.image, ImageDisplayManager.createOptions(R.drawable.ic_down_audio, 2));
                } else if (categoryId == -2) {
                    holder.cover.setImageResource(R.drawable.ic_default_down_storys);
                } else if (categoryId == -3) {
                    holder.cover.setImageResource(R.drawable.ic_default_down_musics);
                }
                holder.nums.setText(String.format(
                        context.getResources().getString(R.string.down_audio_nums), bean.childCount));
            } else if (item.getCount() == 2) { //video
                int categoryId = bean.resourceId;
                // For video, a positive resourceId uses the favorite icon or the remote image
                // center-cropped, and -1 uses the bundled default stretched with FIT_XY. Other ids
                // set neither an image nor a scale type.
                if (categoryId > 0) {
                    ImageDisplayManager.getInstance().setResourceOrDisplay(
                            ImageDisplayManager.getFavoriteIcon(bean, false), holder.cover, bean.image);
                    holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else if (categoryId == -1) {
                    holder.cover.setImageResource(R.drawable.ic_default_down_videos);
                    holder.cover.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                holder.nums.setText(String.format(
                        context.getResources().getString(R.string.down_video_nums), bean.childCount));
            } else if (item.getCount() == 4) { // game
                // Game cards always load the remote image center-cropped. A count outside 2, 3 and
                // 4 leaves the count text as the holder last had it.
                ImageDisplayManager.getInstance().displayDefault(holder.cover, bean.image);
                holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.nums.setText(String.format(
                        context.getResources().getString(R.string.down_game_nums), bean.childCount));
            }
        }
    }

    @NonNull
    @Override
    public UserDownloadHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_user_down, parent, false);
        return new UserDownloadHolder(v);
    }

    /**
     * Holds the views of item_user_down, looked up once per inflated row.
     */
    public class UserDownloadHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public ImageView more;
        public TextView title;
        public TextView nums;
        public TextView downingNums;
        public View shade, topShade;

        public UserDownloadHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            more = itemView.findViewById(R.id.v_more);
            title = itemView.findViewById(R.id.tv_title);
            nums = itemView.findViewById(R.id.tv_nums);
            shade = itemView.findViewById(R.id.v_shade);
            topShade = itemView.findViewById(R.id.v_top_shade);
            downingNums = itemView.findViewById(R.id.tv_downing_nums);
        }
    }
}
