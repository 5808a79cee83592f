/*
 * Binds a grid of video episodes, with an optional continue-playing cell placed at the first data
 * position ahead of the episodes. Items live in the base class data list, and getItem maps adapter
 * positions onto it, moving back by one when the continue cell exists. Every data row gets the
 * same view type, taken from showType, and the span lookup makes data cells one span wide and all
 * other rows full width. A full bind goes through bindGridItem or bindPortraitItem, while a
 * progress payload refreshes only the download views. setContinueItem, appendAll and getItemCount
 * all have to count the continue cell the same way.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.Group;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.buy.BuyHelper;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.VideoSource;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser.FormatUtils;
import com.melnodex.child.story.thirdparty.cocos.NativeInteraction;
import com.melnodex.child.story.ui.controller.DownloadStateHandler;
import com.melnodex.child.story.ui.util.buy.BuyButtonsController;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.view.tag.TagView;
import com.melnodex.child.story.util.DensityUtil;

import java.util.List;
import java.util.Locale;

import lib.common.app.util.ApkInstaller;
import com.melnodex.base.utils.StringUtils;
import lib.common.ui.view.ViewFinder;

/**
 * 视频系列内容适配器
 */
public class VideoGridAdapter extends BaseListAdapter2<CommonBean> {

    /**
     * View types for data cells; getItemViewType picks one of them for every data row from
     * showType, so all cells in the grid share one layout.
     */
    public static final int TYPE_NORMAL = 11;
    public static final int TYPE_PORTRAIT = 12;
    /**
     * When showType equals this value, data rows use the portrait layout; any other value gives
     * the normal grid layout.
     */
    public static final int PORTRAIT_SHOW_TYPE = 2;
    /**
     * Payload value sent with notifyItemChanged to refresh only the download area of a normal grid
     * cell.
     */
    public static final int PAYLOAD_UPDATE_PROGRESS = 1;
    /**
     * When non-null, adds one row at the data start and shifts every episode back by one position.
     */
    private CommonBean continueItem;
    private String recentTitle;
    /**
     * Text appended after the resume labels in the continue cell.
     */
    private String continueTime;
    private CommonBean currentItem;
    /**
     * One flag shared by every description toggle, so it belongs to the adapter, not to a single
     * view.
     */
    private boolean descExpanded = false;
    private DownloadStateHandler controller;

    private BuyButtonsController itemBinder;
    private int showType;

    public VideoGridAdapter(Context c, DownloadStateHandler controller) {
        super(c);
        this.controller = controller;
    }

    public void setCurrentItem(CommonBean item) {
        currentItem = item;
    }

    public void setRecentTitle(String title) {
        recentTitle = title;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setItemBinder(BuyButtonsController itemBinder) {
        this.itemBinder = itemBinder;
    }

    /**
     * A first call while the field is null notifies a full change because the row count can grow
     * by one; later calls refresh only position 0. With notify false nothing is redrawn, so the
     * caller has to notify later.
     */
    public void setContinueItem(CommonBean item, String time, boolean notify) {
        boolean isFirst = (continueItem == null);
        continueItem = item;
        continueTime = time;
        if (!notify) {
            return;
        }
        if (isFirst) {
            notifyDataSetChanged();
        } else {
            notifyItemChanged(0);
        }
    }

    @Override
    public void appendAll(List<CommonBean> items) {
        if (items != null) {
            // Insertion starts after the existing items, the base header rows and the continue
            // cell: 10 items, headerCount 0 and a continue cell give position 11.
            int positionStart = data.size() + headerCount + (continueItem == null ? 0 : 1);
            data.addAll(items);
            notifyItemRangeInserted(positionStart, items.size());
        }
    }

    /**
     * The first data position is the base class header count; the continue cell, when present,
     * sits exactly there.
     */
    private int getDataStart() {
        return headerCount;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the continue cell to the count the base class reports.
        return super.getItemCount() + getHeaderCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount) {
            return HEADER_TYPE;
        }

        // Positions past the header rows, the data and the continue cell are footers: with
        // headerCount 0, 6 items and a continue cell, position 7 is the first footer.
        if ((position + 1) > (headerCount + data.size() + getHeaderCount())) {
            return FOOTER_TYPE;
        }

        int dataType;
        if (showType == PORTRAIT_SHOW_TYPE) {
            dataType = TYPE_PORTRAIT;
        } else {
            dataType = TYPE_NORMAL;
        }
        return dataType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // The portrait type inflates the three-column cell; every other type gets the normal grid
        // cell.
        if (viewType == TYPE_PORTRAIT) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gridview_video_3, parent, false);
            return new PortraitViewHolder(view);
        }
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gridview_video, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager gets a span lookup; other layout managers are left as they are.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Data cells take one span; headers, footers and any other type take the full
                    // span count, so they fill a whole row.
                    if (getItemViewType(position) == TYPE_NORMAL || getItemViewType(position) == TYPE_PORTRAIT) {
                        return 1;
                    }
                    return gridLayoutManager.getSpanCount();
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Only the first payload is read and cast to int. A progress payload touches only the
        // download views of a normal grid cell, and portrait cells ignore non-empty payloads.
        if (!payloads.isEmpty()) {
            final CommonBean item = getItem(position);
            if (item != null && holder instanceof GridViewHolder) {
                int type = (int) payloads.get(0);
                if (type == PAYLOAD_UPDATE_PROGRESS) {
                    updateDownloadState(item, position, (GridViewHolder) holder);
                }
            }
        } else {
            onBindViewHolder(holder, position);
        }
    }

    public int getHeaderCount() {
        // 1 when a continue cell exists, else 0; this is separate from the base class headerCount
        // field.
        return continueItem == null ? 0 : 1;
    }

    @Override
    public CommonBean getItem(int position) {
        // The continue cell returns continueItem; later positions move back by one to skip it, so
        // with headerCount 0 and a continue cell, position 3 asks the base for index 2.
        if (isContinuePosition(position)) {
            return continueItem;
        }
        return super.getItem(position - getHeaderCount());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The base class binds first; header and footer rows need nothing more here.
        super.onBindViewHolder(holder, position);
        if (getItemViewType(position) == FOOTER_TYPE || getItemViewType(position) == HEADER_TYPE) {
            return;
        }
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_NORMAL:
                GridViewHolder gridHolder = (GridViewHolder) holder;
                bindGridItem(gridHolder, position);
                break;
            case TYPE_PORTRAIT:
                PortraitViewHolder portraitHolder = (PortraitViewHolder) holder;
                bindPortraitItem(portraitHolder, position);
                break;
        }
    }

    /**
     * Fills an album header from the item at headerPosition: poster, play count, score, episode
     * total and info line, then either the buy block or the description, then the app promotion
     * and the last-played panel.
     */
    private void bindAlbumHeader(AlbumHeaderViewHolder holder, int headerPosition) {
        final CommonBean item = getItem(headerPosition);
        ImageDisplayManager.getInstance().displayImage(holder.cover, item.posterUrl,
                ImageDisplayManager.createOptions(R.drawable.default_vertical_big, 0));
        holder.playCount.setText(FormatUtils.formatCount(item.playCount) + "次播放");
        holder.score.setText(item.score + "分");
        // isEnd picks the 共 prefix, otherwise 更新至, before childCount.
        String unit = item.isEnd ? "共" : "更新至";
        holder.tracks.setText(unit + item.childCount + "集");
        bindInfoLine(item, holder);

        // The buy block needs buyInfo text plus at least one of buyUrl or buyProductId; otherwise
        // the description is shown in its place.
        boolean empty = TextUtils.isEmpty(item.buyUrl) && TextUtils.isEmpty(item.buyProductId);
        boolean noBuyInfo = TextUtils.isEmpty(item.buyInfo);
        boolean showBuyInfo = !empty && !noBuyInfo;
        if (showBuyInfo) {
            holder.description.setVisibility(View.GONE);
            holder.buyContainer.setVisibility(View.VISIBLE);
            holder.buyInfo.setText(item.buyInfo);
            setItemClick(holder.buyContainer, headerPosition);
            if (!TextUtils.isEmpty(item.shoppingIconUrl)) {
                ImageDisplayManager.getInstance().displayImage(holder.shoppingIcon, item.shoppingIconUrl,
                        ImageDisplayManager.createOptions(0, 0));
                holder.shoppingIcon.setVisibility(View.VISIBLE);
            } else {
                holder.shoppingIcon.setVisibility(View.GONE);
            }
        } else {
            holder.buyContainer.setVisibility(View.GONE);
            holder.description.setVisibility(View.VISIBLE);
            String des = item.description;
            if (StringUtils.isEmpty(des)) {
                des = "暂无简介";
            }
            holder.description.setText(des);
            // A tap while the flag is false sets 1000 lines and flips it to true; the next tap
            // goes back to 4 lines.
            holder.description.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TextView)v).setMaxLines(descExpanded ? 4 : 1000);
                    descExpanded = !descExpanded;
                }
            });
        }

        // The promotion view is handled only with ads enabled, the recommendation turned on and
        // that package not installed; in every other case it is hidden.
        if (AppConfig.AD_ENABLE) {
            if (AppConfig.SHARE_CONF.isRecCartoon() && !ApkInstaller.isInstalled(context, "com.melnodex.duoduocartoon")) {
                holder.cartoonAppView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NativeInteraction.OpenMarket("com.melnodex.duoduocartoon");
                    }
                });
            } else {
                holder.cartoonAppView.setVisibility(View.GONE);
            }
        } else {
            holder.cartoonAppView.setVisibility(View.GONE);
        }

        setItemClick(holder.lastPlayPanel, headerPosition);
        // An empty recentTitle hides the last-played panel; its click was attached just above
        // either way.
        if (TextUtils.isEmpty(recentTitle)) {
            holder.lastPlayPanel.setVisibility(View.GONE);
        } else {
            holder.lastPlayPanel.setVisibility(View.VISIBLE);
            holder.lastPlayTitle.setText(recentTitle);
        }
        // The buy-VIP view is bound only after setItemBinder has supplied a controller.
        if (itemBinder != null) {
            itemBinder.bindView(holder.buyVipView, item);
        }
    }

    /**
     * Joins year, area, language and type with '·'. The year is the first four characters of
     * releaseDate and always carries a leading separator. The type falls back to 动画片, so it is
     * never empty and always gets a separator before it. With no date, area A, language B and no
     * type, the text is A·B·动画片.
     */
    private void bindInfoLine(CommonBean item, AlbumHeaderViewHolder holder) {
        StringBuilder info = new StringBuilder();
        if (!StringUtils.isEmpty(item.releaseDate)) {
            if (item.releaseDate.length() >= 4) {
                info.append('·');
                info.append(item.releaseDate.substring(0, 4));
            }
        }

        if (!StringUtils.isEmpty(item.area)) {
            if (info.length() > 0) {
                info.append('·');
            }
            info.append(item.area);
        }
        if (!StringUtils.isEmpty(item.language)) {
            if (info.length() > 0) {
                info.append('·');
            }
            info.append(item.language);
        }
        String type;
        if (StringUtils.isEmpty(item.videoType)) {
            type = "动画片";
        } else {
            type = item.videoType;
        }
        if (type.length() > 0) {
            info.append('·');
        }
        info.append(type);

        if (info.length() > 0) {
            holder.areaInfo.setText(info.toString());
        }
    }

    private void bindGridItem(GridViewHolder holder, int position) {
        // The continue cell is bound first and ends the bind when it applies.
        if (bindContinuePlay(holder, position)) {
            return;
        }
        final CommonBean item = getItem(position);
        // A null item hides the cell but keeps its grid space.
        if (item == null) {
            holder.itemView.setVisibility(View.INVISIBLE);
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);
        // Two columns: an even offset from the data start gets the wide left margin and an odd
        // offset the wide right one. The continue cell takes offset 0, so the first episode lands
        // in the right column when it is present.
        if ((position - getDataStart()) % 2 == 0) {
            holder.itemView.setPadding(
                    DensityUtil.dip2px(15), DensityUtil.dip2px(10),
                    DensityUtil.dip2px(5), DensityUtil.dip2px(10)
            );
        } else {
            holder.itemView.setPadding(
                    DensityUtil.dip2px(5), DensityUtil.dip2px(10),
                    DensityUtil.dip2px(15), DensityUtil.dip2px(10)
            );
        }
        // Records the current adapter position on the item before attaching it together with the
        // download controller.
        item.position = position;
        CacheKeyHelper.getInstance().attach(item, controller);
        ImageDisplayManager.getInstance().displayImage(holder.cover, item.image,
                ImageDisplayManager.createOptions(R.drawable.default_story, 5));
        // Numbers start at 1 either way: with headerCount 0 and a continue cell, position 1 shows
        // "1.", and without one, position 0 shows "1.".
        int serial = getHeaderCount() > 0 ? position : position + 1;
        holder.title.setText(String.format(Locale.getDefault(), "%d. %s", serial, item.title));

        holder.subtitle.setText(FormatUtils.formatCount(item.playCount));
        holder.subtitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_play_count, 0, 0, 0);

        holder.itemView.setTag(position);
        setItemClick(holder.itemView, position);

        setItemClick(holder.shareIcon, position);
        holder.shareIcon.setVisibility(AppConfig.IS_SHARE_OPEN ? View.VISIBLE : View.GONE);
        BuyHelper.bindTags(currentItem, item, holder.tagView);

        // updateVipState runs last, so wherever it sets the share icon or the download area, its
        // choice replaces the one made above and in updateDownloadState.
        updateDownloadState(item, position, holder);
        updateVipState(item, position, holder);
    }

    private void bindPortraitItem(PortraitViewHolder holder, int position) {
        if (bindPortraitContinuePlay(holder, position)) {
            return;
        }
        final CommonBean item = getItem(position);
        if (item == null) {
            holder.itemView.setVisibility(View.INVISIBLE);
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);
        // Three columns: offset 0 gets the wide left margin, offset 1 even margins, offset 2 the
        // wide right margin.
        if ((position - getDataStart()) % 3 == 0) {
            holder.itemView.setPadding(
                    DensityUtil.dip2px(15), DensityUtil.dip2px(10),
                    DensityUtil.dip2px(1), DensityUtil.dip2px(10)
            );
        } else if ((position - getDataStart()) % 3 == 1) {
            holder.itemView.setPadding(
                    DensityUtil.dip2px(8), DensityUtil.dip2px(10),
                    DensityUtil.dip2px(8), DensityUtil.dip2px(10)
            );
        } else {
            holder.itemView.setPadding(
                    DensityUtil.dip2px(1), DensityUtil.dip2px(10),
                    DensityUtil.dip2px(15), DensityUtil.dip2px(10)
            );
        }

        ImageDisplayManager.getInstance().displayImage(holder.cover, item.image,
                ImageDisplayManager.createOptions(R.drawable.default_vertical_big, 2));
        holder.title.setText(item.title);

        setItemClick(holder.itemView, position);
    }

    private void updateVipState(CommonBean item, int position, GridViewHolder holder) {
        // buyType 2 handles buyTag 1 and 2 only; any other tag leaves the share, single-buy and
        // download views as last bound.
        if (item.buyType == 2) {
            switch (item.buyTag) {
                case 1:
                    holder.shareIcon.setVisibility(View.GONE);
                    holder.buySingleIcon.setVisibility(View.GONE);
                    holder.downloadArea.setVisibility(BuyHelper.hasNoVideos(item) ? View.GONE : View.VISIBLE);
                    break;
                case 2:
                    holder.shareIcon.setVisibility(View.GONE);
                    // The single-buy icon and the download area are exclusive: the icon shows
                    // exactly when hasNoVideos is true.
                    holder.buySingleIcon.setVisibility(BuyHelper.hasNoVideos(item) ? View.VISIBLE : View.GONE);
                    holder.downloadArea.setVisibility(BuyHelper.hasNoVideos(item) ? View.GONE : View.VISIBLE);
                    setItemClick(holder.buySingleIcon, position);
                    break;
            }
            holder.freeIcon.setVisibility(View.GONE);
        } else {
            // For items whose buyType is not 2, the free icon shows only when the current item has
            // buyType 2.
            if (currentItem != null && currentItem.buyType == 2) {
                holder.freeIcon.setVisibility(View.VISIBLE);
            } else {
                holder.freeIcon.setVisibility(View.GONE);
            }
            // Share shows only when sharing is switched on and buyType is not 1.
            holder.shareIcon.setVisibility(AppConfig.IS_SHARE_OPEN
                    && item.buyType != 1 ? View.VISIBLE : View.GONE);
            holder.buySingleIcon.setVisibility(View.GONE);
            holder.downloadArea.setVisibility(View.VISIBLE);
        }
    }

    private void updateDownloadState(CommonBean item, int position, GridViewHolder holder) {
        // Only Melnodex-sourced items can be downloaded. Three states follow: not started with
        // progress 0 or less shows the clickable icon, state 1 shows the done icon as not
        // clickable, and anything else shows the percentage text.
        if (item.resType == VideoSource.Melnodex) {
            holder.downloadArea.setVisibility(View.VISIBLE);
            // The icon carries its adapter position as a tag, the same position passed to
            // setItemClick.
            holder.downloadIcon.setTag(position);
            // state 1 means the download has finished
            if (item.state != 1 && item.percent <= 0) {
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.downloadText.setVisibility(View.INVISIBLE);

                holder.downloadIcon.setImageResource(R.drawable.icon_download_dvideo_selector);
                setItemClick(holder.downloadIcon, position);
            } else if (item.state == 1) {
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.downloadIcon.setClickable(false);
                holder.downloadText.setVisibility(View.INVISIBLE);
                holder.downloadIcon.setImageResource(R.drawable.icon_downloaded_dvideo);
            } else {
                // State not 1 with a positive percent shows the number, e.g. 35 becomes "35%".
                holder.downloadIcon.setVisibility(View.INVISIBLE);
                holder.downloadText.setVisibility(View.VISIBLE);
                holder.downloadText.setText(item.percent + "%");
            }
        } else {
            holder.downloadIcon.setVisibility(View.INVISIBLE);
            holder.downloadText.setVisibility(View.INVISIBLE);
            holder.downloadArea.setVisibility(View.GONE);
        }
    }

    private boolean bindPortraitContinuePlay(PortraitViewHolder holder, int position) {
        // Portrait form of the continue cell: it always takes the left-column margins and shows
        // the resume text under the cover.
        if (position == getDataStart() && continueItem != null) {
            CommonBean item = continueItem;
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.setPadding(
                    DensityUtil.dip2px(15), DensityUtil.dip2px(10),
                    DensityUtil.dip2px(1), DensityUtil.dip2px(10)
            );
            //bind data
            ImageDisplayManager.getInstance().displayImage(holder.cover, item.image,
                    ImageDisplayManager.createOptions(R.drawable.default_vertical_big, 2));
            holder.title.setText(item.title);
            setItemClick(holder.itemView, position);
            holder.recentGroup.setVisibility(View.VISIBLE);
            holder.recentText.setText("上次播放至" + continueTime);
            return true;
        }

        // A recycled holder may have shown the continue cell, so the resume group is hidden for
        // ordinary cells.
        holder.recentGroup.setVisibility(View.GONE);
        return false;
    }

    private boolean bindContinuePlay(GridViewHolder holder, int position) {
        // The continue cell clears share, tags, download and single-buy views, because the same
        // holder may have been bound to an episode before.
        if (position == getDataStart() && continueItem != null) {
            CommonBean item = continueItem;
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.setPadding(
                    DensityUtil.dip2px(15), DensityUtil.dip2px(10),
                    DensityUtil.dip2px(5), DensityUtil.dip2px(10)
            );
            //bind data
            ImageDisplayManager.getInstance().displayImage(holder.cover, item.image,
                    ImageDisplayManager.createOptions(R.drawable.default_story, 5));
            holder.title.setText(item.title);

            holder.subtitle.setText("上次播放至" + continueTime);
            holder.subtitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            setItemClick(holder.itemView, position);

            holder.shareIcon.setVisibility(View.GONE);
            holder.tagView.setTags(null);
            holder.downloadArea.setVisibility(View.GONE);
            holder.buySingleIcon.setVisibility(View.GONE);
            holder.recentGroup.setVisibility(View.VISIBLE);
            holder.recentText.setText("继续播放 " + continueTime);
            return true;
        }

        // Hides the resume group left over from a recycled continue cell before the episode is
        // bound.
        holder.recentGroup.setVisibility(View.GONE);
        return false;
    }

    /**
     * Subtracts only the continue cell, not the base header rows: with a continue cell, position 5
     * maps to 4.
     */
    public int toDataPosition(int position) {
        return position - (getHeaderCount() > 0 ? 1 : 0);
    }

    /**
     * True only at the first data position and only while a continue item is set.
     */
    public boolean isContinuePosition(int position) {
        return position == getDataStart() && continueItem != null;
    }

    /**
     * Looks up the views of the normal grid cell once at creation; each cast requires that id to
     * hold that view type in item_gridview_video.
     */
    public static class GridViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public TextView title;
        public TextView score;
        public TextView subtitle;
        public ImageView shareIcon;
        public TextView downloadText;
        public ImageView downloadIcon;
        public View downloadArea;
        public TagView tagView;
        public ImageView buySingleIcon;
        public ImageView freeIcon;
        public ImageView recentPlayIcon;
        public Group recentGroup;
        public TextView recentText;

        public GridViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) ViewFinder.find(itemView, R.id.item_cover);
            title = (TextView) ViewFinder.find(itemView, R.id.item_title);
            subtitle = (TextView) ViewFinder.find(itemView, R.id.item_subtitle);
            score = (TextView) ViewFinder.find(itemView, R.id.tv_score);
            recentPlayIcon = (ImageView) ViewFinder.find(itemView, R.id.recent_play_iv);
            downloadIcon = (ImageView) ViewFinder.find(itemView, R.id.iv_download);
            downloadText = (TextView) ViewFinder.find(itemView, R.id.tv_download);
            downloadArea = ViewFinder.find(itemView, R.id.v_download);

            shareIcon = (ImageView) ViewFinder.find(itemView, R.id.iv_share);

            buySingleIcon = (ImageView) ViewFinder.find(itemView, R.id.iv_buy_single);
            freeIcon = (ImageView) ViewFinder.find(itemView, R.id.iv_free);

            recentGroup = (Group) ViewFinder.find(itemView, R.id.v_recent);
            recentText = (TextView) ViewFinder.find(itemView, R.id.tv_recent);
            tagView = (TagView) ViewFinder.find(itemView, R.id.v_tag);
        }

    }

    /**
     * Holds the views of the album header that bindAlbumHeader fills; the casts rely on the
     * inflated layout having these ids with matching types.
     */
    public static class AlbumHeaderViewHolder extends RecyclerView.ViewHolder {
        protected ImageView cover;
        protected TextView playCount;
        protected TextView score;
        protected TextView tracks;
        protected TextView description;
        protected View cartoonAppView;
        protected TextView areaInfo;
        public View lastPlayPanel;
        public TextView lastPlayTitle;
        public View buyContainer;
        public TextView buyInfo;
        public TextView discount;
        public ImageView shoppingIcon;
        public View buyVipView;

        public AlbumHeaderViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) ViewFinder.find(itemView, R.id.item_cover);
            playCount = (TextView) ViewFinder.find(itemView, R.id.item_playcnt);
            score = (TextView) ViewFinder.find(itemView, R.id.item_score);
            tracks = (TextView) ViewFinder.find(itemView, R.id.item_tracks);
            description = (TextView) ViewFinder.find(itemView, R.id.item_des);
            cartoonAppView = ViewFinder.find(itemView, R.id.rec_cartoon_app);
            areaInfo = (TextView) ViewFinder.find(itemView, R.id.item_area_info);
            lastPlayPanel = ViewFinder.find(itemView, R.id.last_play_panel);
            lastPlayTitle = (TextView) ViewFinder.find(itemView, R.id.last_play_title);
            buyContainer = ViewFinder.find(itemView, R.id.v_buy_container);
            buyInfo = (TextView) ViewFinder.find(itemView, R.id.tv_buy_info);
            discount = (TextView) ViewFinder.find(itemView, R.id.tv_discount);
            shoppingIcon = (ImageView) ViewFinder.find(itemView, R.id.iv_shopping_icon);
            buyVipView = ViewFinder.find(itemView, R.id.tv_buy_vip);
        }
    }

    /**
     * Holds the cover, title and resume views of the three-column cell inflated from
     * item_gridview_video_3.
     */
    public static class PortraitViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public TextView title;
        public Group recentGroup;
        public TextView recentText;

        public PortraitViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = (ImageView) ViewFinder.find(itemView, R.id.item_cover);
            title = (TextView) ViewFinder.find(itemView, R.id.tv_title);
            recentGroup = (Group) ViewFinder.find(itemView, R.id.v_recent);
            recentText = (TextView) ViewFinder.find(itemView, R.id.tv_recent);
        }

    }
}
