/*
 * Holds the stories being played as a list with a cursor (mIndex), plus the parent book, a play
 * mode and a local flag. setCurIndex and getCurIndex keep the cursor in range: an invalid index
 * falls back to 0, or to -1 when the list is empty. getNext and getPrev move the cursor, and
 * delete shifts it back when an earlier item is removed. equal compares two playlists by
 * resourceId only.
 */
package com.melnodex.child.story.media.data;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.media.playlist.PlayMode;

/**
 * 播放列表类，播放中故事列表
 */
public class CurPlaylist extends DuoList<CommonBean> {
    private static final long serialVersionUID = 1L;

    public CommonBean mParentBook = null;
    /**
     * -1 means there is no current item; getCurBean and isDataAvaliable only check this value and
     * do not repair it, unlike getCurIndex.
     */
    private int mIndex = -1;

    private PlayMode mPlayMode = PlayMode.ORDER;

    public CurPlaylist(CommonBean parent) {
        mParentBook = parent;
    }

    /**
     * Items are added before setCurIndex because the index check depends on size(); an index of 9
     * into 5 items becomes 0.
     */
    public CurPlaylist(CommonBean parent, DuoList<CommonBean> list, int index) {
        super();

        clear();
        this.mParentBook = parent;
        addAll(list);
        setCurIndex(index);
        setHasMore(list.HasMore());
    }

    /**
     * 设置当前播放模式
     */
    public void setPlayMode(PlayMode mode) {
        mPlayMode = mode;
    }

    /**
     * The argument is ignored; the stored mode is returned.
     */
    public PlayMode getPlayMode(PlayMode mode) {
        return mPlayMode;
    }

    public String getCurTitle() {
        CommonBean cb = getCurBean();
        return cb == null ? "" : cb.title;
    }


    private boolean mIsLocal;

    public void setLocal(boolean isLocal) {
        mIsLocal = isLocal;
    }

    public boolean isLocalList() {
        return mIsLocal;
    }

    /**
     * Gives 0 when there is no parent book.
     */
    public int getCollectionId() {
        return mParentBook == null ? 0 : mParentBook.resourceId;
    }

    public int getCurIndex() {
        if (isValide(mIndex)) {
            return mIndex;
        } else if (size() == 0) {
            mIndex = -1;
            return mIndex;
        }
        mIndex = 0;
        return mIndex;
    }

    public void setCurIndex(int index) {
        if (isValide(index)) {
            mIndex = index;
        } else if (size() == 0) {
            mIndex = -1;
        } else {
            mIndex = 0;
        }
    }

    private boolean isValide(int idx) {
        return idx >= 0 && idx < size();
    }

    /**
     * Gives -1 when the cursor does not point at an item.
     */
    public int getPlayingRid() {
        CommonBean cb = getCurBean();
        return cb == null ? -1 : cb.resourceId;
    }

    public boolean isDataAvaliable() {
        return isValide(mIndex);
    }

    public CommonBean getCurBean() {
        return isValide(mIndex) ? get(mIndex) : null;
    }

    /**
     * Parents must both be null or share a resourceId, and items must match position by position.
     * A null item at any position makes the result false.
     */
    public boolean equal(CurPlaylist p) {
        if (p == null)
            return false;
        if (p.mParentBook != null && mParentBook != null) {
            if (p.mParentBook.resourceId != mParentBook.resourceId) {
                return false;
            }
        } else if (p.mParentBook != null || mParentBook != null) {
            return false;
        }

        if (size() != p.size()) {
            return false;
        }

        for (int i = 0; i < size(); i++) {
            if (get(i) != null && p.get(i) != null) {
                if (get(i).resourceId != p.get(i).resourceId) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    public CommonBean getNext() {
        if (size() == 0) {
            return null;
        }

        switch (mPlayMode) {
            case ORDER:
            case CIRCLE:
                // ORDER and CIRCLE both wrap around, so with 5 items index 4 moves to 0, and an
                // index of -1 moves to 0. Any other mode keeps a valid index and returns the
                // current item again.
                mIndex = (mIndex + 1) % size();
                break;

            default:
                break;
        }
        // getCurIndex is used instead of mIndex so that an out-of-range cursor is reset to 0
        // before the read.
        return get(getCurIndex());
    }

    /**
     * Returns null without moving when at the first item, so it never wraps from 0. The play mode
     * is not consulted.
     */
    public CommonBean getPrev() {
        if (mIndex == 0 || size() == 0) {
            return null;
        }

        int len = size();

        // Adding len keeps the operand non-negative; with 5 items, index 3 becomes 2.
        mIndex = (mIndex + len - 1) % len;

        return get(mIndex);

    }

    @Override
    public boolean isEmpty() {
        return (size() == 0);
    }

    public boolean isFirst() {
        return (mIndex == 0);
    }

    public boolean isLast() {
        // An empty list counts as being at the last item.
        return (size() == 0 || mIndex == (size() - 1));
    }

    /**
     * Removes only the first item with a matching rid.
     */
    public void delete(int rid) {
        if (size() == 0)
            return;
        int i = 0;
        for (CommonBean cb : this) {
            if (cb.resourceId == rid) {
                remove(cb);
                // An item removed at or before the cursor moves it back one, never below 0. With
                // index 3, deleting position 1 gives 2, so the same story stays current.
                if (i <= mIndex) {
                    mIndex = Math.max(0, mIndex - 1);
                }
                // The loop stops right after remove, so it never goes on iterating the changed
                // list.
                break;
            }
            i++;
        }
    }

}
