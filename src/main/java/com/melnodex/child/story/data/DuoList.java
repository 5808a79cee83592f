package com.melnodex.child.story.data;

import lib.core.common.callback.ItemFilter;

import java.util.ArrayList;

public class DuoList<T> extends ArrayList<T> {
    private static final long serialVersionUID = 1;
    private boolean _hasMore = false;
    private int _curPage = 0;
    private String _title = null;

    public void setCurPage(int _curPage) {
        this._curPage = _curPage;
    }

    public int getCurPage() {
        return this._curPage;
    }

    public void setHasMore(boolean z) {
        this._hasMore = z;
    }

    public boolean HasMore() {
        return this._hasMore;
    }

    public void setTitle(String mTitle) {
        this._title = mTitle;
    }

    public String getTitle() {
        return this._title;
    }

    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    // Removes every element the filter accepts.
    public void delete(ItemFilter<T> op) {
        if (size() != 0) {
            int i = 0;
            // i advances only for kept elements, because remove(i) shifts the next element into
            // slot i. A null filter keeps everything.
            while (i < size()) {
                T bean = get(i);
                if (op == null || !op.accept(bean)) {
                    i++;
                } else {
                    remove(i);
                }
            }
        }
    }

    /**
     * A null argument is ignored. Otherwise the has-more flag follows the appended list.
     */
    public void appendList(DuoList<T> appendList) {
        if (appendList != null) {
            addAll(appendList);
            this._hasMore = appendList._hasMore;
        }
    }

    public void appendList(DuoList<T> appendList, boolean hasMore) {
        if (appendList != null) {
            addAll(appendList);
            this._hasMore = hasMore;
        }
    }

    /**
     * Returns the list to its freshly constructed state: no items, no more pages, page 0 and no
     * title.
     */
    public void reset() {
        clear();
        setHasMore(false);
        setCurPage(0);
        setTitle(null);
    }
}
