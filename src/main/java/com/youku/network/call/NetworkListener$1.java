/*
 * Reads an input stream to its end into the owning listener's in-memory response buffer on
 * whatever thread runs it, then settles with the finish event under the listener's lock. If the
 * finish event is already stored, it is delivered here. Otherwise streamReadDone records that the
 * body is ready. A read failure leaves the buffer null.
 */
package com.youku.network.call;

import anetwork.channel.aidl.j;

import java.io.ByteArrayOutputStream;

import mtopsdk.network.util.NetworkUtils;

class NetworkListener$1 implements Runnable {
    final NetworkListener this$0;
    final j val$inputStream;
    final Object val$context;

    NetworkListener$1(NetworkListener networkListener, j inputStream, Object context) {
        this.this$0 = networkListener;
        this.val$inputStream = inputStream;
        this.val$context = context;
    }

    @Override
    public void run() {
        try {
            // Uses d() when it is positive, otherwise the listener's defaultBufferSize; for
            // example d() returning 0 falls back to the default.
            int bufferSize = this.val$inputStream.d() > 0 ? this.val$inputStream.d() : this.this$0.defaultBufferSize;
            this.this$0.responseStream = new ByteArrayOutputStream(bufferSize);
            byte[] buffer = new byte[4096];
            int count = 0;
            do {
                // Copies in chunks of up to 4096 bytes until a() returns -1, appending only the
                // count actually read.
                if ((count = this.val$inputStream.a(buffer)) == -1) break;
                this.this$0.responseStream.write(buffer, 0, count);
            } while (true);
        }
        catch (Exception e) {
            this.this$0.responseStream = null;
        }
        finally {
            if (this.val$inputStream != null) {
                try {
                    this.val$inputStream.b();
                }
                catch (Exception exception) {}
            }
            NetworkUtils.closeQuietly(this.this$0.responseStream);
        }
        // Deliver the finish event if it has already arrived, otherwise record that the body is fully read
        synchronized (this.this$0) {
            // The check of finishEvent and the write of streamReadDone share the listener's lock,
            // so they cannot interleave with other code that locks the same listener.
            if (this.this$0.finishEvent != null) {
                this.this$0.deliverFinishEvent(this.this$0.finishEvent, this.val$context);
            } else {
                this.this$0.streamReadDone = true;
            }
        }
    }
}
