package com.melnodex.child.story.api;

import android.content.Context;

import lib.common.base.util.Prefs;
import com.melnodex.base.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Signatures are stored in Prefs under the raw url string, so they share a key space with any
 * other Prefs entry that uses the same string.
 */
public class CacheUtil {

    /**
     * Empty urls are ignored. Otherwise this removes only the stored signature, not the cached
     * data.
     */
    public static void removeCache(String url) {
        if(StringUtils.isEmpty(url)){
            return;
        }
        Prefs.remove(url);
    }

    public static String computeSignature(String url) {
        return Prefs.getString(url);
    }

    /**
     * Nothing is stored when the url or the message is empty.
     */
    public static void saveSignature(String url, String message) {
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(message)) {
            return;
        }
        Prefs.putString(url, message);
    }

    /**
     * Reads an object stored by write under the key, from the app's files; null when there is none
     * or it cannot be read.
     */
    public static Object read(Context context, String key) {
        File file = new File(context.getFilesDir(), key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Stores an object (it must be Serializable) under the key in the app's files, replacing what was there.
     */
    public static boolean write(Context context, Object obj, String key) {
        File file = new File(context.getFilesDir(), key);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(obj);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
