/*
 * Runnable that, when run, copies the current height of the holder's content view into the
 * adapter's itemHeight field; it keeps the adapter and holder given at construction.
 */
package com.melnodex.child.story.ui.adapter;

import com.melnodex.child.story.ui.adapter.holder.audio.AudioItemHolder;

class AudioListAdapter$1 implements Runnable {

    final AudioListAdapter outer;
    final AudioItemHolder holder;

    AudioListAdapter$1(AudioListAdapter audioListAdapter, AudioItemHolder audioItemHolder) {
        this.outer = audioListAdapter;
        this.holder = audioItemHolder;
    }

    @Override
    public void run() {
        this.outer.itemHeight = this.holder.contentView.getHeight();
    }
}
