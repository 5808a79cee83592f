// Stand-in for the Qiniu PLDroid player SDK: the player hands its work on to android.media.MediaPlayer.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;

/** A video view: plays a path on a TextureView, shows a cover until the first frame. */
public class PLVideoTextureView extends FrameLayout {
    public static final int ASPECT_RATIO_FIT_PARENT = 1;
    public static final int ASPECT_RATIO_PAVED_PARENT = 2;

    private final TextureView textureView;
    private PLMediaPlayer player;
    private AVOptions options;
    private View coverView;
    private Surface surface;
    private String path;
    private boolean looping;
    private boolean prepared;
    private boolean startWhenPrepared;
    private int aspectRatio = ASPECT_RATIO_FIT_PARENT;

    public PLVideoTextureView(Context context) {
        this(context, null);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture st, int w, int h) {
                surface = new Surface(st);
                if (player != null) player.setSurface(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture st, int w, int h) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
                if (player != null) player.setSurface(null);
                surface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture st) {
            }
        });
    }

    public void setAVOptions(AVOptions options) {
        this.options = options;
    }

    public void setCoverView(View coverView) {
        this.coverView = coverView;
    }

    /**
     * The mode is only stored in this stub and nothing scales the video by it, unlike the Qiniu
     * view, which sizes the picture by this setting.
     */
    public void setDisplayAspectRatio(int ratio) {
        this.aspectRatio = ratio;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) player.setLooping(looping);
    }

    public void setVideoPath(String path) {
        this.path = path;
        release();
        player = new PLMediaPlayer(getContext(), options);
        player.setLooping(looping);
        if (surface != null) player.setSurface(surface);
        player.setOnPreparedListener(new PLMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(PLMediaPlayer p) {
                prepared = true;
                if (startWhenPrepared) p.start();
            }
        });
        player.setOnInfoListener(new PLMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(PLMediaPlayer p, int what, int extra) {
                if (what == PLMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && coverView != null) {
                    coverView.setVisibility(GONE);
                }
                return false;
            }
        });
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            release();
        }
    }

    public void start() {
        if (player == null) return;
        if (prepared) player.start();
        else startWhenPrepared = true;
    }

    public void pause() {
        startWhenPrepared = false;
        if (player != null && prepared) player.pause();
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public void stopPlayback() {
        release();
        if (coverView != null) coverView.setVisibility(VISIBLE);
    }

    private void release() {
        if (player != null) player.release();
        player = null;
        prepared = false;
        startWhenPrepared = false;
    }
}
