/*
 * Adapts android.media.MediaPlayer to BasePlayer: calls are forwarded to the wrapped player, state
 * changes go through setState, and MediaPlayer events are passed to the listeners BasePlayer
 * holds. play loads a path synchronously with setDataSource and prepare, then either starts at
 * once or stays paused depending on autoPlay. Failures inside play are stored for getError, while
 * errors reported by MediaPlayer go to errorListener.
 */
package com.melnodex.child.story.media;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import lib.common.base.log.Logger;

/**
 * 简单封装的系统播放器
 *
 */

public class SystemVideoPlayer extends BasePlayer implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener
{
    private static final String TAG = "Video_SystemPlayer";
    private MediaPlayer player;
	private String path;
	private Exception error;
	/**
	 * onPrepared acts only when this is true; play clears it because play prepares synchronously
	 * and runs the prepared steps itself.
	 */
	private boolean pendingStart;

	/**
	 * Completion, error and buffering callbacks are registered on the new MediaPlayer; the
	 * prepared callback is not.
	 */
	public SystemVideoPlayer()
    {
        super();
        this.player = new MediaPlayer();
        this.player.setOnCompletionListener(this);
        this.player.setOnErrorListener(this);
        this.player.setOnBufferingUpdateListener(this);
    }

    public int getBufferPercent()
    {
        return 0;
    }

	@Override
	public void setVolume(float left, float right) {
		player.setVolume(left,right);
	}

	public boolean supportsUrl(String url)
    {
        return false;
    }

	@Override
	public void stop() {
		player.stop();
	}

	public Exception getError() {
		return error;
	}

	public int getVideoHeight() {
		return player.getVideoHeight();
	}

	public int getVideoWidth() {
		return player.getVideoWidth();
	}

	public void setDisplay(SurfaceHolder holder) {
		player.setDisplay(holder);
	}

	public void setScreenOnWhilePlaying(boolean screenOn) {
		player.setScreenOnWhilePlaying(screenOn);
	}

	/**
	 * An IllegalStateException, such as one from seeking before prepare, is logged; any other
	 * exception is printed, so none reaches the caller.
	 */
	public void seekTo(int msec) {
        try {
            if (player != null) {
				try {
					player.seekTo(msec);
				} catch (IllegalStateException e) {
					Logger.logException(e);
				}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any failure reads as position 0.
     */
    @Override
	public int getPosition()
    {
        try {
            return player.getCurrentPosition();
        }catch (Exception e)
        {
            return 0;
        }
    }

    @Override
	public int getDuration()
    {
        try {
            if (null != player)
                return player.getDuration();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
	public boolean isPlaying()
    {
        try {
            if (null != player)
                return player.isPlaying();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Does nothing unless the player is playing; a successful pause sets state 3.
     */
    @Override
	public synchronized void pause() {
		Logger.info(TAG, "pause");
        if (!isPlaying()) {
			return;
		}
		try {
			player.pause();
			setState(3);
		} catch (IllegalStateException e) {
			Logger.logException(e);
		}
	}

    /**
     * reset runs first and sets autoPlay back to true, so a setAutoPlay(false) made before play
     * has no effect.
     */
    @Override
	public synchronized boolean play(String path) {
		Logger.info(TAG, "play " + path);
        this.path = path;
		reset();
		pendingStart = false;
		try {
			player.setDataSource(path);
			// prepare blocks the calling thread until the source is ready, which for a network
			// path includes the fetch.
			player.prepare();
			setState(2);
			if (preparedListener != null) {
				preparedListener.onPrepared(this);
			}
			
			if (autoPlay) {
				player.start();
				setState(4);
				if (infoListener != null) {
					// After a start, infoListener gets what 0 and extra 1.
					infoListener.onInfo(this, 0, 1);
				}
			} else {
				setState(3);
			}
			
			return true;
		} catch (Exception e) {
			// The exception is kept for getError and false is returned; no listener is told.
			this.error = e;
			return false;
		}
	}

    @Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (bufferingListener != null) {
			bufferingListener.onBufferingUpdate(this, percent);
		}
	}

    @Override
	public void onCompletion(MediaPlayer mp) {
		setState(5);
		if (completionListener != null) {
			completionListener.onCompletion(this);
		}
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.error(TAG, "onError, what:" + what + " extra:" + extra);
        // Error -38 stops here without reaching errorListener; returning true tells MediaPlayer
        // the error was handled, so it does not also call onCompletion.
        if (what == -38) {
			return true;
		}
		if (errorListener != null) {
			errorListener.onError(this, what, extra);
		}

		return true;
	}

	public void onPrepared(MediaPlayer mp) {
		Logger.info(TAG, "onPrepared");
        if (!pendingStart) {
			return;
		}
		setState(2);
		if (preparedListener != null) {
			preparedListener.onPrepared(this);
		}

		try {
			if (autoPlay) {
				player.start();
				setState(4);
				if (infoListener != null) {
					infoListener.onInfo(this, 0, 1);
				}
			} else {
				setState(3);
			}
			
			if (startListener != null) {
				startListener.onStart(this);
			}
		} catch (Exception e) {
            Logger.error(TAG, "play failed!");
            Logger.logException(e);
			if (errorListener != null) {
				// A start failure here is reported to errorListener as what 1, extra 0.
				errorListener.onError(this, 1, 0);
			}
		}
	}

    @Override
	public void release() {
		// The field is nulled and state goes to 0, so this instance cannot be played again.
		player.release();
        player = null;
		setState(0);
	}

    @Override
	public void reset() {
		// Puts the MediaPlayer back in its idle state so setDataSource can be called again.
		player.reset();
		setState(0);
		setAutoPlay(true);
	}

    @Override
	public synchronized void resume()
    {
        Logger.info(TAG, "resume");
		// Only a paused player is restarted; in any other state this returns without calling
		// start.
		if (!isPaused())
        {
			return;
		}

		try {
			player.start();
			setState(4);
		} catch (IllegalStateException e) {
			Logger.logException(e);
		}
	}

	/**
	 * Unlike seekTo, this reloads the current path through play before seeking, so with autoPlay
	 * true the player is already playing from the start when the seek is applied.
	 */
	public void seek(int msec)
    {
        try {
			play(path);
            if (player != null) {
				try {
					player.seekTo(msec);
				} catch (IllegalStateException e) {
					Logger.logException(e);
				}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
	public void setLooping(boolean loop) {
		player.setLooping(loop);
	}

	public void setSilent(boolean silent) {
	}

}
