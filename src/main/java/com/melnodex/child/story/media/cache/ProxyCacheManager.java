package com.melnodex.child.story.media.cache;

import com.melnodex.child.story.App;

import java.io.IOException;
import java.security.MessageDigest;

import lib.videocache.proxy.ProxyCacheServer;

/**
 * Holds the one local proxy that plays videos while caching them, and names cache files the way
 * that proxy does (the MD5 of the url).
 */
public class ProxyCacheManager {
    /** Free megabytes the cache needs before a video may play through it. */
    public static final int MIN_REMAIN_SIZE = 100;

    public static final FileNameGenerator sFileNameGenerator = new FileNameGenerator();

    private static ProxyCacheServer server;

    /** Starts the proxy on first use; null when it cannot open its local port. */
    public static synchronized ProxyCacheServer getServer() {
        if (server == null) {
            try {
                server = new ProxyCacheServer(App.getContext());
            } catch (IOException e) {
                return null;
            }
        }
        return server;
    }

    /** After an account change the next getServer starts a fresh proxy. */
    public static synchronized void reset() {
        server = null;
    }

    public static boolean hasEnoughSpace() {
        return App.getContext().getCacheDir().getUsableSpace() >= MIN_REMAIN_SIZE * 1024L * 1024L;
    }

    public static class FileNameGenerator {
        public String generate(String url) {
            try {
                byte[] d = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
                StringBuilder sb = new StringBuilder();
                for (byte b : d) {
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            } catch (Exception e) {
                return Integer.toHexString(url.hashCode());
            }
        }
    }
}
