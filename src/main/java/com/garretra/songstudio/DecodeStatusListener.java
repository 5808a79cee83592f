/*
 * Decoder listener that holds its studio and takes no action when the decoder's status changes.
 */
package com.garretra.songstudio;

class DecodeStatusListener implements FFAudioDecoder.DecodeListener {
    final LocalVideoSongStudio owner;

    DecodeStatusListener(LocalVideoSongStudio owner) {
        this.owner = owner;
    }

    @Override
    public void onStatusChanged(FFAudioDecoder decoder) {
    }
}
