/*
 * Wraps a CommonBean with per-item state such as a title override, index, count, selection, pin,
 * hide and check flags, level, flags, limit and order. Two static helpers convert lists in both
 * directions, each returning a new FilterableList. A static currentKey is shared by every instance
 * and every caller, so setting it affects all readers. The bean is fixed at construction; the
 * no-arg constructor leaves it null.
 */
package com.melnodex.child.story.data;

import android.text.TextUtils;

import java.util.List;

public class BeanItem {
    private CommonBean bean;
    public String title;
    public int index;
    public int count;
    public boolean selected;
    /**
     * The pinned, hidden and level flags are private and reached only through accessors, while the
     * neighbouring fields are public and can be written directly.
     */
    private boolean pinned;
    private boolean hidden;
    public boolean checked;
    private int level;
    public int flags;
    public int limit;
    public int order;
    /**
     * Static, so it holds one value for the whole process rather than one per item.
     */
    private static String currentKey;

    /**
     * Leaves bean null, so getBean returns null and getTitle returns "" until a title is set.
     */
    public BeanItem() {

    }

    /**
     * A null or empty input gives an empty list, never null. Each wrapper contributes its bean as
     * is, so a wrapper built without a bean adds a null element.
     */
    public static FilterableList<CommonBean> toCommonBeans(List<BeanItem> items) {
        FilterableList<CommonBean> beans = new FilterableList<>();
        if (items != null && items.size() > 0) {
            for (BeanItem item : items) {
                beans.add(item.getBean());
            }
        }
        return beans;
    }

    /**
     * Wraps each bean in a new BeanItem with no title override, keeping the input order. A null or
     * empty input gives an empty list.
     */
    public static FilterableList<BeanItem> fromCommonBeans(List<CommonBean> list) {
        FilterableList<BeanItem> items = new FilterableList<>();
        if (list != null && list.size() > 0) {
            for (CommonBean item : list) {
                items.add(new BeanItem(item));
            }
        }
        return items;
    }

    public static String getCurrentKey() {
        return currentKey;
    }

    public static void setCurrentKey(String currentKey) {
        BeanItem.currentKey = currentKey;
    }

    public CommonBean getBean() {
        return bean;
    }

    public int getIndex() {
        return index;
    }

    public int getCount() {
        return count;
    }

    public int getLimit() {
        return limit;
    }

    public int getLevel() {
        return level;
    }

    public int getOrder() {
        return order;
    }

    /**
     * An own title that is non-empty wins. Otherwise the bean's title is used, and "" is returned
     * when there is no bean. For example, title "" with a bean titled "A" returns "A".
     */
    public String getTitle() {
        if (!TextUtils.isEmpty(title)) {
            return title;
        } else {
            if (getBean() == null)
                return "";
            return getBean().title;
        }
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public BeanItem(CommonBean bean) {
        this.bean = bean;
    }

    public BeanItem(CommonBean bean, String title) {
        this.bean = bean;
        this.title = title;
    }

    /**
     * Stores flags as given; nothing in this class reads or interprets them.
     */
    public BeanItem(CommonBean bean, String title, int flags) {
        this.bean = bean;
        this.title = title;
        this.flags = flags;
    }
}
