/*
 * A media list that also holds an album-level currentBean, a current index and a play mode.
 * setIndex and ensureIndex clamp the index into range, or to -1 on an empty list, and the getters
 * read the item at it, returning null when it is out of range. next and previous move the index by
 * play mode, delete shifts it back when an item at or before it goes, and isSameAs compares two
 * lists item by item.
 */
package com.melnodex.child.story.media.playlist;

import android.text.TextUtils;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.gson.VideoInfo;
import com.melnodex.child.story.media.data.MediaList;

import java.util.ArrayList;
import java.util.Iterator;

public class Playlist extends MediaList {
	private static final long serialVersionUID = 1L;

	public CommonBean currentBean;

	/**
	 * -1 means no current item; delete floors it at 0 even when the list becomes empty.
	 */
	private int index = -1;

	/**
	 * Only stored and read through its accessors; next and previous do not consult it.
	 */
	private boolean looping;


	private PlayMode playMode = PlayMode.ORDER;

	private boolean isValidIndex(int i) {
		return i >= 0 && i < this.size();
	}

	public Playlist(CommonBean currentBean) {
		this.currentBean = currentBean;
	}

	/**
	 * Out-of-range values are replaced rather than rejected: setIndex(7) on a 3-item list gives 0,
	 * and any value on an empty list gives -1.
	 */
	public void setIndex(int i) {
		if (isValidIndex(i)) {
			index = i;
		} else {
			if (this.size() == 0) {
				index = -1;
			} else {
				index = 0;
			}
		}
	}

	public void setPlayMode(PlayMode playMode) {
		this.playMode = playMode;

	}

	public void setLooping(boolean isLoop) {
		looping = isLoop;
	}


	public boolean isLooping() {
		return looping;
	}

	/**
	 * Removes only the first item with the given resourceId. A removal at or before the current
	 * index moves the index back one, floored at 0: with index 2, removing position 0 or 2 leaves
	 * index 1.
	 */
	public void delete(int id) {
		if (this.size() == 0) {
			return;
		}
		Iterator<CommonBean> it = iterator();
		int curIdx = 0;
		while (it.hasNext()) {
			CommonBean mediaInfo = it.next();
			if (mediaInfo.resourceId == id) {
				// The method returns right after removing, so the iterator is never advanced over
				// the changed list.
				this.remove(mediaInfo);
				if (curIdx <= index) {
					index--;
					index = Math.max(0, index);
				}
				return;
			}
			curIdx++;
		}
	}

	public Playlist(CommonBean currentBean, FilterableList<CommonBean> list, int i) {
		this.clear();
		this.currentBean = currentBean;
		this.addAll(list);
		setIndex(i);
		// Carries over the source list's flag for whether more items can be loaded.
		this.setMore(list.isMore());
	}

	public int getBeanId() {
		// Returns 0, not the -1 that getCurrentId uses, when there is no album bean.
		return (currentBean == null) ? 0 : currentBean.resourceId;
	}

	/**
	 * 比较两个播放列表是否相同
	 */
	public boolean isSameAs(Playlist playlist) {
		// Both album beans must be null or share a resourceId. Items are then compared pairwise by
		// resourceId and by the URLs of their videoList entries, with null and empty lists treated
		// alike. Index and play mode are not compared.
		if (playlist == null) {
			return false;
		}
		//如果当前播放专辑不同则直接返回false
		if (playlist.currentBean != null && currentBean != null) {
			if (playlist.currentBean.resourceId != currentBean.resourceId) {
				return false;
			}
		} else if (playlist.currentBean != null || currentBean != null) {
			return false;
		}
		//如果列表个数不同，同样返回false
		if (this.size() != playlist.size()) {
			return false;
		}
		//个数相同，逐项比较
		for (int i = 0; i < this.size(); i++) {
			// A null item on either side makes the lists differ, even when both are null.
			if (this.get(i) == null || playlist.get(i) == null || this.get(i).resourceId != playlist.get(i).resourceId) {//资源ID不同，播放的资源不同，因此肯定返回false
				return false;
			}
			ArrayList<VideoInfo> filesA = this.get(i).videoList;
			ArrayList<VideoInfo> filesB = playlist.get(i).videoList;
			boolean isEmptyA = filesA == null || filesA.size() == 0;
			boolean isEmptyB = filesB == null || filesB.size() == 0;
			if ((isEmptyA && !isEmptyB) || (!isEmptyA && isEmptyB)) {
				return false;
			}
			if (!isEmptyA && !isEmptyB) {
				if (filesA.size() != filesB.size()) {
					return false;//视频集合中个数不同
				}
				for (int j = 0; j < filesA.size(); j++) {//视频集合中个数相同，但是其中的视频内容可能不同(URL)
					if (!TextUtils.equals(filesA.get(j).getUrl(), filesB.get(j).getUrl())) {
						return false;
					}
				}
			}
		}
		return true;
	}

	@Override
	public boolean isEmpty() {
		return size() == 0;
	}

	public CommonBean getCurrent(){
		if (isValidIndex(index)) {
			return this.get(index);
		}
		return null;
	}

	public CommonBean getResolvedCurrent() {
		if (!isValidIndex(index)) {
			return null;
		}
		CommonBean current = this.get(index);
		// An item whose link is open is replaced by the bean its link builds from it.
		if (current != null && current.isLinkOpen()) {
			return current.link.getBean(current);
		}
		return current;
	}

	/**
	 * Unlike getCurrent, this repairs a bad index: -1 on a 4-item list becomes 0 and stays so.
	 */
	public int ensureIndex() {
		if (isValidIndex(index)) {
			return index;
		}
		if (this.size() == 0) {
			index = -1;
		} else {
			index = 0;
		}
		return index;
	}

	@Override
	public int getCurIndex() {
		return ensureIndex();
	}

	public int getCurrentId() {
		CommonBean bean = getCurrent();
		if(bean == null){
			return -1;
		}
		return bean.resourceId;
	}

	public String getCurrentName() {
		CommonBean bean = getCurrent();
		return bean == null? "":bean.title;
	}

	public boolean hasCurrent() {
		return isValidIndex(index);
	}

	public boolean isFirst() {
		return index == 0;
	}

	public boolean isLast() {
		// An empty list counts as last, and so does none other when the index is -1.
		return size() == 0 || index == size() - 1;
	}

	public CommonBean next() {
		if (size() == 0) {
			return null;
		}

		// 单曲模式下保持当前位置
		switch (playMode) {
		case CIRCLE:
		case ORDER:
			// On a 3-item list, index 2 wraps to 0 and -1 moves to 0.
			index = (++index) % size();
			break;
		default:
			// SINGLE only clamps the index, so the same item is returned again.
			ensureIndex();
			break;
		}

		return this.get(index);
	}

	public CommonBean previous() {
		// Returns null at the first item instead of wrapping; from index 2 on 3 items it gives 1,
		// and from -1 it also gives 1.
		if (index == 0 || size() == 0) {
			return null;
		}
		index = (index + size() - 1) % size();
		return this.get(index);
	}

	// 参数未使用，始终返回列表的播放模式
	public PlayMode resolvePlayMode(PlayMode mode) {
		return this.playMode;
	}
}
