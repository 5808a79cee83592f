/*
 * Declares the panel shown over a player. It receives a MediaPlayerControl through attachPlayer,
 * shows the title, progress, buffer and total time, and holds the playlist and current CommonBean.
 * It also toggles lock, mute, ad and loading states and answers seek and readiness queries.
 * onPause, onResume and onDestroy let the owner forward lifecycle changes.
 */
package com.melnodex.child.story.ui.view.player;

import android.view.View;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.VideoSource;
import com.melnodex.child.story.media.playlist.PlayerState;

import lib.common.core.callback.Callback;

public interface PlayerPanel {

    void attachPlayer(MediaPlayerControl player);

    void setAutoNext(boolean autoNext);

    void setListener(PlayerState listener);

    View getPlugin();

    void showControls();

    void hidePanel();

    boolean isShowing();

    void setTitle(String title);

    void setLocked(boolean locked);

    void setProgress(int progress);

    void setBufferProgress(int percentage);

    void setPosition(int position);

    void setTotalTime(int time);

    boolean canSeekTo(int pos);

    void setPlaylist(FilterableList<CommonBean> list, int position);

    void bindBean(CommonBean bean);

    void updateBean(CommonBean bean, int position, boolean show);

    void loadBean(CommonBean bean,FilterableList<CommonBean> list, int position);

    void setCallback(Callback<Object> callback);

    void setDataCallback(FilterableList<CommonBean> list);

    void setMuted(boolean muted);

    void setAdVisible(boolean show);

    boolean isAdShowing();

    boolean isFullScreen();

    boolean handleSeek(int percent, int position, VideoSource videoSource);

    void showLoading();

    void hideLoading();

    void onSeekComplete();

    boolean isReady();

    void onPause();

    void onResume();

    void onDestroy();
}
