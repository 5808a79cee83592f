/*
 * Declares the player operations the app calls: starting or opening playback of a Playlist,
 * opening a single video, replacing or extending the current list, moving its index and play mode,
 * and reading the current album and item. Callers obtain an instance through PlayerLocator.
 */
package com.melnodex.child.story.media.player;

import android.app.Activity;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.media.playlist.PlayMode;
import com.melnodex.child.story.media.playlist.Playlist;

/**
 * 播放器接口
 */
public interface PlayerApi {

	/**
	 * Extends the current list, or starts a new one when none exists yet.
	 */
	void appendList(FilterableList<CommonBean> list);

	// ==============================公用操作=====================================

	/**
	 * 播放指定的列表
	 */
	boolean startPlayer(Activity act, Playlist playlist);

	/**
	 * 播放视频，from 传递点击来源，pos，点击的在当前列表中的位置
	 */
	boolean openVideo(Activity context, int restype, CommonBean bean,
			String from, int pos);

	/**
	 * 打开播放器界面
	 */
	boolean openPlayer(Activity act, Playlist playlist);

	int getIndex();

	// ===============取得当前的播放列表内容=====================

	CommonBean getCurrent();

	/**
	 * May differ from getCurrent when the current item links to another bean.
	 */
	CommonBean getPlayingBean();

	CommonBean getBean();

	PlayMode getPlayMode();

	int getBeanId();

	int getCurrentId();

	Playlist getPlaylist();

	void setIndex(int index);


    boolean playList(Activity act, CommonBean bean, FilterableList<CommonBean> list, int index);

    /**
     * Replaces the current list without opening any screen.
     */
    boolean setPlaylist(CommonBean bean, FilterableList<CommonBean> list, int index);

    void setPlayMode(PlayMode mPlayMode);

    /**
     * The configured video player: 1 the app's own, 2 the ali player.
     */
    int getPlayerType();
}
