package com.gallavia.ksing.lyric;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves the lyric with the song: each time update works out the lyric state at that time and
 * hands it to every registered view on the main thread.
 */
public class LyricPlayer {

    public interface Callback {
        void onLyricTime(long time);
    }

    private static final LyricPlayer sInstance = new LyricPlayer();

    public static LyricPlayer getInstance() {
        return sInstance;
    }

    private final List<LyricView> views = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Lyric lyric;
    private long time;

    public void setLyric(Lyric lyric) {
        this.lyric = lyric;
    }

    public void addView(LyricView view) {
        // A view is added once, however often it is registered.
        if (!views.contains(view)) {
            views.add(view);
        }
    }

    public void register(LyricView view) {
        addView(view);
    }

    public void removeView(LyricView view) {
        views.remove(view);
    }

    public void unregister(LyricView view) {
        removeView(view);
    }

    public void reset() {
        time = 0;
    }

    public long getTime() {
        return time;
    }

    public void setPosition(long time) {
        updateTime(time, false);
    }

    /**
     * Sets the lyric time (ms). With smooth, a time a little behind the last one (less than
     * 300 ms, as jitter of the audio clock gives) is ignored so the highlight never steps back.
     */
    public void updateTime(long time, boolean smooth) {
        // E.g. after 5000 ms, 4800 is ignored but 4700 is taken (the gap 300 is not under 300). A
        // larger seek back is always taken.
        if (smooth && time < this.time && this.time - time < 300) {
            return;
        }
        // The time is stored even without a lyric, so getTime keeps following the song.
        this.time = time;
        // The views time against the first line, so a lyric without lines is not shown.
        if (lyric == null || lyric.getLines().isEmpty()) {
            return;
        }
        // The state is worked out on the caller's thread; only the delivery runs on the main
        // thread.
        final LyricData data = new LyricData(lyric.getLines(), time);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Goes over a copy, so a view may register or remove views while it is being
                // updated.
                for (LyricView view : new ArrayList<>(views)) {
                    view.updateLyric(data);
                }
            }
        });
    }
}
