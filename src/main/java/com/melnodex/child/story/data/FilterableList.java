/*
 * A generic ArrayList that carries paging state (more flag, page number, title) alongside its
 * elements. It supports appending pages, removing items that match a filter, and resetting both
 * the contents and the paging state.
 */
package com.melnodex.child.story.data;

import java.util.ArrayList;

import lib.core.common.callback.ItemFilter;

public class FilterableList<T> extends ArrayList<T> {

    private static final long serialVersionUID = 1L;

    private boolean more = false;

    private int page = 0;
    private String title;

    public boolean isMore() {
        return more;
    }

    /**
     * A null list is ignored. Otherwise its elements are added and its more flag is adopted.
     */
    public void append(FilterableList<T> list) {

        if (list != null) {
            this.addAll(list);
            this.more = list.more;
        }
    }

    /**
     * The more flag comes from the caller. A null list leaves both the contents and the flag
     * unchanged.
     */
    public void appendPage(FilterableList<T> list, boolean more) {
        if (list != null) {
            this.addAll(list);
            this.more = more;
        }
    }

    public int getPage() {
        return page;
    }

    /**
     * The index advances only when nothing is removed, because remove shifts later elements down
     * one slot. For example, with [a, b, c] and a filter matching a and b, index 0 is tested three
     * times and the result is [c]. A null filter removes nothing.
     */
    public void delete(ItemFilter<T> filter) {
        if (size() == 0)
            return;
        for (int i = 0; i < size(); ) {
            T item = get(i);
            if (filter != null && filter.accept(item)) {
                remove(i);
                continue;
            }
            i++;
        }
    }

    public String getTitle() {
        return title;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean isEmpty() {
        return (this.size() == 0);
    }

    /**
     * Restores the state of a new list: no elements, more false, page 0, title null.
     */
    public void reset() {
        this.clear();
        this.setMore(false);
        this.setPage(0);
        this.setTitle(null);
    }
}
