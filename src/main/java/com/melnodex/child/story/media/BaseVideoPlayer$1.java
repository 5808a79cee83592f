package com.melnodex.child.story.media;

class BaseVideoPlayer$1 implements Runnable {
	final BaseVideoPlayer player;

	BaseVideoPlayer$1(BaseVideoPlayer player) {
		this.player = player;
	}

	@Override
	public void run() {
		// Posted so the listener runs on whichever thread executes this Runnable rather than the
		// caller's.
		this.player.listener.onStateChanged((MediaEngine) this.player);
	}
}
