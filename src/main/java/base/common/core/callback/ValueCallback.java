package base.common.core.callback;

import lib.core.common.callback.ResultCallback;

/**
 * A {@link ResultCallback} whose result arrives through onSuccess.
 */
public interface ValueCallback<T> extends ResultCallback<T> {

    void onSuccess(T value);

    /** A failure, with its message. */
    default void onError(String msg) {
    }

    /**
     * Routes the ResultCallback result to onSuccess, so an implementer writes only onSuccess.
     */
    @Override
    default void onResult(T result) {
        onSuccess(result);
    }
}
