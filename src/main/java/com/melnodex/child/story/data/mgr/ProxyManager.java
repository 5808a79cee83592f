package com.melnodex.child.story.data.mgr;

import com.melnodex.child.story.base.http.HttpSession;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * The proxy that requests from abroad go through: on when the setting "story.proxy" (host:port)
 * names one.
 */
public class ProxyManager {
    private static final ProxyManager instance = new ProxyManager();

    public static ProxyManager getInstance() {
        return instance;
    }

    /**
     * Read from the property on every call, so a change takes effect at once.
     */
    public Boolean isProxyEnabled() {
        return proxy() != null;
    }

    public HttpSession applyProxy(HttpSession session, String url) {
        Proxy proxy = proxy();
        if (proxy != null) {
            // With no proxy set, the session is returned unchanged.
            session.setSessionProxy(proxy);
        }
        return session;
    }

    /** The proxy stays on for the next try while the answer through it came back empty. */
    public boolean shouldRetry(String content) {
        return content == null || content.isEmpty();
    }

    private static Proxy proxy() {
        String hostPort = System.getProperty("story.proxy");
        int colon = hostPort == null ? -1 : hostPort.lastIndexOf(':');
        // No colon, or a colon at the start, leaves no host, so there is no proxy.
        if (colon <= 0) {
            return null;
        }
        // "host:8080" gives port 8080; a port that is not a number throws NumberFormatException to
        // the caller.
        int port = Integer.parseInt(hostPort.substring(colon + 1));
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(hostPort.substring(0, colon), port));
    }
}
