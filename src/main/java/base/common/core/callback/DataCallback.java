package base.common.core.callback;

import lib.common.core.callback.JsonCallback;

/**
 * A {@link JsonCallback} whose data is implemented under onSuccess or onResult; each falls
 * through to the other, so implement at least one of them.
 */
public interface DataCallback<T> extends JsonCallback<T> {

    @Override
    default void onSuccess(T data) {
        onResult(data);
    }

    default void onResult(T data) {
        onSuccess(data);
    }
}
