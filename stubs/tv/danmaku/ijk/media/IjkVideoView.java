// Stand-in for ijkplayer's video view (tv.danmaku.ijk.media.IjkVideoView): plays a path with
// IjkMediaPlayer (itself on android.media.MediaPlayer) on a TextureView, shows a cover image
// until the first frame, and hands the player to MediaPlayerService once it is bound.
package tv.danmaku.ijk.media;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.SurfaceTexture;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkVideoView extends FrameLayout {
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_COMPLETED = 5;

    public interface ServiceConnectedListener {
        void onServiceConnected(MediaPlayerService service);
    }

    public interface OnIjkVideoViewStatusListener {
        void onPlayValid();
        void onVideoStart();
        void onVideoPause();
        void onVideoComplete();
        void onVideoError();
        void onStateChanged(int newState);
        void onPrepared();
        default void beginShowController() {
        }
        default void beginHideController() {
        }
    }

    private final TextureView textureView;
    private final ImageView mImageView;
    private IjkMediaPlayer player;
    private Surface surface;
    private String path;
    private int state = STATE_IDLE;
    private boolean startWhenPrepared;
    private int bufferPercentage;
    private int aspectRatio;
    private Enum<?> mMediaType;
    private IMediaPlayer.OnPreparedListener onPrepared;
    private IMediaPlayer.OnErrorListener onError;
    private IMediaPlayer.OnInfoListener onInfo;
    private OnIjkVideoViewStatusListener statusListener;
    private ServiceConnectedListener serviceConnectedListener;
    private MediaPlayerService service;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (!(binder instanceof MediaPlayerService.LocalBinder)) return;
            service = ((MediaPlayerService.LocalBinder) binder).getService();
            if (player != null) service.setMediaPlayer(player);
            if (serviceConnectedListener != null) serviceConnectedListener.onServiceConnected(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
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

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        onError = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        onInfo = l;
    }

    public void setmOnIjkVideoViewStatusListener(OnIjkVideoViewStatusListener l) {
        statusListener = l;
    }

    public void setOnServiceConnectedListener(ServiceConnectedListener l) {
        serviceConnectedListener = l;
    }

    /** 0 fit, 1 fill, 2 wrap, 3 fit xy, 4 16:9, 5 4:3; kept for the layout of the video. */
    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    public void setmMediaType(Enum<?> mediaType) {
        mMediaType = mediaType;
    }

    /** The cover shown until the first video frame. */
    public void setImageView(String imageUrl) {
        mImageView.setVisibility(VISIBLE);
        Glide.with(this).load(imageUrl).into(mImageView);
    }

    public ImageView getmImageView() {
        return mImageView;
    }

    public boolean isBackgroundPlayEnabled() {
        // Always false in this stub, while ijkplayer's sample view reads this from its settings.
        return false;
    }

    public void setVideoPath(String path) {
        this.path = path;
    }

    /** Opens the path set and plays it as soon as it is prepared. */
    public void beginPlayback() {
        if (path == null) return;
        releasePlayer();
        player = new IjkMediaPlayer();
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                setState(STATE_PREPARED);
                if (statusListener != null) statusListener.onPrepared();
                if (onPrepared != null) onPrepared.onPrepared(mp);
                if (startWhenPrepared) start();
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                setState(STATE_COMPLETED);
                if (statusListener != null) statusListener.onVideoComplete();
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                setState(STATE_ERROR);
                if (statusListener != null) statusListener.onVideoError();
                return onError != null && onError.onError(mp, what, extra);
            }
        });
        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    mImageView.setVisibility(GONE);
                    if (statusListener != null) statusListener.onPlayValid();
                }
                return onInfo != null && onInfo.onInfo(mp, what, extra);
            }
        });
        player.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                bufferPercentage = percent;
            }
        });
        if (surface != null) player.setSurface(surface);
        try {
            player.setDataSource(path);
            startWhenPrepared = true;
            setState(STATE_PREPARING);
            player.prepareAsync();
        } catch (Exception e) {
            setState(STATE_ERROR);
            if (statusListener != null) statusListener.onVideoError();
            if (onError != null) onError.onError(player, IMediaPlayer.MEDIA_ERROR_UNSUPPORTED, 0);
            return;
        }
        if (service != null) {
            service.setMediaPlayer(player);
        } else if (!bound) {
            bound = getContext().bindService(new Intent(getContext(), MediaPlayerService.class), connection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    private boolean playable() {
        return player != null && (state == STATE_PREPARED || state == STATE_PLAYING || state == STATE_PAUSED
                || state == STATE_COMPLETED);
    }

    public void start() {
        if (!playable()) {
            startWhenPrepared = true;
            return;
        }
        player.start();
        setState(STATE_PLAYING);
        if (statusListener != null) statusListener.onVideoStart();
    }

    public void pause() {
        startWhenPrepared = false;
        if (player == null || state != STATE_PLAYING) return;
        player.pause();
        setState(STATE_PAUSED);
        if (statusListener != null) statusListener.onVideoPause();
    }

    public boolean isPlaying() {
        return playable() && player.isPlaying();
    }

    public void seekTo(int msec) {
        if (playable()) player.seekTo(msec);
    }

    public int getCurrentPosition() {
        return playable() ? (int) player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return playable() ? (int) player.getDuration() : -1;
    }

    public int getBufferPercentage() {
        return player != null ? bufferPercentage : 0;
    }

    public void stopPlayback() {
        releasePlayer();
        mImageView.setVisibility(VISIBLE);
        setState(STATE_IDLE);
    }

    /** Unbinds the service; the player itself stays with the service when one holds it. */
    public void releaseResources() {
        if (bound) {
            getContext().unbindService(connection);
            bound = false;
            service = null;
        }
    }

    private void releasePlayer() {
        if (player == null) return;
        if (service != null && service.getMediaPlayer() == player) {
            service.releasePlayer();
        } else {
            player.release();
        }
        player = null;
        bufferPercentage = 0;
        startWhenPrepared = false;
    }

    private void setState(int newState) {
        if (state == newState) return;
        state = newState;
        if (statusListener != null) statusListener.onStateChanged(newState);
    }
}
