// Stand-in for the Youku network SDK's request listener (com.youku.network.call.NetworkListener):
// reads the response body on its own thread (NetworkListener$1) and hands the finish event over
// once both the body and the event are in (NetworkListener$2).
package com.youku.network.call;

import anetwork.channel.aidl.j;
import anetwork.channel.e_2;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class NetworkListener {

    private static final Executor executor = Executors.newSingleThreadExecutor();

    int defaultBufferSize = 1024;

    volatile ByteArrayOutputStream responseStream;

    e_2.a_2 finishEvent;

    boolean streamReadDone;

    byte[] body;

    public void onInputStreamGet(j inputStream, Object context) {
        executor.execute(new NetworkListener$1(this, inputStream, context));
    }

    public synchronized void onFinished(e_2.a_2 event, Object context) {
        if (streamReadDone) {
            deliverFinishEvent(event, context);
        } else {
            finishEvent = event;
        }
    }

    void deliverFinishEvent(e_2.a_2 event, Object context) {
        executor.execute(new NetworkListener$2(this, event, context));
    }

    void handleFinishEvent(e_2.a_2 event, Object context) {
        body = responseStream == null ? null : responseStream.toByteArray();
    }
}
