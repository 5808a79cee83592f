package com.gallavia.ksing.utils;

import android.media.SoundPool;

/**
 * When a sound has loaded, marks its handle loaded and plays it once, as loadAndPlay asked.
 */
class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    final SoundUtil owner;

    SoundLoadListener(SoundUtil owner) {
        this.owner = owner;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // Status 0 means a successful load. Failed loads are neither marked nor played.
        if (status != 0 || owner.pathById == null) {
            return;
        }
        String key = owner.pathById.get(owner.idToKey(sampleId));
        SoundUtil.SoundHandle handle = key == null ? null : owner.handles.get(key);
        if (handle != null) {
            handle.setLoaded(true);
            // Plays at half volume on both channels, priority 0, no loop, normal rate.
            soundPool.play(sampleId, 0.5f, 0.5f, 0, 0, 1.0f);
        }
    }
}
