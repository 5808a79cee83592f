/*
 * Callback contract for playback observers: they receive updates on title, buffering, progress,
 * duration, completion, play URI with its online flag, time, URI, image and error code. It extends
 * BaseObserver.
 */
package com.melnodex.child.story.listener;

import android.net.Uri;

import com.melnodex.child.story.observer.BaseObserver;

public interface MvUrlCallback extends BaseObserver {
	public void onTitleChanged(String title);
    
    public void onBufferingChanged(boolean isBuffering);
    
    public void onProgressChanged(int precent);
    
    public void onDurationChanged(int dur);
    
    public void onCompletion();
    
    public void onPlayUriChanged(Uri uri, boolean isOnline);

    public void onTimeChanged(long millis);

    public void onUriChanged(Uri uri);    
    
    public void onImageChanged(Uri uri); 
    
    public void onErrorCode(int error);
}
