package com.melnodex.child.story.media.cache;

import com.melnodex.child.story.App;

import com.danikula.videocache.HttpProxyCacheServer;

import java.io.IOException;
import java.security.MessageDigest;

import lib.videocache.proxy.ProxyCacheServer;

/**
 * Holds the local proxies that play videos while caching them (the short-video screens use the
 * socket proxy, the video player the caching server), and names cache files the way the socket
 * proxy does (the MD5 of the url).
 */
public class ProxyCacheManager {
    /** Free megabytes the cache needs before a video may play through it. */
    public static final int MIN_REMAIN_SIZE = 100;

    public static final FileNameGenerator sFileNameGenerator = new FileNameGenerator();

    private static ProxyCacheServer server;

    private static HttpProxyCacheServer instance;

    public static synchronized HttpProxyCacheServer getInstance() {
        if (instance == null) {
            instance = new HttpProxyCacheServer(App.getContext());
        }
        return instance;
    }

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

    /** After an account change the next getServer and getInstance start fresh proxies. */
    public static synchronized void reset() {
        server = null;
        instance = null;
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
