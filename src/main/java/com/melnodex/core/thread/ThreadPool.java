package com.melnodex.core.thread;

import com.melnodex.base.AppContext;

/**
 * Runs tasks on the pooled threads of {@link DuoThreadPool}, or on the main thread.
 */
public final class ThreadPool {

    /**
     * Each name must match a DuoThreadPool.JobType constant, because jobs are looked up with
     * valueOf.
     */
    public enum ThreadPriority {
        NORMAL, NET, IMMEDIATELY
    }

    /**
     * These names must match JobType constants as well.
     */
    public enum Priority {
        NORMAL, IMMEDIATELY
    }

    private ThreadPool() {
    }

    public static void execute(ThreadPriority priority, Runnable r) {
        DuoThreadPool.execute(DuoThreadPool.JobType.valueOf(priority.name()), r);
    }

    public static void submit(ThreadPriority priority, Runnable r) {
        // Same as execute.
        execute(priority, r);
    }

    public static void run(Priority priority, Runnable r) {
        DuoThreadPool.execute(DuoThreadPool.JobType.valueOf(priority.name()), r);
    }

    /** Runs r at once when called on the main thread, else posts it there. */
    public static void runOnMain(Runnable r) {
        DuoThreadPool.runOnMainThread(r);
    }

    public static void runOnUiThread(Runnable r) {
        DuoThreadPool.runOnMainThread(r);
    }

    /** Posts r to the main thread, to run after the current message. */
    public static void post(Runnable r) {
        // Always queued, even on the main thread, unlike runOnMain.
        AppContext.getInstance().getMainHandler().post(r);
    }

    public static void postMain(Runnable r) {
        AppContext.getInstance().getMainHandler().post(r);
    }
}
