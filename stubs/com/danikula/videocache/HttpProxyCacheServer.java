// Stand-in for the video cache library (com.danikula.videocache): no local proxy; a URL that is
// fully cached is answered with its file, any other is passed through while a background download
// fills the cache and reports its progress to the listeners of that URL.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpProxyCacheServer {
    private final File cacheRoot;
    private final Map<String, Set<CacheListener>> listeners = new ConcurrentHashMap<>();
    private final Set<String> downloading = new HashSet<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Set<String> stopped = ConcurrentHashMap.newKeySet();

    public HttpProxyCacheServer(Context context) {
        this.cacheRoot = new File(context.getCacheDir(), "video-cache");
    }

    public void registerCacheListener(CacheListener listener, String url) {
        Set<CacheListener> set = listeners.get(url);
        if (set == null) {
            set = new CopyOnWriteArraySet<>();
            listeners.put(url, set);
        }
        set.add(listener);
    }

    public void unregisterCacheListener(CacheListener listener) {
        for (Set<CacheListener> set : listeners.values()) set.remove(listener);
    }

    /**
     * Unlike the library, which pings its local proxy server, this only reports whether the
     * download executor has been shut down, and nothing here shuts it down.
     */
    public boolean isAlive() {
        return !executor.isShutdown();
    }

    /** Ends the download of url now running; the part fetched so far is dropped. */
    public void stopCaching(String url) {
        synchronized (downloading) {
            if (downloading.contains(url)) stopped.add(url);
        }
    }

    public boolean isCached(String url) {
        return cacheFile(url).exists();
    }

    /**
     * Unlike the library, which hands back a local proxy address for an uncached URL so the player
     * streams through the cache, this returns the URL itself and fetches the file separately in
     * the background. A URL not starting with http is passed through and never cached.
     */
    public String getProxyUrl(String url) {
        File file = cacheFile(url);
        if (file.exists()) return Uri.fromFile(file).toString();
        if (url.startsWith("http")) startDownload(url);
        return url;
    }

    private File cacheFile(String url) {
        String name = md5(url);
        String ext = Uri.parse(url).getLastPathSegment();
        int dot = ext == null ? -1 : ext.lastIndexOf('.');
        if (dot >= 0 && ext.length() - dot <= 5) name += ext.substring(dot);
        return new File(cacheRoot, name);
    }

    private void startDownload(final String url) {
        synchronized (downloading) {
            if (!downloading.add(url)) return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File target = cacheFile(url);
                File part = new File(target.getPath() + ".download");
                try {
                    cacheRoot.mkdirs();
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    long total = conn.getContentLength();
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buf = new byte[16 * 1024];
                        long done = 0;
                        int lastPercent = -1;
                        for (int n; (n = in.read(buf)) != -1; ) {
                            if (stopped.remove(url)) throw new java.io.IOException("stopped");
                            out.write(buf, 0, n);
                            done += n;
                            int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            if (percent != lastPercent && percent < 100) {
                                lastPercent = percent;
                                report(part, url, percent);
                            }
                        }
                    } finally {
                        conn.disconnect();
                    }
                    if (part.renameTo(target)) report(target, url, 100);
                } catch (Exception e) {
                    part.delete();
                } finally {
                    synchronized (downloading) {
                        downloading.remove(url);
                        stopped.remove(url);
                    }
                }
            }
        });
    }

    private void report(File file, String url, int percent) {
        Set<CacheListener> set = listeners.get(url);
        if (set == null) return;
        for (CacheListener l : set) l.onCacheAvailable(file, url, percent);
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return Integer.toHexString(s.hashCode());
        }
    }
}
