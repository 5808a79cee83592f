/*
 * Runs Runnables on reusable worker threads and posts work to the main thread. execute takes a
 * worker from a fixed idle array, or creates one, and hands it the task. The worker runs the task,
 * puts itself back in the array and waits for the next one. It ends when the array is full or it
 * is interrupted. idleThreads and idleCount are shared by all workers and are locked through the
 * array.
 */
package com.melnodex.core.thread;

import android.os.Process;

import com.melnodex.base.AppContext;

public final class DuoThreadPool {
  
  // 判断是否为主线程
  public static boolean isMainThread() {
    return Thread.currentThread().getId() == AppContext.getInstance().getMainThreadId();
  }
  
  // 运行在主线程
  public static void runOnMainThread(Runnable r) {
    // When already on the main thread the Runnable runs synchronously here; otherwise it is queued
    // on the main handler and runs later.
    if (isMainThread())
      r.run();
    else
      AppContext.getInstance().getMainHandler().post(r);
  }  
      
  public static enum JobType {
    NORMAL, NET, IMMEDIATELY
  };

  public static void execute(JobType jt, Runnable r) {
    obtainThread().runThread(r, 0);
  }
  
  private static final class KwThread extends Thread {
    
    private volatile Runnable task;
    private volatile int priority;
    private volatile boolean running;
    
    public void runThread(Runnable r, int priority) {
      task = r;
      this.priority = priority;
      
      // The first call starts the thread. Later calls reach a worker parked in run's wait loop,
      // and notify wakes it now that task is set.
      if (!running) {
        this.start();
        running = true;
      }else {        
        synchronized (this) {       
          this.notify();
        }
      }
    }
    
    @Override
    public void run() {

      while (true) {
        
        Process.setThreadPriority(priority);
        
        task.run();
        task = null;

        // This check is made without the lock and made again under it, because another worker may
        // fill the last slot in between.
        if (DuoThreadPool.idleCount < MAX_POOL_SIZE) {
          synchronized (this) {
            // 归还到空闲池，等待下一个任务
            synchronized (DuoThreadPool.idleThreads) {
              if (DuoThreadPool.idleCount < MAX_POOL_SIZE) {
                DuoThreadPool.idleThreads[DuoThreadPool.idleCount] = this;
                DuoThreadPool.idleCount++;
              } else
                break;
            }
            try {
              // The loop also absorbs spurious wakeups. It waits on this, the same monitor
              // runThread notifies.
              while (task == null)
                wait();
            } catch (InterruptedException e) {
              break;
            }
          }
        } else
          break;
      }
      running = false;
    }  
  }

  private static final int MAX_POOL_SIZE = 5;

  private static KwThread[] idleThreads = new KwThread[5];

  private static volatile int idleCount = 0;

  private static KwThread obtainThread() {
    // Fast path without the lock; the count is checked again inside.
    if (idleCount == 0) {
      return new KwThread();
    }
    KwThread t = null;
    synchronized (idleThreads) {
      if (idleCount != 0) {
        // Pops the most recently parked worker and clears its slot so the array holds no stale
        // reference.
        idleCount--;
        t = idleThreads[idleCount];
        idleThreads[idleCount] = null;
      } else
        t = new KwThread();
    }

    return t;
  }

  private DuoThreadPool() {
  }
}
