package com.melnodex.child.story.data;

/**
 * The paged list under its former method names: its "more" flag, page and title are those of
 * FilterableList, so a DuoList goes wherever a FilterableList is taken.
 */
public class DuoList<T> extends FilterableList<T> {
    private static final long serialVersionUID = 1;

    public void setCurPage(int _curPage) {
        setPage(_curPage);
    }

    public int getCurPage() {
        return getPage();
    }

    public void setHasMore(boolean hasMore) {
        setMore(hasMore);
    }

    public boolean HasMore() {
        return isMore();
    }

    /**
     * A null argument is ignored. Otherwise the has-more flag follows the appended list.
     */
    public void appendList(DuoList<T> appendList) {
        append(appendList);
    }

    public void appendList(DuoList<T> appendList, boolean hasMore) {
        appendPage(appendList, hasMore);
    }
}
