package com.melnodex.child.story.media.cache;

import com.melnodex.child.story.App;

import com.danikula.videocache.HttpProxyCacheServer;

import java.security.MessageDigest;

/**
 * Holds the local proxy that plays videos while caching them, and names cache files by the MD5 of
 * the url.
 */
public class ProxyCacheManager {
    /** Free megabytes the cache needs before a video may play through it. */
    public static final int MIN_REMAIN_SIZE = 100;

    public static final FileNameGenerator sFileNameGenerator = new FileNameGenerator();

    private static HttpProxyCacheServer instance;

    public static synchronized HttpProxyCacheServer getInstance() {
        if (instance == null) {
            instance = new HttpProxyCacheServer(App.getContext());
        }
        return instance;
    }

    /** After an account change the next getInstance starts a fresh proxy. */
    public static synchronized void reset() {
        instance = null;
    }

    public static boolean hasEnoughSpace() {
        // 100 MB in bytes is 100 × 1024 × 1024 = 104,857,600. The L suffixes make this long
        // arithmetic, so a larger minimum cannot overflow int.
        return App.getContext().getCacheDir().getUsableSpace() >= MIN_REMAIN_SIZE * 1024L * 1024L;
    }

    public static class FileNameGenerator {
        public String generate(String url) {
            try {
                byte[] d = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
                StringBuilder sb = new StringBuilder();
                for (byte b : d) {
                    // Two lowercase hex digits per byte, so the 16-byte MD5 gives a 32-character
                    // name.
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            } catch (Exception e) {
                // Used when MD5 or UTF-8 is unavailable. The name is a shorter 32-bit hash, which
                // two urls can share.
                return Integer.toHexString(url.hashCode());
            }
        }
    }
}
