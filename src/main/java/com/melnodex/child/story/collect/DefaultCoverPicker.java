/*
 * Carries a user's paged record (id, uid, rank, title, index, total, page size, count) with plain
 * accessors, and offers two static lookups that turn integers into drawable resource ids.
 * pickCover indexes a five-entry cover table with the record's count clamped into range. The
 * static initializer fills that table once. getSexIcon maps a sex code to a header icon.
 */
package com.melnodex.child.story.collect;

import com.melnodex.child.story.R;

public class DefaultCoverPicker {
    private Long id;
    private long uid;
    private int rank;
    private String title;
    private int index;
    private int total;
    private int pageSize;
    private int count;
    /**
     * Shared by every instance and filled once by the static block when the class loads, so
     * pickCover always finds five entries to index.
     */
    private static int[] defaultCovers;

    public DefaultCoverPicker(Long id, long uid, int rank, int total, String title, int index, int pageSize, int count) {
        this.id = id;
        this.uid = uid;
        this.rank = rank;
        this.total = total;
        this.title = title;
        this.index = index;
        this.pageSize = pageSize;
        this.count = count;
    }

    /** The header's sex icon: 1 a boy, 0 a girl, anything else not chosen yet. */
    public static int getSexIcon(int sex) {
        if (sex == 1) {
            return R.drawable.icon_sex_boy;
        }
        return sex == 0 ? R.drawable.icon_sex_girl : R.drawable.icon_sex_unknown;
    }

    // Picks a default cover by count, clamped to the available covers.
    public static int pickCover(DefaultCoverPicker record) {
        // A null record gets the first cover rather than throwing.
        if (record == null) {
            return defaultCovers[0];
        }
        int count = record.getCount();
        // Clamps count into 0..length-1. With five covers a count of 7 becomes min(4, 7) = 4, and
        // a count of -3 becomes max(-3, 0) = 0, so the index never falls outside the array.
        count = Math.min(defaultCovers.length - 1, count);
        count = Math.max(count, 0);
        return defaultCovers[count];
    }

    public int getTotal() {
        return total;
    }

    public int getCount() {
        return count;
    }

    public int getPageSize() {
        return pageSize;
    }

    public long getUid() {
        return uid;
    }

    public Long getId() {
        return id;
    }

    public int getRank() {
        return rank;
    }

    public String getTitle() {
        return title;
    }

    public int getIndex() {
        return index;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public DefaultCoverPicker() {
    }

    static {
        // A cover's position is the count that selects it, so reordering entries changes which
        // cover each count gets, and adding entries raises the clamp limit in pickCover.
        defaultCovers = new int[]{
                R.drawable.ic_default_child_0,
                R.drawable.ic_default_child_1,
                R.drawable.ic_default_child_2,
                R.drawable.ic_default_child_3,
                R.drawable.ic_default_child_4,
        };
    }

}
