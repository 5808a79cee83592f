package lib.common.core.callback;

/**
 * Takes a value and an extra argument and returns the value to use, possibly another one.
 */
public interface Callback<T> {

    /**
     * Returning data unchanged keeps it.
     */
    T call(T data, Object extra);
}
