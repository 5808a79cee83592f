package lib.videocache.proxy;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A local HTTP proxy that plays a remote file while saving it: getProxyUrl gives the address to
 * play; the first full read of a url is kept in the cache folder and later reads are served from
 * it. Listeners registered for a url are told how much of it is cached.
 */
public class ProxyCacheServer {

    private final File cacheDir;
    private final ServerSocket serverSocket;
    private final Thread acceptThread;
    private final Map<String, List<CacheProgressListener>> listeners = new HashMap<String, List<CacheProgressListener>>();
    private final Map<String, List<Socket>> clients = new HashMap<String, List<Socket>>();

    public ProxyCacheServer(Context context) throws IOException {
        cacheDir = new File(context.getCacheDir(), "video-cache");
        cacheDir.mkdirs();
        serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket s = serverSocket.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        }, "proxy-client").start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "proxy-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public boolean isAlive() {
        return !serverSocket.isClosed() && acceptThread.isAlive();
    }

    /** The proxy address that plays url, or url itself when the proxy is not running. */
    public String getProxyUrl(String url) {
        if (!isAlive()) {
            return url;
        }
        try {
            return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            return url;
        }
    }

    public synchronized void registerCacheListener(CacheProgressListener listener, String url) {
        List<CacheProgressListener> l = listeners.get(url);
        if (l == null) {
            l = new ArrayList<CacheProgressListener>();
            listeners.put(url, l);
        }
        l.add(listener);
    }

    public synchronized void unregisterCacheListener(CacheProgressListener listener) {
        for (List<CacheProgressListener> l : listeners.values()) {
            l.remove(listener);
        }
    }

    /** Ends every transfer of url now running; what is not fully cached is not kept. */
    public void stopCaching(String url) {
        List<Socket> open;
        synchronized (this) {
            open = clients.remove(url);
        }
        if (open != null) {
            for (Socket s : open) {
                close(s);
            }
        }
    }

    private synchronized void notifyProgress(File file, String url, int percent) {
        List<CacheProgressListener> l = listeners.get(url);
        if (l != null) {
            for (CacheProgressListener c : new ArrayList<CacheProgressListener>(l)) {
                c.onCacheFinished(file, url, percent);
            }
        }
    }

    private void serve(Socket socket) {
        String url = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String request = in.readLine();
            long offset = 0;
            String line;
            while ((line = in.readLine()) != null && line.length() > 0) {
                String lower = line.toLowerCase(Locale.US);
                if (lower.startsWith("range:") && lower.contains("bytes=")) {
                    String from = lower.substring(lower.indexOf("bytes=") + 6).split("-")[0].trim();
                    offset = from.length() == 0 ? 0 : Long.parseLong(from);
                }
            }
            if (request == null || request.split(" ").length < 2) {
                return;
            }
            url = URLDecoder.decode(request.split(" ")[1].substring(1), "UTF-8");
            synchronized (this) {
                List<Socket> l = clients.get(url);
                if (l == null) {
                    l = new ArrayList<Socket>();
                    clients.put(url, l);
                }
                l.add(socket);
            }
            File done = new File(cacheDir, md5(url));
            if (done.isFile()) {
                serveFile(socket.getOutputStream(), done, offset);
                notifyProgress(done, url, 100);
            } else {
                serveRemote(socket.getOutputStream(), url, offset, done);
            }
        } catch (IOException e) {
            // the player closed the connection or the source failed; the client sees the end
        } finally {
            if (url != null) {
                synchronized (this) {
                    List<Socket> l = clients.get(url);
                    if (l != null) {
                        l.remove(socket);
                    }
                }
            }
            close(socket);
        }
    }

    private static void writeHead(OutputStream out, long offset, long length, String type) throws IOException {
        StringBuilder h = new StringBuilder();
        h.append(offset > 0 ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
        h.append("Accept-Ranges: bytes\r\n");
        if (type != null) {
            h.append("Content-Type: ").append(type).append("\r\n");
        }
        if (length >= 0) {
            h.append("Content-Length: ").append(length - offset).append("\r\n");
            if (offset > 0) {
                h.append("Content-Range: bytes ").append(offset).append('-').append(length - 1).append('/').append(length).append("\r\n");
            }
        }
        h.append("Connection: close\r\n\r\n");
        out.write(h.toString().getBytes("UTF-8"));
    }

    private static void serveFile(OutputStream out, File file, long offset) throws IOException {
        writeHead(out, offset, file.length(), null);
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            raf.seek(offset);
            byte[] buf = new byte[8192];
            int n;
            while ((n = raf.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.flush();
        } finally {
            raf.close();
        }
    }

    private void serveRemote(OutputStream out, String url, long offset, File done) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (offset > 0) {
            conn.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        InputStream in = conn.getInputStream();
        long contentLength = conn.getContentLength();
        long total = contentLength < 0 ? -1 : contentLength + (conn.getResponseCode() == 206 ? offset : 0);
        File part = new File(cacheDir, done.getName() + ".download");
        OutputStream cache = offset == 0 ? new FileOutputStream(part) : null;
        try {
            writeHead(out, conn.getResponseCode() == 206 ? offset : 0, total, conn.getContentType());
            byte[] buf = new byte[8192];
            long read = 0;
            int lastPercent = -1;
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                read += n;
                if (cache != null) {
                    cache.write(buf, 0, n);
                    int percent = total > 0 ? (int) (read * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        notifyProgress(part, url, percent);
                    }
                }
            }
            out.flush();
            if (cache != null) {
                cache.close();
                cache = null;
                if ((total < 0 || read == total) && part.renameTo(done)) {
                    notifyProgress(done, url, 100);
                }
            }
        } finally {
            if (cache != null) {
                cache.close();
                part.delete();
            }
            in.close();
            conn.disconnect();
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return Integer.toHexString(s.hashCode());
        }
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
