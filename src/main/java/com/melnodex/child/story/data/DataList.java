package com.melnodex.child.story.data;

/**
 * A page of items read from the server, with the offset of its first item in the whole list.
 */
public class DataList<T> extends FilterableList<T> {
    private static final long serialVersionUID = 1;

    /**
     * 0 until setStart is called.
     */
    private int start;

    public boolean hasMore() {
        return isMore();
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }
}
