/*
 * Keeps, for each MessageID, a list of observers and runs Caller objects against them on the main
 * thread. post walks a copy of the list and calls the caller once per observer whose class matches
 * the caller's declared type argument, setting the caller's ob field before each call. Runners
 * skip the observer lookup and just run on the main thread, at once if already there or queued if
 * postRunner is used. attach and detach may come from any thread, since all list access holds the
 * map's lock.
 */
package com.melnodex.child.story.messagemgr;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the observers of each MessageID and runs callers for them on the main thread.
 */
public class MessageManager {

    /**
     * Made eagerly when the class loads, so getInstance never returns null.
     */
    private static final MessageManager instance = new MessageManager();

    /**
     * An EnumMap is not synchronized by itself, so every read and write of it holds a lock on this
     * map.
     */
    private final Map<MessageID, List<MessageObserver>> observers = new EnumMap<MessageID, List<MessageObserver>>(MessageID.class);
    private Handler mainHandler;

    public static MessageManager getInstance() {
        return instance;
    }

    /**
     * Work for one observer: MessageManager sets ob before each call.
     */
    public static abstract class Caller<T> {
        /**
         * Set to each matching observer in turn by callObservers and set back to null after the
         * last; a caller posted with asyncRun or run as a Runner keeps it null.
         */
        public T ob;

        public abstract void call();
    }

    /**
     * A caller that needs no observer; it also runs as a plain Runnable (thread pools, handlers).
     */
    public static abstract class Runner extends Caller<Object> implements Runnable {
        /**
         * Runs call() straight away, so a Runner can be handed to any handler or executor without
         * MessageManager.
         */
        @Override
        public void run() {
            call();
        }
    }

    /**
     * A null observer is ignored; the list for an id is created on first attach.
     */
    public void attach(MessageID id, MessageObserver observer) {
        if (observer == null) {
            return;
        }
        synchronized (observers) {
            List<MessageObserver> list = observers.get(id);
            if (list == null) {
                list = new ArrayList<MessageObserver>();
                observers.put(id, list);
            }
            // contains uses equals, so attaching the same observer twice keeps one entry and it is
            // called once per post.
            if (!list.contains(observer)) {
                list.add(observer);
            }
        }
    }

    /**
     * Detaching an observer that was never attached does nothing.
     */
    public void detach(MessageID id, MessageObserver observer) {
        synchronized (observers) {
            List<MessageObserver> list = observers.get(id);
            if (list != null) {
                list.remove(observer);
            }
        }
    }

    /**
     * Runs caller once for every observer of id that is of the caller's observer type, on the
     * main thread.
     */
    public <T> void post(final MessageID id, final Caller<T> caller) {
        // On the main thread the observers are called before post returns; from another thread the
        // work is queued on the main looper.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callObservers(id, caller);
            }
        });
    }

    /**
     * Same as post(id, caller) without observers: inline on the main thread, queued otherwise.
     */
    public void post(Runner runner) {
        runOnMain(runner);
    }

    /**
     * Always queued, even on the main thread, so the runner runs after the current main-thread
     * work is done.
     */
    public void postRunner(Runner runner) {
        getMainHandler().post(runner);
    }

    /**
     * Runs caller on the thread of handler.
     */
    public void asyncRun(Handler handler, final Caller caller) {
        // Calls the caller once on the handler's thread, with no observer lookup, so ob stays
        // null.
        handler.post(new Runnable() {
            @Override
            public void run() {
                caller.call();
            }
        });
    }

    @SuppressWarnings("unchecked")
    <T> void callObservers(MessageID id, Caller<T> caller) {
        // Observers are called from a copy taken under the lock, so an observer may attach or
        // detach during its call without breaking the loop.
        List<MessageObserver> copy;
        synchronized (observers) {
            List<MessageObserver> list = observers.get(id);
            if (list == null) {
                return;
            }
            copy = new ArrayList<MessageObserver>(list);
        }
        // The caller's declared type wins; the id's own observer class is the fallback.
        Class<?> type = observerType(caller.getClass());
        if (type == null) {
            type = id.getObserverClass();
        }
        for (MessageObserver o : copy) {
            // With no type from either source every observer of the id is called.
            if (type == null || type.isInstance(o)) {
                caller.ob = (T) o;
                caller.call();
            }
        }
        // Clears ob so the caller holds no observer after the post; an id with no list returns
        // before this line.
        caller.ob = null;
    }

    /**
     * The observer type a caller class was declared with (Caller&lt;X&gt;), or null.
     */
    public static Class<?> observerType(Class<?> cls) {
        // Walks up from the caller's class to the first superclass written with type arguments,
        // whichever generic class that is, and takes its first argument; a Runner subclass
        // resolves to Object through Caller<Object>.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType) {
                // For Caller<Foo> this gives Foo; for Caller<List<Foo>> the raw List.
                Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    return (Class<?>) arg;
                }
                if (arg instanceof ParameterizedType) {
                    return (Class<?>) ((ParameterizedType) arg).getRawType();
                }
                // A type variable or wildcard gives no type, and the search stops here instead of
                // going further up.
                return null;
            }
        }
        return null;
    }

    private void runOnMain(Runnable r) {
        // Comparing loopers tells whether the current thread is the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            getMainHandler().post(r);
        }
    }

    /**
     * Synchronized so threads racing to post make one handler.
     */
    private synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
