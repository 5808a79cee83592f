package com.melnodex.child.story.data;

import java.util.List;

/**
 * A page of items read from the server, with its page number and whether more pages follow.
 */
public class BeanList<T> extends DuoList<T> {
    private static final long serialVersionUID = 1;

    public int getCurrentPage() {
        return getCurPage();
    }

    public boolean hasMore() {
        return HasMore();
    }

    /**
     * Adds the items of the next page; its paging state replaces this one's when it is a list.
     */
    public void appendAll(List<T> list) {
        if (list instanceof DuoList) {
            // A DuoList brings its paging state along. A plain List adds only its items and leaves
            // paging as it was. Null is ignored.
            appendList((DuoList<T>) list);
        } else if (list != null) {
            addAll(list);
        }
    }
}
