/*
 * Plays short sound clips from local files through one shared SoundPool, keeping a handle per file
 * key so each file is loaded once. loadAndPlay plays a handle already marked loaded, or starts a
 * load and records it in two maps: file key to handle, and sound id string to file key. The second
 * map lets a load-complete callback find the file from the id it receives. A missing file falls
 * back to playEffect.
 */
package com.gallavia.ksing.utils;

import lib.common.base.log.Logger;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.File;
import java.util.HashMap;

public class SoundUtil {

    private static final String TAG = "SoundUtil";
    SoundPool soundPool = null;
    /**
     * Keyed by FileKeyUtil.getKey(path); an entry exists from the moment loading starts, before
     * the sample is ready.
     */
    HashMap<String, SoundHandle> handles;
    /**
     * Sound id (as the decimal string from idToKey) to file key, the reverse lookup of handles.
     */
    HashMap<String, String> pathById;
    HashMap<String, String> loadedIds;
    private int[] streamIds = new int[3];

    public SoundUtil() {
        initSoundPool();
    }

    /**
     * Can be called again to rebuild the pool: the old pool is released and handles and pathById
     * are cleared before new ones are made.
     */
    private void initSoundPool() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;

            handles.clear();
            handles = null;

            pathById.clear();
            pathById = null;
        }

        pathById = new HashMap<String, String>();
        handles = new HashMap<String, SoundHandle>();

        // At most 5 streams play at once, on the music stream, with sample-rate quality argument
        // 0.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

        if (soundPool != null) {
            soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));
        }
    }

    public void playEffect(SoundType type) {
        if (type != null && soundPool != null) {
            type.value();
        }
    }


    /**
     * E.g. 7 becomes "7"; these strings key pathById and loadedIds.
     */
    public String idToKey(int soundid) {
        return "" + soundid;
    }

    public void loadAndPlay(Context context, String path, SoundType type) {
        if (soundPool != null && handles != null && pathById != null) {
            File file = new File(path);
            if (file == null || !file.exists()) {
                playEffect(type);
                return;
            }

            String key = FileKeyUtil.getKey(path);
            SoundHandle handle = handles.get(key);

            Logger.log(TAG, "file: " + file);

            // A loaded handle plays at half volume on both channels, priority 0, no loop, normal
            // rate; a handle still loading is left alone, so that call plays nothing; no handle
            // starts a load.
            if (handle != null && handle.isLoaded()) {
                soundPool.play(handle.getSoundId(), 0.5f, 0.5f, 0, 0, 1.0f);
            } else if (handle == null) {
                if (loadedIds == null) {
                    loadedIds = new HashMap<>();
                }

                // Not loaded yet: start loading; playback waits for the load-complete callback
                int id = soundPool.load(path, 1);
                SoundHandle sound = new SoundHandle(id);
                handles.put(key, sound);
                pathById.put(idToKey(id), key);

                loadedIds.put(idToKey(id), idToKey(id));
            }
        }
    }

    /**
     * The maps are kept; since soundPool is then null, every later loadAndPlay does nothing.
     */
    public void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    class SoundHandle {

        private int soundId;
        private boolean loaded;

        public SoundHandle(int soundId) {
            this.soundId = soundId;
            loaded = false;
        }

        public int getSoundId() {
            return soundId;
        }

        public boolean isLoaded() {
            return loaded;
        }

        public void setLoaded(boolean loaded) {
            this.loaded = loaded;
        }
    }

    public static enum SoundType {
        ZhangSheng(0),
        ShangMai(1),
        Kiss(2);

        int mType = 0;

        /**
         * Returns the number given in the constructor, e.g. Kiss gives 2, or -1 for null.
         */
        public static int IntValue(SoundType type) {
            if (type != null)
                return type.value();

            return -1;
        }


        private SoundType(int t){
            mType = t;
        }

        public int value() {
            return mType;
        }

    }
}
