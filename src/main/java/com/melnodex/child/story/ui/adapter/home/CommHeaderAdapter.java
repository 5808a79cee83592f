/*
 * Base adapter for the home header grids, with optional folding: while collapsed only
 * maxVisibleCount cells are counted, and when expanded one trailing fold-back cell is added. Child
 * clicks go through onItemChildClick, which first toggles folding, then lets a subclass take the
 * bean through handleClick, and otherwise opens a list of the remaining items or the bean's own
 * fragment. setDataSource must run before clicks arrive, since it registers this adapter as the
 * child-click listener and sets the dataSource the click logic reads.
 */
package com.melnodex.child.story.ui.adapter.home;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.ui.controller.FeedItemActions;
import com.melnodex.child.story.ui.frg.rv.SetlistFrgN;
import com.melnodex.child.story.ui.util.ClickDebouncer;
import com.melnodex.child.story.ui.util.FragmentNavigator;

import java.util.List;

public abstract class CommHeaderAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> implements BaseQuickAdapter.OnItemChildClickListener
{
    private static final String TAG = "CommHeaderAdapter";
    protected CommonBean parentBean;
    /**
     * Integer.MAX_VALUE means no limit, so the more and fold cells cannot appear until
     * setMaxVisibleCount lowers it.
     */
    protected int maxVisibleCount = Integer.MAX_VALUE;
    protected boolean expandable = false;
    protected boolean collapsed = true;

    private FilterableList<CommonBean> dataSource = null;

    private String sourceName;
    private int sourceType;

    public CommHeaderAdapter(@LayoutRes int layoutResId)
    {
        this(layoutResId, null, null);
    }

    public CommHeaderAdapter(int layoutResId, @Nullable List<CommonBean> data, CommonBean parentBean)
    {
        super(layoutResId, data);

        this.parentBean = parentBean;
    }

    public CommHeaderAdapter(@Nullable List<CommonBean> data)
    {
        super(data);
    }

    /**
     * Subclasses return true when they have handled the click, which skips the base fragment
     * navigation.
     */
    protected boolean handleClick(CommonBean bean)
    {
        return false;
    }

    private void toggleCollapsed()
    {
        collapsed = !collapsed;
        notifyDataSetChanged();
    }

    public void setExpandable(boolean expandable)
    {
        this.expandable = expandable;
    }

    public void setDataSource(FilterableList<CommonBean> data, String sourceName, int sourceType)
    {
        this.setNewData(data);
        this.dataSource = data;
        this.sourceName = sourceName;
        this.sourceType = sourceType;

        notifyDataSetChanged();
        setOnItemChildClickListener(this);
    }

    public void setMaxVisibleCount(int max)
    {
        maxVisibleCount = max;
    }

    /**
     * Collapsed, 10 items with a limit of 8 give 8 cells; expanded, the same items give 11, the
     * extra one being the fold-back cell at position 10.
     */
    @Override
    public int getItemCount()
    {
        List<CommonBean> beans = this.getData();

        int count = beans == null ? 0 : beans.size();

        if (this.collapsed)
        {
            count = Math.min(count, maxVisibleCount);
        }
        else
        {
            ++count;
        }

        return count;
    }

    /**
     * The trailing fold-back cell has no data item behind it, so it gets view type 0 instead of
     * the base type.
     */
    @Override
    public int getItemViewType(int position)
    {
        if (expandable)
        {
            List<CommonBean> beans = this.getData();
            if (!collapsed && position == beans.size())
            {
                return 0;
            }
        }

        return super.getItemViewType(position);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position)
    {
        // Taps inside the debounce window, keyed by this class's TAG, are dropped.
        if (!ClickDebouncer.isAllowed(TAG))
        {
            return;
        }

        // show / hide more item(s)
        if (expandable && (((this.collapsed && position == this.maxVisibleCount - 1 && this.dataSource.size() != maxVisibleCount)) || (!this.collapsed && position == this.dataSource.size())))
        {
            // With a limit of 8 and 10 items, tapping position 7 while collapsed expands and
            // tapping position 10 while expanded collapses; both return before handleClick.
            this.toggleCollapsed();
            return;
        }

        CommonBean bean = getItem(position);
        if (bean == null)
        {
            return;
        }

        if (handleClick(bean))
        {
            return;
        }

        int rootId;

        // rootId comes from parentBean, or is 0 when there is none, as with the one-argument
        // constructor.
        if (this.parentBean == null)
        {
            rootId = 0;
        }
        else
        {
            rootId = parentBean.rootId;
        }

        Bundle bundle;
        Fragment frg;

        // more cell
        if ((this.collapsed && position == maxVisibleCount - 1 && this.dataSource.size() > maxVisibleCount))
        {
            // 查看更多
            final CommonBean moreBean = new CommonBean();
            // moreBean takes the source type as resourceId and the source name as title, so the
            // opened list is described by the source rather than by the tapped item.
            moreBean.method = bean.method;
            moreBean.resourceId = sourceType;
            moreBean.title = sourceName;
            moreBean.framePath = "more";
            moreBean.rootId = rootId;

            bundle = moreBean.toBundle();

            // With a limit of 8 and 20 items the list gets items 7 to 19, including the item the
            // more cell covers, and keeps the source's more flag.
            FilterableList<CommonBean> data = new FilterableList<>();

            for (int i = maxVisibleCount - 1; i < dataSource.size(); i++)
            {
                data.add(dataSource.get(i));
            }

            data.setMore(dataSource.isMore());

            frg = SetlistFrgN.newInstance(data);
        }
        else
        {
            // Ordinary cells mark the tapped bean itself with the nav frame path and rootId before
            // it is turned into arguments.
            bean.framePath = "nav";
            bean.rootId = rootId;

            bundle = bean.toBundle();

            // open bean
            frg = FeedItemActions.createFragment(bean, bean.framePath, rootId);
        }

        bean.rootId = rootId;
        // Both branches end alike: the arguments get showstatus set and the fragment replaces the
        // content of app_child_layout.
        bundle.putBoolean("showstatus", true);
        frg.setArguments(bundle);
        FragmentNavigator.replaceMainFragment(R.id.app_child_layout, frg);
    }
}
