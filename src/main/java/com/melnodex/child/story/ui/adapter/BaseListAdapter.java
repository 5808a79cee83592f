/*
 * Backs a ListView with a generic item list that can be filtered, and subclasses draw each row in
 * getView. Every bulk load (setItems, replaceItems, addAll, appendAll, insert with a list) first
 * goes through filterList, and single-item adds go through filterItem, so items holds only
 * elements the current ItemFilter accepted when they were added. The list is created lazily, so
 * most accessors treat a null items as empty. Mutators that end with refresh trigger
 * notifyDataSetChanged; the remove and insert methods leave that call to the caller.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melnodex.child.story.App;
import com.melnodex.child.story.data.FilterableList;

import lib.core.common.callback.ItemFilter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;// 上下文
    private LayoutInflater inflater; // 加载视图
    protected FilterableList<T> items;// 数据列表
    public int layoutResId;
    protected ListView listView;
    protected ItemClickListener<T> itemListener;
    protected View.OnClickListener itemClickListener;

    /**
     * Applied only when items are added; changing it later does not re-filter elements already in
     * the list.
     */
    private ItemFilter<T> filter;

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    private FilterableList<T> toDataList(T[] ts) {
        FilterableList<T> items = new FilterableList<>();
        for (T t : ts) {
            items.add(t);
        }
        return items;
    }

    /**
     * Returns the item when there is no filter or the filter accepts it, otherwise null; callers
     * treat null as a rejection, so a null item is also dropped.
     */
    private T filterItem(T item) {
        if (filter == null) {
            return item;
        }
        if (filter.accept(item)) {
            return item;
        }
        return null;
    }

    /**
     * Always returns a new list, never null: a null or empty input gives an empty list, otherwise
     * accepted elements keep their order. Example: input [a, b, c] with a filter accepting only b
     * gives [b].
     */
    private FilterableList<T> filterList(List<T> items) {
        FilterableList<T> dataList = new FilterableList<>();
        if (items != null && items.size() > 0) {
            for (T item : items) {
                if (filter == null) {
                    dataList.add(item);
                } else {
                    if (filter.accept(item)) {
                        dataList.add(item);
                    }
                }
            }
        }

        return dataList;
    }

    public void setItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    public void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public void addAll(FilterableList<T> items) {
        FilterableList<T> dataList = filterList(items);
        if (dataList == null) {
            return;
        }
        if (this.items == null) {
            this.items = new FilterableList<T>();
        }
        this.items.append(dataList);
        refresh();
    }

    public void add2(T item) {
        T fItem = filterItem(item);
        if (fItem == null) {
            return;
        }
        if (this.items == null) {
            this.items = new FilterableList<T>();
        }
        this.items.add(item);
        refresh();
    }

    public void addArray(T[] items) {
        if (items == null || items.length == 0) {
            return;
        }
        FilterableList<T> dataList = toDataList(items);
        addAll(dataList);
    }

    /**
     * When no list exists yet, the filtered copy itself becomes items, so later mutations go to
     * that copy and not to the caller's list.
     */
    public void appendAll(FilterableList<T> items) {
        FilterableList<T> dataList = filterList(items);

        if (dataList == null) {
            return;
        }
        if (this.items == null) {
            this.items = dataList;
        } else {
            this.items.addAll(dataList);
        }
        refresh();
    }

    public void clear() {
        if (items != null)
            items.clear();
        refresh();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public T getItem(int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever items are inserted or removed.
        return position;
    }

    /**
     * 判断items列表中是否存在本对象
     */
    public final boolean contains(T item) {
        if (items == null) {
            return false;
        }
        return items.contains(item);
    }

    /**
     * A position outside 0..size appends instead, and pos equal to size also lands at the end.
     * Example: with 3 items, pos 7 and pos 3 both make the item the fourth. No refresh is
     * triggered.
     */
    public void insert(T item, int pos) {
        T fItem = filterItem(item);
        if (fItem == null) {
            return;
        }
        if (items == null) {
            items = new FilterableList<T>();
        }
        if (pos < 0 || pos > items.size()) {
            items.add(item);
        } else
            items.add(pos, item);
    }

    public LayoutInflater getInflater() {
        // Created on first use and cached; without a constructor context, the application context
        // from App is used.
        if (inflater == null) {
            if (context != null)
                inflater = LayoutInflater.from(context);
            else {
                inflater = LayoutInflater.from(App.getContext());
            }
        }
        return inflater;
    }

    /**
     * Returns the live list, creating it when absent, so callers can change it directly; they must
     * call refresh themselves afterwards.
     */
    public final FilterableList<T> ensureItems() {
        if (items == null) {
            items = new FilterableList<T>();
        }
        return items;
    }

    /**
     * 获取当前视图绘制的listview视图
     */
    public final ListView getListView() {
        return listView;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * 删除指定位置的条目
     */
    public final boolean removeAt(int pos) {
        if (items == null || pos < 0 || pos >= items.size()) {
            return false;
        }
        items.remove(pos);
        return true;
    }

    /**
     * 删除第一个满足要求的对象
     */
    public final boolean removeIf(ItemFilter<T> filter) {
        if (items == null) {
            return false;
        }
        // The filter argument here shadows the field used for adding. The scan runs from the front
        // and stops at the first accepted element. Example: [1, 2, 3, 2] with a filter for 2
        // removes index 1 and leaves [1, 3, 2].
        for (int i = 0; i < items.size(); ++i) {
            if (filter.accept(items.get(i))) {
                items.remove(i);
                return true;
            }
        }
        return false;
    }

    public final boolean remove(T item) {
        if (items != null) {
            return items.remove(item);
        }
        return true;
    }

    /**
     * 删除所有给定的对象
     */
    public final void removeAllItems(FilterableList<T> items) {
        if (this.items == null) {
            return;
        }
        this.items.removeAll(items);
    }

    /**
     * Hook for subclasses; setItems and replaceItems call it with the new size before refresh. It
     * does nothing by default.
     */
    public void onDataSizeChanged(int size) {
    }

    public final boolean removeItemAt(int pos) {
        if (items == null || pos < 0 || pos >= items.size()) {
            return false;
        }
        items.remove(pos);
        return true;
    }

    public void setItemListener(ItemClickListener<T> itemListener) {
        this.itemListener = itemListener;
    }

    public void setFilter(ItemFilter<T> filter) {
        this.filter = filter;
    }

    public interface ItemClickListener<T> {
        void onItemClick(View view, T item);
    }

    /**
     * Replaces the whole list with a filtered copy, so the adapter never shares the caller's list.
     * onDataSizeChanged sees the filtered size: 10 inputs with 4 rejected report 6.
     */
    public void replaceItems(FilterableList<T> items) {
        FilterableList<T> dataList = filterList(items);
        this.items = dataList;
        if (this.items != null) {
            onDataSizeChanged(this.items.size());
        }
        refresh();
    }

    public void setItems(List<T> items) {
        FilterableList<T> dataItems = filterList(items);
        this.items = dataItems;
        if (this.items != null) {
            onDataSizeChanged(this.items.size());
        }
        refresh();
    }

    /**
     * A null array is ignored and keeps the current items; an empty array replaces them with an
     * empty list.
     */
    public final void replaceArray(T[] items) {
        if (items == null) {
            return;
        }
        FilterableList<T> dataList = toDataList(items);
        replaceItems(dataList);
    }

    /**
     * 将Adapter绑定到ListView结构上
     */
    public void attachTo(ListView lst) {
        listView = lst;
        lst.setAdapter(this);
    }

    /**
     * The list is created first so the range check can read its size. An out-of-range position
     * appends the filtered list at the end; otherwise it is spliced in at postion, keeping its
     * order. No refresh follows.
     */
    public void insert(FilterableList<T> items, int postion) {
        if (this.items == null) {
            this.items = new FilterableList<T>();
        }
        FilterableList<T> dataList = filterList(items);
        if (postion < 0 || postion > this.items.size()) {
            this.items.append(dataList);
        } else
            this.items.addAll(postion, dataList);
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);
}
