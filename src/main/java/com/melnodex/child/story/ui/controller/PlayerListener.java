/*
 * Receives playback callbacks from the bound service, which gets it through setListener on
 * connect. It writes MainPlayController's shared progress and bean fields and fans each event out
 * to the controller's callbacks through small action objects. When isServiceStopped() is true,
 * most events are dropped and a bean change posts PicPlayEvent instead. Position and tick fan-out
 * is posted to the main thread through postToMain; the other events are relayed on the calling
 * thread.
 */
package com.melnodex.child.story.ui.controller;

import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.logs.DownloadStats;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.VideoSource;
import com.melnodex.child.story.event.PicPlayEvent;
import com.melnodex.child.story.lyric.LyricTypes;
import com.melnodex.child.story.lyric.LyricsManagerImpl;
import com.melnodex.child.story.media.PlayListManager;
import com.melnodex.child.story.media.PlayerContracts.StatusListener;

import org.greenrobot.eventbus.EventBus;

class PlayerListener implements StatusListener {
    final MainPlayController controller;

    PlayerListener(MainPlayController controller) {
        this.controller = controller;
    }

    private boolean isServiceStopped() {
        return PlayListManager.isPictureStory();
    }

    @Override
    public void onPrepare(final boolean serviceLevel, long duration) {
        if (isServiceStopped()) {
            return;
        }
        // A positive totalTime on the playing bean takes precedence over the service's duration.
        // PrepareAction reads controller.dur, so it must be set before the fan-out.
        CommonBean bean = PlayListManager.getPlayingBean();
        if (bean != null && bean.totalTime > 0) {
            controller.dur = bean.totalTime;
        } else {
            controller.dur = duration;
        }
        controller.forEachListener(new PrepareAction(this, serviceLevel));
    }

    @Override
    public void onStop() {
        if (isServiceStopped()) {
            return;
        }
        controller.forEachListener(new StopAction(this));
    }

    @Override
    public void onPause(final boolean serviceLevel) {
        if (isServiceStopped()) {
            return;
        }
        controller.forEachListener(new PauseAction(this, serviceLevel));
        // For service-level pauses, the lyric state is reset and lyrics are reloaded for the bean
        // now playing.
        if (serviceLevel) {
            LyricsManagerImpl.getInstance().setState(LyricTypes.LyricState.INITIALIZATION);
            LyricsManagerImpl.getInstance().loadLyric(PlayListManager.getPlayingBean());
        }
    }

    @Override
    public void onPosition(final boolean serviceLevel, long position) {
        // Stored before the isServiceStopped check, so addListener can replay it even when the
        // rest of this event is dropped.
        controller.prepositon = position;
        if (isServiceStopped()) {
            return;
        }
        // The stored bufferedPosition is passed as the total and this position as the reached
        // point, which lets updateProgress clear isBuffering.
        controller.updateProgress(controller.bufferedPosition, position);
        controller.postToMain(new PositionNotifier(this, serviceLevel, position));
    }

    @Override
    public void onInfo(boolean serviceLevel, int extra, int duration, int callbackType) {
    }

    @Override
    public void onPlayStateChanged(boolean isplaying) {
        if (isServiceStopped()) {
            return;
        }
        controller.setPlayState(isplaying);
    }

    @Override
    public void onStart(boolean serviceLevel, CommonBean item, long playedPosition) {
        // Listeners hear about the start even when isServiceStopped() holds; only the logging
        // below depends on it.
        controller.forEachListener(new StartAction(this, serviceLevel, item, playedPosition));
        if (playedPosition <= 0L) {
            return;
        }
        if (item != null && !isServiceStopped()) {
            // The position is passed divided by 1000, so 65000 becomes 65.
            DownloadStats.emptyLegacyLog(item.resourceId, playedPosition / 1000L);
        }
    }

    @Override
    public void onBeanChanged(final boolean isPlaylistSwitch, final CommonBean item) {
        if (isServiceStopped()) {
            EventBus.getDefault().post(new PicPlayEvent());
        } else {
            // Resetting hasReported lets onTick send one play log for the new bean. item is
            // dereferenced below, so it must not be null here.
            controller.hasReported = false;
            controller.item = item;
            controller.forEachListener(new BeanAction(this, isPlaylistSwitch, item));
            if (item.method != 6) {
                ContentManager.getInstance().getDownDataHelper().recordCurrentPlay(PlayListManager.getCurBean(), item);
            }
            if (controller.item.srcType == 1001) {
                DownloadStats.logPlayV2(controller.item.resourceId);
            }
        }
    }

    @Override
    public void onBuffered(boolean serviceless, long bufferedPosition) {
        if (isServiceStopped()) {
            return;
        }
        controller.bufferedPosition = bufferedPosition;
        controller.forEachListener(new BufferedAction(this, serviceless, bufferedPosition));
    }

    @Override
    public void onTick(boolean serviceless, long playedPosition) {
        if (isServiceStopped()) {
            return;
        }
        controller.playedPosition = playedPosition;
        // One report per bean, once playback passes 5000 and a bean is set. Album playlists use
        // the quality-tagged log; others use the simple log, keeping srcType 1001 and sending
        // every other srcType as 1.
        if (!controller.hasReported && playedPosition > 5000L && controller.item != null) {
            if (PlayListManager.isAlbum()) {
                DownloadStats.sendPlayLogWithQuality(controller.item.resourceId, PlayListManager.getCurBeanId(), PlayListManager.getCurBean().rootId, 2, PlayListManager.getCurBean().from, VideoSource.Melnodex, -1, -1, PlayListManager.getParentId());
            } else {
                int type = controller.item.srcType == 1001 ? 1001 : 1;
                DownloadStats.sendPlayLogSimple(controller.item.resourceId, PlayListManager.getCurBeanId(), PlayListManager.getCurBean().rootId, type, PlayListManager.getCurBean().from);
            }
            controller.hasReported = true;
        }
        // Runs after playedPosition is stored and uses the duration from onPrepare; it may
        // broadcast a pause when the buffered lead gets short.
        controller.updateBuffer(controller.dur, playedPosition);
        controller.postToMain(new TickNotifier(this, serviceless, playedPosition));
    }

    @Override
    public void onState(CommonBean item, long duration, long playedPosition, long prepositon, long bufferedPosition, boolean isPlaying, boolean forceRefresh) {
        if (isServiceStopped()) {
            return;
        }
        controller.forEachListener(new StateAction(this, item, duration, playedPosition, prepositon, bufferedPosition, isPlaying, forceRefresh));
    }
}
