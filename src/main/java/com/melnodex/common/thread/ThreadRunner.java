package com.melnodex.common.thread;

import com.melnodex.core.thread.DuoThreadPool;

/**
 * Runs a task on the pooled threads of {@link DuoThreadPool}.
 */
public final class ThreadRunner {

    public enum Priority {
        NORMAL
    }

    private ThreadRunner() {
    }

    public static void run(Priority priority, Runnable r) {
        // The enum name must match a JobType constant, or valueOf throws IllegalArgumentException.
        DuoThreadPool.execute(DuoThreadPool.JobType.valueOf(priority.name()), r);
    }
}
