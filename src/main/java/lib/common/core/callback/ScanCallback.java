package lib.common.core.callback;

/**
 * Receives what a media scan found, or an error message.
 */
public interface ScanCallback<T> {

    void onResult(T result);

    /**
     * Does nothing by default, so implementers need only onResult.
     */
    default void onError(String msg) {
    }
}
