package com.melnodex.child.story.ui.controller;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.UserWork;
import com.melnodex.child.story.media.MediaManager;

/**
 * The listen panel of the upload page: a tap plays the work's audio through the preview player,
 * another pauses it. A new work stops the one playing.
 */
public class CoverController implements ControllerRegistry.Controller, View.OnClickListener {
    /**
     * Null until attach; refreshView does nothing before then.
     */
    private Activity activity;
    private ImageView playButton;
    private UserWork work;
    private String path;

    /** Binds the panel of a (new) page view. */
    public void attach(Activity activity, View rootView) {
        this.activity = activity;
        rootView.findViewById(R.id.audio_play_panel).setOnClickListener(this);
        playButton = (ImageView) rootView.findViewById(R.id.iv_audio_play);
        refreshView();
    }

    public void setWork(UserWork work) {
        // The page changes the work it holds in place, so the file is compared, not the work.
        if (path != null && !path.equals(work.path)) {
            MediaManager.getInstance(activity).release();
        }
        this.work = work;
        this.path = work.path;
        refreshView();
    }

    @Override
    public void onClick(View v) {
        MediaManager player = MediaManager.getInstance(activity);
        // Any playback on the shared player counts, so a tap pauses it even when another file is
        // playing.
        if (player.isPlaying()) {
            player.pause();
        } else if (work != null && work.path != null) {
            player.play(work.path);
        }
        // The icon follows the player's state after the call.
        refreshView();
    }

    @Override
    public void onPause() {
        // Called by the registry when the activity is paused.
        MediaManager.getInstance(activity).pause();
        refreshView();
    }

    private void refreshView() {
        if (playButton != null && activity != null) {
            playButton.setImageResource(MediaManager.getInstance(activity).isPlaying()
                    ? R.drawable.lx_ic_video_play_pause : R.drawable.lx_ic_video_play_play);
        }
    }
}
