/*
 * Turns play-clock ticks into lyric positions. As a PlayTimer listener it adds a fixed start
 * offset to each time and sends the sum to the shared LyricPlayer, which also receives the views
 * passed to register and unregister.
 */
package com.gallavia.ksing.timer;

import com.gallavia.ksing.lyric.LyricPlayer;
import com.gallavia.ksing.lyric.LyricView;

/**
 * Moves the lyric with a play clock: the lyric time is the start time plus the clock's time.
 */
public class LyricTimer implements PlayTimer.Listener {

    private static final LyricTimer sInstance = new LyricTimer();

    public static LyricTimer getInstance() {
        return sInstance;
    }

    /**
     * Null until setClock is called. While it is null, onTime uses the time it is handed.
     */
    private PlayTimer.Clock clock;
    private long startTime;

    public void setClock(PlayTimer.Clock clock) {
        this.clock = clock;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void register(LyricView view) {
        LyricPlayer.getInstance().register(view);
    }

    public void unregister(LyricView view) {
        LyricPlayer.getInstance().unregister(view);
    }

    @Override
    public void onTime(long time) {
        // A set clock overrides the ticked value. Since PlayTimer.update writes the clock before
        // calling listeners, both normally agree. Example: startTime 2000 with a clock reading 500
        // sends 2500.
        LyricPlayer.getInstance().updateTime(startTime + (clock != null ? clock.getTime() : time), true);
    }
}
