package lib.common.core.callback;

/**
 * Receives the parsed data of a request, or an error message.
 */
public interface JsonCallback<T> {

    void onSuccess(T data);

    /**
     * Does nothing by default, so implementers need only onSuccess.
     */
    default void onError(String msg) {
    }
}
