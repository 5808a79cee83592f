/*
 * An ArrayList of CommonBean that accumulates pages of results. It tracks whether more pages
 * exist, the current page number, a title and a totalCount. Appending copies elements in and
 * updates the more flag, but leaves page and totalCount to the caller.
 */
package com.melnodex.child.story.data;

import java.util.ArrayList;
import java.util.List;

public class CommonBeanList<T extends CommonBean> extends ArrayList<CommonBean> {

    private static final long serialVersionUID = 1L;

    private boolean more = false;

    private int page = 0;
    private String title;
    public int totalCount;

    public boolean isMore() {
        return more;
    }

    /**
     * A null list is ignored and leaves more unchanged. Otherwise the more flag is copied from the
     * appended list, so the latest page decides whether loading continues.
     */
    public void append(CommonBeanList list) {

        if (list != null) {
            this.addAll(list);
            this.more = list.more;
        }
    }

    /**
     * Here the caller supplies the more flag. As in append, a null list changes nothing, including
     * the flag.
     */
    public void appendPage(List<CommonBean> list, boolean more) {
        if (list != null) {
            this.addAll(list);
            this.more = more;
        }
    }

    public int getPage() {
        return page;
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

    /**
     * Equivalent to the inherited check; it is based only on size.
     */
    @Override
    public boolean isEmpty() {
        return (this.size() == 0);
    }

}
