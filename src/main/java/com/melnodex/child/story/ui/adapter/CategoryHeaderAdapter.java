/*
 * Adapter for a category header list of CommonBean entries that starts collapsed, showing at most
 * maxItems rows, and can expand to every item plus a trailing collapse row. setData swaps in a new
 * list and category name and redraws. getCount, getView and onItemClick share the collapsed flag
 * and maxItems to decide whether a position is a regular item, the more row or the collapse row.
 * Clicking a regular item opens a fragment for that bean, clicking the more row opens a SetlistFrg
 * with the remaining items, and when the first item's method is 100 those rows toggle the expanded
 * state instead; navigation replaces app_child_layout.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.CommonBeanList;
import com.melnodex.child.story.ui.controller.FeedItemActions;
import com.melnodex.child.story.ui.frg.SetlistFrg;
import com.melnodex.ui.utils.ClickGuard;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.base.utils.StringUtils;
import com.melnodex.ui.widget.DuoImageView;

public class CategoryHeaderAdapter extends BaseListAdapter
        implements AdapterView.OnItemClickListener {
    /**
     * Used as the ClickGuard key in onItemClick.
     */
    private static final String TAG = "BooklistSnapAdapter";

    public enum ShowType {
        Video,
        Picture,
        Audio;
    }

    @Override
    public Object getItem(int i) {
        return getBean(i);
    }

    class ViewHolder {
        public TextView titleView;
        public DuoImageView imageView;
        public View rootLayout;
    }

    private CommonBean parentBean;
    private ShowType showType = ShowType.Video;

    protected DuoList<CommonBean> items;

    /**
     * Number of rows shown while collapsed; the last of them becomes the more row when the list is
     * longer.
     */
    protected int maxItems = Integer.MAX_VALUE;
    protected boolean collapsed;
    /**
     * Only read by getOffset; nothing here changes it from 0.
     */
    protected int offset = 0;
    private String categoryName;

    public CategoryHeaderAdapter(Context context, int maxItems, CommonBean parent) {
        this(context, maxItems, parent, ShowType.Video);
    }

    public CategoryHeaderAdapter(Context context, int maxItems, CommonBean parent, ShowType showType) {
        super(context);
        items = new DuoList<>();
        collapsed = true;
        this.maxItems = maxItems;
        this.showType = showType;
        parentBean = parent;
    }

    public void setData(final DuoList<CommonBean> list, String name) {
        items = list;
        categoryName = name;
        notifyDataSetChanged();
    }

    /**
     * Example: 10 items with maxItems 6 give 6 when collapsed and 11 when expanded. An empty or
     * null list gives 0 either way.
     */
    @Override
    public int getCount() {
        int len = items == null ? 0 : items.size();
        if (collapsed) {
            len = Math.min(len, maxItems);
        } else if (len > 0) {
            // one extra item for the collapse entry
            len++;
        }
        return len;
    }

    public CommonBean getBean(int position) {
        CommonBean bean;
        // Out-of-range positions, including the extra collapse row, give null instead of throwing.
        if (items != null && position >= 0 && position < items.size()) {
            bean = items.get(position);
        } else {
            bean = null;
        }
        return bean;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        int defaultImg = R.drawable.default_category_item;
        if (view == null) {
            // Audio rows use the picture layout; Video and Picture use the v2 layout.
            int layoutId = showType == ShowType.Audio
                    ? R.layout.category_header_picture_item : R.layout.category_header_item_v2;
            view = getInflater().inflate(layoutId, viewGroup, false);
            holder = new ViewHolder();
            holder.rootLayout = view.findViewById(R.id.root_layout);
            holder.titleView = (TextView) view.findViewById(R.id.category_title);
            holder.imageView = (DuoImageView) view.findViewById(R.id.item_iv);
            view.setTag(holder);
        }

        holder = (ViewHolder) view.getTag();

        // An empty list returns a null view, so this relies on getCount giving 0 for an empty
        // list.
        if (items == null || items.size() == 0) {
            view = null;
        } else if (collapsed && position == (maxItems - 1) && items.size() > maxItems) {
            if (showType == ShowType.Audio) {
                holder.titleView.setText("查看更多");
                holder.imageView.setImageResource(R.drawable.icon_audio_category_more);
            } else {
                holder.titleView.setText("更多...");
                holder.imageView.setImageResource(R.drawable.icon_category_more);
                holder.imageView.setTag("");
            }

        } else if (!collapsed && position == items.size()) {
            // 展开状态的收起
            holder.titleView.setText("收起");
            holder.imageView.setStatusImage("icon_category_unfold");

        } else {
            // Regular item. With a starPic the image loads with a default placeholder, a round
            // avatar for Audio; without one the tag is cleared and the default category image is
            // set directly.
            CommonBean item = items.get(position);
            holder.titleView.setText(item.title);
            String pic = item.starPic;
            if (!StringUtils.isEmpty(pic)) {
                if (showType == ShowType.Audio) {
                    defaultImg = R.drawable.default_round_user_avatar;
                }
                ImageDisplayManager.getInstance().display(holder.imageView, item.starPic,
                        ImageDisplayManager.createOptions(defaultImg,
                                0));
            } else {
                holder.imageView.setTag("");
                holder.imageView.setImageResource(R.drawable.default_category_item);
            }
        }

        return view;
    }

    /**
     * Reads method from the first item as the type for the whole list; -1 when the list is empty
     * or null.
     */
    private int getRequestType() {
        if (items != null && items.size() > 0) {
            return items.get(0).method;
        }
        return -1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!ClickGuard.allow(TAG)) {
            return;
        }

        // For type 100 the more and collapse rows expand or collapse in place instead of
        // navigating.
        if (getRequestType() == 100) {
            if ((collapsed && position == maxItems - 1 && items.size() != maxItems) ||
                    (!collapsed && position == items.size())) {
                toggleCollapsed();
                return;
            }
        }
        Fragment frg = null;
        int rootId;
        Bundle bundle;
        CommonBean bean = items.get(position);

        // rootId comes from the parent bean, or 0 without one, and is copied into the clicked bean
        // and the new bundle.
        if (parentBean == null) {
            rootId = 0;
        } else {
            rootId = parentBean.rootId;
        }


        // Same more-row test as getView. Example: 10 items, maxItems 6: a new bean describes the
        // category and the sublist holds items 5 to 9.
        if (collapsed && position == maxItems - 1 && items.size() > maxItems) {
            CommonBean moreBean = new CommonBean();
            moreBean.method = getRequestType();
            moreBean.resourceId = -1;
            moreBean.title = categoryName;
            moreBean.framePath = "more";
            moreBean.rootId = rootId;
            bundle = moreBean.toBundle();
            CommonBeanList<CommonBean> subList = new CommonBeanList<>();
            for (int i = maxItems - 1; i < items.size(); i++) {
                subList.add(items.get(i));
            }
            frg = SetlistFrg.newInstance(subList);
        } else {
            // The clicked bean itself is changed: its framePath becomes nav and its rootId is set
            // before it is bundled.
            bean.framePath = "nav";
            bean.rootId = rootId;
            bundle = bean.toBundle();
            frg = FeedItemActions.createFragment(bean, bean.framePath, rootId);
        }
        bean.rootId = rootId;
        // Both branches mark showstatus and replace the content of app_child_layout with the new
        // fragment.
        bundle.putBoolean("showstatus", true);
        frg.setArguments(bundle);
        NavigationUtils.replaceFragment(R.id.app_child_layout, frg);
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Flips the state and redraws, so getCount, getView and onItemClick all switch to the other
     * arrangement of rows.
     */
    public void toggleCollapsed() {
        collapsed = !collapsed;
        notifyDataSetChanged();
    }
}
