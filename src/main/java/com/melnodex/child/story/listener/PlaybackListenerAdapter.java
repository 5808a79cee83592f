/*
 * Empty implementation of every MvUrlCallback method. A listener can subclass it and override only
 * the events it cares about. The rest do nothing. None of these methods reads its arguments or
 * keeps any state.
 */
package com.melnodex.child.story.listener;

import android.net.Uri;

public class PlaybackListenerAdapter implements MvUrlCallback {

	@Override
	public void onTitleChanged(String title) {
		
	}

	@Override
	public void onBufferingChanged(boolean isBuffering) {
		
	}

	@Override
	public void onProgressChanged(int precent) {
		
	}

	@Override
	public void onDurationChanged(int dur) {
		
	}

	@Override
	public void onCompletion() {
		
	}

	@Override
	public void onPlayUriChanged(Uri uri,boolean isOnline) {
		
	}

	@Override
	public void onTimeChanged(long millis) {
		
	}

	@Override
	public void onUriChanged(Uri uri) {
		
	}

	@Override
	public void onImageChanged(Uri uri) {
		
	}

	@Override
	public void onErrorCode(int error) {
		
	}
}
