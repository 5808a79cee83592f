/*
 * Keeps observers per EventType and delivers events to them on the main thread: dispatch wraps the
 * work in a HubTask, runs it inline or posts it, and callObservers snapshots the type's list and
 * hands each matching observer to the callback in turn. The observer map is shared across threads
 * and guarded by locking on it, while delivery runs outside the lock.
 */
package com.melnodex.child.story.event;

import android.os.Handler;
import android.os.Looper;

import com.melnodex.child.story.messagemgr.MessageManager;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps observers by EventType and runs callbacks and tasks on the main thread.
 */
public class EventCenter {

    private static final EventCenter instance = new EventCenter();

    private final Map<EventType, List<Object>> observers = new EnumMap<EventType, List<Object>>(EventType.class);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EventCenter getInstance() {
        return instance;
    }

    /**
     * A task run once; also a Runnable for thread pools.
     */
    public static abstract class HubTask extends MessageManager.Runner {
    }

    /**
     * Work for one observer: EventCenter sets observer before each call.
     */
    public static abstract class EventCallback<T> {
        /**
         * Set only while callObservers runs; null between deliveries.
         */
        public T observer;

        public abstract void call();
    }

    public void register(EventType type, Object observer) {
        if (observer == null) {
            return;
        }
        synchronized (observers) {
            List<Object> list = observers.get(type);
            if (list == null) {
                list = new ArrayList<Object>();
                observers.put(type, list);
            }
            // Registering the same observer twice for a type keeps one entry, so it is called
            // once.
            if (!list.contains(observer)) {
                list.add(observer);
            }
        }
    }

    public void unregister(EventType type, Object observer) {
        synchronized (observers) {
            List<Object> list = observers.get(type);
            if (list != null) {
                list.remove(observer);
            }
        }
    }

    /**
     * Runs callback for each observer of type that is of the callback's observer type, on the
     * main thread.
     */
    public <T> void dispatch(final EventType type, final EventCallback<T> callback) {
        runOnMain(new HubTask() {
            @Override
            public void call() {
                callObservers(type, callback);
            }
        });
    }

    public void post(HubTask task) {
        // Always queues, even on the main thread, unlike runOnMain.
        mainHandler.post(task);
    }

    public void postDelayed(int delayMillis, HubTask task) {
        mainHandler.postDelayed(task, delayMillis);
    }

    public void runOnMain(HubTask task) {
        // The cast picks the private Runnable overload instead of calling this method again.
        runOnMain((Runnable) task);
    }

    @SuppressWarnings("unchecked")
    <T> void callObservers(EventType type, EventCallback<T> callback) {
        List<Object> copy;
        synchronized (observers) {
            List<Object> list = observers.get(type);
            if (list == null) {
                return;
            }
            // Copying under the lock lets callbacks register or unregister observers without
            // disturbing this loop.
            copy = new ArrayList<Object>(list);
        }
        Class<?> cls = MessageManager.observerType(callback.getClass());
        for (Object o : copy) {
            // A null observer type lets every observer of the type through.
            if (cls == null || cls.isInstance(o)) {
                callback.observer = (T) o;
                callback.call();
            }
        }
        // Cleared so the callback does not keep the last observer reachable.
        callback.observer = null;
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
