package lib.core.common.callback;

/**
 * The outcome of a request: a result, success, or an error code.
 */
public interface ResultCallback<T> {

    /**
     * Every method does nothing by default, so an implementer overrides only the ones its request
     * calls.
     */
    default void onResult(T result) {
    }

    default void onResult(boolean success, T code, String result) {
    }

    default void success() {
    }

    default void onError(int errorCode) {
    }
}
