package com.melnodex.child.story;

import com.melnodex.child.story.api.BabyApi;

import java.io.IOException;

import server.ContentServer;

/**
 * Starts the content server stand-in on 127.0.0.1 and points the app's host settings at it, as
 * AppStartTest does, so that App's start-up config request stays on this machine.
 */
public final class LocalServer {
    private LocalServer() {
    }

    public static ContentServer start() throws IOException {
        // Port 0 lets the system choose a free port; port() reports the one it chose.
        ContentServer server = ContentServer.start(0);
        String host = "127.0.0.1:" + server.port();
        // Must run before App starts, which is why the tests call it from @BeforeClass.
        System.setProperty("story.api.domain", host);
        System.setProperty("story.log.host", "http://" + host);
        System.setProperty("story.def.ip1", "http://" + host);
        System.setProperty("story.def.ip2", "http://" + host);
        System.setProperty("story.feedback.url", "http://" + host + "/logs/log.php");
        System.setProperty("story.upload.host", host);
        // The host is given without a scheme, as story.api.domain takes it; the other settings
        // take full URLs.
        BabyApi.setDomain(host);
        return server;
    }
}
