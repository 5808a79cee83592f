/*
 * Binds the rows of the downloading list, each showing cover, title, size, a progress bar and a
 * state text. getDownloadState turns a bean's cache status and percent into one of the STATE_
 * values. That value indexes stateLabels and feeds isAvailable, which decides whether a row is
 * counted by getCount and may show a checkbox in edit mode. A full bind hands bindStatus the state
 * label, while a PAYLOAD_PROG bind hands it the live percent, so one text view shows either a
 * label or a percent or speed.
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
import com.melnodex.child.story.data.BeanItem;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.ui.util.GameDownloadManager;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import lib.common.base.io.StorageUtils;

import java.util.ArrayList;

public class DownloadingAdapter extends CacheBaseAdapter<DownloadingAdapter.DownloadingViewHolder>
{
    /**
     * Payload code handled in onPartialBind. It refreshes only the progress, the state text and the
     * checkbox, without rebinding the whole row.
     */
    public static final int PAYLOAD_PROG = 21;

    /**
     * These values are used directly as indexes into stateLabels, so they must stay 0 to 2 in the
     * same order as the labels.
     */
    public static final int STATE_PAUSE = 0;
    public static final int STATE_WAITING = 1;
    public static final int STATE_DOWNLOADING = 2;

    /**
     * One label per STATE_ value; the empty last entry makes bindStatus hide the state text when a
     * downloading row is fully rebound, leaving the percent to the PAYLOAD_PROG bind.
     */
    private final String[] stateLabels = new String[]{ "已暂停", "等待缓存...", "" };

    public DownloadingAdapter(Context context)
    {
        super(context);
    }

    /**
     * Returns getItemCount() when every item is available, otherwise one less, because the loop
     * returns at the first unavailable item; ten items with three unavailable give 9. A null or
     * empty list gives 0.
     */
    @Override
    public int getCount()
    {
        ArrayList<BeanItem> beanItems = getData();

        if (beanItems == null || beanItems.size() == 0)
        {
            return 0;
        }

        final int actualIndex = getItemCount();

        for (BeanItem item : beanItems)
        {
            if (!isAvailable(item.getBean()))
            {
                return actualIndex - 1;
            }
        }

        return actualIndex;
    }

    /**
     * An item is unavailable only while it is in the downloading state here and
     * GameDownloadManager also reports it as downloading; paused and waiting items are always
     * available.
     */
    public boolean isAvailable(CommonBean bean)
    {
        int state = getDownloadState(bean);
        boolean available = state != STATE_DOWNLOADING;

        if (!available)
        {
            available = !GameDownloadManager.isDownloading(bean);
        }

        return available;
    }

    /**
     * Uncached beans are paused, cached beans are downloading once their percent exceeds 1 and
     * waiting at 1 or below. A cached bean at 40 percent gives STATE_DOWNLOADING, so its full bind
     * shows the empty label.
     */
    public int getDownloadState(CommonBean bean)
    {
        int state;

        if (CacheKeyHelper.getInstance().isCached(bean.resourceId))
        {
            if (bean.getPercent() > 1)
                state = STATE_DOWNLOADING;
            else
                state = STATE_WAITING;
        }
        else
        {
            state = STATE_PAUSE;
        }

        return state;
    }

    /**
     * The state text gets the current state's label with percent -1, so bindStatus shows the label
     * rather than a percent.
     */
    @Override
    public void onBindViewHolder(@NonNull DownloadingViewHolder holder, int position)
    {
        BeanItem beanItem = getItem(position);
        CommonBean bean = beanItem.getBean();

        // bind click event handler
        setItemClick(holder.itemView, position);

        // set state text
        bindStatus(holder, stateLabels[ getDownloadState(bean) ], -1, bean);

        // put checkbox icon (editing)
        updateSelectState(holder, position);

        // Unavailable items are deselected on every bind, so they never stay selected while
        // updateSelectState hides their icon.
        if (!isAvailable(beanItem.getBean()))
        {
            beanItem.selected = false;
        }

        holder.titleText.setText(beanItem.getTitle());
        ImageDisplayManager.getInstance().display(holder.coverImage, bean.image, ImageDisplayManager.createRoundedOptions(R.drawable.default_vertical_big));
        holder.progressBar.setProgress(bean.getPercent());
        holder.sizeText.setText(StorageUtils.formatSize(bean.totalTime));
    }

    @NonNull
    @Override
    public DownloadingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_video_downloading, parent, false);
        return new DownloadingViewHolder(itemView);
    }

    /**
     * Other payload codes leave the row unchanged. The null state sends bindStatus down the
     * percent branch and always gives the grey text color.
     */
    @Override
    protected void onPartialBind(DownloadingViewHolder holder, int position, int payload)
    {
        BeanItem beanItem = getItem(position);
        CommonBean bean = beanItem.getBean();

        if (payload == PAYLOAD_PROG)
        {
            holder.progressBar.setProgress(bean.getPercent());
            bindStatus(holder, null, bean.getPercent(), bean);
            updateSelectState(holder, position);
        }
    }

    /**
     * A null or empty state with a negative percent hides the text, and a negative percent with a
     * label shows the label. Otherwise the percent is capped at 100, so 130 shows as 100%, and a
     * non-empty speed text from the bean replaces it. The text is blue only when state equals the
     * STATE_PAUSE label.
     */
    public void bindStatus(DownloadingViewHolder holder, String state, int percent, CommonBean bean)
    {
        if (TextUtils.isEmpty(state) && percent < 0)
        {
            holder.stateText.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.stateText.setVisibility(View.VISIBLE);

            if (percent < 0)
            {
                holder.stateText.setText(state);
            }
            else
            {
                percent = Math.min(percent, 100);
                String sPercent = percent + "%";

                holder.stateText.setText(sPercent);

                String speedStr = bean.getSpeedText();

                if (!TextUtils.isEmpty(speedStr))
                {
                    holder.stateText.setText(speedStr);
                }
            }

            if (TextUtils.equals(state, "已暂停"))
            {
                holder.stateText.setTextColor(context.getResources().getColor(R.color.btn_text_color_blue));
            }
            else
            {
                holder.stateText.setTextColor(context.getResources().getColor(R.color.btn_text_color_grey));
            }
        }
    }

    /**
     * The checkbox appears only in edit mode and only for available items, its image following the
     * item's selected flag.
     */
    @Override
    protected void updateSelectState(DownloadingViewHolder holder, int position)
    {
        BeanItem beanItem = this.getItem(position);

        if (editMode && isAvailable(beanItem.getBean()))
        {
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.checkIcon.setImageResource(beanItem.selected ? R.drawable.ic_edit_choosed : R.drawable.ic_edit_unchoosed);
        }
        else
        {
            holder.checkIcon.setVisibility(View.GONE);
        }
    }

    class DownloadingViewHolder extends RecyclerView.ViewHolder
    {
        public TextView stateText;
        public TextView titleText;
        public ImageView checkIcon;
        public ImageView coverImage;
        public TextView sizeText;
        public ProgressBar progressBar;

        public DownloadingViewHolder(View itemView)
        {
            super(itemView);

            checkIcon = (ImageView) itemView.findViewById(R.id.iv_play);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_cover);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            progressBar = (ProgressBar) itemView.findViewById(R.id.v_prog);
            sizeText = (TextView) itemView.findViewById(R.id.tv_file_size);
            stateText = (TextView) itemView.findViewById(R.id.tv_state);
        }
    }
}
