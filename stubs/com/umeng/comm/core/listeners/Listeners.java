// Stand-in for the Umeng community SDK (com.umeng.comm): no community server here; users, feeds, likes and follows are kept in memory on this device.
package com.umeng.comm.core.listeners;

public final class Listeners {
    /** Told when a request starts and what it answers. */
    public abstract static class FetchListener<T> {
        public abstract void onStart();

        public abstract void onComplete(T response);
    }

    /** A FetchListener that does nothing on start. */
    public abstract static class SimpleFetchListener<T> extends FetchListener<T> {
        @Override
        public void onStart() {
        }
    }
}
